/*
 * Represents the `*` select-list entry, with or without a table qualifier, as a column reference
 * that matches only the literal name `*`, reports a wildcard data type and is never expanded.
 */
package EvdeVan;

public final class AllColumnsSelector extends ColumnRef implements WildcardMarker
{
  public AllColumnsSelector()
  {
    super("*");
  }

  public AllColumnsSelector(TableReference table)
  {
    super(table, "*");
  }

  @Override
  public boolean matches(String column)
  {
    // A null or empty name never matches, and any other name matches only if it is exactly `*`.
    if (!SettingsUtil.isNullOrEmpty(column))
      return column.equals("*");
    else
      return false;
  }

  @Override
  public boolean isExpandable()
  {
    return false;
  }

  @Override
  public DataType getDataType()
  {
    return DataType.wildcard();
  }

  @Override
  public Object clone()
  {
    AllColumnsSelector p = new AllColumnsSelector(tableRef);
    p.copyFrom(this);

    return p;
  }
}
