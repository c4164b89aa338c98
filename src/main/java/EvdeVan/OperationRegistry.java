/*
 * Maps operation names to ResponseVisitor classes and builds a fresh instance for each lookup
 * through the class's no-argument constructor. A static table shared by every registry is filled
 * when the class loads and again by every library import. Each registry also keeps its own keyword
 * table, which only importLibrary fills, keyed by namespace and name. Names are lower-cased both
 * when stored and when looked up, so lookups ignore case.
 */
package EvdeVan;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;

public class OperationRegistry {
    /**
     * Shared by every instance; registering the same lower-cased name again replaces the earlier
     * class.
     */
    private static final Hashtable<String, Class<? extends ResponseVisitor>> OPERATIONS = new Hashtable<String, Class<? extends ResponseVisitor>>();
    static {
        register("excelonlineadoExecuteOperation", ExecuteOperation.class);
        register("excelonlineadoListResources", ExcelOnlineDriveSchema.class);
        register("excelonlineadoSharepointSites", SharepointSearchConnector.class);
        register("excelonlineadoListFolders", FolderViewOperation.class);
        register("excelonlineadoTestConnection", ConnectionTestOperation.class);
        register("excelonlineadoListTables", ExcelTableReader.class);
        register("excelonlineadoListColumns", WorksheetColumnReader.class);
        register("excelonlineadoSelect", PagedRowIterator.class);
    }

    /**
     * Per-instance keys of the form namespaceUri#lowercasename, for example urn:x#myop.
     */
    private Hashtable<String, Class<? extends ResponseVisitor>> keywords = new Hashtable<String, Class<? extends ResponseVisitor>>();

    static {
        register("coreClearMetadataCache", ClearMetadataCacheOperation.class);
        register("coreInstallLicense", InstallLicenseOperation.class);
        register("coreCreateSchema", CreateSchemaOperation.class);
        register("coreListIndexes", ListIndexesOperation.class);
        register("excelonlineadoInsert", ExcelInsertStatement.class);
        register("excelonlineadoUpdate", RowUpdateRequest.class);
        register("excelonlineadoDelete", RangeDeleteStatement.class);
        register("excelonlineadoDisconnect", SessionAwareCommand.class);
    }

    /**
     * A null name or a null class throws NullPointerException, from toLowerCase or from Hashtable,
     * which allows no null values.
     */
    public static void register(String name, Class<? extends ResponseVisitor> operation) {
        OPERATIONS.put(name.toLowerCase(), operation);
    }

    public ResponseVisitor create(String name) throws ConnectorException2 {
        return instantiate(OPERATIONS.get(name.toLowerCase()), name);
    }

    public ResponseVisitor createKeyword(String namespaceUri, String keyword) throws ConnectorException2 {
        // Only the keyword is lower-cased, so the namespace must match exactly as it was imported.
        return instantiate(keywords.get(namespaceUri + "#" + keyword.toLowerCase()), keyword);
    }

    /**
     * A null class means the name was never registered. Any reflection failure, such as a missing
     * or inaccessible no-argument constructor, becomes a ConnectorException2 that names the
     * operation.
     */
    private static ResponseVisitor instantiate(Class<? extends ResponseVisitor> operation, String name) throws ConnectorException2 {
        if (operation == null) {
            throw new ConnectorException2("rsb:call", "The operation " + name + " is not defined.");
        }
        try {
            return operation.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new ConnectorException2("rsb:call", "The operation " + name + " could not be created. " + ExceptionMessages.getMessage(ex));
        }
    }

    // A library lists its operations in META-INF/services/EvdeVan.ResponseVisitor; each is a keyword named by its class.
    public void importLibrary(String path, String namespaceUri, String prefix) throws ConnectorException2 {
        try {
            // The parent loader is this class's own loader, so library classes resolve
            // ResponseVisitor to the same type.
            URLClassLoader loader = new URLClassLoader(new URL[] { new File(path).toURI().toURL() }, OperationRegistry.class.getClassLoader());
            Enumeration<URL> lists = loader.findResources("META-INF/services/" + ResponseVisitor.class.getName());
            while (lists.hasMoreElements()) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(lists.nextElement().openStream(), StandardCharsets.UTF_8))) {
                    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                        // Blank lines and lines starting with # are skipped; every other line is a
                        // fully qualified class name.
                        if (line.trim().length() > 0 && !line.trim().startsWith("#")) {
                            // asSubclass throws if the class is not a ResponseVisitor. That
                            // failure, or any other, stops the import, but entries already added
                            // stay registered.
                            Class<? extends ResponseVisitor> operation = loader.loadClass(line.trim()).asSubclass(ResponseVisitor.class);
                            String name = operation.getSimpleName().toLowerCase();
                            keywords.put(namespaceUri + "#" + name, operation);
                            // Also registered in the shared table under its simple name, so create
                            // finds it without a namespace.
                            register(name, operation);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            throw new ConnectorException2("rsb:import", "Unable to import the library " + path + ". " + ExceptionMessages.getMessage(ex));
        }
        // The prefix is declared only after every listed class has loaded.
        if (prefix != null && namespaceUri != null) {
            NamespaceRegistry.declare(prefix, namespaceUri);
        }
    }
}
