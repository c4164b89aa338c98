/*
 * Handles execution by writing one output column named "URL" through writeOutput with the given
 * context.
 */
package EvdeVan;

public class AuthUrlHandler extends OutputProcedure implements ResponseVisitor {
    public AuthUrlHandler() {
    }

    @Override
    public void execute(ConnectionProperties2 context) throws ConnectorException2
    {
        OutputColumn column = new OutputColumn("URL");
        writeOutput(context, column);
    }
}
