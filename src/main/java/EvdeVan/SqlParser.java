package EvdeVan;

import java.util.Arrays;
import java.util.List;

/**
 * Splits the text at semicolons and parses each statement separately.
 */
public final class SqlParser {
    /**
     * Statements starting with these words are kept as raw text instead of being parsed.
     */
    private static final List<String> PASSED_TEXT = Arrays.asList("SET", "USE", "BEGIN");

    private final ConnectionInfo connectionInfo;

    public SqlParser(ConnectionInfo connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    public QueryPlan parse(String sql) throws ConnectorException2 {
        ColumnList<QueryPlan> plans = new ColumnList<>();
        SpecInput scanner = new SpecInput(sql);
        int start = 0;
        while (true) {
            SqlToken token = scanner.nextToken();
            if (token.isEmpty() || token.kind == TokenKind.Semicolon) {
                // For a semicolon, the position is just past it, so subtracting 1 leaves the
                // semicolon out of the statement text.
                int end = token.isEmpty() ? sql.length() : scanner.getPosition() - 1;
                String text = sql.substring(start, end).trim();
                // Empty segments are skipped, so "a;;b" yields two plans. Text with no statements
                // yields an empty BATCH.
                if (!text.isEmpty())
                    plans.add(parseStatement(text));
                if (token.isEmpty())
                    break;
                start = scanner.getPosition();
            }
        }
        // A single statement is returned as is, not wrapped in a batch.
        if (plans.size() == 1)
            return plans.get(0);
        QueryPlan batch = new QueryPlan(sql, null, QueryType.BATCH);
        batch.getPlans().addAll(plans);
        return batch;
    }

    public static ColumnList<TableReference> parseTables(BaseStatement statement) throws Exception {
        ColumnList<TableReference> tables = new ColumnList<>();
        statement.accept(new TableCollector(tables, new ColumnScanner()));
        return tables;
    }

    private QueryPlan parseStatement(String text) throws ConnectorException2 {
        SpecInput input = new SpecInput(text);
        SqlToken first = input.peekToken();
        // Words are matched case-insensitively unless quoted. Punctuation such as "(" or "{" is
        // matched by its text.
        String keyword = first.kind == TokenKind.Identifier && !first.isQuoted ? first.text.toUpperCase() : first.text;
        BaseStatement statement;
        QueryType type;
        try {
            switch (keyword) {
                case "SELECT":
                case "WITH":
                case "(":
                    statement = SpecParser.parseSelect(input, this.connectionInfo);
                    type = QueryType.SELECT;
                    break;
                case "INSERT":
                case "UPSERT":
                    statement = parseInsert(input);
                    type = keyword.equals("INSERT") ? QueryType.INSERT : QueryType.UPSERT;
                    break;
                case "UPDATE":
                    statement = parseUpdate(input);
                    type = QueryType.UPDATE;
                    break;
                case "DELETE":
                    input.nextToken();
                    input.skipIf("FROM");
                    DeleteStatement delete = new DeleteStatement(this.connectionInfo);
                    delete.setTable(parseTarget(input));
                    if (input.skipIf("WHERE"))
                        delete.setWhere(SpecParser.parseCondition(input));
                    statement = delete;
                    type = QueryType.DELETE;
                    break;
                case "MERGE":
                    statement = parseMerge(input);
                    type = QueryType.MERGE;
                    break;
                case "EXEC":
                case "EXECUTE":
                    input.nextToken();
                    statement = parseCall(input, true);
                    type = QueryType.EXEC;
                    break;
                case "CALL":
                    input.nextToken();
                    statement = parseCall(input, false);
                    type = QueryType.CALL;
                    break;
                // Call escape syntax "{[? =] CALL proc(...)}". The optional return parameter is
                // skipped, and ESCTerminator must close it.
                case "{":
                    input.nextToken();
                    if (input.peekToken().isParameter()) {
                        input.nextToken();
                        input.expect("=");
                    }
                    input.expect("CALL");
                    statement = parseCall(input, false);
                    SpecParser.expect(input, TokenKind.ESCTerminator);
                    type = QueryType.CALL;
                    break;
                case "COMMIT":
                    statement = new CommitStatement(input, this.connectionInfo);
                    type = QueryType.COMMIT;
                    break;
                case "ROLLBACK":
                    statement = new RollbackStatement(input, this.connectionInfo);
                    type = QueryType.ROLLBACK;
                    break;
                case "CREATE":
                    input.nextToken();
                    if (!input.isNext("SYNONYM"))
                        throw MessageFactory.create("Unexpected token encountered: [{0}].", input.peekToken().text);
                    statement = new CreateSynonymStatement(input, this.connectionInfo);
                    type = QueryType.CREATE_SYNONYM;
                    break;
                case "RESET":
                    statement = new AuthState(input, this.connectionInfo);
                    type = QueryType.RESET;
                    break;
                case "EXPLAIN":
                    statement = new ParsedQueryToken(input, this.connectionInfo);
                    type = QueryType.OTHER;
                    break;
                default:
                    if (!PASSED_TEXT.contains(keyword))
                        throw MessageFactory.create("Unexpected token encountered: [{0}].", first.text);
                    statement = new RemainingTextToken(input, this.connectionInfo);
                    type = QueryType.OTHER;
                    break;
            }
        } catch (ConnectorException2 e) {
            throw e;
        } catch (Exception e) {
            throw SqlExceptionFactory.wrap(e, new ErrorInfoReader(ErrorCode.SQL, e.getMessage()));
        }
        // The whole statement text must be consumed, and aliases are then checked.
        SpecParser.parseRemainder(statement, input);
        checkAliases(statement);
        return new QueryPlan(text, statement, type);
    }

    private InsertStatement parseInsert(SpecInput input) throws ConnectorException2 {
        input.nextToken();
        input.skipIf("INTO");
        InsertStatement insert = new InsertStatement(this.connectionInfo);
        insert.setTable(SpecParser.parseTableReference(input));
        if (input.peekToken().kind == TokenKind.Open) {
            input.nextToken();
            for (AbstractRecord column : SpecParser.parseList(input))
                insert.getColumns().add(SpecParser.asColumn(column));
        }
        if (!input.skipIf("VALUES")) {
            insert.setSource(SpecParser.parseSelect(input, this.connectionInfo));
            // For INSERT ... SELECT, column i takes select column i. Extra entries on either side
            // are left unpaired.
            for (int i = 0; i < insert.getColumns().size() && i < insert.getSource().getColumns().size(); i++)
                insert.getColumns().get(i).setValue(insert.getSource().getColumns().get(i));
            return insert;
        }
        do {
            SpecParser.expect(input, TokenKind.Open);
            insert.getRows().add(SpecParser.parseList(input));
        } while (SpecParser.skipComma(input));
        // Only the first VALUES row is attached to the column entries. All rows remain in
        // getRows().
        ColumnList<AbstractRecord> first = insert.getRows().get(0);
        for (int i = 0; i < insert.getColumns().size() && i < first.size(); i++)
            insert.getColumns().get(i).setValue(first.get(i));
        return insert;
    }

    private UpdateStatement parseUpdate(SpecInput input) throws ConnectorException2 {
        input.nextToken();
        UpdateStatement update = new UpdateStatement(this.connectionInfo);
        update.setTable(parseTarget(input));
        input.expect("SET");
        update.setColumns(parseAssignments(input));
        if (input.skipIf("WHERE"))
            update.setWhere(SpecParser.parseCondition(input));
        return update;
    }

    private MergeStatement parseMerge(SpecInput input) throws ConnectorException2 {
        input.nextToken();
        input.skipIf("INTO");
        MergeStatement merge = new MergeStatement(this.connectionInfo);
        merge.setTable(parseTarget(input));
        input.expect("USING");
        merge.setSource(SpecParser.parseFrom(input, this.connectionInfo));
        input.expect("ON");
        merge.setCondition(SpecParser.parseCondition(input));
        while (input.skipIf("WHEN")) {
            // WHEN MATCHED must be an UPDATE SET, and WHEN NOT MATCHED must be an INSERT.
            boolean matched = !input.skipIf("NOT");
            input.expect("MATCHED");
            input.expect("THEN");
            if (matched) {
                input.expect("UPDATE");
                input.expect("SET");
                merge.getOperations().add(new MergeUpdateOperation(parseAssignments(input)));
                continue;
            }
            input.expect("INSERT");
            ColumnList<ColumnEntry> columns = new ColumnList<>();
            SpecParser.expect(input, TokenKind.Open);
            for (AbstractRecord column : SpecParser.parseList(input))
                columns.add(SpecParser.asColumn(column));
            input.expect("VALUES");
            SpecParser.expect(input, TokenKind.Open);
            ColumnList<AbstractRecord> values = SpecParser.parseList(input);
            // Unlike a plain INSERT, a MERGE insert needs exactly one value per column.
            if (values.size() != columns.size())
                throw MessageFactory.create("The INSERT of the MERGE statement has {0} columns and {1} values.", columns.size(), values.size());
            for (int i = 0; i < columns.size(); i++)
                columns.get(i).setValue(values.get(i));
            merge.getOperations().add(new QueryCommand(columns));
        }
        return merge;
    }

    private CallStatement parseCall(SpecInput input, boolean exec) throws ConnectorException2 {
        CallStatement call = new CallStatement(this.connectionInfo);
        call.setTable(SpecParser.parseTableReference(input));
        ExecArgs args = new ExecArgs();
        boolean parenthesized = input.peekToken().kind == TokenKind.Open;
        if (parenthesized)
            input.nextToken();
        SqlToken next = input.peekToken();
        if (!next.isEmpty() && next.kind != TokenKind.Close && next.kind != TokenKind.ESCTerminator) {
            do {
                String name = "";
                int start = input.getPosition();
                SqlToken token = input.nextToken();
                // Only EXEC accepts named arguments such as "@p = 1". A bare "?" cannot be a name.
                // Otherwise, rewind and read the argument as a value.
                if (exec && (token.kind == TokenKind.Parameter && !token.equals(SqlToken.PARAMETER) || token.kind == TokenKind.Identifier) && input.skipIf("="))
                    name = token.text;
                else
                    input.setPosition(start);
                ParamRef value = toParameter(SpecParser.parseExpression(input));
                ColumnRef arg = new ColumnRef(name);
                arg.setValue(value);
                args.getArgs().add(arg);
                call.getColumns().add(value);
            } while (SpecParser.skipComma(input));
        }
        if (parenthesized)
            SpecParser.expect(input, TokenKind.Close);
        if (exec)
            call.setExecArgs(args);
        return call;
    }

    /**
     * Literals are turned into parameters, so every argument is a ParamRef. Any other expression
     * is rejected.
     */
    private static ParamRef toParameter(AbstractRecord value) throws ConnectorException2 {
        if (value instanceof ParamRef)
            return (ParamRef) value;
        if (value instanceof Literal)
            return new ParamRef(((Literal) value).getLiteral());
        throw MessageFactory.create("A procedure argument must be a value or a parameter.");
    }

    private static TableReference parseTarget(SpecInput input) throws ConnectorException2 {
        TableReference table = SpecParser.parseTableReference(input);
        String alias = SpecParser.parseAlias(input);
        return alias == null ? table : TableReference.builderFrom(table).setAlias(alias).build();
    }

    private static ColumnList<ColumnEntry> parseAssignments(SpecInput input) throws ConnectorException2 {
        ColumnList<ColumnEntry> columns = new ColumnList<>();
        do {
            ColumnEntry column = SpecParser.asColumn(SpecParser.parseExpression(input));
            input.expect("=");
            column.setValue(SpecParser.parseExpression(input));
            columns.add(column);
        } while (SpecParser.skipComma(input));
        return columns;
    }

    /**
     * Aliases are checked per query scope. Union members, WITH queries and an INSERT source each
     * have their own tables, so each one is checked recursively.
     */
    private static void checkAliases(BaseStatement statement) throws ConnectorException2 {
        ColumnList<TableReference> tables = new ColumnList<>();
        try {
            statement.accept(new TableCollector(tables, new ColumnScanner()));
            statement.accept(new AliasResolver(tables));
        } catch (ConnectorException2 e) {
            throw e;
        } catch (Exception e) {
            throw SqlExceptionFactory.wrap(e, new ErrorInfoReader(ErrorCode.SQL, e.getMessage()));
        }
        if (statement instanceof SelectStatement) {
            for (ProjectionItem item : ((SelectStatement) statement).getUnions())
                checkAliases(item.getSelect());
            for (QueryTree query : ((SelectStatement) statement).getWith())
                checkAliases(query.getQuery());
        }
        if (statement instanceof InsertStatement && ((InsertStatement) statement).getSource() != null)
            checkAliases(((InsertStatement) statement).getSource());
    }
}
