package EvdeVan;

public class StarColumnScanner extends ColumnScanner {

    // a table of the subquery hides an outer table of the same alias
    @Override
    public void add(TableReference table, ColumnList<TableReference> tables) {
        tables.removeIf(outer -> StringUtil.equalsIgnoreCase(outer.getAlias(), table.getAlias()));
        super.add(table, tables);
    }
}
