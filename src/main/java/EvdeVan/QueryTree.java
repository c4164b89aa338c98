package EvdeVan;

import java.util.ArrayList;

public class QueryTree
  implements SqlElement, SqlVisitable
{
  private final String name;
  private final ArrayList<String> items;
  private final SelectStatement options;
  private final boolean distinct;

  public QueryTree(String name, ArrayList<String> items, SelectStatement options, boolean distinct)
  {
    this.name = name;
    this.items = items;
    this.options = options;
    this.distinct = distinct;
  }

  private QueryTree(QueryTree other) {
    this.name = other.getName();
    this.distinct = other.isDistinct();
    this.items = ((ArrayList)other.getItems().clone());
    this.options = ((SelectStatement)other.getOptions().clone());
  }

  public SelectStatement getOptions() {
    return this.options;
  }

  public String getName() {
    return this.name;
  }

  public ArrayList<String> getItems() {
    return this.items;
  }

  public void accept(SqlVisitor visitor) throws Exception
  {
    visitor.visit(this);
  }

  @Override
  public Object clone()
  {
    return new QueryTree(this);
  }

  public boolean isDistinct()
  {
    return this.distinct;
  }
}
