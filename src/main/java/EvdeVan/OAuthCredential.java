package EvdeVan;

// The link of the executor chain that stands for the OAuth credentials the connection string gave.
public class OAuthCredential extends RequestExecutor {
    public OAuthCredential(ConnectionContext connection) {
        super(connection, null);
    }

    public void reset() throws Exception {
        connection.setPropertyValue("OAuthAccessToken", null);
        connection.setPropertyValue("OAuthRefreshToken", null);
    }
}
