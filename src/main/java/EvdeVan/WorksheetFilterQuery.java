/*
 * Turns a SQL statement's columns, values and WHERE comparisons into what a sheet-style resource
 * request needs: excluded columns, the real column names to fetch, update values and equality
 * filters. How columns are handled depends on whether the table metadata carries a sheet id.
 * Filters are accepted only as equalities on filterable or key columns, with exceptions for the
 * worksheets and folders resources.
 */
package EvdeVan;

import java.util.ArrayList;

public class WorksheetFilterQuery extends BaseFilterQuery
{
    private final ColumnExclusions columnExclusions;
    private final ArrayList<String> realNames;
    /**
     * Name of the first key column in the metadata, or null if there is none. It is used to skip
     * the key when collecting update values and to accept key filters.
     */
    private final String keyColumn;
    private String resourceType;
    private boolean hasSheetId;
    private boolean filterable;
    private boolean allowOperators;
    /**
     * Stays 0 until a filter is accepted. After that it holds the other:columncount property of
     * the last accepted filter column, with -1 as the toInt default.
     */
    private int columnCount;
    
    public WorksheetFilterQuery(final BaseStatement statement, final ColumnMetaSet cmSet) {
        super(statement, cmSet);
        this.columnExclusions = new ColumnExclusions();
        this.realNames = new ArrayList<String>();
        this.allowOperators = true;
        this.resourceType = statement.getTableName();
        this.keyColumn = this.findKeyColumn(cmSet);
    }
    
    @Override
    public void prepare() throws ConnectorException2 {
        // hasSheetId is recomputed on every prepare, before the base class runs.
        this.hasSheetId = (this.tableMeta != null && !StringUtil.isNullOrEmpty(this.tableMeta.getProperty("other:sheetid")));
        super.prepare();
        // When operators are disallowed, any filter still pending after preparation causes an
        // error that names the operator of the first pending filter.
        if (this.pendingFilters.size() > 0 && !this.allowOperators) {
            throw ErrorFactory.create("Operator {0} not supported", ((OperatorExpression)this.pendingFilters.get(0).expression).getOperator());
        }
    }
    
    @Override
    public boolean acceptColumn(final ColumnEntry column) {
        if (column instanceof UnsupportedExpression) {
            return false;
        }
        final ColumnMetaSet cmSet = this.columnMetaSet;
        try {
            // Selecting all columns collects every column in the metadata set. So does selecting
            // any column while the sheet has an id and filtering is enabled.
            if (column instanceof AllColumnsSelector) {
                this.collectColumns(cmSet);
            }
            else if (this.hasSheetId && this.filterable) {
                this.collectColumns(cmSet);
            }
            else {
                this.collectColumn(cmSet.getColumn(column.getName()));
            }
            return true;
        }
        catch (ConnectorException2 ex) {
            return false;
        }
    }
    
    private void collectColumn(final ColumnMeta columnMeta) throws ConnectorException2 {
        // With a sheet id, a non-key column not yet in the exclusions is added to them. In every
        // other case, including key columns, the column's other:realname value is recorded once if
        // it is present.
        if (this.hasSheetId && !this.columnExclusions.contains(columnMeta) && !columnMeta.isKey()) {
            this.columnExclusions.add(columnMeta);
        }
        else {
            final String realName = columnMeta.getProperty("other:realname");
            if (!StringUtil.isNullOrEmpty(realName) && !this.realNames.contains(realName)) {
                this.realNames.add(realName);
            }
        }
    }
    
    private void collectColumns(final ColumnMetaSet cmSet) throws ConnectorException2 {
        final ColumnMeta[] cms = cmSet.toArray();
        for (final ColumnMeta columnMeta : cms) {
            this.collectColumn(columnMeta);
        }
    }
    
    @Override
    protected void collectValues() {
        // Only INSERT and UPDATE carry values. The key column, compared case-insensitively, is
        // left out of updateValues.
        if (this.queryType == QueryType.INSERT || this.queryType == QueryType.UPDATE) {
            for (final ColumnEntry setItem : this.statement.getColumns()) {
                final String key = setItem.getName();
                if (!StringUtil.equalsIgnoreCase(key, this.keyColumn)) {
                    this.updateValues.put(StringUtil.normalize(key), setItem.getValue().asText(""));
                }
            }
        }
    }
    
    @Override
    public boolean visitComparison(final ComparisonOperator comparisonOperator, final SqlOperand left, final SqlOperand right, final boolean leftRight) throws ConnectorException2 {
        final ColumnMeta columnMeta = left.getColumn();
        // Keys are lower-cased, so WorkbookId and workbookid map to the same entry in
        // filterValues.
        final String key = columnMeta.getName().toLowerCase();
        // For the worksheets resource, workbookid = value is always accepted, whether or not the
        // column is filterable.
        if (StringUtil.equalsIgnoreCase(this.resourceType, "worksheets") && StringUtil.equalsIgnoreCase(key, "workbookid") && ComparisonOperator.EQUAL == comparisonOperator) {
            this.filterValues.put(key, new ColumnValue(key, right.getValue()));
            return true;
        }
        if (ComparisonOperator.EQUAL == comparisonOperator && (StringUtil.toBoolean(columnMeta.getProperty("other:filterable"), false) || StringUtil.equalsIgnoreCase(key, this.keyColumn))) {
            // For folders, an equality on the key column is declined, even though key-column
            // equalities are accepted for other resources.
            if (StringUtil.equalsIgnoreCase(this.resourceType, "folders") && StringUtil.equalsIgnoreCase(key, this.keyColumn)) {
                return false;
            }
            this.filterValues.put(key, new ColumnValue(key, right.getValue()));
            // Each accepted filter overwrites columnCount, so the value from the last accepted
            // column is the one kept.
            this.columnCount = StringUtil.toInt(columnMeta.getProperty("other:columncount"), -1);
            return true;
        }
        return false;
    }
    
    @Override
    public boolean visitClause(final FilterClause filterClause) {
        // Compound filter clauses are always declined.
        return false;
    }
    
    public void setResourceType(final String resourceType) {
        this.resourceType = resourceType;
    }
    
    public ColumnExclusions getColumnExclusions() {
        return this.columnExclusions;
    }
    
    public void setAllowOperators(final boolean allowOperators) {
        this.allowOperators = allowOperators;
    }
    
    public int getColumnCount() {
        return this.columnCount;
    }
    
    private String findKeyColumn(final ColumnMetaSet cmSet) {
        final ColumnMeta[] cms = cmSet.toArray();
        for (final ColumnMeta meta : cms) {
            if (meta.isKey()) {
                return meta.getName();
            }
        }
        return null;
    }
    
    public ArrayList<String> getRealNames() {
        return this.realNames;
    }
    
    public void setFilterable(final boolean filterable) {
        this.filterable = filterable;
    }
}
