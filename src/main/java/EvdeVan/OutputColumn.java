package EvdeVan;

// The output a procedure writes its one value under.
public class OutputColumn {
    private final String name;

    public OutputColumn(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
