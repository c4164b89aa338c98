/*
 * A CASE expression: the i-th condition pairs with the i-th result, and elseResult, which may be
 * null, covers the case where nothing matches.
 */
package EvdeVan;

public final class CaseExpression extends ColumnEntry<AbstractRecord> {
    private final ColumnList<Condition> conditions;
    private final ColumnList<AbstractRecord> results;
    private final AbstractRecord elseResult;

    public CaseExpression(ColumnList<Condition> conditions, ColumnList<AbstractRecord> results, AbstractRecord elseResult) {
        super(null, null);
        this.conditions = conditions;
        this.results = results;
        this.elseResult = elseResult;
    }

    public ColumnList<Condition> getConditions() {
        return this.conditions;
    }

    public ColumnList<AbstractRecord> getResults() {
        return this.results;
    }

    public AbstractRecord getElseResult() {
        return this.elseResult;
    }

    @Override
    public Object clone() {
        ColumnList<Condition> conditions = new ColumnList<>();
        ColumnList<AbstractRecord> results = new ColumnList<>();
        // The loop runs over the conditions, so results must hold at least as many entries. Each
        // condition and result is cloned rather than shared.
        for (int i = 0; i < this.conditions.size(); i++) {
            conditions.add((Condition) this.conditions.get(i).clone());
            results.add((AbstractRecord) this.results.get(i).clone());
        }
        CaseExpression copy = new CaseExpression(conditions, results, this.elseResult == null ? null : (AbstractRecord) this.elseResult.clone());
        // The alias is carried over to the copy.
        copy.setAlias(getAlias());
        return copy;
    }
}
