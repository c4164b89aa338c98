/*
 * Represents one table in a parsed SQL statement: a plain named table, a nested query or a nested
 * join, together with its alias, qualifiers, ordering, pagination and options. Instances are
 * created only through Builder. Its build() reconciles schema, catalog and name with a columns
 * array, which joinParts later turns into a dotted name that may be quoted. QueryBuilder and
 * JoinBuilder create the nested kinds under fixed placeholder names. getRoot follows parent and
 * subquery links to the underlying table, and clone copies the nested parts while sharing the
 * rest.
 */
package EvdeVan;

import java.util.ArrayList;

/**
 * Most fields are final and set once from a Builder. position, options and inner are not final,
 * but no member here changes them after construction.
 */
public final class TableReference implements SqlNode, SqlVisitable {

    /**
     * Stays -1 when the builder never sets it.
     */
    private int position;

    private TableOptions options;

    private SqlNode inner;

    private final String tableName;

    private final String alias;

    private final TableSource source;

    private final String schemaName;

    private final String catalogName;

    private final UnionQuery join;

    private final TableReference parent;

    private final SelectStatement subquery;

    private final ColumnScope ordering;

    private final PaginationClause pagination;

    /**
     * Holds schema, catalog and name at indexes 0, 1 and 2, and build() keeps these in step with
     * the separate fields. Any further entries are extra qualifiers that joinParts places in
     * front.
     */
    private final String[] columns;

    private TableReference(Builder builder) {
        this.tableName = builder.name;
        this.alias = builder.alias;
        this.source = builder.source;
        this.schemaName = builder.schema;
        this.catalogName = builder.catalog;
        this.join = builder.join;
        this.parent = builder.parent;
        this.subquery = builder.subquery;
        this.ordering = builder.ordering;
        this.pagination = builder.pagination;
        this.columns = builder.columns;
        this.position = builder.position;
        this.options = builder.options;
        this.inner = builder.inner;
    }

    /**
     * The placeholder "____" makes isUnnamed true, while the given name is kept as the alias.
     */
    public static TableReference ofTable(String tableName) {
        return newBuilder("____").setAlias(tableName).build();
    }

    /**
     * Subquery, join, parent and inner are cloned. Source, ordering, pagination, options and the
     * columns array itself are shared with this instance. Schema and catalog are not passed
     * directly; build() recovers them from columns[0] and columns[1].
     */
    public Object clone() {
        SelectStatement clonedSubquery = (this.subquery != null) ? (SelectStatement) this.subquery.clone() : null;
        UnionQuery clonedJoin = (this.join != null) ? (UnionQuery) this.join.clone() : null;
        TableReference clonedParent = (this.parent != null) ? (TableReference) this.parent.clone() : null;
        SqlNode clonedInner = (this.inner != null) ? (SqlNode) this.inner.clone() : null;
        return newBuilder(this.tableName).setColumns(this.columns)
                .setAlias(this.alias)
                .setJoin(clonedJoin)
                .setParent(clonedParent)
                .setSubquery(clonedSubquery)
                .setSource(this.source)
                .setOrdering(this.ordering)
                .setPagination(this.pagination)
                .setOptions(this.options)
                .setInner(clonedInner)
                .setPosition(this.position)
                .build();
    }

    public String getSchemaName() {
        return this.schemaName;
    }

    public String getCatalogName() {
        return this.catalogName;
    }

    public String getTableName() {
        return this.tableName;
    }

    public String getAlias() {
        return this.alias;
    }

    public UnionQuery getJoin() {
        return this.join;
    }

    public TableReference getParent() {
        return this.parent;
    }

    public SelectStatement getSubquery() {
        return this.subquery;
    }

    public TableSource getSource() {
        return this.source;
    }

    public String toQualifiedName() {
        // The zero char means no quoting, so schema dbo and table T come out as dbo.T.
        return toQuotedName('\000');
    }

    public String toQuotedName(char quoteChar) {
        return joinParts(quoteChar, quoteChar);
    }

    /**
     * Without a schema or catalog, only the table name is produced. Otherwise null entries are
     * skipped, but an empty entry still adds an empty part. For example, with '[' and ']' and
     * columns {"dbo", null, "T"}, the result is [dbo].[T].
     */
    public String joinParts(char left, char right) {
        if (this.schemaName == null && this.catalogName == null)
            return quoteTableName(left, right);
        ArrayList<String> parts = new ArrayList<>();
        for (int i = 0; i < this.columns.length; i++) {

            if (this.columns[i] != null) {

                StringBuilder sb = new StringBuilder();
                if (!StringUtil.isNullOrEmpty(this.columns[i])) {

                    if (left != '\000')
                        sb.append(left);
                    sb.append(this.columns[i]);
                    if (right != '\000')
                        sb.append(right);
                }
                // parts beyond the first three go in front
                if (i < 3) {
                    parts.add(sb.toString());
                    continue;
                }
                parts.add(i - 3, sb.toString());
            }
        }
        return StringUtil.join(".", parts);
    }

    private String quoteTableName(char left, char right) {
        // The name is wrapped only when the left delimiter is set, and the right one is then
        // appended as given.
        if (left != '\000')
            return left + this.tableName + right;
        return this.tableName;
    }

    /**
     * The alias replaces the name only when SpecParser rejects the name as an identifier and an
     * alias exists.
     */
    public String getEffectiveName() {
        String name = getTableName();
        if (!SpecParser.isValidIdentifier(name) && this.alias != null)
            name = this.alias;
        return name;
    }

    public String[] getColumns() {
        return this.columns;
    }

    /**
     * Parent links are followed first. A table with no parent but with a subquery resolves through
     * the subquery's own table. The recursion stops at the first table that has neither.
     */
    public TableReference getRoot() {
        if (this.parent != null)
            return this.parent.getRoot();
        if (this.subquery != null) {

            TableReference table = this.subquery.getTable();
            if (table != null)
                return table.getRoot();
        }
        return this;
    }

    public ColumnScope getOrdering() {
        return this.ordering;
    }

    public PaginationClause getPagination() {
        return this.pagination;
    }

    public TableOptions getOptions() {
        return this.options;
    }

    public void accept(SqlVisitor visitor) throws Exception {
        visitor.visit(this);
    }

    public boolean hasSubquery() {
        return (this.subquery != null);
    }

    public boolean hasParent() {
        return (this.parent != null);
    }

    public boolean hasSource() {
        return (this.source != null);
    }

    public boolean isSimple() {
        return (!hasSubquery() && !hasParent() && !hasJoin());
    }

    public boolean isUnnamed() {
        return StringUtil.equalsIgnoreCase(this.tableName, "____");
    }

    public boolean hasJoin() {
        return (getJoin() != null);
    }

    public boolean hasOrdering() {
        return (this.ordering != null);
    }

    /**
     * The comparison is case-sensitive. Because build() copies the name into a null alias, the
     * alias can be null here only when the name is null too.
     */
    public boolean isAliasDifferent() {
        boolean differentAlias = (getTableName() == null && getAlias() != null);
        differentAlias = (differentAlias ||
                (getTableName() != null && getAlias() != null &&
                        !getTableName().equals(getAlias())));
        return differentAlias;
    }

    public static Builder newBuilder(String tableName) {
        return new Builder(tableName);
    }

    public static Builder builderFrom(TableReference table) {
        return new Builder(table);
    }

    public static Builder builderFromWithOptions(TableReference table, TableOptions options) {
        return new Builder(table, options);
    }

    public static Builder builderWith(String schemaName, String catalogName, String tableName) {
        return new Builder(schemaName, catalogName, tableName);
    }

    public static QueryBuilder nestedQuery(SelectStatement query) {
        return new QueryBuilder(query);
    }

    public static JoinBuilder nestedJoin(TableReference parentTable) {
        return new JoinBuilder(parentTable);
    }

    public static final class QueryBuilder {
        private final SelectStatement query;

        private String alias = null;

        public QueryBuilder(SelectStatement query) {
            this.query = query;
        }

        public QueryBuilder setAlias(String alias) {
            this.alias = alias;
            return this;
        }

        public TableReference build() {
            // If setAlias is never called, build() sets the alias to "NESTED_QUERY".
            return TableReference.newBuilder("NESTED_QUERY").setAlias(this.alias).setSubquery(this.query).build();
        }
    }

    public static final class JoinBuilder {
        private final TableReference left;

        private String alias = null;

        public JoinBuilder(TableReference left) {
            this.left = left;
        }

        public JoinBuilder setAlias(String alias) {
            this.alias = alias;
            return this;
        }

        public TableReference build() {
            // The left table becomes the parent, so getRoot on the result reaches that table.
            return TableReference.newBuilder("NESTED_JOIN").setAlias(this.alias).setParent(this.left).build();
        }
    }

    /**
     * Collects every part of a table reference. Each setter returns this, so calls can be chained
     * before build().
     */
    public static final class Builder {
        private String name;

        private String alias = null;

        private TableSource source = null;

        private String schema = null;

        private String catalog = null;

        private UnionQuery join = null;

        private TableReference parent = null;

        private SelectStatement subquery = null;

        private ColumnScope ordering = null;

        private PaginationClause pagination = null;

        private String[] columns = null;

        /**
         * The -1 default means no position was given.
         */
        private int position = -1;

        private TableOptions options = null;

        private SqlNode inner = null;

        public Builder(String name) {
            this.name = name;
        }

        public Builder(String schema, String catalog, String name) {
            this.schema = schema;
            this.catalog = catalog;
            this.name = name;
        }

        public Builder(TableReference table) {
            this.name = table.getTableName();
            this.alias = table.getAlias();
            this.source = table.getSource();
            this.schema = table.getSchemaName();
            this.catalog = table.getCatalogName();
            this.join = table.getJoin();
            this.parent = table.getParent();
            this.subquery = table.getSubquery();
            this.ordering = table.getOrdering();
            this.pagination = table.getPagination();
            // The columns array is cloned so that build() writing into it leaves the source
            // table's array unchanged.
            this.columns = table.getColumns().clone();
            this.position = table.position;
            this.options = table.options;
            this.inner = table.inner;
        }

        public Builder(TableReference table, TableOptions options) {
            this.name = table.getTableName();
            this.alias = table.getAlias();
            this.source = table.getSource();
            this.schema = table.getSchemaName();
            this.catalog = table.getCatalogName();
            this.join = table.getJoin();
            this.parent = table.getParent();
            this.subquery = table.getSubquery();
            this.ordering = table.getOrdering();
            this.pagination = table.getPagination();
            this.columns = table.getColumns().clone();
            this.position = table.position;
            this.inner = table.inner;
            // The rest is the same copy as the one-argument constructor, but the supplied options
            // replace the table's own.
            this.options = options;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setAlias(String alias) {
            this.alias = alias;
            return this;
        }

        public Builder setSource(TableSource source) {
            this.source = source;
            return this;
        }

        public Builder setSchema(String schema) {
            this.schema = schema;
            return this;
        }

        public Builder setCatalog(String catalog) {
            this.catalog = catalog;
            return this;
        }

        public Builder setJoin(UnionQuery join) {
            this.join = join;
            return this;
        }

        public Builder setParent(TableReference parent) {
            this.parent = parent;
            return this;
        }

        public Builder setSubquery(SelectStatement subquery) {
            this.subquery = subquery;
            return this;
        }

        public Builder setOrdering(ColumnScope ordering) {
            this.ordering = ordering;
            return this;
        }

        public Builder setPagination(PaginationClause pagination) {
            this.pagination = pagination;
            return this;
        }

        public Builder setColumns(String[] columns) {
            // The array is kept, not copied. build() writes schema, catalog and name into it, so
            // it needs at least three slots.
            this.columns = columns;
            return this;
        }

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        public Builder setOptions(TableOptions options) {
            this.options = options;
            return this;
        }

        public Builder setInner(SqlNode inner) {
            this.inner = inner;
            return this;
        }

        public TableReference build() {
            // Without columns, a fresh three-slot array is filled from the fields. With columns,
            // schema and catalog are resolved through defaultIfEmpty against slots 0 and 1 and
            // written back, and the name always overwrites slot 2.
            if (this.columns == null) {

                this.columns = new String[3];
                this.columns[0] = this.schema;
                this.columns[1] = this.catalog;
                this.columns[2] = this.name;
            } else {
                this.schema = StringUtil.defaultIfEmpty(this.schema, this.columns[0]);
                this.columns[0] = this.schema;
                this.catalog = StringUtil.defaultIfEmpty(this.catalog, this.columns[1]);
                this.columns[1] = this.catalog;
                this.columns[2] = this.name;
            }
            // A missing alias falls back to the name, so getAlias is non-null whenever the name is
            // non-null.
            if (this.alias == null)
                this.alias = this.name;
            return new TableReference(this);
        }
    }
}
