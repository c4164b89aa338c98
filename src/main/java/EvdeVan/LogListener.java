/*
 * Declares the callbacks a logging sink receives: coded errors, detailed records with level,
 * category, duration, group and line, plain messages, warnings and info, SQL statements with
 * bindings, call and return traces, commits and rollbacks. The flush method is declared apart from
 * these per-event methods.
 */
package EvdeVan;

public interface LogListener
{
  void reportError(int msgCode, String errorMsg);

  void reportDetail(int level, String category, int code, String category2, String message, String duration, String group, int line);

  void logMessage(String message, String clientData);

  void logWarning(String category, String clientData, String message);

  void logInfo(String category, String clientData, String message);

  void logStatement(String category, String clientData, String sqlStatement, String bindings);

  void logLine(String message);

  void flush();

  void logCall(String fileName, String allLines, int i, String callType);

  void logRollback(String acceptSchemaChangesFile, String category, String clientData, String message);

  void logCommit(String commitMessage, String category, String clientData);

  void logReturn(String fileName, String allLines, int i, String callType);
}
