/*
 * Runs a statement whose failures may be tolerated. With a CommandRunner executor the command text
 * is run, and an ignorable ConnectorException2 is logged instead of thrown. With any other
 * executor nothing runs and only a log entry is written. In every non-throwing case the result
 * reports zero rows.
 */
package EvdeVan;

class IgnoringQueryStatement extends BaseQuery
{
  @Override
  public QueryResult doExecute()
    throws Exception
  {
    RequestExecutor executor = getExecutor();
    if ((executor instanceof CommandRunner))
    {
      CommandRunner runner = (CommandRunner)executor;
      try
      {
        SqlCommand command = this.statement.getCommand();
        // A null command is skipped without any log entry.
        if (command != null)
        {
          runner.run(command.getText());
        }

      }
      catch (ConnectorException2 e)
      {
        if (SqlExceptionFactory.isIgnorable(e))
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
