package EvdeVan;

class IgnoringQueryStatement extends BaseQuery
{
  @Override
  public QueryResult doExecute()
    throws Exception
  {
    RequestExecutor baseConn = getExecutor();
    if ((baseConn instanceof CommandRunner))
    {
      CommandRunner conn = (CommandRunner)baseConn;
      try
      {
        SqlCommand comm = this.statement.getCommand();
        if (comm != null)
        {
          conn.run(comm.getText());
        }

      }
      catch (ConnectorException2 e)
      {
        if (SqlExceptionFactory.isIgnorable((Exception) e))
          QueryLog.log(0, LogCategory.STATEMENTS, "Query Ignored: \"{0}\". {1}", this.statement.getSql(), ErrorText.describe(e));
        else
          throw e;
      }
    }
    else
    {
      QueryLog.log(0, LogCategory.STATEMENTS, "Query Ignored: \"{0}\". ", this.statement.getSql());
    }
    return new ResultBuilder(this.connection, null).withRowCount(0).build();
  }
}
