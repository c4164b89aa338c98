/*
 * Holds one named group of column specs within a select list, linked to an enclosing scope, and
 * resolves column entries against it. An entry qualified by a table alias is looked up only when
 * that alias equals this scope's name ignoring case. An unqualified entry is looked up by its name
 * alone. hasColumn can carry the search up the parent chain.
 */
package EvdeVan;

import java.util.Iterator;

public final class ColumnScope implements Copyable {
   private final SelectList context;
   private final String name;
   private final ColumnList<ColumnSpec> columns;
   private final ColumnScope parent;

   public ColumnScope(SelectList context, String name, ColumnList<ColumnSpec> columns, ColumnScope parent) {
      this.context = context;
      this.name = name;
      this.columns = columns;
      this.parent = parent;
   }

   public SelectList getContext() {
      return this.context;
   }

   public String getName() {
      return this.name;
   }

   public ColumnScope getParent() {
      return this.parent;
   }

   public ColumnList<ColumnSpec> getColumns() {
      return this.columns;
   }

   /**
    * Linear scan that returns the first spec whose name matches ignoring case, or null when none
    * does; with duplicate names the earlier spec wins.
    */
   public ColumnSpec findColumnByName(String columnName) {
      Iterator iterator = this.columns.iterator();

      ColumnSpec column;
      do {
         if(!iterator.hasNext()) {
            return null;
         }

         column = (ColumnSpec)iterator.next();
      } while(!StringUtil.equalsIgnoreCase(columnName, column.name));

      return column;
   }

   public ColumnSpec findColumnFor(ColumnEntry entry) {
      TableReference table = entry.getTable();
      String alias = "";
      if(table != null) {
         alias = table.getAlias();
      }

      ColumnSpec column = null;
      // An entry qualified by another table's alias gets null here even when a column of that name
      // exists, so hasColumn then moves on to the parent scope.
      if(!StringUtil.isNullOrEmpty(alias)) {
         if(StringUtil.equalsIgnoreCase(alias, this.name)) {
            column = this.findColumnByName(entry.getName());
         }
      } else {
         column = this.findColumnByName(entry.getName());
      }

      return column;
   }

   public boolean hasColumn(ColumnEntry entry, boolean searchParents) {
      ColumnSpec column = this.findColumnFor(entry);
      if(column == null && searchParents && this.parent != null) {
         return this.parent.hasColumn(entry, searchParents);
      } else {
         return column != null;
      }
   }

   @Override
   public Object clone() {
      // Shallow copy: the new scope holds the same context, column list and parent references, so
      // changes to the list show in both.
      return new ColumnScope(this.context, this.name, this.columns, this.parent);
   }

   public TableReference getReference() {
      return TableReference.ofTable(this.name);
   }
}
