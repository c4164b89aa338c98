package EvdeVan;

import java.util.Hashtable;
import java.util.Map;

// The Folders view (excelonlineadoListFolders): every folder of the drive, from FolderLister's walk.
public class FolderViewOperation extends ExcelTableQuery implements ResponseVisitor {
    @Override
    public void execute(ConnectionProperties2 context) throws ConnectorException2 {
        initialize(context);
        Hashtable filters = this.isPlain ? new Hashtable() : this.queryPlan.getParamTable();
        RequestContext2 options = new RequestContext2(context, this.request, this.connection, false, null, null);
        options.driveId = filters.containsKey("driveid") ? ((FilterValue) filters.get("driveid")).getValue() : getDriveId(this.connection);
        options.rootId = this.folderId;
        options.foldersOnly = true;
        FolderLister lister = new FolderLister(options);
        if (this.columnSet != null)
            lister.mapColumns(this.columnSet);
        lister.load();
        for (WorksheetInfo folder : lister.getFolders()) {
            for (Map.Entry<String, String> property : folder.getProperties().entrySet())
                context.setValue(property.getKey(), property.getValue());
            context.push();
        }
    }
}
