/*
 * Holds one SQL token: its text, its kind, whether it was quoted, and an optional qualifier and
 * alias. Shared constants cover fixed tokens such as NULL, the ? parameter, escape braces,
 * parentheses, the dot and the operators. Tokens compare on text, ignoring case, together with
 * kind. Quoting, qualifier and alias play no part in equals or hashCode.
 */
package EvdeVan;

public final class SqlToken {
    public final TokenKind kind;
    public final String text;
    public final boolean isQuoted;
    public final String qualifier;
    public final String alias;
    public static final SqlToken EMPTY = new SqlToken("", TokenKind.Identifier);
    public static final SqlToken NULL = new SqlToken("NULL", TokenKind.Null);
    public static final SqlToken PARAMETER = new SqlToken("?", TokenKind.Parameter);
    public static final SqlToken ESC_START = new SqlToken("{", TokenKind.ESCInitiator);
    public static final SqlToken ESC_END = new SqlToken("}", TokenKind.ESCTerminator);
    public static final SqlToken OPEN_PAREN = new SqlToken("(", TokenKind.Open);
    public static final SqlToken CLOSE_PAREN = new SqlToken(")", TokenKind.Close);
    public static final SqlToken DOT = new SqlToken(".", TokenKind.Dot);
    public static final SqlToken EQUALS = new SqlToken("=", TokenKind.Operator);
    public static final SqlToken GREATER = new SqlToken(">", TokenKind.Operator);
    public static final SqlToken GREATER_EQUAL = new SqlToken(">=", TokenKind.Operator);
    public static final SqlToken LESS = new SqlToken("<", TokenKind.Operator);
    public static final SqlToken LESS_EQUAL = new SqlToken("<=", TokenKind.Operator);
    public static final SqlToken NOT_EQUAL = new SqlToken("!=", TokenKind.Operator);
    public static final SqlToken CONCAT = new SqlToken("||", TokenKind.Operator);
    public static final SqlToken LESS_GREATER = new SqlToken("<>", TokenKind.Operator);
    public static final SqlToken NULL_SAFE_EQUAL = new SqlToken("<=>", TokenKind.Operator);
    public static final SqlToken DOUBLE_EQUAL = new SqlToken("==", TokenKind.Operator);
    public static final SqlToken PLUS = new SqlToken("+", TokenKind.Operator);
    public static final SqlToken MINUS = new SqlToken("-", TokenKind.Operator);
    public static final SqlToken STAR = new SqlToken("*", TokenKind.Operator);
    public static final SqlToken SLASH = new SqlToken("/", TokenKind.Operator);
    public static final SqlToken PERCENT = new SqlToken("%", TokenKind.Operator);
    public static final SqlToken BANG = new SqlToken("!", TokenKind.Operator);
    public static final SqlToken PIPE = new SqlToken("|", TokenKind.Operator);

    /**
     * Makes a plain token: unquoted, with no qualifier or alias.
     */
    public SqlToken(String image, TokenKind kind) {
        this(image, false, null, null, kind);
    }

    public SqlToken(String image, boolean isQuoted, String qualifier, String alias, TokenKind kind) {
        this.kind = kind;
        this.text = image;
        this.isQuoted = isQuoted;
        this.qualifier = qualifier;
        this.alias = alias;
    }

    public boolean isEmpty() {
        // True for any token equal to EMPTY under equals, meaning an Identifier whose text matches
        // EMPTY's ignoring case.
        return this.equals(EMPTY);
    }

    @Override
    public String toString() {
        return this.text;
    }

    public boolean matchesIdentifier(String id) {
        if (this.kind != TokenKind.Identifier) {
            return false;
        } else {
            // Only unquoted identifiers can match, ignoring case. For example, an Identifier Name
            // matches "NAME", but a quoted Name or a token of another kind does not.
            return this.isQuoted ? false : this.text.equalsIgnoreCase(id);
        }
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 97 * hash + this.kind.hashCode();
        // Lower-casing the text keeps hashCode in line with the case-insensitive equals between
        // tokens.
        hash = 97 * hash + this.text.toLowerCase().hashCode();
        return hash;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SqlToken)) {
            // A String argument is compared by text alone, ignoring case and kind. For example,
            // NULL.equals("null") is true.
            return other instanceof String && this.text.equalsIgnoreCase(((String)other));
        } else {
            SqlToken tok = (SqlToken)other;
            // Both the text, ignoring case, and the kind must match. For example, "=" as an
            // Operator is not equal to "=" as an Identifier.
            return this.text.equalsIgnoreCase(tok.text) & tok.kind == this.kind;
        }
    }

    public boolean textEquals(String other) {
        return this.text.equalsIgnoreCase(other);
    }

    public boolean matches(Object other) {
        return this.equals(other);
    }

    public boolean isParameter() {
        // A token is a parameter if its kind is Parameter, or if it is an unquoted identifier
        // starting with "@", such as "@id".
        return this.equals(PARAMETER) || this.kind == TokenKind.Parameter || (this.kind == TokenKind.Identifier && this.text.startsWith("@") && !this.isQuoted);
    }
}
