package EvdeVan;

public class TableNames {

    // "catalog.schema.table", each part plain or quoted
    public static TableReference parse(String name) throws ConnectorException2 {
        return SpecParser.parseTableReference(new SpecInput(name));
    }
}
