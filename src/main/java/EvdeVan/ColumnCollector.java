/*
 * Gathers result-column metadata as a column callback. Each collectColumn call turns one column
 * entry and its metadata into a ResultColumn, appended to resultColumns with an index equal to the
 * count already collected. Wildcard entries can be dropped when they are filtered pseudo-columns
 * or hidden columns, and other entries take their alias as the column name. handleError sets the
 * abort flag for column-not-found errors in detail mode. Callers read getResultColumns and
 * getLastError once the callbacks are done.
 */
package EvdeVan;

import java.sql.Types;

public class ColumnCollector implements ColumnCallback
{
    private ColumnMetaSet resultColumns;
    /**
     * Holds the last exception raised while checking a wildcard column's exclusion; the failure is
     * only recorded, and the column is still added because isExcluded stays false.
     */
    private java.lang.Exception lastError;
    /**
     * When true, hidden wildcard columns are kept, and buildColumn marks every column nullable and
     * neither unique nor computed.
     */
    private boolean includeHidden = false;
    private boolean withDetails = false;

    private ColumnFilter columnFilter;

    public ColumnCollector(boolean withDetails)
    {
        resultColumns = new ColumnMetaSet();
        this.withDetails = withDetails;
    }

    public void setIncludeHidden(boolean includeHidden)
    {
        this.includeHidden = includeHidden;
    }

    public void setColumnFilter(ColumnFilter filter)
    {
        columnFilter = filter;
    }

    @Override
    public void collectColumn(QueryExecutor executor, TableReference refTable, ColumnEntry column, ColumnMeta meta)
    {
        if (withDetails)
        {
            String refTableName = (refTable != null) ? refTable.getTableName() : "";
            String columnName = column.getName();
            // In detail mode, missing metadata is replaced by a VARCHAR placeholder that carries
            // the reference table name and the entry's name. Outside detail mode, meta must be
            // non-null because it is dereferenced just below.
            if (meta == null)
                meta = new ColumnMeta(-1, "", "", refTableName, columnName, Types.VARCHAR, 0, 2000, 0, 0, false, false, false, true, true, false, false, null, null, null);
        }

        boolean isExcluded = false;

        String columnName = meta.getColumn();
        // The qualifier is the reference's alias when a table reference is given, otherwise the
        // table named in the metadata.
        String refTableName = (refTable != null) ? refTable.getAlias() : meta.getTable();

        if (column instanceof AllColumnsSelector)
        {
            try
            {
                boolean isPseudo = SettingsUtil.toBoolean(meta.getProperty("IsPseudoColumn"), false);

                // A pseudo-column is dropped only when a filter exists and rejects it; otherwise a
                // hidden column is dropped unless includeHidden is set.
                if (isPseudo && columnFilter != null && !columnFilter.accepts(refTableName, columnName))
                    isExcluded = true;
                else if (meta.isHidden() && !includeHidden)
                    isExcluded = true;
            }
            catch (Exception ex)
            {
                lastError = ex;
            }
        }
        else
            columnName = column.getAlias();

        if (!isExcluded)
        {
            // Excluded columns take no index, so indexes stay dense: after three accepted columns,
            // the next one gets index 3.
            int index = resultColumns.size();
            final ResultColumn newMeta = buildColumn(index, meta, refTableName, columnName);
            resultColumns.add(newMeta);
        }
    }

    @Override
    public void handleError(QueryExecutor executor, TableReference refTable, ColumnEntry column, ConnectorException2 e, boolean[] fAbort)
    {
        if (withDetails)
        {
            // Only in detail mode does a COLUMN_NOT_FOUND code (compared case-insensitively) set
            // fAbort[0]; other errors leave the flag untouched.
            String errorCode = ExceptionWrapper.getErrorCode(null, e);
            if (SettingsUtil.equalsIgnoreCase(errorCode, "COLUMN_NOT_FOUND"))
                fAbort[0] = true;
        }
    }

    public ColumnMetaSet getResultColumns()
    {
        return this.resultColumns;
    }

    public Exception getLastError()
    {
        return this.lastError;
    }

    private ResultColumn buildColumn(int index, ColumnMeta meta, String refTableName, String columnName)
    {
        // Both branches pass the same fields except nullable, unique and computed, which are
        // forced to true, false and false when hidden columns are included.
        if (includeHidden)
            return new ResultColumn(
                    index,
                    meta.getCatalog(),
                    meta.getSchema(),
                    meta.getTable(),
                    refTableName,
                    columnName,
                    columnName, meta.getSqlType(), meta.getDisplaySize(), meta.getColumnSize(),
                    meta.getPrecision(), meta.getScale(), meta.isKey(), meta.isAutoIncrement(), meta.isHidden(), true, meta.isReadOnly(),
                    false, false, meta.getDescription(), meta.getDefaultValue(), ColumnDescriptors.getExtendedInfo(meta));
        else
            return new ResultColumn(
                    index,
                    meta.getCatalog(),
                    meta.getSchema(),
                    meta.getTable(),
                    refTableName,
                    columnName,
                    columnName, meta.getSqlType(), meta.getDisplaySize(), meta.getColumnSize(),
                    meta.getPrecision(), meta.getScale(), meta.isKey(), meta.isAutoIncrement(), meta.isHidden(), meta.isNullable(), meta.isReadOnly(),
                    meta.isUnique(), meta.isComputed(), meta.getDescription(), meta.getDefaultValue(), ColumnDescriptors.getExtendedInfo(meta));
    }
}
