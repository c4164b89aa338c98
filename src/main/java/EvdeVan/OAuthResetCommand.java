/*
 * Resets OAuth state on the current connection as the query's auth state directs, then returns an
 * empty result with a row count of zero. It resets the token handler first. When the target is
 * CREDENTIALS, it also resets each OAuth credential found in the executor chain.
 */
package EvdeVan;

public class OAuthResetCommand extends BaseQuery
{
    @Override
    public QueryResult doExecute() throws Exception {
        final AuthState authState = this.query.getAuthState();
        final ConnectionContext connContext = (ConnectionContext)this.connection;
        final TokenHandler tokenHandler = connContext.getTokenHandler();
        if (tokenHandler != null) {
            // Reset-all wins. Tokens alone are reset only when reset-all is not set.
            if (authState.isResetAll()) {
                tokenHandler.resetAll();
            }
            else if (authState.isResetTokens()) {
                tokenHandler.resetTokens();
            }
        }
        if (StringUtil.equalsIgnoreCase(authState.getTarget(), "CREDENTIALS")) {
            RequestExecutor re = this.getExecutor();
            // Follows getNext until null, so every OAuthCredential in the chain is visited.
            while (re != null) {
                if (re instanceof OAuthCredential) {
                    try {
                        final OAuthCredential cred = (OAuthCredential)re;
                        cred.reset();
                        if (tokenHandler != null && tokenHandler instanceof OAuthTokenHandler) {
                            tokenHandler.resetTokens();
                        }
                    }
                    catch (Exception e) {
                        // The failure is logged at level 2 rather than thrown, so the walk and the
                        // command go on.
                        this.connection.log(2, LogCategory.GENERAL, MessageFormatter.format("Parameter: {0}", new Object[] { "ResetOAuth failed. Error:" + StringUtil.getMessage(e) }));
                    }
                }
                re = re.getNext();
            }
        }
        return new ResultBuilder(this.connection, null).withRowCount(0).build();
    }
}
