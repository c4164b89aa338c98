package EvdeVan;

public class SqlCommand {
    private final String text;

    public SqlCommand(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
