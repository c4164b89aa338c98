/*
 * Keeps schema scripts and view descriptors for one provider key in static tables that are filled
 * once, when the class loads, and hands out catalog objects that point at them. A static
 * initializer stores each script text under an uppercased file-style name such as DRIVES.RSD or
 * ADDWORKBOOK.RSB. It fills the provider's view list through initViews and addViews. forProvider
 * and getDefault create an instance and point its two instance fields at the provider's shared
 * table and list, which getSchema, hasSchema, getSchemaNames and getViews then read. Provider and
 * schema lookups both uppercase their argument first, so matching ignores the case the caller
 * used.
 */
package EvdeVan;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * An instance holds no data of its own once a factory has set it up. Every catalog for the same
 * known provider reads the same static table and list, so a change made through one is seen
 * through all of them.
 */
public class SchemaCatalog {
  // the following metadata strings are keyed on the datasource name
  private static Hashtable<String, Hashtable<String, String>> schemasByProvider = new Hashtable<String, Hashtable<String, String>>();
  /**
   * Uses the same uppercased provider key as schemasByProvider. Each list element is one view
   * descriptor built by addViews.
   */
  private static Hashtable<String, List<String[]>> viewsByProvider = new Hashtable<String, List<String[]>>();

  // this is the active hashmap keyed on the uppercase schema name
  private Hashtable<String, String> schemas = new Hashtable<String, String>();
  /**
   * Also starts as an empty list and is replaced by the provider's shared list. Adding to the list
   * that getViews returns therefore changes it for every catalog of that provider.
   */
  private List<String[]> views = new ArrayList<String[]>();

  /**
   * Private, so instances come only from forProvider or getDefault, which set both instance
   * fields.
   */
  private SchemaCatalog() {
  }

  /**
   * Returns the script text for a name that includes its suffix, or null. For example,
   * getSchema("drives.rsd") uppercases to DRIVES.RSD, finds that key and returns the Drives
   * script. getSchema("Drives") has no suffix, finds no key and returns null.
   */
  public String getSchema(String string) {
    String schema = null;
    // Null and empty names return null without touching the table. This matters because
    // Hashtable.containsKey throws NullPointerException for a null key.
    if (string != null && string.length() > 0) {
      // Keys are stored uppercase, so the argument is uppercased to match them.
      string = string.toUpperCase();
      if (schemas.containsKey(string))
        schema = schemas.get(string);
    }
    // Null here means the name was null, empty or unknown; hasSchema depends on that.
    return schema;
  }

  /**
   * Returns the live list shared with every catalog of the same provider. Each element is a flat
   * array: "VIEW" followed by attribute name and value pairs.
   */
  public List<String[]> getViews() {
    return views;
  }

  /**
   * True exactly when getSchema finds a script, so the same rules apply: null or empty names give
   * false, and the suffix must be part of the name.
   */
  public boolean hasSchema(String string) {
    return getSchema(string) != null;
  }

  /**
   * Collects the script names, uppercased and with their suffixes, in whatever order the Hashtable
   * enumerates its keys, which need not match insertion order. For an unknown provider the table
   * is empty, so the result is a zero-length array.
   */
  public String[] getSchemaNames() {
    Enumeration<String> keys = schemas.keys();
    String[] s = new String[schemas.size()];
    // The loop ends when the enumeration runs out, not on i. Its length matches the array only
    // because both come from the same table and nothing modifies the table in between.
    for (int i = 0; keys.hasMoreElements(); i++)
      s[i] = keys.nextElement();
    return s;
  }

  /**
   * Shortcut for forProvider with the one provider key this class registers. It declares
   * ConnectorException2 because forProvider declares it.
   */
  public static SchemaCatalog getDefault() throws ConnectorException2 {
    return forProvider("ExcelOnline");
  }

  public static boolean isKnownProvider(String dataSource) {
    // Uppercasing makes "excelonline" and "EXCELONLINE" both match the stored key. A null name
    // fails here with NullPointerException.
    dataSource = dataSource.toUpperCase();
    return schemasByProvider.containsKey(dataSource);
  }

  /**
   * Always returns a new instance, never null. For a registered key, both instance fields are
   * pointed at the shared static table and list. For any other key the instance keeps its own
   * empty table and list, so lookups return null or an empty array instead of throwing. A null
   * name throws NullPointerException at toUpperCase.
   */
  public static SchemaCatalog forProvider(String dataSource) throws ConnectorException2 {
    dataSource = dataSource.toUpperCase();
    SchemaCatalog catalog = new SchemaCatalog();

    // Only the schema map is checked before the view list is read under the same key. The static
    // initializer registers both maps under that one key, so both fields are set together.
    if (schemasByProvider.containsKey(dataSource)) {
      catalog.schemas = schemasByProvider.get(dataSource);
      catalog.views = viewsByProvider.get(dataSource);
    }

    return catalog;
  }

  /**
   * Creates the provider's view list and registers it before filling it. addViews appends into
   * that same list object, so the entries become visible through viewsByProvider without a second
   * put.
   */
  private static void initViews() {
    List<String[]> schemaViews = new ArrayList<String[]>();
    // Uppercased here just as forProvider uppercases its argument, so both sides use EXCELONLINE.
    viewsByProvider.put("ExcelOnline".toUpperCase(), schemaViews);

    addViews(schemaViews);
  }

  static {
    // Depends on viewsByProvider already being initialized. Java guarantees this because its field
    // initializer appears earlier in the class than this block; moving the block above the field
    // declarations would cause a NullPointerException here.
    initViews();

    // The table is registered before any script is put into it. Later puts go into the same
    // object, so they are visible through schemasByProvider.
    Hashtable<String, String> api_v260_9655 = new Hashtable<String, String>();
    schemasByProvider.put("ExcelOnline".toUpperCase(), api_v260_9655);



    // Reused for each script in turn. Each put stores the string current at that moment, so
    // reassigning the variable later does not change earlier entries.
    String schema = null;

    // A read-only table script pairs an info element with a GET script. The info element's attr
    // children declare column names, types, key flags and mappings through other:realname to paths
    // in the response. The GET script calls a list operation and pushes each output item as a row.
    // Here Id is the key and is filterable, and SiteId references SharePointSites.Id.
    schema = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"Drives\" description=\"Retrieve a list of drive objects.\" other:schema=\"ExcelOnline\"><attr name=\"Id\" xs:type=\"string\" key=\"true\" other:filterable=\"true\" desc=\"The unique identifier of the drive. \" /><attr name=\"SiteId\" xs:type=\"string\" other:filterable=\"true\" desc=\"The ID of the SharePoint site or subsite that this drive belongs to. \" other:realname=\"list/parentReference/siteId\" references=\"SharePointSites.Id\" /><attr name=\"ListId\" xs:type=\"string\" desc=\"The ID of the list this drive corresponds to. \" other:realname=\"list/id\" /><attr name=\"Name\" xs:type=\"string\" desc=\"The name of the drive. \" /><attr name=\"Description\" xs:type=\"string\" desc=\"The description of the drive. \" /><attr name=\"CreatedByName\" xs:type=\"string\" desc=\"The display name of the identity.\" other:realname=\"createdBy/user/displayName\" /><attr name=\"CreatedById\" xs:type=\"string\" desc=\"Unique identifier for the identity.\" other:realname=\"createdBy/user/id\" /><attr name=\"CreatedDateTime\" xs:type=\"datetime\" desc=\"Date and time the drive was created. \" /><attr name=\"LastModifiedDateTime\" xs:type=\"datetime\" desc=\"Date and time the drive was last modified. \" /><attr name=\"WebUrl\" xs:type=\"string\" desc=\"URL that displays the resource in the browser. \" /></rsb:info><rsb:set attr=\"repeatElementXPath\" value=\"/json/value/\" /><rsb:script method=\"GET\"><rsb:call op=\"excelonlineadoListResources\" output=\"out\"><rsb:push item=\"out\" /></rsb:call></rsb:script></rsb:script>";
    // The key is the uppercased title plus .RSD, the suffix used for table and view scripts;
    // getSchema callers must include it.
    api_v260_9655.put("DRIVES.RSD", schema);

    // Folders calls its own listing operation, not the one shared by Drives, Workbooks and
    // Worksheets, and sets no repeatElementXPath. DriveId is filterable and references Drives.Id.
    schema = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"Folders\" description=\"Retrieve a list of Folder objects.\" other:schema=\"ExcelOnline\"><attr name=\"Id\" xs:type=\"string\" key=\"true\" desc=\"The unique identifier of the folder. \" /><attr name=\"Name\" xs:type=\"string\" desc=\"The Name of the folder \" /><attr name=\"DriveId\" xs:type=\"string\" desc=\"The ID of the drive that this folder belongs to. \" other:realName=\"parentReference/driveId\" references=\"Drives.Id\" other:filterable=\"true\" /><attr name=\"ParentPath\" xs:type=\"string\" desc=\"The path of the folder's parent.\" other:realName=\"parentReference/path\" /><attr name=\"ParentId\" xs:type=\"string\" desc=\"The id of the folder's parent.\" other:realName=\"parentReference/id\" /><attr name=\"ParentName\" xs:type=\"string\" desc=\"The name of the folder's parent.\" other:realName=\"parentReference/name\" /><attr name=\"CreatedByName\" xs:type=\"string\" desc=\"The display name of the identity.\" other:realName=\"createdBy/user/displayName\" /><attr name=\"CreatedById\" xs:type=\"string\" desc=\"Unique identifier for the identity.\" other:realName=\"createdBy/user/id\" /><attr name=\"CreatedDateTime\" xs:type=\"datetime\" desc=\"Date and time the item was created. \" /><attr name=\"LastModifiedDateTime\" xs:type=\"datetime\" desc=\"Date and time the item was last modified. \" /></rsb:info><rsb:script method=\"GET\"><rsb:call op=\"excelonlineadoListFolders\" output=\"out\"><rsb:push item=\"out\" /></rsb:call></rsb:script></rsb:script>";
    api_v260_9655.put("FOLDERS.RSD", schema);

    // The SharePointSites script is built piece by piece in a StringBuilder instead of as one
    // literal. The resulting text has the same overall shape as the other view scripts.
    StringBuilder tb = new StringBuilder();
    tb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">");
    tb.append("<rsb:info title=\"SharePointSites\" description=\"Retrieve the list of all sites in your SharePoint account.\" other:schema=\"ExcelOnline\">");
    // Id is the only key column of this view and the only one marked not filterable. Every other
    // column is filterable and maps through other:realname to a result field name.
    tb.append("<attr name=\"Id\" key=\"true\" xs:type=\"string\" other:filterable=\"false\" description=\"The full identifier of the site.\" />");
    tb.append("<attr name=\"SiteId\" xs:type=\"string\" other:filterable=\"true\" description=\"The unique identifier of the site collection.\" other:realname=\"SiteId\" />");
    tb.append("<attr name=\"WebId\" xs:type=\"string\" other:filterable=\"true\" description=\"The Web Id of the site.\" other:realname=\"WebId\" />");
    tb.append("<attr name=\"SiteName\" xs:type=\"string\" other:filterable=\"true\" description=\"The name of the site.\" other:realname=\"SiteName\" />");
    tb.append("<attr name=\"Title\" xs:type=\"string\" other:filterable=\"true\" description=\"The title of the site.\" other:realname=\"Title\" />");
    tb.append("<attr name=\"SiteDescription\" xs:type=\"string\" other:filterable=\"true\" description=\"The description of the site.\" other:realname=\"SiteDescription\" />");
    tb.append("<attr name=\"Description\" xs:type=\"string\" other:filterable=\"true\" description=\"The description of the item.\" other:realname=\"Description\" />");
    tb.append("<attr name=\"CreatedDateTime\" xs:type=\"datetime\" other:filterable=\"true\" description=\"Date and time the site was created.\" other:realname=\"Write\" />");
    tb.append("<attr name=\"LastModifiedDateTime\" xs:type=\"datetime\" other:filterable=\"true\" description=\"Date and time the site was last modified.\" other:realname=\"LastModifiedTime\" />");
    tb.append("<attr name=\"SPWebUrl\" xs:type=\"string\" other:filterable=\"true\" description=\"URL that displays the resource in the browser.\" other:realname=\"SPWebUrl\" />");
    tb.append("<attr name=\"Author\" xs:type=\"string\" other:filterable=\"true\" description=\"The author of the site.\" other:realname=\"Author\" />");
    tb.append("<attr name=\"DocumentSignature\" xs:type=\"string\" other:filterable=\"true\" description=\"The document signature of the site.\" other:realname=\"DocumentSignature\" />");
    tb.append("<attr name=\"FileExtension\" xs:type=\"string\" other:filterable=\"true\" description=\"The extension of the site's file.\" other:realname=\"FileExtension\" />");
    tb.append("<attr name=\"SecondaryFileExtension\" xs:type=\"string\" other:filterable=\"true\" description=\"The secondary extension of the site's file.\" other:realname=\"SecondaryFileExtension\" />");
    tb.append("<attr name=\"FileType\" xs:type=\"string\" other:filterable=\"true\" description=\"The file type of the site.\" other:realname=\"FileType\" />");
    tb.append("<attr name=\"DocId\" xs:type=\"long\" other:filterable=\"true\" description=\"The unique identifier of the site within a geo location.\" other:realname=\"DocId\" />");
    tb.append("<attr name=\"GeoLocationSource\" xs:type=\"string\" other:filterable=\"true\" description=\"The geo location of the site.\" other:realname=\"GeoLocationSource\" />");
    tb.append("<attr name=\"HitHighlightedSummary\" xs:type=\"string\" other:filterable=\"true\" description=\"The heighted summary of the site.\" other:realname=\"HitHighlightedSummary\" />");
    tb.append("<attr name=\"Importance\" xs:type=\"long\" other:filterable=\"true\" description=\"The importance of the site.\" other:realname=\"importance\" />");
    tb.append("<attr name=\"IsContainer\" xs:type=\"bool\" other:filterable=\"true\" description=\"Specifies whether the site is a folder.\" other:realname=\"IsContainer\" />");
    tb.append("<attr name=\"IsDocument\" xs:type=\"bool\" other:filterable=\"true\" description=\"Specifies whether the site is a document.\" other:realname=\"IsDocument\" />");
    tb.append("<attr name=\"OriginalPath\" xs:type=\"string\" other:filterable=\"true\" description=\"The original site path.\" other:realname=\"OriginalPath\" />");
    tb.append("<attr name=\"Path\" xs:type=\"string\" other:filterable=\"true\" description=\"The current site path.\" other:realname=\"Path\" />");
    tb.append("<attr name=\"Rank\" xs:type=\"double\" other:filterable=\"true\" description=\"The rank of the site.\" other:realname=\"Rank\" />");
    tb.append("<attr name=\"RenderTemplateId\" xs:type=\"string\" other:filterable=\"true\" description=\"The site's control render template name.\" other:realname=\"RenderTemplateId\" />");
    tb.append("<attr name=\"SiteLogo\" xs:type=\"string\" other:filterable=\"true\" description=\"The URI of the site's logo.\" other:realname=\"SiteLogo\" />");
    tb.append("<attr name=\"ViewsLifeTime\" xs:type=\"long\" other:filterable=\"true\" description=\"The total view count since the site was created.\" other:realname=\"ViewsLifeTime\" />");
    tb.append("<attr name=\"ViewsRecent\" xs:type=\"long\" other:filterable=\"true\" description=\"The total view count of the site in the last 14 days.\" other:realname=\"ViewsRecent\" />");
    tb.append("<attr name=\"WebTemplate\" xs:type=\"string\" other:filterable=\"true\" description=\"The web temple from which the site is created.\" other:realname=\"WebTemplate\" />");
    tb.append("</rsb:info>");
    tb.append("<rsb:script method=\"GET\">");
    // This call names no output and its push names no item, whereas the other view scripts store
    // the result in out and push that item.
    tb.append("<rsb:call op=\"excelonlineadoSharepointSites\">");
    tb.append("<rsb:push />");
    tb.append("</rsb:call>");
    tb.append("</rsb:script>");
    tb.append("</rsb:script>");
    // toString copies the builder contents into a new String, so the setLength reset that follows
    // leaves the stored script unchanged.
    schema = tb.toString();
    api_v260_9655.put("SHAREPOINTSITES.RSD", schema);
    tb.setLength(0);

    // Sys_Connect has no method-specific script and declares no columns; its call runs directly
    // whenever the script runs.
    schema = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"Sys_Connect\" description=\"This is a system table that you can use to test a connection.\"></rsb:info><rsb:call op=\"excelonlineadoTestConnection\" /></rsb:script>";
    api_v260_9655.put("SYS_CONNECT.RSD", schema);

    // Sys_Data binds each method to one data operation, each taking the _input item: GET to
    // select, POST to insert, MERGE to update and DELETE to delete. The required Table input names
    // the target, and the wildcard input accepts any other field.
    schema = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"Sys_Data\" description=\"This is a system table that provides data from the specified ExcelOnline List. Normally you do not use this table directly. It is used when you access data from custom lists.\"><input name=\"*\" desc=\"Input varies depending on the table.\" /><input name=\"Table\" desc=\"The name of the table.\" required=\"true\" /></rsb:info><rsb:script method=\"GET\"><rsb:push op=\"excelonlineadoSelect\" input=\"_input\" /></rsb:script><rsb:script method=\"POST\"><rsb:push op=\"excelonlineadoInsert\" input=\"_input\" /></rsb:script><rsb:script method=\"MERGE\"><rsb:push op=\"excelonlineadoUpdate\" input=\"_input\" /></rsb:script><rsb:script method=\"DELETE\"><rsb:push op=\"excelonlineadoDelete\" input=\"_input\" /></rsb:script></rsb:script>";
    api_v260_9655.put("SYS_DATA.RSD", schema);

    // Like Sys_Connect, this is a single call with no declared columns and no method-specific
    // script.
    schema = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"Sys_Disconnect\" description=\"This is a system table that you can use to disconnect the current connection to Excel Online.\"></rsb:info><rsb:call op=\"excelonlineadoDisconnect\" /></rsb:script>";
    api_v260_9655.put("SYS_DISCONNECT.RSD", schema);

    // Pushes the result of a core operation directly, with TableName as its only declared input.
    schema = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"Sys_Indexes\" description=\"This is a system table that lists the indexes of the table.\"><attr name=\"IndexName\" desc=\"The name of the index.\" /><attr name=\"ColumnName\" desc=\"The name of the column.\" /><attr name=\"CatalogName\" desc=\"The name of the catalog.\" /><attr name=\"SchemaName\" desc=\"The name of the schema.\" /><attr name=\"TableName\" desc=\"The name of the table.\" /><attr name=\"IsUnique\" desc=\"Indicates whether the index value is unique.\" xs:type=\"boolean\" /><attr name=\"IsPrimary\" desc=\"Indicates whether the column is primary key.\" xs:type=\"boolean\" /><attr name=\"Type\" desc=\"The type of the column.\" /><attr name=\"SortOrder\" desc=\"The order used in the collation of the index.\" /><input name=\"TableName\" desc=\"The name of the table to list indexes for.\" /></rsb:info><rsb:push op=\"coreListIndexes\" /></rsb:script>";
    api_v260_9655.put("SYS_INDEXES.RSD", schema);

    // Uses the api prefix and namespace instead of rsb and declares its own xs and other prefixes.
    // It pushes the same listing operation that Drives, Workbooks and Worksheets call.
    schema = "<api:script xmlns:api=\"http://apiscript.com/ns?v1\" xmlns:xs=\"http://www.cdata.com/ns/rsbscript/2\" xmlns:other=\"http://apiscript.com/other?v1\"><api:info title=\"sys_schemas\" desc=\"Lists the datasets for the specified project.\"><attr name=\"CatalogName\" desc=\"The name of the catalog.\" /><attr name=\"SchemaName\" desc=\"The name of the schema.\" /></api:info><api:push op=\"excelonlineadoListResources\" /></api:script>";
    api_v260_9655.put("SYS_SCHEMAS.RSD", schema);

    // The call stores its result in toout and pushes that item. CatalogName, SchemaName and
    // TableName are the inputs that pick the table being described.
    schema = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"sys_tablecolumns\" description=\"This is a system table that lists the metadata of the table columns.\"><attr name=\"ColumnName\" desc=\"The name of the column.\" /><attr name=\"IsKey\" desc=\"Whether or not the column is a key.\" xs:type=\"boolean\" /><attr name=\"SystemDataType\" desc=\"The data type of the column.\" /><attr name=\"IsReadOnly\" desc=\"Whether or not the column is read-only.\" xs:type=\"boolean\" /><attr name=\"Description\" desc=\"The description of the column.\" /><input name=\"CatalogName\" desc=\"The catalog containing the given table.\" /><input name=\"SchemaName\" desc=\"The schema containing the given table.\" /><input name=\"TableName\" desc=\"The name of the table to describe.\" /></rsb:info><rsb:call op=\"excelonlineadoListColumns\" out=\"toout\"><rsb:push item=\"toout\" /></rsb:call></rsb:script>";
    api_v260_9655.put("SYS_TABLECOLUMNS.RSD", schema);

    // Calls a dedicated table-listing operation. Its attr elements carry no xs:type, unlike the
    // view scripts.
    schema = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"sys_tables\" description=\"Lists the name of all worksheets contained within all workbooks.\"><attr name=\"Id\" /><attr name=\"SchemaName\" /><attr name=\"CatalogName\" /><attr name=\"Type\" /><attr name=\"TableName\" desc=\"The name of the table.\" /><attr name=\"TableType#\" desc=\"The type of the table.\" /></rsb:info><rsb:call op=\"excelonlineadoListTables\" out=\"toout\"><rsb:push item=\"toout\" /></rsb:call></rsb:script>";
    api_v260_9655.put("SYS_TABLES.RSD", schema);

    // Workbooks uses the same listing operation and repeatElementXPath as Drives. DriveId
    // references Drives.Id and is marked other:mirror as well as filterable.
    schema = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"Workbooks\" description=\"Retrieve a list of workbook objects.\" other:schema=\"ExcelOnline\"><attr name=\"Id\" xs:type=\"string\" key=\"true\" desc=\"The unique identifier of the item within the Drive. \" /><attr name=\"Name\" xs:type=\"string\" desc=\"The name of the item. \" /><attr name=\"CreatedByName\" xs:type=\"string\" desc=\"The display name of the identity.\" other:realName=\"createdBy/user/displayName\" /><attr name=\"CreatedById\" xs:type=\"string\" desc=\"Unique identifier for the identity.\" other:realName=\"createdBy/user/id\" /><attr name=\"CreatedDateTime\" xs:type=\"datetime\" desc=\"Date and time the item was created. \" /><attr name=\"LastModifiedDateTime\" xs:type=\"datetime\" desc=\"Date and time the item was last modified. \" /><attr name=\"Size\" xs:type=\"long\" desc=\"Size of the item in bytes.\" other:realName=\"size\" /><attr name=\"WebUrl\" xs:type=\"string\" desc=\"URL that displays the resource in the browser. \" /><attr name=\"DriveId\" xs:type=\"string\" desc=\"The ID of the drive that this workbook belongs to. \" other:filterable=\"true\" references=\"Drives.Id\" other:mirror=\"true\" /></rsb:info><rsb:set attr=\"repeatElementXPath\" value=\"/json/value/\" /><rsb:script method=\"GET\"><rsb:call op=\"excelonlineadoListResources\" output=\"out\"><rsb:push item=\"out\" /></rsb:call></rsb:script></rsb:script>";
    api_v260_9655.put("WORKBOOKS.RSD", schema);

    // Both Id and WorkbookId are marked as keys, so a row is identified by the pair. WorkbookId
    // references Workbooks.Id and is mirrored, just as DriveId is in Workbooks.
    schema = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"Worksheets\" description=\"Retrieve a list of worksheet objects. If listing sheets in a workbook which do not belong to the user's drive, please specify the drive id using the Drive connection property.\" other:schema=\"ExcelOnline\"><attr name=\"Id\" xs:type=\"string\" key=\"true\" desc=\"Returns a value that uniquely identifies the worksheet in a given workbook. The value of the identifier remains the same even when the worksheet is renamed or moved.\" /><attr name=\"WorkbookId\" xs:type=\"string\" key=\"true\" desc=\"The Id of the workbook containing this worksheet. \" references=\"Workbooks.Id\" other:mirror=\"true\" /><attr name=\"Name\" xs:type=\"string\" desc=\"The display name of the worksheet.\" /><attr name=\"Position\" xs:type=\"integer\" desc=\"The zero-based position of the worksheet within the workbook.\" /><attr name=\"Visibility\" xs:type=\"string\" desc=\"The visibility of the worksheet. Possible values are: Visible, Hidden, VeryHidden.\" /></rsb:info><rsb:set attr=\"repeatElementXPath\" value=\"/json/value/\" /><rsb:script method=\"GET\"><rsb:call op=\"excelonlineadoListResources\" output=\"out\"><rsb:push item=\"out\" /></rsb:call></rsb:script></rsb:script>";
    api_v260_9655.put("WORKSHEETS.RSD", schema);

    // Scripts with the .RSB suffix declare input and output elements instead of columns. This one
    // sets operationName to AddWorkbook and constraintType to ddl,insert before calling the
    // generic execute operation. Title is required and ParentId is optional.
    schema = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"AddWorkbook\" description=\"Creates a new workbook using the Microsoft Graph API.\"><input name=\"Title\" desc=\"The name of the workbook to be created.\" required=\"true\" /><input name=\"ParentId\" desc=\"The unique identifier of the folder where the workbook will be uploaded. If not provided, the workbook will be created in the root of the drive.\" /><output name=\"Success\" desc=\"Indicates whether the workbook creation operation was successful.\" /><output name=\"WebUrl\" desc=\"The web URL of the newly created workbook, which can be used to access the workbook online.\" /></rsb:info><rsb:set attr=\"operationName\" value=\"AddWorkbook\" /><rsb:set attr=\"constraintType\" value=\"ddl,insert\" /><rsb:call op=\"excelonlineadoExecuteOperation\" out=\"toout\"><rsb:push item=\"toout\" /></rsb:call></rsb:script>";
    api_v260_9655.put("ADDWORKBOOK.RSB", schema);

    // Same pattern as AddWorkbook, with operationName AddWorksheet and the same constraintType.
    // WorkbookId is the only required input.
    schema = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"AddWorksheet\" description=\"Add a worksheet to an existing Excel Online workbook.\"><input name=\"WorkbookId\" desc=\"The Id of the workbook. Must belong to drive accessible with current connection properties.\" required=\"true\" /><input name=\"Title\" desc=\"The name of the worksheet.\" /><output name=\"Success\" desc=\"This value shows whether the operation was successful or not.\" /></rsb:info><rsb:set attr=\"operationName\" value=\"AddWorksheet\" /><rsb:set attr=\"constraintType\" value=\"ddl,insert\" /><rsb:call op=\"excelonlineadoExecuteOperation\" out=\"toout\"><rsb:push item=\"toout\" /></rsb:call></rsb:script>";
    api_v260_9655.put("ADDWORKSHEET.RSB", schema);

    // Sets four operation names on _input before calling the core schema generator. They are the
    // same select, update, insert and delete operations that Sys_Data binds to GET, MERGE, POST
    // and DELETE. Each doubled backslash pair in the Java source yields one literal backslash in
    // the stored text.
    schema = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"CreateSchema\" desc=\"Creates a schema file for the specified table or view.\"><input name=\"TableName\" desc=\"The name of the table or view.\" required=\"True\" /><input name=\"FileName\" desc=\"The full file path and name of the schema to generate. Ex : 'C:\\\\Users\\\\User\\\\Desktop\\\\SmartSheet\\\\sheet.rsd'\" other:ispath=\"true\" /><input name=\"FileStream\" desc=\"An instance of an output stream where file data is written to. Only used if FileName is not set.\" streamoutput=\"true\" /><output name=\"Result\" desc=\"Returns Success or Failure.\" /><output name=\"FileData\" desc=\"If the FileName input is empty.\" /></rsb:info><rsb:set attr=\"_input.getop\" value=\"excelonlineadoSelect\" /><rsb:set attr=\"_input.mergeop\" value=\"excelonlineadoUpdate\" /><rsb:set attr=\"_input.postop\" value=\"excelonlineadoInsert\" /><rsb:set attr=\"_input.deleteop\" value=\"excelonlineadoDelete\" /><rsb:call op=\"coreCreateSchema\"><rsb:push /></rsb:call></rsb:script>";
    api_v260_9655.put("CREATESCHEMA.RSB", schema);

    // Sets operationName and routes through the generic execute operation, storing the result in
    // out and pushing it. The wildcard input accepts extra fields.
    schema = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"GetAdminConsentURL\" description=\"Gets the admin consent URL that must be opened separately by an admin of a given domain to grant access to your application. Only needed when using custom OAuth credentials.\"><input name=\"CallbackUrl\" desc=\"The URL the user will be redirected to after authorizing your application. This value must match the Reply URL in the Azure AD app settings.\" /><input name=\"State\" desc=\"The same value for state that you sent when you requested the authorization code.\" /><input name=\"Scope\" description=\"A space-separated list of scopes to request from the Admin. Please check the Microsoft Graph API documentation for a list of available permissions.\" /><input name=\"*\" /><output name=\"URL\" desc=\"The authorization URL, entered into a Web browser by the Admin to grant permisssions for your app.\" /></rsb:info><rsb:set attr=\"operationName\" value=\"GetAdminOAuthAuthorizationURL\" /><rsb:call op=\"excelonlineadoExecuteOperation\" out=\"out\"><rsb:push item=\"out\" /></rsb:call></rsb:script>";
    api_v260_9655.put("GETADMINCONSENTURL.RSB", schema);

    // Uses the same execute pattern with its own operationName. It declares three outputs: the
    // access token, the refresh token and ExpiresIn in seconds.
    schema = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"GetOAuthAccessToken\" description=\"Gets the OAuth access token from Excel Online. \"><input name=\"AuthMode\" desc=\"The type of authentication mode to use. The allowed values are APP, WEB. \" /><input name=\"Verifier\" desc=\"The verifier token returned by Excel Online after using the URL obtained with GetOAuthAuthorizationURL. Required for only the Web AuthMode.\" /><input name=\"CallbackUrl\" desc=\"The URL the user will be redirected to after authorizing your application.\" /><input name=\"Scope\" desc=\"A space-separated list of scopes to request from the user when OAuthGrantType='CODE'. Please check the Microsoft Graph API documentation for a list of available permissions. When OAuthGrantType='CLIENT', a scope of 'https://graph.microsoft.com/.default' is used. '/.default' picks up whatever permissions your app already has.\" /><input name=\"State\" desc=\"A value included in the request that will also be returned in the token response. It can be a string of any content that you wish.\" /><input name=\"Prompt\" description=\"Defaults to 'select_account' which prompts the user to select account while authenticating. Set to 'None', for no prompt, 'login' to force user to enter their credentials or 'consent' to trigger the OAuth consent dialog after the user signs in, asking the user to grant permissions to the app.\" /><input name=\"*\" /><output name=\"OAuthAccessToken\" desc=\"The authentication token returned from Excel Online.\" /><output name=\"OAuthRefreshToken\" desc=\"A token that may be used to obtain a new access token.\" /><output name=\"ExpiresIn\" desc=\"The remaining lifetime for the access token in seconds.\" /></rsb:info><rsb:set attr=\"operationName\" value=\"GetOAuthAccessToken\" /><rsb:call op=\"excelonlineadoExecuteOperation\" out=\"out\"><rsb:push item=\"out\" /></rsb:call></rsb:script>";
    api_v260_9655.put("GETOAUTHACCESSTOKEN.RSB", schema);

    // Same execute pattern, returning a single URL output. It accepts the CallbackUrl, Scope,
    // State and Prompt inputs plus a wildcard.
    schema = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"GetOAuthAuthorizationURL\" description=\"Gets the Excel Online authorization URL. Access the URL returned in the output in a Web browser. This requests the access token that can be used as part of the connection string to Excel Online.\"><input name=\"CallbackUrl\" description=\"The URL that Excel Online will return to after the user has authorized your app.\" /><input name=\"Scope\" description=\"A space-separated list of scopes to request from the user when OAuthGrantType='CODE'. Please check the Microsoft Graph API documentation for a list of available permissions. When OAuthGrantType='CLIENT', a scope of 'https://graph.microsoft.com/.default' is used. '/.default' picks up whatever permissions your app already has.\" /><input name=\"State\" description=\"This field indicates any state that may be useful to your application upon receipt of the response. Your application receives the same value it sent, as this parameter makes a round-trip to authorization server and back. Uses include redirecting the user to the correct resource in your site, using nonces, and mitigating cross-site request forgery.\" /><input name=\"Prompt\" description=\"Defaults to 'select_account' which prompts the user to select account while authenticating. Set to 'None', for no prompt, 'login' to force user to enter their credentials or 'consent' to trigger the OAuth consent dialog after the user signs in, asking the user to grant permissions to the app.\" /><input name=\"*\" /><output name=\"URL\" description=\"The URL to be entered into a Web browser to obtain the verifier token and authorize the data provider with.\" /></rsb:info><rsb:set attr=\"operationName\" value=\"GetOAuthAuthorizationURL\" /><rsb:call op=\"excelonlineadoExecuteOperation\" out=\"out\"><rsb:push item=\"out\" /></rsb:call></rsb:script>";
    api_v260_9655.put("GETOAUTHAUTHORIZATIONURL.RSB", schema);

    // Before the call, GrantType is set to REFRESH and AuthMode to WEB on _input, so callers do
    // not pass those two values. The call names no output and the push names no item.
    schema = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"RefreshOAuthAccessToken\" description=\"Refreshes the OAuth access token used for authentication with Excel Online.\"><input name=\"OAuthRefreshToken\" desc=\"The old token to be refreshed.\" /><input name=\"*\" /><output name=\"OAuthAccessToken\" desc=\"The authentication token returned from Excel Online.\" /><output name=\"ExpiresIn\" desc=\"The remaining lifetime on the access token.\" /><output name=\"OAuthRefreshToken\" desc=\"The OAuth refresh token.\" /></rsb:info><rsb:set attr=\"_input.GrantType\" value=\"REFRESH\" /><rsb:set attr=\"_input.AuthMode\" value=\"WEB\" /><rsb:set attr=\"operationName\" value=\"RefreshOAuthAccessToken\" /><rsb:call op=\"excelonlineadoExecuteOperation\"><rsb:push /></rsb:call></rsb:script>";
    api_v260_9655.put("REFRESHOAUTHACCESSTOKEN.RSB", schema);

    // This script and the two after it are marked other:ishidden and push a core operation
    // directly. License activation and trial installation both push coreInstallLicense, but with
    // different required inputs.
    schema = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"SYS_ACTIVATELICENSE\" description=\"\" other:ishidden=\"true\"><input name=\"ProductKey\" required=\"true\" desc=\"The product key to be activated.\" /><input name=\"FileLocation\" required=\"true\" desc=\"The location to store the license file.\" /></rsb:info><rsb:push op=\"coreInstallLicense\" /></rsb:script>";
    api_v260_9655.put("SYS_ACTIVATELICENSE.RSB", schema);

    // CacheType lists its accepted values in the values attribute. Name gives the table or
    // procedure whose cache is cleared.
    schema = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"SYS_CLEARMETADATACACHE\" description=\"\" other:ishidden=\"true\"><input name=\"CacheType\" desc=\"The cache type.\" values=\"All,Tables,Views,TableColumns,Procedures,ProcedureParameters\" /><input name=\"Name\" desc=\"The table or procedure name.\" /></rsb:info><rsb:push op=\"coreClearMetadataCache\" /></rsb:script>";
    api_v260_9655.put("SYS_CLEARMETADATACACHE.RSB", schema);

    schema = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"SYS_INSTALLTRIALLICENSE\" description=\"\" other:ishidden=\"true\"><input name=\"Name\" required=\"true\" desc=\"The user name.\" /><input name=\"Email\" required=\"true\" desc=\"The user email address.\" /><input name=\"FileLocation\" required=\"true\" desc=\"The location to store the license file.\" /></rsb:info><rsb:push op=\"coreInstallLicense\" /></rsb:script>";
    api_v260_9655.put("SYS_INSTALLTRIALLICENSE.RSB", schema);

    // Marked other:isinternal. It declares only one extension column, NextPageToken, with a column
    // size of 255, and has no script body.
    schema = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"sys_extensionColumns\" description=\"A list of extension columns\" other:isinternal=\"true\"><attr name=\"NextPageToken\" xs:type=\"string\" columnsize=\"255\" description=\"The token of the next page data.\" other:extension=\"api_call\" /></rsb:info></rsb:script>";
    api_v260_9655.put("SYS_EXTENSIONCOLUMNS.RSD", schema);

  }

  /**
   * Appends one descriptor for each non-system view script: Drives, Folders, SharePointSites,
   * Workbooks and Worksheets. Each array has 13 elements: the marker at index 0, then six name and
   * value pairs, for example index 1 "title" and index 2 "Drives". Each title and description
   * repeats the one in the matching script's info element, so a change to one must be copied to
   * the other by hand.
   */
  private static void addViews(List<String[]> cachedViews) {
    // All three other:is flags are "false", marking the view as not insertable, updateable or
    // deletable. This matches the GET-only scripts stored under the same titles.
    cachedViews.add(new String[]{"VIEW", "title", "Drives", "description", "Retrieve a list of drive objects.", "other:schema", "ExcelOnline", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});

    // Same layout as the Drives entry. The description matches the Folders script's info text
    // exactly.
    cachedViews.add(new String[]{"VIEW", "title", "Folders", "description", "Retrieve a list of Folder objects.", "other:schema", "ExcelOnline", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});

    // The title here must match the SharePointSites script key without its suffix, with the same
    // letters but in mixed case.
    cachedViews.add(new String[]{"VIEW", "title", "SharePointSites", "description", "Retrieve the list of all sites in your SharePoint account.", "other:schema", "ExcelOnline", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});

    // The description matches the Workbooks script's info text.
    cachedViews.add(new String[]{"VIEW", "title", "Workbooks", "description", "Retrieve a list of workbook objects.", "other:schema", "ExcelOnline", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});

    // This description is longer than the others and matches the Worksheets script's info text
    // word for word, including the sentence about the drive id.
    cachedViews.add(new String[]{"VIEW", "title", "Worksheets", "description", "Retrieve a list of worksheet objects. If listing sheets in a workbook which do not belong to the user's drive, please specify the drive id using the Drive connection property.", "other:schema", "ExcelOnline", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});

  }
}
