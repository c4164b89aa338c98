package EvdeVan;

// Runs one SQL text on a connection and gives its rows as items named by column.
public class DriverOperations {
    public static Properties2[] execute(String sql, ConnectionContext connection) throws ConnectorException2 {
        QueryResult result = connection.execute(sql, null);
        Properties2[] items = new Properties2[result.getRows().size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = new RssItemWrapper(new XmlBuilder(), true);
            Object[] row = result.getRows().get(i);
            for (int c = 0; c < row.length; c++) {
                if (row[c] != null)
                    items[i].setValue(result.getColumns().get(c).getName(), String.valueOf(row[c]));
            }
        }
        return items;
    }
}
