/*
 * Holds the state for evaluating against one row: the run, the sources and row values, the with
 * map of query trees, and the enclosing context. The nested-context constructor copies run and
 * with from outer, so every context in a chain shares them. group and rowNumber are set after
 * construction.
 */
package EvdeVan;

import java.util.List;
import java.util.Map;

public final class EvalContext {
    final StatementUtil.Run run;
    final List<StatementUtil.Source> sources;
    final Object[] row;
    final EvalContext outer;
    final Map<String, QueryTree> with;
    List<Object[]> group;
    int rowNumber;

    EvalContext(StatementUtil.Run run, List<StatementUtil.Source> sources, Object[] row, EvalContext outer, Map<String, QueryTree> with) {
        this.run = run;
        this.sources = sources;
        this.row = row;
        this.outer = outer;
        this.with = with;
    }

    EvalContext(EvalContext outer, List<StatementUtil.Source> sources, Object[] row) {
        this(outer.run, sources, row, outer, outer.with);
    }

    public int getRowNumber() {
        return this.rowNumber;
    }
}
