/*
 * Parses RESET OAUTH with an optional target word and rejects any word other than the three
 * allowed ones; the target is carried through clone and copyFrom. accept does nothing for this
 * statement.
 */
package EvdeVan;

// RESET OAUTH [TOKENS | ALL | CREDENTIALS]: the OAuth state a statement resets, the tokens when none is named.
public class AuthState extends BaseStatement {
    private String target = "TOKENS";

    public AuthState(ConnectionInfo conn) {
        super(conn);
    }

    public AuthState(SpecInput parser, ConnectionInfo conn) throws Exception {
        super(conn);
        parser.expect("RESET");
        parser.expect("OAUTH");
        SqlToken token = parser.nextToken();
        if (!token.isEmpty()) {
            // The word is compared upper-cased, so reset oauth all matches ALL.
            target = token.text.toUpperCase();
            if (!target.equals("TOKENS") && !target.equals("ALL") && !target.equals("CREDENTIALS"))
                throw MessageFactory.create("Unexpected token encountered: [{0}].", token.text);
        }
    }

    public String getTarget() {
        return target;
    }

    public boolean isResetAll() {
        return target.equals("ALL");
    }

    public boolean isResetTokens() {
        return target.equals("TOKENS");
    }

    @Override
    public void accept(SqlVisitor visitor) throws Exception {
    }

    @Override
    public Object clone() {
        // A null connection is passed here because copyFrom then copies the source's connection
        // info.
        AuthState copy = new AuthState(null);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(BaseStatement source) {
        super.copyFrom(source);
        this.target = ((AuthState) source).target;
    }
}
