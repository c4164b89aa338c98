package EvdeVan;

public class AuthUrlHandler extends OutputProcedure implements ResponseVisitor {
    public AuthUrlHandler() {
    }

    @Override
    public void execute(ConnectionProperties2 connectionProps) throws ConnectorException2
    {
        OutputColumn headers = new OutputColumn("URL");
        writeOutput(connectionProps, headers);
    }
}
