/*
 * Holds a name, a list of item names, a SELECT statement and a distinct flag, and passes itself to
 * a SqlVisitor through accept.
 */
package EvdeVan;

import java.util.ArrayList;

public class QueryTree
  implements SqlElement, SqlVisitable
{
  private final String name;
  private final ArrayList<String> items;
  private final SelectStatement query;
  private final boolean distinct;

  /**
   * The list and query are stored as given, so later changes the caller makes to them show through
   * the getters.
   */
  public QueryTree(String name, ArrayList<String> items, SelectStatement query, boolean distinct)
  {
    this.name = name;
    this.items = items;
    this.query = query;
    this.distinct = distinct;
  }

  /**
   * Used by clone: the item list and the statement are replaced by their own clones, so a change
   * to the copy's list does not reach the original, while the String elements are shared.
   */
  private QueryTree(QueryTree other) {
    this.name = other.getName();
    this.distinct = other.isDistinct();
    this.items = ((ArrayList)other.getItems().clone());
    this.query = ((SelectStatement)other.getQuery().clone());
  }

  public SelectStatement getQuery() {
    return this.query;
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
