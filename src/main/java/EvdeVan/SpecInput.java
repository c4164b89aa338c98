/*
 * Splits SQL-like text into SqlToken values on demand, keeping one cursor over the text. nextToken
 * skips blanks and comments and reads one token; peekToken, isNext, skipIf, expect and
 * nextIdentifier are built on it. getPosition and setPosition let a parser save a place in the
 * text and return to it.
 */
package EvdeVan;

public class SpecInput {
    /**
     * Longer operators come first because the loop takes the first match: "<=>" must be tried
     * before "<=" and "<", and "==" before "=", or "a <= b" would split into "<" and "=".
     */
    private static final String[] OPERATORS = { "<=>", "<=", ">=", "<>", "!=", "==", "||", "=", "<", ">", "+", "-", "*", "/", "%", "!", "|" };

    private final String text;
    private int position;

    public SpecInput(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public SqlToken peekToken() throws ConnectorException2 {
        int start = this.position;
        SqlToken token = nextToken();
        // The cursor is put back, so the next nextToken returns this same token.
        this.position = start;
        return token;
    }

    public boolean isNext(String word) throws ConnectorException2 {
        SqlToken token = peekToken();
        // Only a bare word can match: a string literal or a quoted identifier with the same text,
        // such as 'FROM' or [FROM], does not.
        return !token.isQuoted && token.kind != TokenKind.StringLiteral && token.textEquals(word);
    }

    public boolean skipIf(String word) throws ConnectorException2 {
        if (!isNext(word))
            return false;
        nextToken();
        return true;
    }

    public void expect(String word) throws ConnectorException2 {
        SqlToken token = nextToken();
        // The token is consumed even when it does not match and the error is thrown.
        if (token.isQuoted || token.kind == TokenKind.StringLiteral || !token.textEquals(word))
            throw MessageFactory.create("Expected [{0}] but found [{1}].", word, token.isEmpty() ? "end of text" : token.text);
    }

    public SqlToken nextIdentifier() throws ConnectorException2 {
        SqlToken token = nextToken();
        if (token.kind != TokenKind.Identifier || token.isEmpty())
            throw MessageFactory.create("Expected an identifier but found [{0}].", token.isEmpty() ? "end of text" : token.text);
        return token;
    }

    public SqlToken nextToken() throws ConnectorException2 {
        skipBlanks();
        // At the end of the text SqlToken.EMPTY comes back on every call instead of an error.
        if (this.position >= this.text.length())
            return SqlToken.EMPTY;
        int start = this.position;
        char c = this.text.charAt(start);
        switch (c) {
            // Brackets close with "]", while double quotes, backticks and single quotes close with
            // the same character; only single quotes make a string literal.
            case '[':
                return quoted(']', TokenKind.Identifier);
            case '"':
            case '`':
                return quoted(c, TokenKind.Identifier);
            case '\'':
                return quoted('\'', TokenKind.StringLiteral);
            case '(':
                this.position++;
                return SqlToken.OPEN_PAREN;
            case ')':
                this.position++;
                return SqlToken.CLOSE_PAREN;
            case '{':
                this.position++;
                return SqlToken.ESC_START;
            case '}':
                this.position++;
                return SqlToken.ESC_END;
            case ',':
                this.position++;
                return new SqlToken(",", TokenKind.Comma);
            case ';':
                this.position++;
                return new SqlToken(";", TokenKind.Semicolon);
            case '?':
                this.position++;
                return SqlToken.PARAMETER;
            default:
                break;
        }
        // A number starts with a digit, or with a dot followed by a digit, and runs over digits
        // and dots, so ".5" and "1.2.3" are each one token; there is no sign or exponent, so "1e5"
        // reads as "1" and then the word "e5".
        if (Character.isDigit(c) || (c == '.' && start + 1 < this.text.length() && Character.isDigit(this.text.charAt(start + 1)))) {
            while (this.position < this.text.length() && (Character.isDigit(this.text.charAt(this.position)) || this.text.charAt(this.position) == '.'))
                this.position++;
            return new SqlToken(this.text.substring(start, this.position), TokenKind.Number);
        }
        if (c == '.') {
            this.position++;
            return SqlToken.DOT;
        }
        // An "@" starts a parameter that keeps the "@", so "@id" is Parameter "@id"; any other
        // word is an identifier, except NULL in any case.
        if (c == '@' || isWordChar(c)) {
            this.position++;
            while (this.position < this.text.length() && isWordChar(this.text.charAt(this.position)))
                this.position++;
            String word = this.text.substring(start, this.position);
            if (c == '@')
                return new SqlToken(word, TokenKind.Parameter);
            return word.equalsIgnoreCase("NULL") ? SqlToken.NULL : new SqlToken(word, TokenKind.Identifier);
        }
        for (String operator : OPERATORS) {
            if (this.text.startsWith(operator, start)) {
                this.position += operator.length();
                return new SqlToken(operator, TokenKind.Operator);
            }
        }
        // A character that starts no token, such as "^", is reported with its position.
        throw MessageFactory.create("Unexpected character [{0}] at position {1}.", String.valueOf(c), start);
    }

    /**
     * Reads from the character after the opening one; a doubled closing character stands for one,
     * so 'it''s' gives it's and [a]]b] gives a]b. The cursor ends just past the closing character.
     */
    private SqlToken quoted(char close, TokenKind kind) throws ConnectorException2 {
        StringBuilder value = new StringBuilder();
        int i = this.position + 1;
        while (true) {
            if (i >= this.text.length())
                throw MessageFactory.create("Missing closing [{0}] in the SQL text.", String.valueOf(close));
            char c = this.text.charAt(i++);
            if (c == close) {
                if (i < this.text.length() && this.text.charAt(i) == close) {
                    value.append(c);
                    i++;
                    continue;
                }
                break;
            }
            value.append(c);
        }
        this.position = i;
        // isQuoted is true for quoted identifiers and false for string literals.
        return new SqlToken(value.toString(), kind == TokenKind.Identifier, null, null, kind);
    }

    private void skipBlanks() {
        while (this.position < this.text.length()) {
            char c = this.text.charAt(this.position);
            if (Character.isWhitespace(c)) {
                this.position++;
            } else if (this.text.startsWith("--", this.position)) {
                int end = this.text.indexOf('\n', this.position);
                this.position = end < 0 ? this.text.length() : end;
            } else if (this.text.startsWith("/*", this.position)) {
                int end = this.text.indexOf("*/", this.position + 2);
                this.position = end < 0 ? this.text.length() : end + 2;
            } else {
                return;
            }
        }
    }

    private static boolean isWordChar(char c) {
        // Letters, digits, "_", "$" and "#" may appear in a word, so "#temp" and "$x" each read as
        // one word.
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
    }
}
