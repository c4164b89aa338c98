/*
 * A URLClassLoader subclass that only passes its URLs and parent to the base constructor.
 */
package EvdeVan;

import java.net.URL;
import java.net.URLClassLoader;

public class UrlClassLoaderBase extends URLClassLoader {
    public UrlClassLoaderBase(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }
}
