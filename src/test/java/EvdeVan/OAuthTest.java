package EvdeVan;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.Certificate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// OAuth through JDBC against the token and Graph stand-ins on free local ports.
public class OAuthTest extends GraphFixture {
    /**
     * The id and secret must match those given to TokenStandIn.start.
     */
    static final String APP = "OAuthClientId=app-1;OAuthClientSecret=s3cret;";
    static final String DRIVE = "Drive=b!Mg4n-Personal01;AzureTenant=contoso;";
    static final List<String> WORKBOOKS = List.of("Budget.xlsx", "Forecast.xlsm", "Sales 2024.xlsx");
    static TokenStandIn login;

    @BeforeAll
    static void startLogin() throws Exception {
        login = TokenStandIn.start(0, "app-1", "s3cret");
        // This overrides the login URL that the fixture's @BeforeAll set, which runs first.
        System.setProperty("excelonline.login.url", login.getUrl());
    }

    @AfterAll
    static void stopLogin() {
        login.stop();
    }

    static List<String> rows(Connection conn, String sql) throws SQLException {
        try (Statement st = conn.createStatement()) {
            return GraphViewsTest.rows(st.executeQuery(sql));
        }
    }

    static List<String> rows(String properties, String sql) throws SQLException {
        try (Connection conn = DriverManager.getConnection("jdbc:excelonline:" + properties)) {
            return rows(conn, sql);
        }
    }

    static List<String> workbooks(String properties) throws SQLException {
        return rows(properties, "SELECT Name FROM Workbooks ORDER BY Name");
    }

    static Map<String, String> lastTokenRequest() {
        // The newest recorded request is the token form of the last call.
        return login.requests.get(login.requests.size() - 1);
    }

    @Test
    public void authorizationUrlCodeAndRefreshTokenGiveTokensGraphAccepts() throws Exception {
        String url = rows(APP, "EXEC GetOAuthAuthorizationURL CallbackUrl='http://localhost:33333', State='s1'").get(0);
        assertTrue(url.startsWith(login.getUrl() + "common/oauth2/v2.0/authorize?"), url);
        // CallbackUrl goes into redirect_uri URL-encoded.
        assertTrue(url.contains("client_id=app-1") && url.contains("redirect_uri=http%3A%2F%2Flocalhost%3A33333") && url.contains("state=s1"), url);
        String admin = rows(APP + "AzureTenant=contoso;", "EXEC GetAdminConsentURL CallbackUrl='http://localhost:33333'").get(0);
        // The AzureTenant value replaces "common" in the admin consent path.
        assertTrue(admin.startsWith(login.getUrl() + "contoso/v2.0/adminconsent?client_id=app-1&redirect_uri=http%3A%2F%2Flocalhost%3A33333"), admin);

        // the browser's sign-in: the stand-in sends it back to the callback with a code
        HttpResponse<Void> signIn = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.discarding());
        // HttpClient does not follow redirects by default, so the Location header stays readable.
        String location = signIn.headers().firstValue("Location").get();
        assertTrue(location.startsWith("http://localhost:33333?code=") && location.endsWith("&state=s1"), location);
        // The code lies between "code=" and the first '&', which starts the state.
        String code = location.substring(location.indexOf("code=") + 5, location.indexOf('&'));
        // The row is access token|refresh token|expires in seconds.
        String[] tokens = rows(APP, "EXEC GetOAuthAccessToken Verifier='" + code + "', CallbackUrl='http://localhost:33333'").get(0).split("\\|");
        assertEquals("3600", tokens[2]);
        assertEquals("authorization_code", lastTokenRequest().get("grant_type"));
        assertEquals(WORKBOOKS, workbooks("OAuthAccessToken=" + tokens[0]));

        String[] refreshed = rows(APP, "EXEC RefreshOAuthAccessToken OAuthRefreshToken='" + tokens[1] + "'").get(0).split("\\|");
        assertNotEquals(tokens[0], refreshed[0]);
        assertEquals(tokens[1], lastTokenRequest().get("refresh_token"));
        assertEquals(WORKBOOKS, workbooks("OAuthAccessToken=" + refreshed[0]));
        // a connection given only the refresh token gets its own access token
        try (Connection conn = DriverManager.getConnection("jdbc:excelonline:" + APP + "InitiateOAuth=REFRESH;OAuthRefreshToken=" + refreshed[2])) {
            assertEquals(WORKBOOKS, rows(conn, "SELECT Name FROM Workbooks ORDER BY Name"));
            assertEquals("refresh_token", lastTokenRequest().get("grant_type"));
            try (Statement st = conn.createStatement()) {
                st.execute("RESET OAUTH TOKENS");
            }
            // the same refresh token still holds after the reset
            assertEquals(WORKBOOKS, rows(conn, "SELECT Name FROM Workbooks ORDER BY Name"));
            assertEquals(refreshed[2], lastTokenRequest().get("refresh_token"));
        }
    }

    @Test
    public void servicePrincipalTokenIsCachedUntilTheResetStatement() throws Exception {
        int before = login.requests.size();
        try (Connection conn = DriverManager.getConnection("jdbc:excelonline:AuthScheme=AzureServicePrincipal;" + DRIVE + APP)) {
            assertEquals(WORKBOOKS, rows(conn, "SELECT Name FROM Workbooks ORDER BY Name"));
            assertEquals(WORKBOOKS, rows(conn, "SELECT Name FROM Workbooks ORDER BY Name"));
            // Two queries cost one token request: the token is cached per connection.
            assertEquals(before + 1, login.requests.size());
            assertEquals("client_credentials", lastTokenRequest().get("grant_type"));
            assertEquals("s3cret", lastTokenRequest().get("client_secret"));
            try (Statement st = conn.createStatement()) {
                st.execute("RESET OAUTH");
                // An unknown RESET form is a SQL error.
                assertThrows(SQLException.class, () -> st.execute("RESET OAUTH EVERYTHING"));
            }
            assertEquals(WORKBOOKS, rows(conn, "SELECT Name FROM Workbooks ORDER BY Name"));
            assertEquals(before + 2, login.requests.size());
        }
        // an expired token is fetched again
        login.lifetime = 1;
        try (Connection conn = DriverManager.getConnection("jdbc:excelonline:AuthScheme=AzureServicePrincipal;" + DRIVE + APP)) {
            rows(conn, "SELECT Name FROM Workbooks");
            Thread.sleep(2100);
            assertEquals(WORKBOOKS, rows(conn, "SELECT Name FROM Workbooks ORDER BY Name"));
            assertEquals(before + 4, login.requests.size());
        } finally {
            // Restored so other tests get the usual 3600 s tokens.
            login.lifetime = 3600;
        }
        SQLException refused = assertThrows(SQLException.class, () -> workbooks("AuthScheme=AzureServicePrincipal;" + DRIVE + "OAuthClientId=app-1;OAuthClientSecret=wrong"));
        assertTrue(refused.getMessage().contains("invalid_client"), refused.getMessage());
    }

    @Test
    public void servicePrincipalCertSignsItsAssertion(@TempDir Path dir) throws Exception {
        Path store = dir.resolve("app.pfx");
        // keytool comes from the running JDK. Its output is drained so the process cannot block on
        // a full pipe before waitFor.
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias", "app", "-keyalg", "RSA",
                "-keysize", "2048", "-dname", "CN=app-1", "-validity", "2", "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", "pw123456", "-keypass", "pw123456")
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        assertEquals(0, keytool.waitFor());

        assertEquals(WORKBOOKS, workbooks("AuthScheme=AzureServicePrincipalCert;OAuthClientId=app-1;OAuthJWTCert=" + store + ";OAuthJWTCertType=PFXFILE;OAuthJWTCertPassword=pw123456;" + DRIVE));
        Map<String, String> form = lastTokenRequest();
        // Cert auth sends an assertion instead of a secret.
        assertNull(form.get("client_secret"));
        assertEquals("urn:ietf:params:oauth:client-assertion-type:jwt-bearer", form.get("client_assertion_type"));
        String[] jwt = form.get("client_assertion").split("\\.");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keys.load(in, "pw123456".toCharArray());
        }
        Certificate cert = keys.getCertificate("app");
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(cert.getPublicKey());
        signature.update((jwt[0] + "." + jwt[1]).getBytes(StandardCharsets.UTF_8));
        // The JWT signature covers header.payload with SHA256withRSA and must verify against the
        // certificate's key. Its parts are base64url.
        assertTrue(signature.verify(Base64.getUrlDecoder().decode(jwt[2])));
        // x5t is the unpadded base64url SHA-1 of the DER-encoded certificate.
        String thumbprint = Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-1").digest(cert.getEncoded()));
        assertTrue(new String(Base64.getUrlDecoder().decode(jwt[0]), StandardCharsets.UTF_8).contains("\"x5t\":\"" + thumbprint + "\""));
        String claims = new String(Base64.getUrlDecoder().decode(jwt[1]), StandardCharsets.UTF_8);
        // nbf must be numeric, iss the client id, and the claims must carry the AzureTenant value.
        assertTrue(claims.matches(".*\"nbf\":\\d+.*") && claims.contains("\"iss\":\"app-1\"") && claims.contains("contoso"), claims);
    }
}
