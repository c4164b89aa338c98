/*
 * Holds a parent target and an array of values as one SQL element; clone copies each value by
 * calling its own clone, while the copy shares the same parent object.
 */
package EvdeVan;

public final class ItemBundle
  implements SqlElement
{
  private SqlTarget parent;
  private SqlValue[] items;

  public ItemBundle(SqlTarget parent, SqlValue[] items)
  {
    this.parent = parent;
    this.items = items;
  }

  public SqlTarget getParent() {
    return this.parent;
  }

  public SqlValue[] getItems()
  {
    return this.items;
  }

  @Override
  public Object clone()
  {
    SqlValue[] newItems = new SqlValue[this.items.length];
    for (int i = 0; i < newItems.length; i++) {
      newItems[i] = ((SqlValue)this.items[i].clone());
    }

    return new ItemBundle(this.parent, newItems);
  }
}
