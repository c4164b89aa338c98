/*
 * Lists worksheet files: load fetches them and getFiles returns them.
 */
package EvdeVan;

import java.util.ArrayList;

public interface TableList {
    public void load() throws ConnectorException2;

    public ArrayList<WorksheetInfo> getFiles();
}
