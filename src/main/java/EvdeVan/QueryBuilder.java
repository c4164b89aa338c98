package EvdeVan;

import java.util.ArrayList;

// Writes statements of the tree back as SQL text: an INSERT with its column list and its SELECT source.
public class QueryBuilder {
    private final ArrayList<BaseStatement> statements = new ArrayList<BaseStatement>();

    public static QueryBuilder create() {
        return new QueryBuilder();
    }

    public QueryBuilder add(BaseStatement statement) {
        statements.add(statement);
        return this;
    }

    public String build() throws ConnectorException2 {
        ArrayList<String> texts = new ArrayList<String>();
        for (BaseStatement statement : statements)
            texts.add(write(statement));
        // Statements are joined with ';' and no trailing separator; an empty builder yields an
        // empty string.
        return String.join(";", texts);
    }

    private static String write(BaseStatement statement) throws ConnectorException2 {
        if (statement instanceof InsertStatement) {
            InsertStatement insert = (InsertStatement) statement;
            // A table given only by name is parsed into its parts.
            TableReference target = insert.getTable() != null ? insert.getTable() : TableNames.parse(insert.getTableName());
            return "INSERT INTO " + name(target) + " (" + columns(insert) + ") " + write(insert.getSource());
        }
        // Any statement other than INSERT is written as a SELECT of its columns.
        return "SELECT " + columns(statement) + " FROM " + name(statement.getTable());
    }

    private static String name(TableReference table) {
        ArrayList<String> parts = new ArrayList<String>();
        for (String part : new String[] { table.getCatalogName(), table.getSchemaName(), table.getTableName() }) {
            // Empty catalog or schema parts are left out rather than written as [].
            if (!StringUtil.isNullOrEmpty(part))
                parts.add("[" + part.replace("]", "]]") + "]");
        }
        return String.join(".", parts);
    }

    private static String columns(BaseStatement statement) {
        ArrayList<String> names = new ArrayList<String>();
        for (ColumnEntry column : statement.getColumns())
            names.add("[" + column.getName().replace("]", "]]") + "]");
        return String.join(", ", names);
    }
}
