package EvdeVan;

public class WorkbookSheet {
    private final String name;

    public WorkbookSheet(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
