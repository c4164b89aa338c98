package EvdeVan;

public class ExecutionResult {
    public int rowsAffected;
}
