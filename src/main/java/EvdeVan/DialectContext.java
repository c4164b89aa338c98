package EvdeVan;

// Where a dialect runs: the id its messages carry and the log they go to.
public class DialectContext {
    private final String id;
    private final TraceLog log;

    public DialectContext(String id, TraceLog log) {
        this.id = id;
        this.log = log;
    }

    public String getId() {
        return id;
    }

    public TraceLog getLog() {
        return log;
    }
}
