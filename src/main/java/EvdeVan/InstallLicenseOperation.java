/*
 * Posts the Name, Email and ProductKey values that are present, form-encoded as UTF-8, then writes
 * the server's answer text to FileLocation and pushes one result with Success set to true. Any
 * failure raises a LICENSE error before Success is set.
 */
package EvdeVan;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

// coreInstallLicense: asks the licence server for a trial (Name, Email) or an activation (ProductKey) and stores the licence it
// issues in FileLocation. The server named by the system property EvdeVan.licenseServer is asked; without one nothing is installed.
public class InstallLicenseOperation implements ResponseVisitor {
    @Override
    public void execute(ConnectionProperties2 context) throws ConnectorException2 {
        String server = System.getProperty("EvdeVan.licenseServer");
        if (StringUtil.isNullOrEmpty(server))
            throw new ConnectorException2("LICENSE", "No licence server is set: the licence cannot be installed.");
        StringBuilder form = new StringBuilder();
        for (String name : new String[] { "Name", "Email", "ProductKey" }) {
            String value = context.getValue(name);
            // Absent fields are left out rather than sent empty; with only ProductKey set, the
            // body is just ProductKey= followed by the encoded key.
            if (value != null)
                form.append(form.length() > 0 ? "&" : "").append(name).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
        }
        try {
            HttpURLConnection request = (HttpURLConnection) new URL(server).openConnection();
            request.setRequestMethod("POST");
            request.setDoOutput(true);
            try (OutputStream out = request.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = request.getResponseCode();
            // From status 400 on, the error stream is read instead; it can be null, and the answer
            // then counts as empty.
            try (InputStream in = status < 400 ? request.getInputStream() : request.getErrorStream()) {
                String answer = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                if (status >= 400)
                    throw new ConnectorException2("LICENSE", answer.isEmpty() ? "The licence server refused the request (HTTP " + status + ")." : answer);
                // The whole answer becomes the licence file at that path. A failure while writing,
                // such as a null FileLocation, is reported by the catch below as the server not
                // being reached.
                Files.writeString(Paths.get(context.getValue("FileLocation")), answer);
            }
        } catch (ConnectorException2 e) {
            throw e;
        } catch (Exception e) {
            throw new ConnectorException2("LICENSE", "The licence server could not be reached: " + ExceptionMessages.getMessage(e), e);
        }
        context.setValue("Success", "true");
        context.push();
    }
}
