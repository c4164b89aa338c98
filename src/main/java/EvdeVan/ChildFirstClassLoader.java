/*
 * Loads classes child-first: a class already defined here is reused, otherwise findClass searches
 * this loader's own URLs, and only on ClassNotFoundException does the superclass loadClass consult
 * the parent.
 */
package EvdeVan;

import java.net.URL;

// Looks in its own URLs before delegating to the parent loader.
final class ChildFirstClassLoader extends UrlClassLoaderBase {
    ChildFirstClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    @Override
    public final Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        SecurityManager sm = System.getSecurityManager();
        if (sm != null) {
            // When a security manager is installed, package access is checked first; a name with
            // no package prefix skips the check.
            int lastDot = name.lastIndexOf(46);
            if (lastDot != -1) {
                sm.checkPackageAccess(name.substring(0, lastDot));
            }
        }

        Class<?> result;
        // Holding the per-name lock keeps concurrent callers from defining the same class twice.
        synchronized(this.getClassLoadingLock(name)) {
            Class localClass = this.findLoadedClass(name);
            if (localClass == null) {
                try {
                    localClass = this.findClass(name);
                } catch (ClassNotFoundException ignored) {
                }
            }

            if (localClass == null) {
                localClass = super.loadClass(name, resolve);
            }

            result = localClass;
        }

        return result;
    }
}
