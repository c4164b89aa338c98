package EvdeVan;

class FgNodeWrapper extends BaseDirective {
  private AttributeMap node;

  public FgNodeWrapper(AttributeMap node) {
    this.node = node;
  }

  @Override
  public String a() {
    return "FG";
  }

  @Override
  public String c() {
    return this.node.f();
  }

  @Override
  public int d() {
    return 4;
  }

  @Override
  public AttributeMap e() {
    return this.node;
  }

  @Override
  public AttributeMap f() {
    return this.node;
  }
}
