/*
 * Rejects any column whose name equals an excluded name, ignoring case, whatever its table, and
 * attaches itself to a query plan under its own class name.
 */
package EvdeVan;

import java.util.Arrays;
import java.util.List;

// Leaves columns out of a metadata result.
public class ColumnFilter {
    private final List<String> excluded;

    public ColumnFilter(String[] excluded) {
        this.excluded = Arrays.asList(excluded);
    }

    /**
     * The table argument is not consulted; only the column name decides.
     */
    public boolean accepts(String table, String column) {
        for (String name : excluded) {
            if (StringUtil.equalsIgnoreCase(name, column))
                return false;
        }
        return true;
    }

    public void apply(QueryPlan plan) {
        QueryPlan.attach(plan, ColumnFilter.class.getName(), this);
    }
}
