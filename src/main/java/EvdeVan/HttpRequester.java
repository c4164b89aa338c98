/*
 * Sends a form's body to config.tokenUrl with config.contentType and the method upper-cased, using
 * a new HttpClient on each call, and returns the response body as text.
 */
package EvdeVan;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

public class HttpRequester {
    public String send(HttpForm form, String method) throws ConnectorException2 {
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(form.config.tokenUrl)).header("Content-Type", form.config.contentType)
                    .method(method.toUpperCase(), HttpRequest.BodyPublishers.ofString(form.getBody())).build();
            HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
            // Any status of 400 or more becomes an OAUTH error whose message is the status, a
            // space, then the body.
            if (response.statusCode() >= 400)
                throw new ConnectorException(ErrorCode.OAUTH, response.statusCode() + " " + response.body(), null);
            return response.body();
        } catch (ConnectorException2 e) {
            throw e;
        } catch (Exception e) {
            throw ConnectorException.wrap(e, ErrorCode.OAUTH);
        }
    }
}
