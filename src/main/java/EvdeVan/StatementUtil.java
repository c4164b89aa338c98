package EvdeVan;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class StatementUtil {
    private static final List<String> AGGREGATES = Arrays.asList("COUNT", "SUM", "AVG", "MIN", "MAX");
    private static final FunctionRegistry BUILT_IN = new FunctionRegistry();

    static {
        BUILT_IN.init();
    }

    public interface TableRows {
        QueryResult read(TableReference table) throws ConnectorException2;
    }

    static final class Run {
        /**
         * Identity maps, so each ParamRef and TableReference object gets its own entry even if it
         * equals another.
         */
        final IdentityHashMap<ParamRef, Object> parameters = new IdentityHashMap<>();
        final IdentityHashMap<TableReference, QueryResult> cache = new IdentityHashMap<>();
        final HashMap<String, Pattern> patterns = new HashMap<>();
        final FunctionRegistry functions;
        final TableRows tables;
        final boolean caseSensitive;

        Run(FunctionRegistry functions, TableRows tables, boolean caseSensitive) {
            // A null registry falls back to the built-in functions.
            this.functions = functions == null ? BUILT_IN : functions;
            this.tables = tables;
            this.caseSensitive = caseSensitive;
        }
    }

    record Source(String alias, String name, ColumnMetaSet columns, int offset) {

        boolean matches(TableReference qualifier) {
            return qualifier == null || StringUtil.equalsIgnoreCase(qualifier.getTableName(), this.alias)
                    || StringUtil.equalsIgnoreCase(qualifier.getTableName(), this.name);
        }
    }

    private record Rel(List<Source> sources, int width, ArrayList<Object[]> rows) {

        Rel(List<Source> sources, int width) {
            this(sources, width, new ArrayList<>());
        }
    }

    private StatementUtil() {
    }

    public static QueryResult select(SelectStatement select, Object[] parameters, FunctionRegistry functions, TableRows tables) throws ConnectorException2 {
        // Queries compare text case-insensitively.
        Run run = new Run(functions, tables, false);
        ArrayList<ParamRef> refs = new ArrayList<>();
        collect(select, refs);
        int position = 0;
        for (ParamRef ref : refs) {
            if (ref.getName() == null) {
                // Unnamed parameters carry their own value; only named ones consume the positional
                // array, in collect order. Extra values are ignored.
                run.parameters.put(ref, ref.getParameterValue());
                continue;
            }
            if (parameters == null || position >= parameters.length)
                throw ErrorFactory.create("No value is given for the parameter {0} [{1}].", position + 1, ref.getName());
            run.parameters.put(ref, parameters[position++]);
        }
        return query(select, null, run, new HashMap<>());
    }

    public static EvalResult evaluate(Condition condition, boolean caseSensitive) throws ConnectorException2 {
        Run run = new Run(BUILT_IN, null, caseSensitive);
        // There are no sources and no row, so any column reference fails as not found.
        return new EvalResult(test(condition, new EvalContext(run, Collections.emptyList(), new Object[0], null, Collections.emptyMap())));
    }

    public static boolean canEvaluate(Condition condition, boolean caseSensitive) {
        return condition != null && isConstant(condition);
    }

    public static ColumnList<TableReference> getTables(BaseStatement statement) throws ConnectorException2 {
        try {
            return SqlParser.parseTables(statement);
        } catch (ConnectorException2 e) {
            throw e;
        } catch (Exception e) {
            throw SqlExceptionFactory.wrap(e, new ErrorInfoReader(ErrorCode.SQL, e.getMessage()));
        }
    }

    public static boolean isDummyTable(String name) {
        return name == null || name.isEmpty() || name.equalsIgnoreCase("DUAL") || name.equalsIgnoreCase("DUMMY_TABLE");
    }

    /**
     * Constant means evaluable without rows, parameters or a custom registry. Any node not listed
     * here, including ? and CASE, is not constant.
     */
    private static boolean isConstant(AbstractRecord r) {
        if (r == null || r instanceof Literal)
            return true;
        if (r instanceof JoinExpression e)
            return isConstant(e.getValue().getLeft()) && isConstant(e.getValue().getRight());
        if (r instanceof SelectList f) {
            // Functions count only if built in, so a custom registry function is never constant,
            // and _ROW_NUMBER_ is excluded by name. A nameless list is constant if its items are.
            if (f.getName() != null && (BUILT_IN.get(f.getName()) == null || f.getName().equalsIgnoreCase("_ROW_NUMBER_")))
                return false;
            return f.getItems().stream().allMatch(StatementUtil::isConstant);
        }
        if (r instanceof LogicalCondition l)
            return isConstant(l.getLeft()) && isConstant(l.getRight());
        // A subquery condition is never constant, even as a BinaryCondition.
        if (r instanceof BinaryCondition b && !(r instanceof CorrelatedTableRef))
            return isConstant(b.getLeft()) && isConstant(b.getRight());
        return false;
    }

    // parameters are numbered in the order of the statement text, which is not the visitor's order
    static void collect(SelectStatement s, List<ParamRef> refs) {
        for (QueryTree query : s.getWith())
            collect(query.getQuery(), refs);
        for (ColumnEntry column : s.getColumns())
            collect(column, refs);
        collect(s.getTable(), refs);
        collect(s.getWhere(), refs);
        for (AbstractRecord item : s.getGroupBy())
            collect(item, refs);
        collect(s.getHaving(), refs);
        for (ProjectionItem union : s.getUnions())
            collect(union.getSelect(), refs);
        for (FilterClause item : s.getOrderBy())
            collect(item.getExpression(), refs);
    }

    private static void collect(TableReference table, List<ParamRef> refs) {
        UnionQuery link = null;
        // Walks the join chain so each joined table is visited before its ON condition, as in the
        // text.
        for (TableReference t = table; t != null; t = link == null ? null : link.getTable()) {
            if (t.getSubquery() != null)
                collect(t.getSubquery(), refs);
            collect(t.getParent(), refs);
            if (link != null)
                collect(link.getCondition(), refs);
            link = t.getJoin();
        }
    }

    static void collect(AbstractRecord r, List<ParamRef> refs) {
        if (r instanceof ParamRef p) {
            refs.add(p);
        } else if (r instanceof JoinExpression e) {
            collect(e.getValue().getLeft(), refs);
            collect(e.getValue().getRight(), refs);
        } else if (r instanceof SelectList f) {
            for (AbstractRecord item : f.getItems())
                collect(item, refs);
        } else if (r instanceof StarColumnRef q) {
            collect(q.getValue().getSource(), refs);
        } else if (r instanceof LogicalCondition l) {
            collect(l.getLeft(), refs);
            collect(l.getRight(), refs);
        } else if (r instanceof BinaryCondition b) {
            collect(b.getLeft(), refs);
            collect(b.getRight(), refs);
        }
    }

    // a copy of a value or condition with the values bound to its ?, numbered as collect numbers them
    static AbstractRecord bind(AbstractRecord r, List<ParamRef> refs, Object[] parameters) {
        // Only ?, logical and plain comparison nodes are handled. A ? inside functions,
        // arithmetic, CASE or subqueries is returned unbound, as is one past the array's end.
        int index = r instanceof ParamRef ? refs.indexOf(r) : -1;
        if (index >= 0 && index < parameters.length)
            return new Literal(parameters[index]);
        if (r instanceof LogicalCondition l)
            return new LogicalCondition((Condition) bind(l.getLeft(), refs, parameters), l.getOperator(), (Condition) bind(l.getRight(), refs, parameters));
        // Exact class only, so subclasses are returned as they are rather than rebuilt as plain
        // BinaryConditions.
        if (r != null && r.getClass() == BinaryCondition.class)
            return new BinaryCondition(bind(((BinaryCondition) r).getLeft(), refs, parameters), ((BinaryCondition) r).getOperator(), bind(((BinaryCondition) r).getRight(), refs, parameters));
        return r;
    }

    static QueryResult query(SelectStatement s, EvalContext outer, Run run, Map<String, QueryTree> with) throws ConnectorException2 {
        // WITH names are upper-cased; a nested WITH copies the map, so its names shadow the outer
        // ones only inside it.
        if (!s.getWith().isEmpty()) {
            with = new HashMap<>(with);
            for (QueryTree query : s.getWith())
                with.put(query.getName().toUpperCase(), query);
        }
        EvalContext base = new EvalContext(run, Collections.emptyList(), null, outer, with);
        boolean union = !s.getUnions().isEmpty();
        List<FilterClause> order = s.getOrderBy();
        ColumnMetaSet columns = null;
        ArrayList<Object[]> rows = new ArrayList<>();
        for (int i = 0; i <= s.getUnions().size(); i++) {
            SelectStatement part = i == 0 ? s : s.getUnions().get(i - 1).getSelect();
            // Parts of a UNION get no ORDER BY; the combined rows are ordered below, against the
            // result columns.
            ColumnMetaSet partColumns = specification(part, base, union ? Collections.emptyList() : order, rows);
            // The first part names the result columns; later parts only need the same count.
            if (columns == null)
                columns = partColumns;
            else if (columns.size() != partColumns.size())
                throw ErrorFactory.create("The queries of the UNION do not have the same number of columns.");
            // A UNION without ALL removes duplicates from everything accumulated so far, including
            // rows kept by an earlier UNION ALL.
            if (i > 0 && !s.getUnions().get(i - 1).isAll())
                distinct(rows, columns.size());
        }
        int n = columns.size();
        if (union && !order.isEmpty()) {
            List<Source> output = Collections.singletonList(new Source(null, null, columns, 0));
            for (int r = 0; r < rows.size(); r++) {
                // Widens each combined row to hold its sort keys after the n columns.
                Object[] row = Arrays.copyOf(rows.get(r), n + order.size());
                EvalContext ec = new EvalContext(base, output, row);
                for (int k = 0; k < order.size(); k++)
                    row[n + k] = orderKey(order.get(k).getExpression(), ec, row, n);
                rows.set(r, row);
            }
        }
        if (!order.isEmpty()) {
            rows.sort((a, b) -> {
                for (int k = 0; k < order.size(); k++) {
                    // Null keys sort before all others and DESC negates the whole result, so nulls
                    // come first ascending and last descending. The keys sit after the n output
                    // columns.
                    int c = a[n + k] == null ? (b[n + k] == null ? 0 : -1) : b[n + k] == null ? 1 : compare(a[n + k], b[n + k], run.caseSensitive);
                    if (c != 0)
                        return order.get(k).isDescending() ? -c : c;
                }
                return 0;
            });
        }
        // Offset is clamped into 0..size, and a negative or absent limit means all rows: 10 rows
        // with offset 8 and limit 5 give the last 2.
        int from = s.getOffset() == null ? 0 : Math.min(Math.max(s.getOffset(), 0), rows.size());
        int to = s.getLimit() == null || s.getLimit() < 0 ? rows.size() : Math.min(rows.size(), from + s.getLimit());
        ArrayList<Object[]> result = new ArrayList<>();
        for (Object[] row : rows.subList(from, to))
            result.add(row.length == n ? row : Arrays.copyOf(row, n));
        return new QueryResult(columns, result);
    }

    private static ColumnMetaSet specification(SelectStatement s, EvalContext base, List<FilterClause> order, List<Object[]> out) throws ConnectorException2 {
        Rel rel;
        if (s.getTable() == null) {
            rel = new Rel(Collections.emptyList(), 0);
            rel.rows().add(new Object[0]);
        } else {
            rel = from(s.getTable(), base);
        }
        ArrayList<Object[]> rows = new ArrayList<>();
        for (Object[] row : rel.rows()) {
            // Only TRUE keeps a row; NULL drops it.
            if (s.getWhere() == null || Boolean.TRUE.equals(test(s.getWhere(), new EvalContext(base, rel.sources(), row))))
                rows.add(row);
        }
        ColumnMetaSet columns = new ColumnMetaSet();
        ArrayList<AbstractRecord> expressions = new ArrayList<>();
        ArrayList<Integer> indexes = new ArrayList<>();
        // HAVING alone makes the query grouped, as does an aggregate in the select list or ORDER
        // BY.
        boolean grouped = !s.getGroupBy().isEmpty() || s.getHaving() != null;
        for (ColumnEntry column : s.getColumns()) {
            // * expands the non-hidden columns of every matching source in FROM order; t.*
            // matching no source is an error.
            if (column instanceof AllColumnsSelector) {
                boolean found = false;
                for (Source source : rel.sources()) {
                    if (!source.matches(column.getTable()))
                        continue;
                    found = true;
                    for (int i = 0; i < source.columns().size(); i++) {
                        if (source.columns().get(i).isHidden())
                            continue;
                        expressions.add(null);
                        indexes.add(source.offset() + i);
                        columns.add(source.columns().get(i));
                    }
                }
                if (!found && column.getTable() != null)
                    throw ErrorFactory.create("Table not found: [{0}].", column.getQualifier());
                continue;
            }
            expressions.add(column);
            indexes.add(-1);
            columns.add(meta(column, rel.sources(), base.run));
            grouped |= hasAggregate(column);
        }
        for (FilterClause item : order)
            grouped |= hasAggregate(item.getExpression());
        ArrayList<EvalContext> contexts = new ArrayList<>();
        if (!grouped) {
            for (Object[] row : rows)
                contexts.add(new EvalContext(base, rel.sources(), row));
        } else {
            // Insertion order is kept, so groups appear in the order their first row was met.
            LinkedHashMap<List<Object>, List<Object[]>> groups = new LinkedHashMap<>();
            for (Object[] row : rows) {
                EvalContext ec = new EvalContext(base, rel.sources(), row);
                ArrayList<Object> key = new ArrayList<>();
                for (AbstractRecord item : s.getGroupBy())
                    key.add(key(eval(item, ec)));
                groups.computeIfAbsent(key, k -> new ArrayList<>()).add(row);
            }
            // Aggregates without GROUP BY still return one row over no input (COUNT(*) gives 0);
            // with GROUP BY, no rows give no groups.
            if (groups.isEmpty() && s.getGroupBy().isEmpty())
                groups.put(Collections.emptyList(), new ArrayList<>());
            for (List<Object[]> group : groups.values()) {
                // Non-aggregated columns take their values from the group's first row; an empty
                // group uses an all-null row of the full width.
                EvalContext ec = new EvalContext(base, rel.sources(), group.isEmpty() ? new Object[rel.width()] : group.get(0));
                ec.group = group;
                if (s.getHaving() == null || Boolean.TRUE.equals(test(s.getHaving(), ec)))
                    contexts.add(ec);
            }
        }
        int n = columns.size();
        List<Source> output = Collections.singletonList(new Source(null, null, columns, 0));
        ArrayList<Object[]> projected = new ArrayList<>();
        for (EvalContext ec : contexts) {
            // One-based position among the rows passing HAVING, assigned before DISTINCT, sorting
            // and offset.
            ec.rowNumber = projected.size() + 1;
            Object[] row = new Object[n + order.size()];
            for (int i = 0; i < n; i++)
                row[i] = indexes.get(i) >= 0 ? ec.row[indexes.get(i)] : eval(expressions.get(i), ec);
            // ORDER BY keys see the select list as their columns, so they can name output aliases.
            EvalContext oc = new EvalContext(ec, output, row);
            for (int k = 0; k < order.size(); k++)
                row[n + k] = orderKey(order.get(k).getExpression(), oc, row, n);
            projected.add(row);
        }
        if (s.isDistinct())
            distinct(projected, n);
        if (projected.isEmpty()) {
            // nothing was projected: resolve the names on an empty row so that an unknown column is still reported
            EvalContext ec = new EvalContext(base, rel.sources(), new Object[rel.width()]);
            // An empty group lets aggregates in the select list evaluate (COUNT gives 0) instead
            // of being looked up as functions.
            ec.group = grouped ? new ArrayList<>() : null;
            test(s.getWhere(), ec);
            for (AbstractRecord expression : expressions) {
                if (expression != null)
                    eval(expression, ec);
            }
        }
        out.addAll(projected);
        return columns;
    }

    private static Rel from(TableReference table, EvalContext base) throws ConnectorException2 {
        Rel rel = item(table, base);
        // Joins fold left to right, so a JOIN b JOIN c is (a JOIN b) JOIN c.
        for (UnionQuery link = table.getJoin(); link != null; link = link.getTable().getJoin())
            rel = join(rel, item(link.getTable(), base), link.getJoinType(), link.getCondition(), base);
        return rel;
    }

    private static Rel item(TableReference t, EvalContext base) throws ConnectorException2 {
        // A reference with a parent stands for that parent's whole join chain.
        if (t.getParent() != null)
            return from(t.getParent(), base);
        Run run = base.run;
        // Only an unqualified name can refer to a WITH query.
        QueryTree named = t.getSchemaName() == null && t.getCatalogName() == null ? base.with.get(t.getTableName().toUpperCase()) : null;
        // Subqueries in FROM are re-run on every call and see the enclosing query's outer scope;
        // other references are first looked up in the per-run cache.
        QueryResult result = t.getSubquery() != null ? query(t.getSubquery(), base.outer, run, base.with) : run.cache.get(t);
        if (result == null && named != null) {
            // The query's own name is hidden while it runs, so a reference to it inside its body
            // reaches a real table instead of recursing.
            Map<String, QueryTree> visible = new HashMap<>(base.with);
            visible.remove(named.getName().toUpperCase());
            result = query(named.getQuery(), null, run, visible);
            if (!named.getItems().isEmpty()) {
                // A column list on a WITH query must match its result width, and it renames the
                // columns in order.
                if (named.getItems().size() != result.getColumns().size())
                    throw ErrorFactory.create("The query [{0}] names {1} columns and returns {2}.", named.getName(), named.getItems().size(), result.getColumns().size());
                ColumnMetaSet columns = new ColumnMetaSet();
                for (int i = 0; i < named.getItems().size(); i++)
                    columns.add(rename(result.getColumns().get(i), named.getItems().get(i)));
                result.setColumns(columns);
            }
        } else if (result == null && isDummyTable(t.getTableName())) {
            // A dummy table has exactly one row with no columns, so SELECT 1 FROM DUAL yields one
            // row.
            result = new QueryResult(null, null);
            result.getRows().add(new Object[0]);
        } else if (result == null) {
            result = run.tables.read(t);
        }
        // Results are cached by reference identity. Reading the same reference again, as on each
        // outer row of a correlated subquery, reuses the rows.
        if (t.getSubquery() == null)
            run.cache.put(t, result);
        // A derived table is matched only by its alias; a table by its alias or its name.
        Rel rel = new Rel(Collections.singletonList(new Source(t.getAlias(), t.getSubquery() != null ? t.getAlias() : t.getTableName(), result.getColumns(), 0)),
                result.getColumns().size());
        rel.rows().addAll(result.getRows());
        return rel;
    }

    private static Rel join(Rel left, Rel right, String type, Condition condition, EvalContext base) throws ConnectorException2 {
        ArrayList<Source> sources = new ArrayList<>(left.sources());
        for (Source source : right.sources())
            sources.add(new Source(source.alias(), source.name(), source.columns(), source.offset() + left.width()));
        Rel rel = new Rel(sources, left.width() + right.width());
        // Any type other than LEFT, RIGHT and FULL, compared case-sensitively, joins as INNER.
        boolean keepLeft = type.equals("LEFT") || type.equals("FULL");
        boolean keepRight = type.equals("RIGHT") || type.equals("FULL");
        // Records which right rows matched any left row; for RIGHT and FULL the unmatched ones are
        // added after all left rows.
        boolean[] matched = new boolean[right.rows().size()];
        for (Object[] l : left.rows()) {
            boolean any = false;
            for (int j = 0; j < right.rows().size(); j++) {
                Object[] row = concat(l, right.rows().get(j), left.width(), right.width());
                // Only TRUE joins; an ON condition giving NULL does not match.
                if (condition == null || Boolean.TRUE.equals(test(condition, new EvalContext(base, sources, row)))) {
                    rel.rows().add(row);
                    any = matched[j] = true;
                }
            }
            if (!any && keepLeft)
                rel.rows().add(concat(l, null, left.width(), right.width()));
        }
        for (int j = 0; keepRight && j < matched.length; j++) {
            if (!matched[j])
                rel.rows().add(concat(null, right.rows().get(j), left.width(), right.width()));
        }
        return rel;
    }

    private static Object[] concat(Object[] left, Object[] right, int leftWidth, int rightWidth) {
        Object[] row = new Object[leftWidth + rightWidth];
        // A missing side is left as nulls; a shorter side is null-padded and a longer one
        // truncated.
        if (left != null)
            System.arraycopy(left, 0, row, 0, Math.min(leftWidth, left.length));
        if (right != null)
            System.arraycopy(right, 0, row, leftWidth, Math.min(rightWidth, right.length));
        return row;
    }

    private static void distinct(List<Object[]> rows, int n) {
        HashSet<List<Object>> seen = new HashSet<>();
        // Keeps the first occurrence and compares only the first n columns, so appended sort keys
        // never split duplicates.
        rows.removeIf(row -> {
            ArrayList<Object> key = new ArrayList<>();
            for (int i = 0; i < n; i++)
                key.add(key(row[i]));
            return !seen.add(key);
        });
    }

    private static Object key(Object value) {
        // Numbers become stripped decimals, so equal values of different types or scales give
        // equal keys, as 2 and 2.00 do. Other values, strings included, are used unchanged.
        BigDecimal number = value instanceof Number n ? decimal(n) : null;
        return number == null ? value : number.stripTrailingZeros();
    }

    private static Object orderKey(AbstractRecord expression, EvalContext ec, Object[] row, int n) throws ConnectorException2 {
        // A numeric literal is a one-based select-list position: ORDER BY 2 sorts by the second
        // output column, and 2.7 truncates to 2.
        if (expression instanceof Literal l && l.getLiteral() instanceof BigDecimal number) {
            int position = number.intValue();
            if (position < 1 || position > n)
                throw ErrorFactory.create("The ORDER BY position {0} is not in the select list.", position);
            return row[position - 1];
        }
        return eval(expression, ec);
    }

    private static boolean hasAggregate(AbstractRecord r) {
        if (r instanceof JoinExpression e)
            return hasAggregate(e.getValue().getLeft()) || hasAggregate(e.getValue().getRight());
        return r instanceof SelectList f && (isAggregate(f) || f.getItems().stream().anyMatch(StatementUtil::hasAggregate));
    }

    private static boolean isAggregate(SelectList f) {
        // Only the one-argument form is an aggregate; other arities go to the function registry.
        return f.getName() != null && AGGREGATES.contains(f.getName().toUpperCase()) && f.getItems().size() == 1;
    }

    private static ColumnMeta meta(ColumnEntry column, List<Source> sources, Run run) {
        // Without an alias, a computed column is named by its text, such as SUM(a) or a + 1.
        String name = column.getAlias() != null ? column.getAlias() : column instanceof ColumnRef ? column.getName() : text(column);
        ColumnMeta base = column instanceof ColumnRef ? find((ColumnRef) column, sources) : null;
        if (base != null)
            return column.getAlias() == null ? base : rename(base, name);
        return new ColumnMeta(name, type(column, sources, run), 0);
    }

    private static ColumnMeta rename(ColumnMeta m, String name) {
        return new ColumnMeta(m.getIndex(), m.getCatalog(), m.getSchema(), m.getTable(), name, m.getSqlType(), m.getDisplaySize(), m.getColumnSize(),
                m.getPrecision(), m.getScale(), m.isKey(), m.isAutoIncrement(), m.isHidden(), m.isNullable(), m.isReadOnly(), m.isUnique(), m.isComputed(),
                m.getDescription(), m.getDefaultValue(), m.getProperties());
    }

    private static ColumnMeta find(ColumnRef column, List<Source> sources) {
        for (Source source : sources) {
            int i = source.matches(column.getTable()) ? source.columns().indexOf(column.getName()) : -1;
            if (i >= 0)
                return source.columns().get(i);
        }
        return null;
    }

    private static int type(AbstractRecord r, List<Source> sources, Run run) {
        if (r instanceof Literal l)
            return l.getLiteral() instanceof BigDecimal ? Types.DECIMAL : l.getLiteral() instanceof Boolean ? Types.BOOLEAN : Types.VARCHAR;
        if (r instanceof ColumnRef c) {
            ColumnMeta meta = find(c, sources);
            return meta != null ? meta.getSqlType() : Types.VARCHAR;
        }
        if (r instanceof CaseExpression c)
            return type(c.getResults().get(0), sources, run);
        if (r instanceof JoinExpression e) {
            JoinClause j = e.getValue();
            int right = type(j.getRight(), sources, run);
            int left = j.getLeft() == null ? right : type(j.getLeft(), sources, run);
            // || always yields VARCHAR, as does + with a non-numeric side, matching arithmetic's
            // concatenation. Other operators with a non-numeric side give DECIMAL, and integer
            // division gives DECIMAL.
            if (j.getOperator().equals("||") || !isNumeric(left) || !isNumeric(right))
                return j.getOperator().equals("||") || j.getOperator().equals("+") ? Types.VARCHAR : Types.DECIMAL;
            if (isFloating(left) || isFloating(right))
                return Types.DOUBLE;
            return isIntegral(left) && isIntegral(right) && !j.getOperator().equals("/") ? Types.BIGINT : Types.DECIMAL;
        }
        if (!(r instanceof SelectList f) || f.getName() == null)
            return Types.VARCHAR;
        String name = f.getName().toUpperCase();
        int first = f.getItems().isEmpty() ? Types.VARCHAR : type(f.getItems().get(0), sources, run);
        if (isAggregate(f)) {
            switch (name) {
                case "COUNT":
                    return Types.INTEGER;
                case "AVG":
                    return Types.DOUBLE;
                case "SUM":
                    return isIntegral(first) ? Types.BIGINT : isFloating(first) ? Types.DOUBLE : Types.DECIMAL;
                default:
                    return first;
            }
        }
        SqlFunction function = run.functions.get(name);
        if (function == null)
            return Types.VARCHAR;
        // A function reporting NULL as its return type takes its first argument's type.
        return function.getReturnSqlType() == Types.NULL ? first : function.getReturnSqlType();
    }

    private static boolean isIntegral(int type) {
        return type == Types.TINYINT || type == Types.SMALLINT || type == Types.INTEGER || type == Types.BIGINT;
    }

    private static boolean isFloating(int type) {
        return type == Types.DOUBLE || type == Types.FLOAT || type == Types.REAL;
    }

    private static boolean isNumeric(int type) {
        return isIntegral(type) || isFloating(type) || type == Types.DECIMAL || type == Types.NUMERIC;
    }

    static String text(AbstractRecord r) {
        // String literals get their quotes doubled: it's becomes 'it''s'.
        if (r instanceof Literal l)
            return l.getLiteral() == null ? "NULL" : l.getLiteral() instanceof String ? "'" + l.getLiteral().toString().replace("'", "''") + "'" : l.getLiteral().toString();
        if (r instanceof ParamRef p)
            return p.getName() == null ? "?" : p.getName();
        if (r instanceof ColumnRef c)
            return c.getQualifier() == null ? c.getName() : c.getQualifier() + "." + c.getName();
        if (r instanceof JoinExpression e) {
            JoinClause j = e.getValue();
            return j.getLeft() == null ? j.getOperator() + text(j.getRight()) : text(j.getLeft()) + " " + j.getOperator() + " " + text(j.getRight());
        }
        if (r instanceof SelectList f)
            return f.getName() + "(" + f.getItems().stream().map(StatementUtil::text).collect(Collectors.joining(", ")) + ")";
        return "SUBQUERY";
    }

    static Object eval(AbstractRecord r, EvalContext ec) throws ConnectorException2 {
        if (r instanceof Literal l)
            return l.getLiteral();
        if (r instanceof ParamRef) {
            if (!ec.run.parameters.containsKey(r))
                throw ErrorFactory.create("No value is given for the parameter [{0}].", text(r));
            return ec.run.parameters.get(r);
        }
        if (r instanceof AllColumnsSelector)
            throw ErrorFactory.create("[{0}] cannot be used here.", text(r));
        if (r instanceof ColumnRef c)
            return lookup(c, ec);
        if (r instanceof JoinExpression e) {
            JoinClause j = e.getValue();
            // A unary operator has no left side and is applied as 0 op x, so -x is 0 - x.
            return arithmetic(j.getLeft() == null ? (Object) 0L : eval(j.getLeft(), ec), j.getOperator(), eval(j.getRight(), ec));
        }
        if (r instanceof SelectList f)
            return call(f, ec);
        if (r instanceof CaseExpression c) {
            for (int i = 0; i < c.getConditions().size(); i++) {
                if (Boolean.TRUE.equals(test(c.getConditions().get(i), ec)))
                    return eval(c.getResults().get(i), ec);
            }
            return c.getElseResult() == null ? null : eval(c.getElseResult(), ec);
        }
        if (r instanceof StarColumnRef q) {
            QueryResult result = query(q.getValue().getSource(), ec, ec.run, ec.with);
            if (result.getRows().size() > 1)
                throw ErrorFactory.create("The subquery returns more than one row.");
            // A scalar subquery gives NULL for no rows and its first column for one row.
            return result.getRows().isEmpty() || result.getColumns().isEmpty() ? null : result.getRows().get(0)[0];
        }
        if (r instanceof Condition c)
            return test(c, ec);
        throw ErrorFactory.create("The expression [{0}] cannot be evaluated.", text(r));
    }

    private static Object lookup(ColumnRef column, EvalContext ec) throws ConnectorException2 {
        // Scopes are searched innermost first, so an inner column shadows an outer one; ambiguity
        // is checked only within one scope.
        for (EvalContext e = ec; e != null; e = e.outer) {
            int found = -1;
            for (Source source : e.sources) {
                int i = source.matches(column.getTable()) ? source.columns().indexOf(column.getName()) : -1;
                if (i < 0)
                    continue;
                if (found >= 0)
                    throw ErrorFactory.create("Ambiguous column name: [{0}].", text(column));
                found = source.offset() + i;
            }
            if (found >= 0)
                return e.row[found];
        }
        throw ErrorFactory.columnNotFound("Column not found: [{0}].", text(column));
    }

    private static Object call(SelectList f, EvalContext ec) throws ConnectorException2 {
        String name = f.getName().toUpperCase();
        if (isAggregate(f)) {
            EvalContext g = ec;
            // The aggregate applies to the nearest enclosing grouped scope, which may belong to an
            // outer query. With none, it is resolved as an ordinary function.
            while (g != null && g.group == null)
                g = g.outer;
            if (g != null)
                return aggregate(name, f.getItems().get(0), f.isDistinct(), g);
        }
        SqlFunction function = ec.run.functions.get(name);
        if (function == null)
            throw ErrorFactory.create("Unknown function: [{0}].", f.getName());
        Object[] args = new Object[f.getItems().size()];
        for (int i = 0; i < args.length; i++)
            args[i] = eval(f.getItems().get(i), ec);
        // All arguments are evaluated before the check; failures other than ConnectorException2
        // are wrapped with the function name.
        function.checkArgs(args);
        try {
            return function.evaluate(ec, args);
        } catch (ConnectorException2 e) {
            throw e;
        } catch (Exception e) {
            throw ErrorFactory.wrap(e, "The function [{0}] failed: {1}", f.getName(), e.getMessage());
        }
    }

    private static Object aggregate(String name, AbstractRecord argument, boolean distinct, EvalContext g) throws ConnectorException2 {
        // COUNT(*) counts every row, nulls included; other aggregates skip null values.
        if (argument instanceof AllColumnsSelector && name.equals("COUNT"))
            return g.group.size();
        int count = 0;
        Object result = null;
        HashSet<Object> seen = new HashSet<>();
        for (Object[] row : g.group) {
            Object value = eval(argument, new EvalContext(g.outer, g.sources, row));
            // Nulls are skipped before DISTINCT is checked, and DISTINCT compares normalized keys.
            if (value == null || distinct && !seen.add(key(value)))
                continue;
            count++;
            if (name.equals("SUM") || name.equals("AVG"))
                result = numeric(result == null ? (Number) 0L : (Number) result, "+", required(value));
            else if (name.equals("MIN") || name.equals("MAX"))
                result = result == null || compare(value, result, g.run.caseSensitive) * (name.equals("MIN") ? -1 : 1) > 0 ? value : result;
        }
        // Over no values SUM, AVG, MIN and MAX give NULL and COUNT gives 0. AVG divides as double,
        // so AVG of 1 and 2 is 1.5.
        if (name.equals("COUNT"))
            return count;
        if (name.equals("AVG"))
            return result == null ? null : ((Number) result).doubleValue() / count;
        return result;
    }

    private static Number required(Object value) throws ConnectorException2 {
        if (number(value) == null)
            throw ErrorFactory.create("The value [{0}] is not a number.", value);
        return number(value);
    }

    static Boolean test(Condition c, EvalContext ec) throws ConnectorException2 {
        if (c == null)
            return Boolean.TRUE;
        if (c instanceof LogicalCondition l) {
            String operator = l.getOperator().toUpperCase();
            if (operator.equals("NOT")) {
                Boolean value = test(l.getRight(), ec);
                return value == null ? null : !value;
            }
            // Three-valued logic: FALSE decides an AND and TRUE decides an OR even when the other
            // side is NULL. Otherwise a NULL side makes the result NULL, so NULL AND FALSE is
            // FALSE and NULL AND TRUE is NULL.
            Boolean stop = operator.equals("AND") ? Boolean.FALSE : Boolean.TRUE;
            Boolean left = test(l.getLeft(), ec);
            if (stop.equals(left))
                return stop;
            // The right side is evaluated only when the left did not decide the result.
            Boolean right = test(l.getRight(), ec);
            if (stop.equals(right))
                return stop;
            return left == null || right == null ? null : !stop;
        }
        if (c instanceof CorrelatedTableRef t) {
            QueryResult result = query(t.getSubquery(), ec, ec.run, ec.with);
            if (t.getOperator() == ComparisonOperator.EXISTS)
                return !result.getRows().isEmpty();
            ArrayList<Object> values = new ArrayList<>();
            for (Object[] row : result.getRows())
                values.add(row.length == 0 ? null : row[0]);
            return in(eval(t.getRecord(), ec), values, t.getOperator() == ComparisonOperator.NOT_IN, ec);
        }
        BinaryCondition b = (BinaryCondition) c;
        Object left = eval(b.getLeft(), ec);
        ComparisonOperator operator = b.getOperator();
        if (operator == ComparisonOperator.IS_NULL || operator == ComparisonOperator.IS_NOT_NULL)
            return (left == null) == (operator == ComparisonOperator.IS_NULL);
        if (operator == ComparisonOperator.IN || operator == ComparisonOperator.NOT_IN) {
            ArrayList<Object> values = new ArrayList<>();
            for (AbstractRecord item : ((SelectList) b.getRight()).getItems())
                values.add(eval(item, ec));
            return in(left, values, operator == ComparisonOperator.NOT_IN, ec);
        }
        Object right = eval(b.getRight(), ec);
        // Any other comparison with a NULL side is unknown.
        if (left == null || right == null)
            return null;
        switch (operator) {
            case LIKE:
                return like(left, right, ec.run);
            case NOT_LIKE:
                return !like(left, right, ec.run);
            default:
                break;
        }
        int order = compare(left, right, ec.run.caseSensitive);
        switch (operator) {
            case EQUAL:
                return order == 0;
            case NOT_EQUAL:
                return order != 0;
            case LESS:
                return order < 0;
            case LESS_EQUAL:
                return order <= 0;
            case GREATER:
                return order > 0;
            case GREATER_EQUAL:
                return order >= 0;
            default:
                throw ErrorFactory.create("The operator [{0}] cannot be evaluated.", operator.getSymbol());
        }
    }

    private static Boolean in(Object value, List<Object> values, boolean not, EvalContext ec) {
        if (value == null)
            return null;
        boolean unknown = false;
        for (Object item : values) {
            if (item == null)
                unknown = true;
            else if (compare(value, item, ec.run.caseSensitive) == 0)
                return !not;
        }
        // A value matching no item is unknown if the list held a NULL, so 3 NOT IN (1, NULL) is
        // NULL and filters the row out.
        return unknown ? null : not;
    }

    private static boolean like(Object value, Object pattern, Run run) {
        // Compiled patterns are cached per run by pattern text, which is enough because the case
        // flag is fixed for the run. The whole toString text of the value must match.
        return run.patterns.computeIfAbsent(pattern.toString(), text -> {
            StringBuilder regex = new StringBuilder();
            for (char ch : text.toCharArray())
                regex.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
            return Pattern.compile(regex.toString(), Pattern.DOTALL | (run.caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));
        }).matcher(value.toString()).matches();
    }

    /**
     * Tried in order: booleans, numbers, dates, then text. A pair that cannot be converted at one
     * step falls to the next, ending in a case-insensitive text comparison unless caseSensitive is
     * set.
     */
    static int compare(Object a, Object b, boolean caseSensitive) {
        if (a instanceof Boolean || b instanceof Boolean) {
            Boolean x = bool(a);
            Boolean y = bool(b);
            if (x != null && y != null)
                return Boolean.compare(x, y);
        }
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = number(a) == null ? null : decimal(number(a));
            BigDecimal y = number(b) == null ? null : decimal(number(b));
            if (x != null && y != null)
                return x.compareTo(y);
        }
        if (a instanceof java.util.Date || b instanceof java.util.Date) {
            Long x = millis(a);
            Long y = millis(b);
            if (x != null && y != null)
                return x.compareTo(y);
        }
        return caseSensitive ? a.toString().compareTo(b.toString()) : a.toString().compareToIgnoreCase(b.toString());
    }

    private static Boolean bool(Object value) {
        if (value instanceof Boolean)
            return (Boolean) value;
        // Any nonzero number is true; text must be true, false, 1 or 0, and anything else gives
        // null.
        if (value instanceof Number)
            return ((Number) value).doubleValue() != 0;
        String text = value.toString().trim();
        return text.equalsIgnoreCase("true") || text.equals("1") ? Boolean.TRUE : text.equalsIgnoreCase("false") || text.equals("0") ? Boolean.FALSE : null;
    }

    private static Long millis(Object value) {
        if (value instanceof java.util.Date)
            return ((java.util.Date) value).getTime();
        // Text is read as a JDBC timestamp (yyyy-mm-dd hh:mm:ss) or else a date, both in the
        // default time zone; other text gives null.
        try {
            return Timestamp.valueOf(value.toString().trim()).getTime();
        } catch (IllegalArgumentException e) {
            try {
                return java.sql.Date.valueOf(value.toString().trim()).getTime();
            } catch (IllegalArgumentException e2) {
                return null;
            }
        }
    }

    private static Number number(Object value) {
        return value instanceof Number ? (Number) value : value instanceof String ? NumberConverter.toDecimal((String) value, null) : null;
    }

    private static BigDecimal decimal(Number value) {
        if (value instanceof BigDecimal)
            return (BigDecimal) value;
        // BigDecimal.valueOf goes through Double.toString, so 0.1 stays 0.1; NaN and infinities
        // have no decimal and give null.
        if (value instanceof Double || value instanceof Float)
            return Double.isNaN(value.doubleValue()) || Double.isInfinite(value.doubleValue()) ? null : BigDecimal.valueOf(value.doubleValue());
        return new BigDecimal(value.toString());
    }

    private static Object arithmetic(Object a, String operator, Object b) throws ConnectorException2 {
        // A NULL operand gives NULL for every operator, || included.
        if (a == null || b == null)
            return null;
        if (operator.equals("||"))
            return a.toString() + b;
        Number x = number(a);
        Number y = number(b);
        if (x == null || y == null) {
            // + with a non-numeric operand concatenates: 'a' + 1 gives a1.
            if (operator.equals("+"))
                return a.toString() + b;
            throw ErrorFactory.create("The operator [{0}] cannot be applied to [{1}] and [{2}].", operator, a, b);
        }
        return numeric(x, operator, y);
    }

    private static Number numeric(Number x, String operator, Number y) throws ConnectorException2 {
        boolean integral = isIntegral(x) && isIntegral(y);
        // Integer and Long operands stay in long arithmetic except for division, so 7 / 2 gives
        // the decimal 3.5, not 3. A % by integer zero also leaves this path, so it reports
        // division by zero instead of throwing ArithmeticException.
        if (integral && !operator.equals("/") && !(operator.equals("%") && y.longValue() == 0)) {
            long a = x.longValue();
            long b = y.longValue();
            return operator.equals("+") ? a + b : operator.equals("-") ? a - b : operator.equals("*") ? a * b : a % b;
        }
        // Any floating operand switches to double, where dividing by zero yields Infinity or NaN
        // rather than an error.
        if (x instanceof Double || x instanceof Float || y instanceof Double || y instanceof Float) {
            double a = x.doubleValue();
            double b = y.doubleValue();
            return operator.equals("+") ? a + b : operator.equals("-") ? a - b : operator.equals("*") ? a * b : operator.equals("/") ? a / b : a % b;
        }
        BigDecimal a = decimal(x);
        BigDecimal b = decimal(y);
        if ((operator.equals("/") || operator.equals("%")) && b.signum() == 0)
            throw ErrorFactory.create("Division by zero.");
        switch (operator) {
            case "+":
                return a.add(b);
            case "-":
                return a.subtract(b);
            case "*":
                return a.multiply(b);
            case "/":
                // Division is rounded to 16 significant digits: 1 / 3 gives 0.3333333333333333.
                return a.divide(b, MathContext.DECIMAL64);
            default:
                return a.remainder(b);
        }
    }

    private static boolean isIntegral(Number value) {
        return value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte;
    }
}
