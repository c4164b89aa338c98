/*
 * Presents an AttributeMap as a BaseDirective with fixed type "FG" and level 4, taking its name
 * from the map.
 */
package EvdeVan;

class FgNodeWrapper extends BaseDirective {
  private AttributeMap node;

  public FgNodeWrapper(AttributeMap node) {
    this.node = node;
  }

  @Override
  public String getType() {
    return "FG";
  }

  @Override
  public String getName() {
    return this.node.getName();
  }

  @Override
  public int getLevel() {
    return 4;
  }

  @Override
  public AttributeMap getNode() {
    return this.node;
  }

  /**
   * Returns the same map as getNode.
   */
  @Override
  public AttributeMap getAttributes() {
    return this.node;
  }
}
