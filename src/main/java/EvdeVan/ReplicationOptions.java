package EvdeVan;

// How a table is copied into a target: flag 16 alters column sizes, 32 column types.
public class ReplicationOptions {
    public int flags;
    public int backupMode;
    public String[] keyColumns = new String[0];

    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public ReplicationOptions copy() {
        ReplicationOptions copy = new ReplicationOptions();
        copy.flags = flags;
        copy.backupMode = backupMode;
        copy.keyColumns = keyColumns.clone();
        return copy;
    }
}
