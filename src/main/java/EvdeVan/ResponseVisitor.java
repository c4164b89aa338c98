package EvdeVan;

public interface ResponseVisitor {
    public void execute(ConnectionProperties2 context) throws ConnectorException2;
}
