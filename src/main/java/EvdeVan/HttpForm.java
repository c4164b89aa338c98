/*
 * Builds name=value pairs joined by '&' into the body that HttpRequester sends. Values, but not
 * names, are URL-encoded as UTF-8, and only when config.urlEncodeValues is set; release empties
 * the body for reuse.
 */
package EvdeVan;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

// A form posted to an OAuth token endpoint.
public class HttpForm {
    final OAuthConfig config;
    private StringBuilder body = new StringBuilder();

    public HttpForm(OAuthConfig config) {
        this.config = config;
    }

    public void addField(String name, String value) {
        body.append(body.length() > 0 ? "&" : "").append(name).append('=');
        body.append(config.urlEncodeValues ? URLEncoder.encode(value, StandardCharsets.UTF_8) : value);
    }

    String getBody() {
        return body.toString();
    }

    public void release() {
        body = new StringBuilder();
    }
}
