package EvdeVan;

import java.util.ArrayList;
import java.util.Hashtable;

public class SharepointSearchConnector
  extends ExcelTableQuery
  implements RequestVisitor, ResponseVisitor
{
  private Hashtable<String, String> columnMap = new Hashtable<>();
  private PageProvider pageProvider;
  private boolean urlMissing = false;
  private int processedCount = 0;
  private int expectedRows = 0;
  private boolean hasSiteAndWeb;
  private String siteUrl;

  @Override
  public void a(ConnectionProperties2 props) throws ConnectorException2 {
    initialize(props);
    String token = this.connection.a("SharepointAccessToken");
    if (StringUtil.isNullOrEmpty(token) && this.appOnly) {
      String jwtCert = this.connection.a("oauthjwtcert");
      if (StringUtil.isNullOrEmpty(jwtCert)) {
        throw ErrorFactory.create("The SharePointAccessToken or OAuthJWTCert connection property must be specified to query the SharePointSites view and other views if IncludeSharePointSites is set to 'true' when using the AzureServicePrincipalCert AuthScheme.");
      }
    }
    if ((new BusinessAccountChecker(props, this.request)).a()) {
      throw ErrorFactory.create("A business account is required to retrieve `{0}` data.", "sharepointsites");
    }
    this.pageProvider = (PageProvider)this.context.f("pageprovider");
    if (this.pageProvider instanceof PagingPageProvider) {
      ((PagingPageProvider)this.pageProvider).a(true);
    }

    this.pageSize = this.connection.a("PageSize", 500);
    if (this.pageSize <= 0 || this.pageSize > 500) {
      this.pageSize = 500;
    }

    String sharePointUrl = StringUtil.defaultIfEmpty(this.request.a("SharepointURL"), (String)PropertyUtil.a(PropertyUtil.d(props), "SharepointDomain"));

    // Without a SharePoint URL the root site is queried first to discover it
    this.urlMissing = StringUtil.isNullOrEmpty(sharePointUrl);

    String url = null;
    String xPath = null;
    String docId = null;
    String docid = this.request.a("rows@next");
    if (!StringUtil.isNullOrEmpty(docid) && !StringUtil.equalsIgnoreCase(docid, "dummy")) {
      docId = this.request.a("rows@next");
    }
    if (this.urlMissing) {
      url = ConnectionSetup.baseUrl + "sites/root";
      xPath = "/json";
    } else {
      this.siteUrl = StringUtil.getHost(sharePointUrl);
      ArrayList<NameValuePair2> queryParams = buildQueryParams(docId);
      url = sharePointUrl + "_api/search/query" + PropertyUtil.a(queryParams);
      if (StringUtil.isNullOrEmpty(token)) {
        UriInfo uriInfo = ExcelTableQuery.parseSharePointUrl(sharePointUrl);
        String baseUrl = uriInfo.e() + "://" + uriInfo.a() + "/";
        String path = this.appOnly ? ".default" : "AllSites.Read";
        String resource = baseUrl + path;
        token = getCachedToken(this.connection.a("AzureTenant"), resource, true);
      }
      this.request.a("token", token);
      xPath = "/json/PrimaryQueryResult/RelevantResults/Table/Rows";

      for (ColumnMeta column : this.columnSet.a()) {
        String alias = column.a("other:realname");

        if (!StringUtil.isNullOrEmpty(alias)) {
          this.columnMap.put(StringUtil.toLowerCase(alias), StringUtil.toLowerCase(column.g()));
        }
      }

      this.request.a("elementname", "RowCount");
      this.request.a("elementpath", "/json/PrimaryQueryResult/RelevantResults/RowCount");
    }
    this.request.a("url", url);
    this.request.a("repeatelementxpath", xPath);
    this.request.a("usevectoritem", "true");
    this.request.a("requesttype", "get");

    try {
      this.context.a(new ExcelOnlineReader(), this.request, this);
    } catch (ConnectorException2 ex) {
      if (StringUtil.contains(StringUtil.getMessage(ex), "[accessDenied] Access denied", true))
      {
        throw ErrorFactory.wrap(ex, "Access denied. When the \"IncludeSharepointSites\" property is set to TRUE, your OAuth APP requires the \"Site.Read.All\" permission to be activated!");
      }
    }
  }

  private ArrayList<NameValuePair2> buildQueryParams(String docId) throws ConnectorException2 {
    ArrayList<NameValuePair2> params = new ArrayList<>();

    String docIdCondition = "";

    if (!StringUtil.isNullOrEmpty(docId)) {
      docIdCondition = " indexdocid>" + docId;
    }

    String queryText = buildQueryText(this.queryPlan.i(), docIdCondition);

    ArrayList selected = this.queryPlan.e();

    if (!selected.contains("SiteId")) {
      selected.add("SiteId");
    }

    if (!selected.contains("WebId")) {
      selected.add("WebId");
    }

    String selectProps = StringUtil.join(",", StringUtil.toStringArray(selected));

    params.add(new NameValuePair2("querytext", "'" + queryText + "'"));
    params.add(new NameValuePair2("sortlist", "'[docid]:ascending'"));
    params.add(new NameValuePair2("rowlimit", this.pageSize + ""));
    params.add(new NameValuePair2("selectproperties", "'" + selectProps + "'"));
    params.add(new NameValuePair2("trimduplicates", "false"));

    return params;
  }

  private String buildQueryText(Hashtable conditions, String docIdCondition) throws ConnectorException2 {
    StringBuilder queryText = new StringBuilder();

    this.hasSiteAndWeb = (conditions.containsKey("webid") && conditions.containsKey("siteid"));

    queryText.append("contentclass:STS_Site contentclass:STS_Web");

    if (!StringUtil.isNullOrEmpty(docIdCondition)) {
      queryText.append(" ").append(docIdCondition);
    }

    for (String key : StringUtil.keyList(conditions, true)) {
      ColumnValue value = (ColumnValue)conditions.get(key);
      String strValue = value.d();
      queryText.append(" ").append(this.columnSet.d(key, "other:realname")).append(":").append(strValue);
    }

    return queryText.toString();
  }

  @Override
  public void a(Properties2 props) throws ConnectorException2 {
    if (this.urlMissing) {
      String url = props.a("webUrl");
      if (StringUtil.isNullOrEmpty(url)) {
        throw ErrorFactory.create("Could not find the base URL of your SharePoint server. Please specify it via the SharepointURL connection property.");
      }
      if (!StringUtil.endsWith(url, "/", true)) {
        url = url + "/";
      }
      PropertyUtil.a(PropertyUtil.d(this.context), "SharepointDomain", url);
      this.pageProvider.a("dummy");
    } else {
      mapCells(props);
      checkLastRow(props);

      String id = appendIds(props);

      // Push each row only once per id
      if (!StringUtil.equalsIgnoreCase((String)PropertyUtil.a(PropertyUtil.e(this.context), id), "pushed")) {
        this.context.f();

        PropertyUtil.a(PropertyUtil.e(this.context), id, "pushed");
      }
    }
  }

  private String appendIds(Properties2 props) throws ConnectorException2 {
    String id = this.siteUrl;
    if (!StringUtil.isNullOrEmpty(props.a("siteid"))) {
      id = id + "," + props.a("siteid");
    }
    if (!StringUtil.isNullOrEmpty(props.a("WebId"))) {
      id = id + "," + props.a("WebId");
    }
    props.a("Id", id);
    return id;
  }

  private void checkLastRow(Properties2 props) throws ConnectorException2 {
    this.processedCount++;

    if (this.expectedRows <= 0) {
      this.expectedRows = StringUtil.toInt(props.a("RowCount"), 0);
    }

    if (this.hasSiteAndWeb || this.processedCount < this.expectedRows)
      return;
    this.pageProvider.a(props.a("DocId"));
  }

  private void mapCells(Properties2 props) throws ConnectorException2 {
    String nameFormat = "cells_{0}_key";
    String valueFormat = "cells_{0}_value";

    for (int i = 0; !StringUtil.isNullOrEmpty(props.a(StringUtil.format(nameFormat, i + ""))); i++) {
      String name = StringUtil.toLowerCase(props.a(StringUtil.format(nameFormat, i + "")));
      String value = props.a(StringUtil.format(valueFormat, i + ""));

      if (this.columnMap.containsKey(name)) {
        props.a(this.columnMap.get(name), value);
      }
    }
  }

  @Override
  public String a() {
    return null;
  }
}
