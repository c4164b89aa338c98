/*
 * Performs a single HTTP call with the JDK HttpClient and turns the JSON reply into pushed rows.
 * execute first runs openSession, which builds the Request from the result item's fields. It then
 * runs send, which stores the Response. Only a status below 400 reaches parseResponse and the row
 * loop, and both read the stored context and response. Request and Response are plain holders
 * passed between these steps.
 */
package EvdeVan;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

// The operation that sends the request its input describes (url, requesttype, postdata, the bearer token)
// and pushes one item for each element of the JSON answer.
public class RestReader implements ResponseVisitor {
    /**
     * One client, following normal redirects, is shared by every instance.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build();
    protected ConnectionProperties2 context;
    protected Request request;
    protected Response response;

    @Override
    public void execute(ConnectionProperties2 context) throws ConnectorException2 {
        this.context = context;
        openSession();
        send();
        // handleError always throws, so a status of 400 or more never reaches parsing. The message
        // joins the status with the decoded error text, for example "404 [code] message".
        if (response.getStatusCode() >= 400)
            handleError(new ConnectorException(ErrorCode.HTTP, response.getStatusCode() + " " + errorMessage(), null));
        ResponseMapping mapping = parseResponse();
        for (XmlBuilder item : ((JsonRowParser) mapping.parser).parse(response.getBody())) {
            // The row is the context's input item, filled with every name and its values from the
            // parsed element before push sends it on.
            Properties2 row = context.getInputItem();
            for (Object name : item.getNames(null, false))
                row.setValues((String) name, item.getValues((String) name, false));
            context.push();
        }
    }

    public ResponseMapping parseResponse() throws ConnectorException2 {
        JsonResponseMapping mapping = new JsonResponseMapping(context, true);
        mapping.prepare();
        return mapping;
    }

    public void openSession() throws ConnectorException2 {
        Properties2 input = context.getResultItem();
        // An empty requesttype defaults to GET, and the method is upper-cased, so "post" becomes
        // "POST". postdata may be null, which later means no body is sent.
        request = new Request(input.getValue("url"), StringUtil.defaultIfEmpty(input.getValue("requesttype"), "get").toUpperCase(), input.getValue("postdata"));
        if (!StringUtil.isNullOrEmpty(input.getValue("token")))
            request.setHeader("Authorization", "Bearer " + input.getValue("token"));
    }

    public void handleError(Exception e) throws ConnectorException2 {
        // A ConnectorException2 is rethrown as it is; any other exception is wrapped with the HTTP
        // error code.
        throw e instanceof ConnectorException2 ? (ConnectorException2) e : ConnectorException.wrap(e, ErrorCode.HTTP);
    }

    public String getErrorBody() {
        return response == null ? null : response.getBody();
    }

    // Graph's {"error":{"code":...,"message":...}} as "[code] message"
    private String errorMessage() {
        try {
            // A body that is not a JSON object throws here. So does one with no error member,
            // because error is then null. In both cases the raw body is returned instead.
            Map error = (Map) ((Map) JsonRowParser.read(response.getBody())).get("error");
            return "[" + error.get("code") + "] " + error.get("message");
        } catch (Exception e) {
            return response.getBody();
        }
    }

    protected void send() throws ConnectorException2 {
        // A null or empty url fails before any connection is made, outside the catch below.
        if (StringUtil.isNullOrEmpty(request.url))
            throw new ConnectorException(ErrorCode.HTTP, "The request has no url.", null);
        try {
            // Braces, apostrophes and spaces are percent-escaped before URI.create, which rejects
            // braces and spaces; for example "a b" becomes "a%20b". Each request times out after
            // sixty seconds.
            HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(request.url.replace("{", "%7B").replace("}", "%7D").replace("'", "%27").replace(" ", "%20"))).timeout(Duration.ofSeconds(60))
                    .method(request.method, request.body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(request.body));
            // The JSON content type is declared only when there is a body; headers set on the
            // Request are added after it.
            if (request.body != null)
                builder.header("Content-Type", "application/json");
            for (Map.Entry<String, String> header : request.headers.entrySet())
                builder.header(header.getKey(), header.getValue());
            HttpResponse<String> answer = CLIENT.send(builder.build(), HttpResponse.BodyHandlers.ofString());
            Map<String, String> headers = new LinkedHashMap<String, String>();
            // Header names are lower-cased and only the first value of each is kept, so lookups
            // must use lower-case names.
            answer.headers().map().forEach((name, values) -> headers.put(name.toLowerCase(), values.get(0)));
            response = new Response(answer.statusCode(), headers, answer.body(), request.url);
        } catch (Exception e) {
            // Any failure, including a malformed URI or an interrupted send, is reported as an
            // HTTP ConnectorException that names the url.
            throw new ConnectorException(ErrorCode.HTTP, "The request to " + request.url + " failed: " + ExceptionMessages.getMessage(e), e);
        }
    }

    public static class Request {
        final String url;
        final String method;
        final String body;
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        Request(String url, String method, String body) {
            this.url = url;
            this.method = method;
            this.body = body;
        }

        public void setHeader(String name, String value) {
            headers.put(name, value);
        }
    }

    public static class Response {
        private final int statusCode;
        private final Map<String, String> headers;
        private final String body;
        private final String url;

        Response(int statusCode, Map<String, String> headers, String body, String url) {
            this.statusCode = statusCode;
            this.headers = headers;
            this.body = body;
            this.url = url;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public Map<String, String> getHeaders() {
            return headers;
        }

        public String getBody() {
            return body;
        }

        public String getUrl() {
            return url;
        }
    }
}
