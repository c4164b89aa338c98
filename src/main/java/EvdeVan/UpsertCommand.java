/*
 * Prepares an upsert command; on a read-only connection it does nothing. Otherwise prepareCommand
 * parses the statement, resolves the table name when needed, checks keys unless only the schema is
 * wanted, then builds the plan. Batch mode and bulk support come from connection settings. The
 * insert SQL is an INSERT whose rows come from a SELECT of the same columns over the same table.
 */
package EvdeVan;

public class UpsertCommand extends CommandBase
{
	public UpsertCommand()
	{

	}	

	@Override
	public void prepareCommand() throws Exception
	{
		if (connection.isReadOnly())
			return;

		parseStatement();
		
		if (needsTableName())
			tableName = lookupTableName();

		if (!connection.getOptions().isSchemaOnly() && checkKeys)
			verifyKeys();

		plan = createPlan();
	}
	
	@Override
	protected int getBatchMode(TableInfo settings, BaseStatement batch) throws Exception
	{
		// Checked in order: a non-insert or an insert of at most one row gives 0, then the General
		// batch mode gives 3, a table set to BULK_UPSERT gives 1, and anything else gives 2.
		if (batch instanceof InsertStatement)
		{
			if (((InsertStatement)batch).getRows().size() <= 1)
				return 0;
			
			if (SettingsUtil.equalsIgnoreCase("General", connection.getSetting(Setting.BatchOperationMode)))
				return 3;

			if (supportsBulkUpsert())
				return 1;

			return 2;
		}
		else
		{
			return 0;
		}
	}
	
	@Override
	public void onPrepared() throws Exception
	{
		super.onPrepared();

		if (isWrite && statement.getTable() != null)
			setOption(8, "UPSERT");
	}	

	@Override
	protected boolean supportsBulkUpsert()
	{
		return SettingsUtil.equalsIgnoreCase(connection.getUpsertMode(statement.getTableName()), "BULK_UPSERT") && SettingsUtil.equalsIgnoreCase("General", connection.getSetting(Setting.BatchOperationMode)) == false;		
	}
	
	@Override
	protected boolean hasSourceTable()
	{
		return (statement != null && statement.getTable() != null && statement.getTable().getSource() != null);
	}
	
	@Override
	protected TableReference getSourceTable()
	{
		if (statement != null && statement.getTable() != null && statement.getTable().getSource() != null)
			return statement.getTable().getSource().getTableReference();
		else
			return null;
	}	
	
	@Override
	protected String buildInsertSql(ColumnList<ColumnEntry> insertColumns, ColumnMeta[] columnInfos) throws Exception
	{		
		InsertStatement insert = new InsertStatement(null);
		insert.setTableName(tableName);		
		insert.setColumns(insertColumns);
		
		QueryExpression projection = new Projection(null);		
		projection.setTable(TableNames.parse(tableName));
		projection.setColumns(insertColumns);				
		insert.setSource(projection);
		
		QueryBuilder builder = QueryBuilder.create();
		builder.add(insert);
		
		return builder.build();
	}
}
