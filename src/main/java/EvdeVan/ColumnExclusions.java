package EvdeVan;

import java.util.ArrayList;
import java.util.List;

// The worksheet columns a query reads, in the order they were selected.
public class ColumnExclusions {
    private final ArrayList<Exclusion> exclusions = new ArrayList<Exclusion>();

    public boolean contains(ColumnMeta column) {
        for (Exclusion exclusion : exclusions) {
            if (exclusion.getColumnName().equalsIgnoreCase(column.getName()))
                return true;
        }
        return false;
    }

    public void add(ColumnMeta column) throws ConnectorException2 {
        exclusions.add(new Exclusion(column.getName(), StringUtil.toInt(column.getProperty("other:columnindex"), column.getIndex())));
    }

    public List<Exclusion> getExclusions() {
        return exclusions;
    }

    public static class Exclusion {
        private final String columnName;
        private final int columnIndex;

        public Exclusion(String columnName, int columnIndex) {
            this.columnName = columnName;
            this.columnIndex = columnIndex;
        }

        public String getColumnName() {
            return columnName;
        }

        public int getColumnIndex() {
            return columnIndex;
        }
    }
}
