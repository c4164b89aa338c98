package EvdeVan;

public final class CorrelatedTableRef extends TableRefBase {
  private final boolean cached;

  private final SelectStatement table;

  public CorrelatedTableRef(AbstractRecord col, SelectStatement qte, boolean cached, ComparisonOperator oper) {
    super(col, oper, new CloneableSourceWrapper(qte));

    this.table = qte;
    this.cached = cached;
  }

  @Override
  public boolean isExpandable() {
    return false;
  }

  @Override
  public void accept(SqlVisitor v) throws Exception {
    v.visit(this);
  }

  public SelectStatement getTableRef() {
    return table;
  }

  public boolean isCached() {
    return cached;
  }

  @Override
  public Object clone() {
    return new CorrelatedTableRef((AbstractRecord) getRecord().clone(),
        (SelectStatement) getTableRef().clone(), isCached(), getOperator());
  }
}
