package EvdeVan;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Recursive-descent parser. Conditions bind OR loosest, then AND, then NOT, then a single
 * predicate. Expressions bind + - || loosest, then * / %, then unary minus.
 */
public final class SpecParser {
    /**
     * Unquoted words in this set are never taken as aliases or column names. Quoted words always
     * can be.
     */
    private static final HashSet<String> RESERVED = new HashSet<>(Arrays.asList("SELECT", "FROM", "WHERE", "GROUP", "HAVING", "ORDER",
            "BY", "LIMIT", "OFFSET", "UNION", "ALL", "JOIN", "INNER", "LEFT", "RIGHT", "FULL", "CROSS", "OUTER", "ON", "AS", "AND", "OR",
            "NOT", "SET", "VALUES", "WHEN", "THEN", "USING", "IN", "IS", "LIKE", "EXISTS", "ASC", "DESC", "INTO", "DISTINCT", "WITH"));

    private SpecParser() {
    }

    /**
     * Matching against reserved words ignores case. For example, "_a1" is valid, while "1a" and
     * "select" are not.
     */
    public static boolean isValidIdentifier(String name) {
        if (name == null || name.isEmpty() || !(Character.isLetter(name.charAt(0)) || name.charAt(0) == '_'))
            return false;
        for (int i = 1; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_')
                return false;
        }
        return !RESERVED.contains(name.toUpperCase());
    }

    /**
     * Any token left after a complete statement is rejected.
     */
    public static void parseRemainder(BaseStatement statement, SpecInput input) throws ConnectorException2 {
        SqlToken token = input.nextToken();
        if (!token.isEmpty())
            throw MessageFactory.create("Unexpected token encountered: [{0}].", token.text);
    }

    public static TableReference parseTableReference(SpecInput input) throws ConnectorException2 {
        // Table names have at most three parts: catalog.schema.table.
        return parseTableName(parseName(input, 3));
    }

    static SelectStatement parseSelect(SpecInput input, ConnectionInfo info) throws ConnectorException2 {
        ColumnList<QueryTree> with = new ColumnList<>();
        // WITH definitions are parsed first and attached to the resulting select, after any nested
        // parsing.
        if (input.skipIf("WITH")) {
            do {
                String name = input.nextIdentifier().text;
                ArrayList<String> columns = new ArrayList<>();
                if (input.peekToken().kind == TokenKind.Open) {
                    input.nextToken();
                    do {
                        columns.add(input.nextIdentifier().text);
                    } while (skipComma(input));
                    expect(input, TokenKind.Close);
                }
                input.expect("AS");
                expect(input, TokenKind.Open);
                with.add(new QueryTree(name, columns, parseSelect(input, info), false));
                expect(input, TokenKind.Close);
            } while (skipComma(input));
        }
        SelectStatement select = parseQuerySpecification(input, info);
        select.getWith().addAll(with);
        // Each UNION member is added to the first query. ORDER BY, LIMIT and OFFSET that follow
        // apply to the whole select.
        while (input.skipIf("UNION")) {
            boolean all = input.skipIf("ALL");
            select.getUnions().add(new ProjectionItem(parseQuerySpecification(input, info), all));
        }
        if (input.skipIf("ORDER")) {
            input.expect("BY");
            do {
                AbstractRecord expression = parseExpression(input);
                boolean descending = input.skipIf("DESC");
                if (!descending)
                    input.skipIf("ASC");
                select.getOrderBy().add(new FilterClause(expression, descending));
            } while (skipComma(input));
        }
        // LIMIT and OFFSET may come in either order. When one is repeated, the last value wins.
        while (true) {
            if (input.skipIf("LIMIT"))
                select.setLimit(parseInteger(input));
            else if (input.skipIf("OFFSET"))
                select.setOffset(parseInteger(input));
            else
                return select;
        }
    }

    private static SelectStatement parseQuerySpecification(SpecInput input, ConnectionInfo info) throws ConnectorException2 {
        if (input.peekToken().kind == TokenKind.Open) {
            input.nextToken();
            SelectStatement select = parseSelect(input, info);
            expect(input, TokenKind.Close);
            return select;
        }
        input.expect("SELECT");
        Projection select = new Projection(info);
        select.setDistinct(input.skipIf("DISTINCT"));
        do {
            ColumnEntry column;
            if (input.peekToken().equals(SqlToken.STAR)) {
                input.nextToken();
                column = new AllColumnsSelector();
            } else {
                column = asColumn(parseExpression(input));
                column.setAlias(parseAlias(input));
            }
            select.getColumns().add(column);
        } while (skipComma(input));
        if (input.skipIf("FROM"))
            select.setTable(parseFrom(input, info));
        if (input.skipIf("WHERE"))
            select.setWhere(parseCondition(input));
        if (input.skipIf("GROUP")) {
            input.expect("BY");
            do {
                select.getGroupBy().add(parseExpression(input));
            } while (skipComma(input));
        }
        if (input.skipIf("HAVING"))
            select.setHaving(parseCondition(input));
        return select;
    }

    static TableReference parseFrom(SpecInput input, ConnectionInfo info) throws ConnectorException2 {
        ArrayList<TableReference> tables = new ArrayList<>();
        ArrayList<String> joinTypes = new ArrayList<>();
        ArrayList<Condition> conditions = new ArrayList<>();
        tables.add(parseTableItem(input, info));
        while (true) {
            String joinType;
            // A comma between tables is treated as a CROSS join.
            if (skipComma(input)) {
                joinType = "CROSS";
            } else if (input.isNext("JOIN") || input.isNext("INNER") || input.isNext("LEFT") || input.isNext("RIGHT") || input.isNext("FULL") || input.isNext("CROSS")) {
                SqlToken word = input.nextToken();
                // "LEFT OUTER JOIN" gives "LEFT", and a bare JOIN gives "INNER".
                joinType = word.textEquals("JOIN") ? "INNER" : word.text.toUpperCase();
                if (!word.textEquals("JOIN")) {
                    input.skipIf("OUTER");
                    input.expect("JOIN");
                }
            } else {
                break;
            }
            joinTypes.add(joinType);
            tables.add(parseTableItem(input, info));
            // A join without ON still adds a null entry, so conditions stays index-aligned with
            // joinTypes.
            conditions.add(input.skipIf("ON") ? parseCondition(input) : null);
        }
        // The chain is built right-nested. "a JOIN b JOIN c" becomes a joined to (b joined to c);
        // join i links table i with the chain built from i+1.
        TableReference chain = tables.get(tables.size() - 1);
        for (int i = tables.size() - 2; i >= 0; i--)
            chain = TableReference.builderFrom(tables.get(i)).setJoin(new UnionQuery(joinTypes.get(i), chain, conditions.get(i))).build();
        return chain;
    }

    private static TableReference parseTableItem(SpecInput input, ConnectionInfo info) throws ConnectorException2 {
        if (input.peekToken().kind != TokenKind.Open) {
            TableReference table = parseTableReference(input);
            String alias = parseAlias(input);
            return alias == null ? table : TableReference.builderFrom(table).setAlias(alias).build();
        }
        input.nextToken();
        // A parenthesized item is either a subquery or a nested join.
        if (input.isNext("SELECT") || input.isNext("WITH")) {
            SelectStatement select = parseSelect(input, info);
            expect(input, TokenKind.Close);
            return TableReference.nestedQuery(select).setAlias(parseAlias(input)).build();
        }
        TableReference inner = parseFrom(input, info);
        expect(input, TokenKind.Close);
        return TableReference.nestedJoin(inner).setAlias(parseAlias(input)).build();
    }

    static String parseAlias(SpecInput input) throws ConnectorException2 {
        if (input.skipIf("AS"))
            return input.nextIdentifier().text;
        SqlToken token = input.peekToken();
        // A bare alias is taken only from a non-reserved identifier, so "FROM t WHERE" does not
        // read WHERE as t's alias.
        if (token.kind != TokenKind.Identifier || token.isEmpty() || (!token.isQuoted && RESERVED.contains(token.text.toUpperCase())))
            return null;
        input.nextToken();
        return token.text;
    }

    static Condition parseCondition(SpecInput input) throws ConnectorException2 {
        Condition condition = parseAnd(input);
        while (input.skipIf("OR"))
            condition = new LogicalCondition(condition, "OR", parseAnd(input));
        return condition;
    }

    private static Condition parseAnd(SpecInput input) throws ConnectorException2 {
        Condition condition = parseNot(input);
        while (input.skipIf("AND"))
            condition = new LogicalCondition(condition, "AND", parseNot(input));
        return condition;
    }

    private static Condition parseNot(SpecInput input) throws ConnectorException2 {
        if (input.skipIf("NOT"))
            return new LogicalCondition(null, "NOT", parseNot(input));
        if (input.skipIf("EXISTS")) {
            expect(input, TokenKind.Open);
            SelectStatement select = parseSelect(input, null);
            expect(input, TokenKind.Close);
            return new CorrelatedTableRef(null, select, false, ComparisonOperator.EXISTS);
        }
        // First try a parenthesized condition. If that fails, or a comparison follows as in "(a +
        // 1) > 2", rewind and parse the parenthesis as an operand instead.
        if (input.peekToken().kind == TokenKind.Open) {
            int start = input.getPosition();
            input.nextToken();
            if (!input.isNext("SELECT")) {
                try {
                    Condition condition = parseCondition(input);
                    expect(input, TokenKind.Close);
                    if (!continuesPredicate(input))
                        return condition;
                } catch (ConnectorException2 e) {
                    // not a condition in parentheses: read it again as an operand
                }
            }
            input.setPosition(start);
        }
        return parsePredicate(input);
    }

    private static Condition parsePredicate(SpecInput input) throws ConnectorException2 {
        AbstractRecord left = parseExpression(input);
        if (!continuesPredicate(input))
            return new BinaryCondition(left, ComparisonOperator.EQUAL, new Literal(Boolean.TRUE));
        SqlToken token = input.nextToken();
        if (token.kind == TokenKind.Operator) {
            // "!=" and "==" are normalized to "<>" and "=" before the operator lookup.
            String symbol = token.text.equals("!=") ? "<>" : token.text.equals("==") ? "=" : token.text;
            ComparisonOperator operator = ComparisonOperator.fromSymbol(symbol);
            if (operator != null)
                return new BinaryCondition(left, operator, parseExpression(input));
        }
        if (token.textEquals("IS")) {
            boolean not = input.skipIf("NOT");
            // IS followed by anything other than [NOT] NULL falls through to the error below.
            if (input.nextToken().kind == TokenKind.Null)
                return new BinaryCondition(left, not ? ComparisonOperator.IS_NOT_NULL : ComparisonOperator.IS_NULL, null);
        }
        boolean not = token.textEquals("NOT");
        if (not)
            token = input.nextToken();
        if (token.textEquals("LIKE"))
            return new BinaryCondition(left, not ? ComparisonOperator.NOT_LIKE : ComparisonOperator.LIKE, parseExpression(input));
        if (token.textEquals("IN")) {
            ComparisonOperator operator = not ? ComparisonOperator.NOT_IN : ComparisonOperator.IN;
            expect(input, TokenKind.Open);
            if (input.isNext("SELECT")) {
                SelectStatement select = parseSelect(input, null);
                expect(input, TokenKind.Close);
                return new CorrelatedTableRef(left, select, false, operator);
            }
            ColumnList<AbstractRecord> items = parseList(input);
            return new BinaryCondition(left, operator, new SelectList(null, items));
        }
        throw MessageFactory.create("Unexpected token encountered: [{0}].", token.isEmpty() ? "end of text" : token.text);
    }

    // without a comparison after it, an operand is itself the condition, as in WHEN IsNullable
    private static boolean continuesPredicate(SpecInput input) throws ConnectorException2 {
        return input.peekToken().kind == TokenKind.Operator || input.isNext("IS") || input.isNext("NOT") || input.isNext("LIKE") || input.isNext("IN");
    }

    static AbstractRecord parseExpression(SpecInput input) throws ConnectorException2 {
        AbstractRecord left = parseTerm(input);
        while (isOperator(input.peekToken(), "+", "-", "||"))
            left = new JoinExpression(new JoinClause(left, input.nextToken().text, parseTerm(input)));
        return left;
    }

    private static AbstractRecord parseTerm(SpecInput input) throws ConnectorException2 {
        AbstractRecord left = parseUnary(input);
        while (isOperator(input.peekToken(), "*", "/", "%"))
            left = new JoinExpression(new JoinClause(left, input.nextToken().text, parseUnary(input)));
        return left;
    }

    private static AbstractRecord parseUnary(SpecInput input) throws ConnectorException2 {
        if (!isOperator(input.peekToken(), "-"))
            return parsePrimary(input);
        input.nextToken();
        AbstractRecord operand = parseUnary(input);
        // Negated numeric literals are folded, so "-5" becomes the literal -5 and "--5" becomes 5.
        // Other operands keep a unary minus with a null left side.
        if (operand instanceof Literal && ((Literal) operand).getLiteral() instanceof BigDecimal)
            return new Literal(((BigDecimal) ((Literal) operand).getLiteral()).negate());
        return new JoinExpression(new JoinClause(null, "-", operand));
    }

    private static AbstractRecord parsePrimary(SpecInput input) throws ConnectorException2 {
        SqlToken token = input.peekToken();
        switch (token.kind) {
            case Number:
                input.nextToken();
                return new Literal(new BigDecimal(token.text));
            case StringLiteral:
                input.nextToken();
                return new Literal(token.text);
            case Null:
                input.nextToken();
                return new Literal(null);
            case Parameter:
                input.nextToken();
                return new ParamRef(token.text);
            case Open:
                input.nextToken();
                AbstractRecord inner;
                if (input.isNext("SELECT") || input.isNext("WITH"))
                    inner = new StarColumnRef(new CloneableSourceWrapper(parseSelect(input, null)));
                else
                    inner = parseExpression(input);
                expect(input, TokenKind.Close);
                return inner;
            case Identifier:
                // TRUE and FALSE are checked before the reserved-word test. Boolean.valueOf
                // ignores case, so "True" works.
                if (input.isNext("TRUE") || input.isNext("FALSE"))
                    return new Literal(Boolean.valueOf(input.nextToken().text));
                if (input.skipIf("CASE"))
                    return parseCase(input);
                if (!token.isEmpty() && (token.isQuoted || !RESERVED.contains(token.text.toUpperCase())))
                    return parseColumnOrFunction(input);
                break;
            default:
                break;
        }
        throw MessageFactory.create("Unexpected token encountered: [{0}].", token.isEmpty() ? "end of text" : token.text);
    }

    private static CaseExpression parseCase(SpecInput input) throws ConnectorException2 {
        // A CASE with no operand is a searched CASE. With an operand, each WHEN value v is turned
        // into "operand = v".
        AbstractRecord operand = input.isNext("WHEN") ? null : parseExpression(input);
        ColumnList<Condition> conditions = new ColumnList<>();
        ColumnList<AbstractRecord> results = new ColumnList<>();
        do {
            input.expect("WHEN");
            conditions.add(operand == null ? parseCondition(input) : new BinaryCondition(operand, ComparisonOperator.EQUAL, parseExpression(input)));
            input.expect("THEN");
            results.add(parseExpression(input));
        } while (input.isNext("WHEN"));
        AbstractRecord elseResult = input.skipIf("ELSE") ? parseExpression(input) : null;
        input.expect("END");
        return new CaseExpression(conditions, results, elseResult);
    }

    private static AbstractRecord parseColumnOrFunction(SpecInput input) throws ConnectorException2 {
        SqlToken first = input.peekToken();
        // Quoted names are never treated as function calls.
        if (!first.isQuoted) {
            int start = input.getPosition();
            input.nextToken();
            if (input.peekToken().kind == TokenKind.Open) {
                input.nextToken();
                if (input.peekToken().kind == TokenKind.Close) {
                    input.nextToken();
                    // Handles "f()" with no arguments, which parseList cannot read because it
                    // needs at least one item.
                    return new SelectList(first.text, new ColumnList<>());
                }
                boolean distinct = input.skipIf("DISTINCT");
                return new SelectList(first.text, parseList(input)).setDistinct(distinct);
            }
            // Not a call: rewind and read the name as a possibly qualified column.
            input.setPosition(start);
        }
        ArrayList<String> parts = new ArrayList<>();
        parts.add(input.nextIdentifier().text);
        while (input.peekToken().kind == TokenKind.Dot) {
            input.nextToken();
            if (input.peekToken().equals(SqlToken.STAR)) {
                input.nextToken();
                return new AllColumnsSelector(parseTableName(parts));
            }
            parts.add(input.nextIdentifier().text);
        }
        // A column name has at most four parts: up to three for the table, plus the column.
        if (parts.size() > 4)
            throw MessageFactory.create("The name [{0}] has too many parts.", String.join(".", parts));
        String name = parts.remove(parts.size() - 1);
        return new ColumnRef(parts.isEmpty() ? null : parseTableName(parts), name);
    }

    /**
     * The caller has already consumed the opening parenthesis. This method consumes the closing
     * one, and the list holds at least one item.
     */
    static ColumnList<AbstractRecord> parseList(SpecInput input) throws ConnectorException2 {
        ColumnList<AbstractRecord> items = new ColumnList<>();
        do {
            if (input.peekToken().equals(SqlToken.STAR)) {
                input.nextToken();
                items.add(new AllColumnsSelector());
            } else {
                items.add(parseExpression(input));
            }
        } while (skipComma(input));
        expect(input, TokenKind.Close);
        return items;
    }

    /**
     * Only ColumnEntry expressions may be select items, insert columns or assignment targets.
     */
    static ColumnEntry asColumn(AbstractRecord expression) throws ConnectorException2 {
        if (expression instanceof ColumnEntry)
            return (ColumnEntry) expression;
        throw MessageFactory.create("A column or an expression is expected.");
    }

    static ArrayList<String> parseName(SpecInput input, int maxParts) throws ConnectorException2 {
        ArrayList<String> parts = new ArrayList<>();
        parts.add(input.nextIdentifier().text);
        while (input.peekToken().kind == TokenKind.Dot) {
            input.nextToken();
            parts.add(input.nextIdentifier().text);
        }
        if (parts.size() > maxParts)
            throw MessageFactory.create("The name [{0}] has too many parts.", String.join(".", parts));
        return parts;
    }

    /**
     * Parts are read from the end. [a, b, c] gives catalog a, schema b and name c, while [b, c]
     * gives schema b only.
     */
    static TableReference parseTableName(ArrayList<String> parts) {
        String name = parts.get(parts.size() - 1);
        String schema = parts.size() > 1 ? parts.get(parts.size() - 2) : null;
        String catalog = parts.size() > 2 ? parts.get(0) : null;
        return TableReference.builderWith(catalog, schema, name).build();
    }

    static int parseInteger(SpecInput input) throws ConnectorException2 {
        SqlToken token = input.nextToken();
        // Tokens with a decimal point, such as 1.5, are rejected.
        if (token.kind != TokenKind.Number || token.text.indexOf('.') >= 0)
            throw MessageFactory.create("An integer is expected instead of [{0}].", token.text);
        return Integer.parseInt(token.text);
    }

    static boolean skipComma(SpecInput input) throws ConnectorException2 {
        if (input.peekToken().kind != TokenKind.Comma)
            return false;
        input.nextToken();
        return true;
    }

    static void expect(SpecInput input, TokenKind kind) throws ConnectorException2 {
        SqlToken token = input.nextToken();
        // The end of the text is also rejected, even when kind matches.
        if (token.kind != kind || token.isEmpty())
            throw MessageFactory.create("Unexpected token encountered: [{0}].", token.isEmpty() ? "end of text" : token.text);
    }

    private static boolean isOperator(SqlToken token, String... symbols) {
        if (token.kind != TokenKind.Operator)
            return false;
        for (String symbol : symbols) {
            if (token.text.equals(symbol))
                return true;
        }
        return false;
    }
}
