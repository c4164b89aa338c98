package EvdeVan;

// The tokens a connection fetched from Azure AD (cached by ExcelTableQuery.getCachedToken) and the one it was given.
public class OAuthTokenHandler implements TokenHandler {
    private final ConnectionContext connection;

    public OAuthTokenHandler(ConnectionContext connection) {
        this.connection = connection;
    }

    @Override
    public void resetAll() throws Exception {
        resetTokens();
        connection.setPropertyValue("OAuthAccessToken", null);
    }

    @Override
    public void resetTokens() {
        connection.getPropertyStore().put("externalIdToData", null);
    }
}
