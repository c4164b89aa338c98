/*
 * fromRecord builds an item from a listing record: it keeps the name and id, chooses the type, and
 * copies every non-null field into properties; getNode turns those properties back into a record.
 */
package EvdeVan;

import java.util.Hashtable;

// A drive item found by a listing: a workbook file or a folder.
public class WorksheetInfo {
    private final String name;
    private final String id;
    private final String type;
    private final Hashtable<String, String> properties = new Hashtable<String, String>();

    public WorksheetInfo(String name, String id, String type) {
        this.name = name;
        this.id = id;
        this.type = type;
    }

    public static WorksheetInfo fromRecord(Properties2 record) throws ConnectorException2 {
        // Any non-empty folder_childCount marks a folder, even "0"; a missing or empty one means a
        // file.
        String type = StringUtil.isNullOrEmpty(record.getValue("folder_childCount")) ? "file" : "folder";
        WorksheetInfo info = new WorksheetInfo(record.getValue("name"), record.getValue("id"), type);
        for (String name : record.getNames()) {
            if (record.getValue(name) != null)
                info.properties.put(name, record.getValue(name));
        }
        return info;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public Properties2 getNode() throws ConnectorException2 {
        Properties2 node = new RssItemWrapper(new XmlBuilder(), true);
        // The Hashtable gives no fixed order, so fields may be set in a different order than they
        // were read.
        for (String name : properties.keySet())
            node.setValue(name, properties.get(name));
        return node;
    }

    /**
     * Returns the live table, so a caller's changes show up in later getNode calls.
     */
    public Hashtable<String, String> getProperties() {
        return properties;
    }
}
