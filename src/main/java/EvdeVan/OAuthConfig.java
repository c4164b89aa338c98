/*
 * Holds the settings of an OAuth token request: where to send it, its content type, the request
 * and response parameter text, and whether to send the client secret and URL-encode values. Only
 * setters are defined, so other code reads the package-visible fields directly.
 */
package EvdeVan;

public class OAuthConfig {
    String tokenUrl;
    String contentType;
    String requestParameters;
    boolean sendClientSecret;
    String responseParameters;
    boolean urlEncodeValues;

    public void setTokenUrl(String tokenUrl) {
        this.tokenUrl = tokenUrl;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setRequestParameters(String requestParameters) {
        this.requestParameters = requestParameters;
    }

    public void setSendClientSecret(boolean sendClientSecret) {
        this.sendClientSecret = sendClientSecret;
    }

    public void setResponseParameters(String responseParameters) {
        this.responseParameters = responseParameters;
    }

    public void setUrlEncodeValues(boolean urlEncodeValues) {
        this.urlEncodeValues = urlEncodeValues;
    }
}
