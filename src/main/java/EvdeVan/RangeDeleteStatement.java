/*
 * Deletes worksheet rows in an Excel Online workbook by posting Range delete requests with
 * shift=up. execute either deletes one row whose number comes from the primary-key parameter or,
 * when the statement has a source query, deletes every row listed in the source table through
 * executeBatch. The batch path merges consecutive row numbers into one range per request, records
 * a success or error entry per row, and writes those entries back to the workbook.
 */
package EvdeVan;

import java.util.Collections;
import java.util.Vector;

public class RangeDeleteStatement extends ExcelTableQuery implements ResponseVisitor {

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void execute(ConnectionProperties2 properties) throws ConnectorException2 {
        initialize(properties);

        if (definedTable) {
            throw ErrorFactory.create("[{0}] statement with range is not supported",
                    "DELETE");
        }
        if (query.getSourceQuery() != null && query.getSourceQuery().getStatement() != null) {
            try {
                executeBatch();
            } catch (Exception ex) {
                throw ErrorFactory.wrap(ex, "Batch {0} failed. " + StringUtil.getMessage(ex),
                        "Delete");
            }
        } else {
            rowValues = queryPlan.getParamTable();
            // The parameter table is keyed by lower-cased column names, so the primary key is
            // looked up in lower case; its value is the worksheet row number to delete.
            if (!rowValues.containsKey(primaryKey.toLowerCase())) {
                throw ErrorFactory.missingColumn(primaryKey);
            }
            String address = buildRangeAddress(StringUtil.toInt(
                    ((ColumnValue) this.rowValues.get(primaryKey.toLowerCase())).getValue()));
            String url = buildItemUrl((String) null) + "/items/" + workbookId + "/workbook/worksheets/" +
                    this.sheetId +
                    "/Range(address='" + address + "')/delete?shift=up";
            request.setValue("requesttype", "post");
            request.setValue("sessionId", sessionId);
            request.setValue("url", url);
            new RequestExecutor2(context, request, new ExcelOnlineReader()).execute();
            Pagination.setUpdateCount(properties, 1);
        }
    }

    private void executeBatch() throws Exception {
        Vector results = new Vector();
        Table table;
        String name = query.getSourceQuery().getStatement().getTableName();
        Workbook wb = connection.getWorkbook();
        table = wb.getTable(SpecParser.parseTableReference(new SpecInput(name)).getTableName());
        // An absent or empty source table deletes nothing and writes no results.
        if (table == null || table.getRowCount() == 0)
            return;

        Vector ids = new Vector();
        while (table.next()) {
            if (table.findColumn(primaryKey) > -1)
                ids.add(Integer.valueOf(StringUtil.toInt(table.getString(table.findColumn(primaryKey)))));
        }

        // Rows are deleted from the bottom up: each delete shifts later rows up, so removing the
        // highest row numbers first keeps the remaining, smaller numbers pointing at the right
        // rows.
        ids.sort(Collections.reverseOrder());

        int maxBatchSize = StringUtil.toInt(this.connection.getProperty(
                "BatchSize"), ids.size());
        // BatchSize defaults to the number of ids; zero or a negative value also means one chunk
        // holding every id.
        if (maxBatchSize <= 0)
            maxBatchSize = ids.size();

        for (int i = 0, n; i < ids.size(); i = n) {
            n = Math.min(i + maxBatchSize, ids.size());
            Vector batch = new Vector();

            for (int k = i; k < n; k++) {
                batch.add(ids.get(k));
                // consecutive row numbers are deleted together as one range
                if (k != n - 1 && ((Integer) ids.get(k)).intValue() - 1 ==
                        ((Integer) ids.get(k + 1)).intValue()) {
                    continue;
                }

                // A group runs downward, so its last id is the lowest row and its first the
                // highest; e.g. ids 9, 8, 7 give A7:<col>9, with <col> taken from the key column's
                // other:columncount. A run is also cut at a chunk end: with BatchSize 2, ids 9, 8,
                // 7 become A8:<col>9 and then A7:<col>7.
                int endRow = ((Integer) batch.get(batch.size() - 1)).intValue();
                int startRow = ((Integer) batch.get(0)).intValue();
                String address = "Range(address='A" + endRow + ":" +
                        CellRange.toColumnName(Integer.parseInt(
                                columnSet.getColumn(primaryKey).getProperty("other:columncount"))) + startRow +
                        "')";
                this.targetRange = address;

                String url = buildItemUrl((String) null) + "/items/" + workbookId + "/workbook/worksheets/" +
                        this.sheetId + "/" + this.targetRange + "/delete?shift=up";
                request.setValue("url", url);
                request.setValue("requesttype", "post");
                try {
                    new RequestExecutor2(context, request, ServiceConfig.fromProperties(tableInfo),
                            new ExcelOnlineReader()).execute();

                    recordResults(results, batch, null);
                } catch (ConnectorException2 ex) {
                    // On failure the failed group is recorded, the results gathered so far are
                    // written to the workbook, and the error is rethrown, so later groups are not
                    // attempted.
                    recordResults(results, batch, StringUtil.getMessage(ex));
                    PropertyUtil.writeResults(keyColumns, wb, results);
                    throw ex;
                } finally {
                    // Cleared after every request so the next group starts empty.
                    batch.clear();
                }
            }
        }

        PropertyUtil.writeResults(this.keyColumns, wb, results);
    }

    /**
     * Adds one result item per row id in the group, with Success true and no message when error is
     * null.
     */
    private void recordResults(Vector<Properties2> results, Vector<Integer> batch, String error) throws ConnectorException2 {
        for (int j = 0; j < batch.size(); j++) {
            Properties2 row = context.createItem();
            row.setValue("ErrorMessage", error);
            row.setValue("Success", StringUtil.booleanToString(error == null));
            row.setValue(primaryKey, StringUtil.asString(batch.get(j)));
            results.add(row);
        }
    }

    private String buildRangeAddress(int rowId) throws ConnectorException2 {
        // With a header row the smallest accepted row number is 2, otherwise 1. For row 5 the
        // result is A5:<col>5, spanning as many columns as the query plan has.
        if (this.hasHeaderRow() && rowId < 2) {
            throw ErrorFactory.create("[Id] column must be an integer value greater than [{0}] when header connection property is set to true.",
                    "2");
        } else if (rowId < 1) {
            throw ErrorFactory.create("[Id] column must be an integer value greater than [{0}] when header connection property is set to false.",
                    "1");
        } else {
            return "A" + rowId + ":" +
                    CellRange.toColumnName(this.queryPlan.getColumnCount()) +
                    rowId;
        }

    }
}
