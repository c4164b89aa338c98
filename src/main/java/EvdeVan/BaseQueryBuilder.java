package EvdeVan;

// Rewrites a statement's text before it is parsed.
public abstract class BaseQueryBuilder {
    protected final ConnectionContext context;

    protected BaseQueryBuilder(ConnectionContext context) {
        this.context = context;
    }

    // The text is compared with its spaces collapsed; a text that is not rewritten stays as it was given.
    public String rewrite(String sql) {
        String normalized = sql == null ? "" : sql.trim().replaceAll("\\s+", " ").replaceAll(" ?;$", "");
        String rewritten = rewriteQuery(normalized);
        return rewritten.equals(normalized) ? sql : rewritten;
    }

    protected abstract String rewriteQuery(String sql);

    // 'A','B' for the types A and B.
    protected static String formatTypeList(String[] types) {
        StringBuilder list = new StringBuilder();
        for (String type : types) {
            if (list.length() > 0)
                list.append(",");
            list.append("'").append(type.replace("'", "''")).append("'");
        }
        return list.toString();
    }
}
