/*
 * Keeps an ordered list of selected columns by name and index, and looks names up ignoring case.
 * add takes the index from the column's "other:columnindex" property, falling back to the metadata
 * index. getRule turns the first entry's index into the starting position. add does not check for
 * duplicates, so the same name can appear twice.
 */
package EvdeVan;

import java.util.ArrayList;
import java.util.List;

// The worksheet columns a query reads, in the order they were selected.
public class ColumnExclusions {
    private final ArrayList<Exclusion> exclusions = new ArrayList<Exclusion>();
    private Session session;

    /**
     * Linear scan in selection order, comparing names without regard to case.
     */
    public boolean contains(ColumnMeta column) {
        for (Exclusion exclusion : exclusions) {
            if (exclusion.getColumnName().equalsIgnoreCase(column.getName()))
                return true;
        }
        return false;
    }

    public void add(ColumnMeta column) throws ConnectorException2 {
        // getIndex() is the fallback passed to StringUtil.toInt. For example, property "3" gives
        // index 3, and an absent property keeps the metadata index.
        exclusions.add(new Exclusion(column.getName(), StringUtil.toInt(column.getProperty("other:columnindex"), column.getIndex())));
    }

    public List<Exclusion> getExclusions() {
        return exclusions;
    }

    // the top of the first selected column: where a read of the selected columns starts
    public Rule getRule() {
        // The rule's column is the stored index plus one, with row 1: a first index of 0 gives
        // column 1, row 1. An empty list gives null.
        return exclusions.isEmpty() ? null : new Rule(exclusions.get(0).getColumnIndex() + 1, 1);
    }

    public Session getSession() {
        return session;
    }

    /**
     * A fixed column and row position.
     */
    public static class Rule {
        private final int column;
        private final int row;

        public Rule(int column, int row) {
            this.column = column;
            this.row = row;
        }

        public int getColumn() {
            return column;
        }

        public int getRow() {
            return row;
        }
    }

    public static class Session {
        private String sessionId;
        private String sessionName;

        public String getSessionId() {
            return sessionId;
        }

        public String getSessionName() {
            return sessionName;
        }
    }

    /**
     * One selected column: its name and the index recorded by add.
     */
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
