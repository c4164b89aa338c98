/*
 * Replaces a fixed set of metadata statements with queries on sys_tables, sys_tablecolumns,
 * sys_procedures, sys_procedureparameters, sys_primarykeys and sys_foreignkeys. rewriteQuery
 * compares the whole SQL text, ignoring case, with each known SELECT * FROM ASYS_ statement and
 * builds the replacement in a StringBuilder; any other text is returned unchanged. Identifier
 * columns come from two helpers that emit SQL expressions: bracketColumns joins parts as [a][b][c]
 * and concatColumns as a_b_c. Table, view and view-constraint listings are filtered by the type
 * lists from the context options when those lists are not empty.
 */
package EvdeVan;

/**
 * Maps the metadata queries on the ASYS_* views to queries on the sys_* tables.
 */
class SqlQueryBuilder extends BaseQueryBuilder {

  public SqlQueryBuilder(ConnectionContext context) {
    super(context);
  }

  /**
   * Rewrite SQL query
   */
  @Override
  protected String rewriteQuery(String sql) {
    // Staying empty after every branch is how a non-matching statement is detected at the end.
    StringBuilder newQuery = new StringBuilder();
    // Only an exact match of the whole statement is rewritten; a WHERE clause, a column list or
    // different spacing makes the text pass through unchanged.
    if (StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_TABLES", sql)) {
      newQuery.append("SELECT ");
      // Id is the bracketed catalog, schema and table path, for example [cat][sch][orders].
      newQuery.append(bracketColumns(new String[]{"CatalogName", "SchemaName", "TableName"}, "Id"));
      newQuery.append(", TableName, CatalogName, SchemaName");
      newQuery.append("  FROM sys_tables");
      // When formatTypeList yields empty text, no WHERE clause is added and every row of
      // sys_tables is returned.
      String t = formatTypeList(context.getOptions().getTableTypes());
      if (!StringUtil.isNullOrEmpty(t)) {
        newQuery.append(" WHERE TableType IN (").append(t).append(")");
      }
    }
    else if (StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_VIEWS", sql)) {
      // Views come from the same sys_tables rows as tables; only the type list used in the filter
      // differs.
      newQuery.append("SELECT ");
      newQuery.append(bracketColumns(new String[]{"CatalogName", "SchemaName", "TableName"}, "Id"));
      newQuery.append(", TableName, CatalogName, SchemaName");
      newQuery.append("  FROM sys_tables");
      String v = formatTypeList(context.getOptions().getViewTypes());
      if (!StringUtil.isNullOrEmpty(v)) {
        newQuery.append(" WHERE TableType IN (").append(v).append(")");
      }
    }
    else if (StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_TABLECOLUMNS", sql) ||
      StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_VIEWCOLUMNS", sql)) {
      // Table and view columns share one query, with ParentId built in the same form as the table
      // Id so each column links to its table.
      newQuery.append("SELECT ");
      newQuery.append(bracketColumns(new String[]{"CatalogName", "SchemaName", "TableName", "ColumnName"}, "Id")).append(",");
      newQuery.append(bracketColumns(new String[]{"CatalogName", "SchemaName", "TableName"}, "ParentId")).append(",");
      // Columns that are both key and read-only get IsNullable 0 and, in the next clause,
      // IsIdentity 1; boolean columns are turned into 0 or 1 with CASE.
      newQuery.append("ColumnName, Ordinal,\n  CASE \n    WHEN (IsKey = 'True' AND IsReadOnly = 'True') THEN 0\n    ELSE (CASE WHEN IsNullable THEN 1 ELSE 0 END)\n  END AS IsNullable,\n  _EF_DATA_TYPE_(DataType) as DataType,");
      newQuery.append("(CASE WHEN IsGeneratedColumn THEN 1 ELSE 0 END) AS IsDbGenerated, ");
      newQuery.append("(CASE WHEN (IsKey = 'True' AND IsReadOnly = 'True') THEN 1 ELSE 0 END) as IsIdentity,\n  NULL as [Default], NULL as MaxLength, NULL as DateTimePrecision,\n  NULL as Precision, _EF_GET_SCALE_(DataType) AS Scale, '' as CollationCatalog, \n  '' as CollationSchema, '' as CollationName, \n  '' as CharacterSetCatalog, '' as CharacterSetSchema, \n  '' as CharacterSetName, 0 as IsMultiSet");
      newQuery.append("\nFROM sys_tablecolumns ");
    }
    else if (StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_PROCEDURES", sql)) {
      newQuery.append("SELECT ");
      newQuery.append(bracketColumns(new String[]{"CatalogName", "SchemaName", "ProcedureName"}, "Id")).append(",");
      newQuery.append("ProcedureName, CatalogName, SchemaName");
      newQuery.append(" FROM sys_procedures");
    }
    else if (StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_FUNCTIONS", sql)) {
      // Functions are the sys_procedures rows with ProcedureType FUNCTION, reported with a fixed
      // return type of string and empty or zero return details.
      newQuery.append("SELECT ");
      newQuery.append(bracketColumns(new String[]{"CatalogName", "SchemaName", "ProcedureName"}, "Id")).append(",");
      newQuery.append("ProcedureName, '' as CatalogName, '' as SchemaName,\n");
      newQuery.append("  'string' as ReturnTypeName, 0 as ReturnMaxLength, 0 as ReturnPrecision,\n");
      newQuery.append("  0 as ReturnDateTimePrecision, 0 as ReturnScale, '' as ReturnCollationCatalog,\n");
      newQuery.append("  '' as ReturnCollationSchema, '' as ReturnCollationName,\n");
      newQuery.append("  '' as ReturnCharacterSetCatalog, '' as ReturnCharacterSetSchema,\n");
      newQuery.append("  '' as ReturnCharacterSetName, 0 as ReturnIsMultiSet, false as IsAggregate, \n");
      newQuery.append("  false as IsBuiltIn, false as IsNiladic\n");
      newQuery.append("FROM sys_procedures WHERE ProcedureType = 'FUNCTION'");
    }
    else if (StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_PROCEDUREPARAMETERS", sql) ||
      StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_FUNCTIONPARAMETERS", sql)) {
      // Procedure and function parameters share one query; Direction 1 maps to IN and any other
      // value to INOUT, reported both as Direction and as Mode.
      newQuery.append("SELECT ");
      newQuery.append(bracketColumns(new String[]{"CatalogName", "SchemaName", "ProcedureName", "ColumnName"}, "Id")).append(",");
      newQuery.append(bracketColumns(new String[]{"CatalogName", "SchemaName", "ProcedureName"}, "ParentId")).append(",");
      newQuery.append(" ColumnName as ParameterName, Ordinal, \n");
      newQuery.append("  CASE Direction WHEN 1 THEN 'IN' ELSE 'INOUT' END AS Direction, _EF_DATA_TYPE_(DataType) as DataType,\n");
      newQuery.append("  NULL as MaxLength, NULL as DateTimePrecision,\n");
      newQuery.append("  NULL as Precision, _EF_GET_SCALE_(DataType) AS Scale, ''as CollationCatalog, \n");
      newQuery.append("  '' as CollationSchema, '' as CollationName, \n");
      newQuery.append("  '' as CharacterSetCatalog, '' as CharacterSetSchema, \n");
      newQuery.append("  '' as CharacterSetName, 0 as IsMultiSet,\n");
      newQuery.append("  CASE Direction WHEN 1 THEN 'IN' ELSE 'INOUT' END AS Mode, NULL as [Default]\n");
      newQuery.append("FROM sys_procedureparameters ");
      newQuery.append(" ORDER BY Id");
    }

    else if (StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_CONSTRAINTS", sql)) {
      // Primary keys get the id pk_table_column, one row per key column; foreign keys use their
      // name, and only FOREIGNKEY_TYPE_IMPORT rows are kept. UNION drops duplicate rows.
      newQuery.append("SELECT ");
      newQuery.append(concatColumns(new String[]{"'pk'", "TableName", "ColumnName"}, "Id")).append(",");
      newQuery.append(bracketColumns(new String[]{"CatalogName", "SchemaName", "TableName"}, "TableName")).append(",");
      newQuery.append(concatColumns(new String[]{"'pk'", "TableName", "ColumnName"}, "ConstraintName")).append(",");
      newQuery.append("0 as IsDeferrable,");
      newQuery.append("0 as IsInitiallyDeferred,");
      newQuery.append("'PRIMARY KEY' AS ConstraintType");
      newQuery.append(" FROM sys_primarykeys");
      newQuery.append(" UNION SELECT ");
      newQuery.append("ForeignKeyName AS Id,");
      newQuery.append(bracketColumns(new String[]{"CatalogName", "SchemaName", "TableName"}, "TableName")).append(",");
      newQuery.append("ForeignKeyName AS ConstraintName,");
      newQuery.append("0 as IsDeferrable,");
      newQuery.append("0 as IsInitiallyDeferred,");
      newQuery.append("'FOREIGN KEY' AS ConstraintType");
      newQuery.append(" FROM sys_foreignkeys WHERE ForeignKeyType='FOREIGNKEY_TYPE_IMPORT'");
    }
    else if (StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_CHECKCONSTRAINTS", sql)) {
      // WHERE 0 = 1 returns the expected columns with no rows, so no check constraints are ever
      // reported.
      newQuery.append("SELECT '' as id, '' as Expression FROM sys_primarykeys WHERE 0 = 1");
    }
    else if (StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_CONSTRAINTCOLUMNS", sql) ||
      StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_VIEWCONSTRAINTCOLUMNS", sql)) {
      newQuery.append("SELECT ");
      // ConstraintId is built with the same expressions as the constraint Id above, and ColumnId
      // in the same form as the column Id, so rows link to both listings.
      newQuery.append(concatColumns(new String[]{"'pk'", "TableName", "ColumnName"}, "ConstraintId")).append(",");
      newQuery.append(bracketColumns(new String[]{"CatalogName", "SchemaName", "TableName", "ColumnName"}, "ColumnId"));
      newQuery.append(" FROM sys_primarykeys");
      newQuery.append(" UNION SELECT ");
      newQuery.append("ForeignKeyName AS ConstraintId,");
      newQuery.append(bracketColumns(new String[]{"CatalogName", "SchemaName", "TableName", "ColumnName"}, "ColumnId"));
      newQuery.append(" FROM sys_foreignkeys WHERE ForeignKeyType='FOREIGNKEY_TYPE_IMPORT'");
    }
    else if (StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_FOREIGNKEYCONSTRAINTS", sql)) {
      newQuery.append("SELECT ");
      newQuery.append("ForeignKeyName AS Id,");
      newQuery.append("'' as UpdateRule, '' as DeleteRule");
      newQuery.append(" FROM sys_foreignkeys WHERE ForeignKeyType='FOREIGNKEY_TYPE_IMPORT'");
    }
    else if (StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_FOREIGNKEYS", sql)) {
      newQuery.append("SELECT ");
      newQuery.append("ForeignKeyName AS Id,");
      newQuery.append("_ROW_NUMBER_() as Ordinal,");
      newQuery.append("ForeignKeyName AS ConstraintId,");
      // FromColumnId and ToColumnId use the same bracketed form as the column Id, so they match
      // ids from the column listing.
      newQuery.append(bracketColumns(new String[]{"CatalogName", "SchemaName", "TableName", "ColumnName"}, "FromColumnId")).append(",");
      newQuery.append(bracketColumns(new String[]{"ReferencedCatalogName", "ReferencedSchemaName", "ReferencedTableName", "ReferencedColumnName"}, "ToColumnId"));
      newQuery.append(" FROM sys_foreignkeys WHERE ForeignKeyType='FOREIGNKEY_TYPE_IMPORT'");
    }
    else if (StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_VIEWCONSTRAINTS", sql)) {
      // Same rows as the constraints query, but each side is joined to sys_tables so that, when
      // the view type list is not empty, only tables of those types appear.
      newQuery.append("(SELECT ");
      newQuery.append(concatColumns(new String[]{"'pk'", "c.TableName", "c.ColumnName"}, "Id")).append(",");
      newQuery.append(bracketColumns(new String[]{"c.CatalogName", "c.SchemaName", "c.TableName"}, "TableName")).append(",");
      newQuery.append(concatColumns(new String[]{"'pk'", "c.TableName", "c.ColumnName"}, "ConstraintName")).append(",");
      newQuery.append("0 as IsDeferrable,");
      newQuery.append("0 as IsInitiallyDeferred,");
      newQuery.append("'PRIMARY KEY' AS ConstraintType");
      newQuery.append(" FROM sys_primarykeys c INNER JOIN sys_tables  t\n");
      newQuery.append("   ON c.CatalogName = t.CatalogName AND c.SchemaName = t.SchemaName AND c.TableName = t.TableName");
      String v = formatTypeList(context.getOptions().getViewTypes());
      if (!StringUtil.isNullOrEmpty(v)) {
        newQuery.append(" AND t.TableType IN (").append(v).append(")");
      }
      newQuery.append(")");
      newQuery.append(" UNION (SELECT ");
      newQuery.append(" ForeignKeyName AS Id,");
      newQuery.append(bracketColumns(new String[]{"c.CatalogName", "c.SchemaName", "c.TableName"}, "TableName")).append(",");
      newQuery.append("ForeignKeyName AS ConstraintName,");
      newQuery.append("0 as IsDeferrable,");
      newQuery.append("0 as IsInitiallyDeferred,");
      newQuery.append("'FOREIGN KEY' AS ConstraintType");
      newQuery.append(" FROM sys_foreignkeys c INNER JOIN sys_tables  t\n");
      newQuery.append("   ON c.CatalogName = t.CatalogName AND c.SchemaName = t.SchemaName AND c.TableName = t.TableName WHERE ForeignKeyType='FOREIGNKEY_TYPE_IMPORT'");
      if (!StringUtil.isNullOrEmpty(v)) {
        newQuery.append(" AND t.TableType IN (").append(v).append(")");
      }
      newQuery.append(")");
    }
    else if (StringUtil.equalsIgnoreCase("SELECT * FROM ASYS_VIEWFOREIGNKEYS", sql)) {
      // Produces the same query as the ASYS_FOREIGNKEYS branch.
      newQuery.append("SELECT ");
      newQuery.append("ForeignKeyName AS Id,");
      newQuery.append("_ROW_NUMBER_() AS Ordinal,");
      newQuery.append("ForeignKeyName AS ConstraintId,");
      newQuery.append(bracketColumns(new String[]{"CatalogName", "SchemaName", "TableName", "ColumnName"}, "FromColumnId")).append(",");
      newQuery.append(bracketColumns(new String[]{"ReferencedCatalogName", "ReferencedSchemaName", "ReferencedTableName", "ReferencedColumnName"}, "ToColumnId"));
      newQuery.append(" FROM sys_foreignkeys WHERE ForeignKeyType='FOREIGNKEY_TYPE_IMPORT'");
    }


    if (newQuery.length() == 0)
      return sql;
    return newQuery.toString();
  }

  /**
   * Emits REPLACE(CONCAT(a, '_', b, ...), '__', '') with an optional alias. For orders.id the
   * parts 'pk', TableName, ColumnName give pk_orders_id; an empty middle part yields pk__id, which
   * REPLACE turns into pkid.
   */
  private static String concatColumns(String[] columns, String as) {
    StringBuilder fullName = new StringBuilder();
    fullName.append("REPLACE(CONCAT(");
    for (int i = 0; i < columns.length; i++) {
      if (i != 0) {
        fullName.append(", '_' ,");
      }
      fullName.append(columns[i]);
    }
    fullName.append("), '__', '')");
    if (!StringUtil.isNullOrEmpty(as)) {
      fullName.append(" AS ").append(as);
    }
    return fullName.toString();
  }

  /**
   * Emits REPLACE(CONCAT('[', a, '][', b, ..., ']'), '[]', '') with an optional alias. Catalog
   * cat, an empty schema and table orders give [cat][][orders], and removing the empty [] leaves
   * [cat][orders].
   */
  private static String bracketColumns(String[] columns, String as) {
    StringBuilder fullName = new StringBuilder();
    fullName.append("REPLACE(CONCAT('[',");
    for (int i = 0; i < columns.length; i++) {
      if (i != 0) {
        fullName.append(", '][' ,");
      }
      fullName.append(columns[i]);
    }
    fullName.append(",']'), '[]', '')");
    if (!StringUtil.isNullOrEmpty(as)) {
      fullName.append(" AS ").append(as);
    }
    return fullName.toString();
  }
}
