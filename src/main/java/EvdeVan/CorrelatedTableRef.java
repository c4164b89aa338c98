/*
 * Table reference backed by a subquery and a comparison operator. The base class receives the
 * subquery inside a CloneableSourceWrapper, while this class keeps the subquery itself and a
 * cached flag. It never expands, and visitors dispatch to visit(this).
 */
package EvdeVan;

public final class CorrelatedTableRef extends TableRefBase {
  private final boolean cached;

  private final SelectStatement subquery;

  public CorrelatedTableRef(AbstractRecord record, SelectStatement subquery, boolean cached, ComparisonOperator operator) {
    super(record, operator, new CloneableSourceWrapper(subquery));

    this.subquery = subquery;
    this.cached = cached;
  }

  @Override
  public boolean isExpandable() {
    return false;
  }

  @Override
  public void accept(SqlVisitor visitor) throws Exception {
    visitor.visit(this);
  }

  public SelectStatement getSubquery() {
    return subquery;
  }

  public boolean isCached() {
    return cached;
  }

  /**
   * Clones the record and the subquery, and keeps the cached flag and operator unchanged.
   */
  @Override
  public Object clone() {
    return new CorrelatedTableRef((AbstractRecord) getRecord().clone(),
        (SelectStatement) getSubquery().clone(), isCached(), getOperator());
  }
}
