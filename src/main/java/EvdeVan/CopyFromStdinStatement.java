/*
 * Builds the text of a COPY ... FROM STDIN statement for one table from the table reference, an
 * optional column list and an options string. The text is built once, in the constructor, and
 * toString returns it.
 */
package EvdeVan;

public class CopyFromStdinStatement extends BaseStatement
{
    private String tableName;
    private String options;
    private String sql;
    private ColumnList<ColumnEntry> columns;
    
    public CopyFromStdinStatement(final TableReference table, final ColumnList<ColumnEntry> columns, final String tableName, final String options, final ConnectionInfo conn) {
        super(conn);
        this.table = table;
        this.columns = columns;
        this.tableName = tableName;
        this.options = options;
        // The SQL is built only here. toString therefore shows the table, columns and options as
        // they were at construction.
        this.sql = this.buildCopySql();
    }
    
    @Override
    public void accept(final SqlVisitor visitor) throws Exception {
    }
    
    @Override
    public Object clone() {
        // Goes through the constructor, so the clone rebuilds its own SQL text from the same
        // table, column list and strings.
        return new CopyFromStdinStatement(this.table, this.columns, this.tableName, this.options, this.connectionInfo);
    }
    
    private String buildCopySql() {
        final StringBuilder buffer = new StringBuilder();
        buffer.append("COPY ").append(this.table.toQuotedName('\"'));
        // The column list is written only when it is non-null and non-empty and its first entry
        // isn't an AllColumnsSelector. Otherwise no list follows the table name.
        if (this.columns != null && this.columns.size() > 0 && !(this.columns.get(0) instanceof AllColumnsSelector)) {
            buffer.append("(");
            for (int i = 0; i < this.columns.size(); ++i) {
                // Column names go in as getName returns them. Only the table name passes through
                // toQuotedName.
                buffer.append(this.columns.get(i).getName());
                if (i != this.columns.size() - 1) {
                    buffer.append(", ");
                }
            }
            buffer.append(")");
        }
        // Options are appended verbatim. For example, columns a and b with options CSV give COPY,
        // then the quoted table, then (a, b) FROM STDIN WITH CSV.
        buffer.append(" FROM STDIN WITH " + this.options);
        return buffer.toString();
    }
    
    @Override
    public ColumnList<ColumnEntry> getColumns() {
        return this.columns;
    }
    
    @Override
    public String toString() {
        return this.sql;
    }
}
