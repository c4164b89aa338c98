/*
 * Builds a named PRIMARY KEY constraint clause from the key columns of a column list, quoting each
 * name through the stored dialect.
 */
package EvdeVan;

class PrimaryKeyClauseBuilder extends ConnectionInfo {
	
	private Dialect dialect;

	private TableReference table;

	public PrimaryKeyClauseBuilder(Dialect value) {
		
		if (value == null) {
			this.dialect = Dialect.DEFAULT.copy();
		}
		else {
			this.dialect = value.copy();
		}

	}

	public void setTable(TableReference table) {
		this.table = table;
	}
	
	@Override
	public String buildPrimaryKey(ColumnList<ColumnSpec> columns) throws Exception {
		
		StringBuilder fields = new StringBuilder();

		for (ColumnSpec column : columns) {

			if (column.isKey) {

				// Puts a comma and space between names, so key columns a and b become quoted a,
				// then quoted b.
				if (fields.length() > 0) {
					fields.append(", ");				
				}

				fields.append(dialect.quote(column.name));

			}

		}
		
		if (fields.length() > 0) {
			
			StringBuilder constraint = new StringBuilder();

			// The name seed is the table name, an underscore and the field list. With no table
			// set, it starts with the underscore.
			String constraintName = 
				(table != null ? table.getTableName() : "") + "_" 
				+ fields.toString();

			// The constraint name is pk_, the first 8 characters of the seed's hash, an
			// underscore, then the first 8 characters of SettingsUtil.newGuid().
			constraint.append("CONSTRAINT pk_")
			.append(SettingsUtil.hash(constraintName).substring(0, 8))
			.append("_").append(SettingsUtil.newGuid().substring(0, 8))
			.append(" PRIMARY KEY(").append(fields.toString()).append(")");

			return constraint.toString();

		}
		
		// Returns null, not an empty string, when no column is a key, so callers must check before
		// appending.
		return null;

	}
		
}
