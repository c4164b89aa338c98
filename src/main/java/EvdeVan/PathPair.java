/*
 * A mutable pair of a path and its directory.
 */
package EvdeVan;

public class PathPair {
    public String path;
    public String directory;

    public PathPair(String path, String directory) {
        this.path = path;
        this.directory = directory;
    }
}
