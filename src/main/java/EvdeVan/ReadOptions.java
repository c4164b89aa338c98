/*
 * Read flags: cache use and validation start on, the others off.
 */
package EvdeVan;

public class ReadOptions {
    public boolean useCache = true;
    public boolean refresh;
    public boolean includeHidden;
    public boolean validate = true;
}
