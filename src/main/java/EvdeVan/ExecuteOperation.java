/*
 * Dispatches an operation by name. The operationName value is looked up in a fixed table, a fresh
 * instance of the matching ResponseVisitor class is built through its no-argument constructor, and
 * the call is forwarded with the same context. Several names share one class.
 */
package EvdeVan;

import java.util.Hashtable;

// excelonlineadoExecuteOperation: runs the operation that the procedure script names in operationName.
public class ExecuteOperation implements ResponseVisitor {
    private static final Hashtable<String, Class<? extends ResponseVisitor>> OPERATIONS = new Hashtable<String, Class<? extends ResponseVisitor>>();
    static {
        OPERATIONS.put("getoauthauthorizationurl", AuthUrlHandler.class);
        OPERATIONS.put("getadminoauthauthorizationurl", AuthUrlHandler.class);
        OPERATIONS.put("getoauthaccesstoken", AccessTokenOperation.class);
        OPERATIONS.put("refreshoauthaccesstoken", AccessTokenOperation.class);
        OPERATIONS.put("addworkbook", AddWorkbookProcedure.class);
        OPERATIONS.put("addworksheet", AddWorksheetOperation.class);
    }

    @Override
    public void execute(ConnectionProperties2 context) throws ConnectorException2 {
        String name = StringUtil.defaultIfEmpty(context.getValue("operationName"), "");
        // Lowercasing makes the lookup ignore case, so every key in the table must be lowercase.
        Class<? extends ResponseVisitor> operation = OPERATIONS.get(name.toLowerCase());
        if (operation == null)
            throw new ConnectorException2("rsb:call", "The operation " + name + " is not defined.");
        try {
            operation.getDeclaredConstructor().newInstance().execute(context);
            // Reached only after the operation succeeds. When the constraint type mentions ddl,
            // the connection's cached metadata is cleared so later lookups do not reuse metadata
            // from before the change.
            if (StringUtil.contains(context.getValue("constraintType"), "ddl", true))
                ((ConnectionContext) context.getObject("connection")).getMetadataCache().clear();
        } catch (ReflectiveOperationException ex) {
            throw new ConnectorException2("rsb:call", "The operation " + name + " could not be created. " + ExceptionMessages.getMessage(ex));
        }
    }
}
