/*
 * Runs a query plan, handling a plain select without a union through paged fetches and passing
 * every other plan to the base command. prepareMetadata resolves table references, gathers column
 * metadata for the statement's tables, and resolves columns against it. adjustQuery rewrites the
 * plan: it expands asterisk columns, removes or short-circuits a where clause that evaluates to a
 * constant, marks a zero limit, and rebuilds the request when the statement object was replaced.
 * nextPage reuses the stored response while it belongs to a plan of the same name and otherwise
 * sends a new request; each page then goes through the connection's result handler.
 */
package EvdeVan;

import java.util.Hashtable;
import java.util.Iterator;

public class SelectQuery extends QueryCommandBase {
   @Override
   public void runQuery() throws Exception {
      if(this.plan.getSelect() != null && this.plan.getUnion() == null) {
         // Offline mode skips fetch setup but still runs the select.
         if(!this.properties.isOffline()) {
            this.initializeFetch();
         }

         this.executeSelect();
      } else {
         super.runQuery();
      }

   }

   @Override
   protected void prepareFetch() throws Exception {
      if(!this.properties.isOffline()) {
         this.rebuildRequest();
      }

   }

   @Override
   public void prepareMetadata() throws Exception {
      super.prepareMetadata();
      // Schema-only queries and plans with no select or data-changing statement need no column
      // resolution.
      if(this.options.isSchemaOnly() || this.plan.getSelect() == null && this.plan.getInsert() == null && this.plan.getUpdate() == null && this.plan.getDelete() == null && this.plan.getUpsert() == null && this.plan.getMerge() == null) {
         return;
      }

      TableResolver tableResolver = new TableResolver(this.connection);
      tableResolver.resolve(this.plan);
      RequestExecutor executor = this.getExecutor();
      Hashtable columnsByTable = new Hashtable();

      // Only the first metadata executor in the chain is asked for column metadata
      while(executor != null) {
         if(executor instanceof MetadataExecutor) {
            try {
               // The chain entry only shows that metadata is available; lookups go through a new
               // MetadataExecutor on the connection.
               MetadataExecutor metadataExecutor = new MetadataExecutor(this.connection, null);
               ColumnList tables = StatementUtil.getTables(this.plan.getStatement());
               if(tables != null) {
                  Iterator iterator = tables.iterator();

                  while(iterator.hasNext()) {
                     TableReference table = (TableReference)iterator.next();
                     ColumnMeta[] columns = metadataExecutor.getColumns(table.getSchemaName(), table.getCatalogName(), table.getTableName(), (String)null);
                     // Tables with no column metadata are left out, and the map is keyed by table
                     // name, so a repeated name keeps the last lookup.
                     if(columns != null) {
                        ColumnMetaSet columnSet = new ColumnMetaSet(columns);
                        columnsByTable.put(table.getTableName(), columnSet);
                     }
                  }
               }
            } catch (Exception e) {
               // A failure ends the lookup, and column resolution goes ahead with whatever tables
               // were collected.
               ;
            }
            break;
         }

         executor = executor.getNext();
      }

      ColumnResolver columnResolver = new ColumnResolver(this.connection, columnsByTable);
      columnResolver.resolve(this.plan);
   }

   @Override
   protected QueryResult processPage(QueryResult page) throws Exception {
      QueryResult processed = super.processPage(page);
      // Every processed page is handed to the connection's result handler before being returned.
      this.connection.getResultHandler().handle(this.tableInfo, this.plan, processed);
      return processed;
   }

   @Override
   protected QueryResult nextPage() throws Exception {
      int pageSize = this.getPageSize();
      RequestExecutor executor = this.getExecutor();
      // The stored response is reused only if one exists, a previous result exists and its plan
      // name matches this plan's, ignoring case.
      if(this.response != null && this.lastResult != null && StringUtil.equalsIgnoreCase(this.response.getRequest().getPlan().getName(), this.plan.getName())) {
         return executor.fetch(this.response, this.position, pageSize);
      } else {
         RequestContext context = new RequestContext(this.plan, this.getParameters(), null, null);
         Hashtable properties = new Hashtable();
         // The data metadata travels with the request under the DataMetadata key.
         properties.put("DataMetadata", this.getDataMetadata());
         context.setProperties(properties);
         this.response = this.sendRequest(executor, context);
         return executor.fetch(this.response, this.position, pageSize);
      }
   }

   @Override
   public boolean adjustQuery() throws Exception {
      boolean changed = false;
      // Kept before any rewrite so the reference check below can tell whether the statement object
      // was replaced.
      BaseStatement statement = this.plan.getStatement();
      this.prepareStatement(this.plan);
      // Expansion needs a named, non-virtual table, the ExpandAsteriskColumn setting and a query
      // that is not schema-only.
      boolean expandColumns = this.tableInfo != null && !StringUtil.isNullOrEmpty(this.tableInfo.getName()) && !this.tableInfo.isVirtual() && this.connection.getBoolean(Setting.ExpandAsteriskColumn, false) && !this.options.isSchemaOnly();
      if(expandColumns) {
         QueryPlan expanded = ColumnExpander.expand(this.plan, this);
         if(!expanded.equals(this.plan)) {
            changed = true;
            this.setStatement(expanded);
         }
      }

      // Evaluation is case-sensitive only when QueryEngineMode equals CaseSensitive, compared
      // without regard to case.
      boolean caseSensitive = StringUtil.equalsIgnoreCase("CaseSensitive", this.properties.getProperty("QueryEngineMode"));
      if(this.canEvaluateCriteria(caseSensitive)) {
         EvalResult criteria = StatementUtil.evaluate(this.plan.getSelect().getWhere(), caseSensitive);
         if(criteria.getType() == ValueType.BOOLEAN) {
            // A where clause that evaluates to false sets status 2; one that evaluates to true is
            // dropped so the request carries no filter.
            if(!criteria.getBoolean(true)) {
               this.status = 2;
            } else {
               this.plan.getSelect().setWhere((Condition)null);
               this.setStatement(this.plan);
               changed = true;
            }
         }
      }

      // A limit of exactly 0 also sets status 2; a null limit does not match.
      if(this.plan.getSelect() != null && Integer.valueOf(0).equals(this.plan.getSelect().getLimit())) {
         this.status = 2;
      }

      // Compared by reference, so only a replaced statement object triggers a rebuild.
      if(statement != this.plan.getStatement()) {
         changed = true;
         this.rebuildRequest();
      }

      // The base class result is OR-ed in, so its changes also count.
      changed |= super.adjustQuery();
      return changed;
   }

   @Override
   public boolean isQueryRequired() {
      boolean allowNoTable = this.connection.getBoolean(Setting.SupportNoTableQuery, false);
      // A query is required unless it is a select on a dummy table or with no table, and neither
      // the schema-only option nor the SupportNoTableQuery setting applies.
      return this.options.isSchemaOnly() || allowNoTable || this.plan.getSelect() == null || this.plan.getSelect().getTable() != null && !StatementUtil.isDummyTable(this.plan.getSelect().getTable().getTableName());
   }

   private boolean canEvaluateCriteria(boolean caseSensitive) {
      // AllowEvaluateCriteria defaults to true, so evaluation is on unless it is turned off.
      if(!this.connection.getBoolean(Setting.AllowEvaluateCriteria, true)) {
         return false;
      } else {
         SelectStatement select = this.plan.getSelect();
         if(select != null && select.getWhere() != null) {
            // Selects whose table source is nested are never evaluated here.
            if(select.getTable() != null && select.getTable().getSource() != null && select.getTable().getSource().isNested()) {
               return false;
            } else {
               return StatementUtil.canEvaluate(select.getWhere(), caseSensitive);
            }
         } else {
            return false;
         }
      }
   }
}
