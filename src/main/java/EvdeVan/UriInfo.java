/*
 * Parses an absolute URL and gives its scheme, its host with any explicit port, and its path; a
 * URL without a scheme or host throws.
 */
package EvdeVan;

import java.net.URI;

public class UriInfo {
    private final URI uri;

    public UriInfo(String url) throws Exception {
        this.uri = new URI(url);
        if (uri.getScheme() == null || uri.getHost() == null)
            throw new IllegalArgumentException("Not an absolute URL: " + url);
    }

    public String getProtocol() {
        return uri.getScheme();
    }

    public String getHost() {
        return uri.getPort() == -1 ? uri.getHost() : uri.getHost() + ":" + uri.getPort();
    }

    public String getPath() {
        return uri.getPath() == null ? "" : uri.getPath();
    }
}
