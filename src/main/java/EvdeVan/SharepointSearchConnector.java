/*
 * Runs a site search query as a paged row source. execute checks the auth settings, then builds
 * one of two requests. With no site URL known, it asks the root site for its web URL; otherwise it
 * builds a search query from the query plan's conditions and columns. It fills this.request and
 * calls the reader with this object as the record callback. processRecord either stores the
 * discovered URL in the shared store and sets a placeholder next page, or maps each result's cells
 * onto columns, assigns an Id, tracks paging and pushes the row once per Id. The fields carry
 * state from execute into those callbacks, so execute must run first.
 */
package EvdeVan;

import java.util.ArrayList;
import java.util.Hashtable;

public class SharepointSearchConnector
  extends ExcelTableQuery
  implements RequestVisitor, ResponseVisitor
{
  /**
   * Maps a lowercased other:realname to a lowercased column name; execute fills it and mapCells
   * reads it.
   */
  private Hashtable<String, String> columnMap = new Hashtable<>();
  private PageProvider pageProvider;
  /**
   * Switches processRecord between URL discovery and row handling.
   */
  private boolean urlMissing = false;
  private int processedCount = 0;
  /**
   * Taken from the RowCount of the first row where it parses as positive; checkLastRow compares
   * processedCount against it.
   */
  private int expectedRows = 0;
  /**
   * Set by buildQueryText when the conditions hold both webid and siteid; paging is then never
   * advanced.
   */
  private boolean hasSiteAndWeb;
  /**
   * Host of the site URL, used as the first part of each row Id.
   */
  private String siteUrl;

  @Override
  public void execute(ConnectionProperties2 context) throws ConnectorException2 {
    initialize(context);
    String token = this.connection.getProperty("SharepointAccessToken");
    // The token-or-certificate rule applies only in app-only mode when no token is set.
    if (StringUtil.isNullOrEmpty(token) && this.appOnly) {
      String jwtCert = this.connection.getProperty("oauthjwtcert");
      if (StringUtil.isNullOrEmpty(jwtCert)) {
        throw ErrorFactory.create("The SharePointAccessToken or OAuthJWTCert connection property must be specified to query the SharePointSites view and other views if IncludeSharePointSites is set to 'true' when using the AzureServicePrincipalCert AuthScheme.");
      }
    }
    if ((new BusinessAccountChecker(context, this.request)).isPersonalAccount()) {
      throw ErrorFactory.create("A business account is required to retrieve `{0}` data.", "sharepointsites");
    }
    this.pageProvider = (PageProvider)this.context.getObject("pageprovider");
    if (this.pageProvider instanceof PagingPageProvider) {
      ((PagingPageProvider)this.pageProvider).setPagingEnabled(true);
    }

    // PageSize defaults to 500, and any value outside 1 to 500 becomes 500: 0 and 1000 both give
    // 500, while 200 stays 200.
    this.pageSize = this.connection.getIntProperty("PageSize", 500);
    if (this.pageSize <= 0 || this.pageSize > 500) {
      this.pageSize = 500;
    }

    // The request value wins; otherwise the URL saved in the shared store by an earlier discovery
    // pass is used.
    String sharePointUrl = StringUtil.defaultIfEmpty(this.request.getValue("SharepointURL"), (String)PropertyUtil.get(PropertyUtil.getSharedStore(context), "SharepointDomain"));

    // Without a SharePoint URL the root site is queried first to discover it
    this.urlMissing = StringUtil.isNullOrEmpty(sharePointUrl);

    String url = null;
    String xPath = null;
    String docId = null;
    String nextPage = this.request.getValue("rows@next");
    // The placeholder dummy set during discovery is not a doc id, so the next run queries from the
    // start with the URL now known.
    if (!StringUtil.isNullOrEmpty(nextPage) && !StringUtil.equalsIgnoreCase(nextPage, "dummy")) {
      docId = this.request.getValue("rows@next");
    }
    if (this.urlMissing) {
      url = ConnectionSetup.baseUrl + "sites/root";
      xPath = "/json";
    } else {
      this.siteUrl = StringUtil.getHost(sharePointUrl);
      ArrayList<NameValuePair2> queryParams = buildQueryParams(docId);
      url = sharePointUrl + "_api/search/query" + PropertyUtil.toQueryString(queryParams);
      if (StringUtil.isNullOrEmpty(token)) {
        // Without a token one is fetched for the site's host, scoped to .default in app-only mode
        // and to AllSites.Read otherwise.
        UriInfo uriInfo = ExcelTableQuery.parseSharePointUrl(sharePointUrl);
        String baseUrl = uriInfo.getProtocol() + "://" + uriInfo.getHost() + "/";
        String path = this.appOnly ? ".default" : "AllSites.Read";
        String resource = baseUrl + path;
        token = getCachedToken(this.connection.getProperty("AzureTenant"), resource, true);
      }
      this.request.setValue("token", token);
      xPath = "/json/PrimaryQueryResult/RelevantResults/Table/Rows";

      // Only columns that carry other:realname can receive search cell values.
      for (ColumnMeta column : this.columnSet.toArray()) {
        String alias = column.getProperty("other:realname");

        if (!StringUtil.isNullOrEmpty(alias)) {
          this.columnMap.put(StringUtil.toLowerCase(alias), StringUtil.toLowerCase(column.getName()));
        }
      }

      // These element settings request the total RowCount that checkLastRow reads.
      this.request.setValue("elementname", "RowCount");
      this.request.setValue("elementpath", "/json/PrimaryQueryResult/RelevantResults/RowCount");
    }
    this.request.setValue("url", url);
    this.request.setValue("repeatelementxpath", xPath);
    this.request.setValue("usevectoritem", "true");
    this.request.setValue("requesttype", "get");

    try {
      this.context.call(new ExcelOnlineReader(), this.request, this);
    } catch (ConnectorException2 ex) {
      // Only an access-denied failure is rewrapped with a permission hint; any other error passes
      // through unchanged.
      if (StringUtil.contains(StringUtil.getMessage(ex), "[accessDenied] Access denied", true))
      {
        throw ErrorFactory.wrap(ex, "Access denied. When the \"IncludeSharepointSites\" property is set to TRUE, your OAuth APP requires the \"Site.Read.All\" permission to be activated!");
      }
      throw ex;
    }
  }

  private ArrayList<NameValuePair2> buildQueryParams(String docId) throws ConnectorException2 {
    ArrayList<NameValuePair2> params = new ArrayList<>();

    String docIdCondition = "";

    // Results are sorted ascending by docid, so a next page continues after the last doc seen.
    // docId 1234 adds indexdocid>1234 to the query text.
    if (!StringUtil.isNullOrEmpty(docId)) {
      docIdCondition = " indexdocid>" + docId;
    }

    String queryText = buildQueryText(this.queryPlan.getParamTable(), docIdCondition);

    ArrayList selected = this.queryPlan.getRealNames();

    // SiteId and WebId are always selected because appendIds builds the row Id from them.
    if (!selected.contains("SiteId")) {
      selected.add("SiteId");
    }

    if (!selected.contains("WebId")) {
      selected.add("WebId");
    }

    String selectProps = StringUtil.join(",", StringUtil.toStringArray(selected));

    // The query text and the select list are wrapped in single quotes.
    params.add(new NameValuePair2("querytext", "'" + queryText + "'"));
    params.add(new NameValuePair2("sortlist", "'[docid]:ascending'"));
    params.add(new NameValuePair2("rowlimit", this.pageSize + ""));
    params.add(new NameValuePair2("selectproperties", "'" + selectProps + "'"));
    params.add(new NameValuePair2("trimduplicates", "false"));

    return params;
  }

  private String buildQueryText(Hashtable conditions, String docIdCondition) throws ConnectorException2 {
    StringBuilder queryText = new StringBuilder();

    // This side effect is what checkLastRow later reads.
    this.hasSiteAndWeb = (conditions.containsKey("webid") && conditions.containsKey("siteid"));

    queryText.append("contentclass:STS_Site contentclass:STS_Web");

    if (!StringUtil.isNullOrEmpty(docIdCondition)) {
      queryText.append(" ").append(docIdCondition);
    }

    for (String key : StringUtil.keyList(conditions, true)) {
      ColumnValue value = (ColumnValue)conditions.get(key);
      String strValue = value.getValue();
      // Adds one realname:"value" term per condition, with single quotes doubled to fit the
      // quoting added in buildQueryParams; a value of O'Neil becomes "O''Neil".
      queryText.append(" ").append(this.columnSet.getColumn(key).getProperty("other:realname")).append(":\"").append(strValue.replace("'", "''")).append("\"");
    }

    return queryText.toString();
  }

  @Override
  public void processRecord(Properties2 props) throws ConnectorException2 {
    if (this.urlMissing) {
      // In discovery mode only webUrl matters. It is stored with a trailing slash, and the dummy
      // next page lets paging go on toward the search request.
      String url = props.getValue("webUrl");
      if (StringUtil.isNullOrEmpty(url)) {
        throw ErrorFactory.create("Could not find the base URL of your SharePoint server. Please specify it via the SharepointURL connection property.");
      }
      if (!StringUtil.endsWith(url, "/", true)) {
        url = url + "/";
      }
      PropertyUtil.put(PropertyUtil.getSharedStore(this.context), "SharepointDomain", url);
      this.pageProvider.setNextPage("dummy");
    } else {
      // Cells are mapped first so that the row carries its column values before the Id is set and
      // the row is pushed.
      mapCells(props);
      checkLastRow(props);

      String id = appendIds(props);

      // Push each row only once per id
      if (!StringUtil.equalsIgnoreCase((String)PropertyUtil.get(PropertyUtil.getLocalStore(this.context), id), "pushed")) {
        this.context.getInputItem().copyFrom(props); this.context.push();

        PropertyUtil.put(PropertyUtil.getLocalStore(this.context), id, "pushed");
      }
    }
  }

  private String appendIds(Properties2 props) throws ConnectorException2 {
    // The Id is siteUrl, then siteid and WebId if present: h, s and w give h,s,w, and a missing
    // siteid gives h,w.
    String id = this.siteUrl;
    if (!StringUtil.isNullOrEmpty(props.getValue("siteid"))) {
      id = id + "," + props.getValue("siteid");
    }
    if (!StringUtil.isNullOrEmpty(props.getValue("WebId"))) {
      id = id + "," + props.getValue("WebId");
    }
    props.setValue("Id", id);
    return id;
  }

  private void checkLastRow(Properties2 props) throws ConnectorException2 {
    this.processedCount++;

    // This retries on every row until a positive count is found. When RowCount never parses,
    // expectedRows stays 0, so each row overwrites the next page with its DocId.
    if (this.expectedRows <= 0) {
      this.expectedRows = StringUtil.toInt(props.getValue("RowCount"), 0);
    }

    // The next page is set only once processedCount reaches expectedRows; with 3 expected rows,
    // the third row's DocId becomes the next page.
    if (this.hasSiteAndWeb || this.processedCount < this.expectedRows)
      return;
    this.pageProvider.setNextPage(props.getValue("DocId"));
  }

  private void mapCells(Properties2 props) throws ConnectorException2 {
    String nameFormat = "cells_{0}_key";
    String valueFormat = "cells_{0}_value";

    // Walks cells_0_key, cells_1_key and so on, stopping at the first missing or empty key. A key
    // whose lowercased name is in columnMap copies its cells_i_value into that column; other keys
    // are ignored.
    for (int i = 0; !StringUtil.isNullOrEmpty(props.getValue(StringUtil.format(nameFormat, i + ""))); i++) {
      String name = StringUtil.toLowerCase(props.getValue(StringUtil.format(nameFormat, i + "")));
      String value = props.getValue(StringUtil.format(valueFormat, i + ""));

      if (this.columnMap.containsKey(name)) {
        props.setValue(this.columnMap.get(name), value);
      }
    }
  }

  @Override
  public String getName() {
    return null;
  }
}
