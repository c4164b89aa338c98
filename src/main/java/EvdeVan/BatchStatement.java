/*
 * Runs a fixed array of queries one at a time through a cursor: moveNext advances it and copies
 * the chosen query's statement, settings and parameters into the inherited fields, execute runs
 * the query under the cursor and wraps its result in a BatchResult, and close shuts every query
 * and empties the batch.
 */
package EvdeVan;

public class BatchStatement extends BaseQuery
{
  private BaseQuery[] statements;
  private BatchResult currentResult;
  private int index = -1;

  public BatchStatement(ConnectionContext conn, BaseQuery[] statements) throws Exception {
    this.connection = conn;
    this.statements = statements;
    this.currentResult = null;
    this.index = 0;
  }

  public boolean moveNext()
  {
    this.index += 1;
    // After exhaustion the index is -2; another call raises it to -1, which fails the lower bound,
    // so the batch stays exhausted.
    if ((this.index > -1) && (this.index < this.statements.length)) {
      BaseQuery query = current();
      this.statement = query.getStatement();
      this.settings = query.getSettings();
      this.parameters = query.getParameters();
      return true;
    }
    this.statement = null;
    // -2 marks the batch as exhausted
    this.index = -2;
    return false;
  }

  public BaseQuery current()
  {
    if (this.statements == null) {
      return null;
    }if ((this.index < this.statements.length) && (this.index >= 0)) {
      return this.statements[this.index];
    }
    return null;
  }

  @Override
  public QueryResult execute(ResultSink results)
    throws Exception
  {
    this.resultSink = results;

    BaseQuery query = current();
    // A cursor past the end or a closed batch yields no query and becomes a STMT error.
    if (query == null) {
      throw ExceptionWrapper.create(ErrorCode.STMT, "No statement to execute.");
    }

    QueryResult qr = query.execute(this.resultSink);

    this.currentResult = new BatchResult(this, qr);
    return this.currentResult;
  }

  @Override
  public int getFlags()
  {
    int result = 0;
    // ORs together the flags of every query; an empty or closed batch gives 0.
    if (this.statements != null) {
      for (BaseQuery q : this.statements) {
        result |= q.getFlags();
      }
    }
    return result;
  }

  @Override
  public void close() throws Exception
  {
    Exception cause = null;
    if (this.statements != null) {
      // Every query is closed even when an earlier one fails; only the first failure is rethrown,
      // after the batch is cleared.
      for (BaseQuery q : this.statements)
        try {
          q.close();
        } catch (Exception e) {
          if (cause == null) {
            cause = e;
          }
        }
      this.index = -1;
      this.statements = null;
      this.statement = null;
    }
    if (cause != null)
      throw cause;
  }

  @Override
  public QueryResult doExecute()
    throws Exception
  {
    return null;
  }
}
