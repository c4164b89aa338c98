/*
 * Builds the script as XML text: a header, one attr element per column of the table named by
 * TableName, then a method block for each of GET, POST, MERGE and DELETE whose op input is set.
 * Column names, property values and the title are XML-encoded, while op values are written as
 * given. After the text is stored, Result is set to Success and pushed as a single row.
 */
package EvdeVan;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

// coreCreateSchema: the script of a table, its columns and the operation of each method, written to FileName or
// returned in FileData.
public class CreateSchemaOperation implements ResponseVisitor {
    /**
     * Each pair holds the HTTP method and the name of the input that carries its op.
     */
    private static final String[][] METHODS = { { "GET", "getop" }, { "POST", "postop" }, { "MERGE", "mergeop" }, { "DELETE", "deleteop" } };

    @Override
    public void execute(ConnectionProperties2 context) throws ConnectorException2 {
        String table = context.getValue("TableName");
        StringBuilder script = new StringBuilder("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\" xmlns:xs=\"http://www.cdata.com/ns/rsbscript/2\" xmlns:other=\"http://apiscript.com/other?v1\">\n");
        script.append("  <rsb:info title=\"").append(ScriptLoader.xmlEncode(table)).append("\">\n");
        // The filters are passed as null; columns come back in the order that toArray gives.
        for (ColumnMeta column : PropertyUtil.getColumnSet(context, null, null, table).toArray()) {
            // xs:type comes from DataTypes.nameOf, so any SQL type it does not list is written as
            // string.
            script.append("    <attr name=\"").append(ScriptLoader.xmlEncode(column.getName())).append("\" xs:type=\"").append(DataTypes.nameOf(column.getSqlType())).append('"');
            // The key and readonly attributes are written only when true and are left out
            // otherwise.
            script.append(column.isKey() ? " key=\"true\"" : "").append(column.isReadOnly() ? " readonly=\"true\"" : "");
            for (Map.Entry<String, String> property : column.getProperties().entrySet())
                script.append(' ').append(property.getKey()).append("=\"").append(ScriptLoader.xmlEncode(property.getValue())).append('"');
            script.append(" />\n");
        }
        script.append("  </rsb:info>\n");
        for (String[] method : METHODS) {
            // A method is skipped when its input is null or empty; for example, postop set to
            // insertRow gives <rsb:script method="POST"><rsb:push op="insertRow" /></rsb:script>.
            if (!StringUtil.isNullOrEmpty(context.getValue(method[1])))
                script.append("  <rsb:script method=\"").append(method[0]).append("\"><rsb:push op=\"").append(context.getValue(method[1])).append("\" /></rsb:script>\n");
        }
        script.append("</rsb:script>\n");
        String fileName = context.getValue("FileName");
        // When FileName is null or empty, the text is returned in FileData and no file is touched.
        if (StringUtil.isNullOrEmpty(fileName)) {
            context.setValue("FileData", script.toString());
        } else {
            try {
                // Written as UTF-8; Files.write creates the file, or truncates one that already
                // exists.
                Files.write(Paths.get(fileName), script.toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Any write failure is rethrown with a code read from the cause, so Result is
                // never set.
                throw ConnectorException.wrap(e, "Could not write the schema file " + fileName + ".");
            }
        }
        // Reached only after the script has been stored in FileData or written to the file.
        context.setValue("Result", "Success");
        context.push();
    }
}
