/*
 * An abstract InputStream that adds nothing to its superclass.
 */
package EvdeVan;

import java.io.InputStream;

public abstract class BaseInputStream extends InputStream {
}
