package EvdeVan;

public class MetaSourceFactory {
    // The columns the query reads, by table.
    public static Object create(QueryPlan plan, BaseDriver driver) throws Exception {
        return driver.selection;
    }
}
