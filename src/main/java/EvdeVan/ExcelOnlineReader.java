/*
 * Adapts a REST reader to Excel workbook JSON responses and service errors. openSession first does
 * the base setup, then sends any "sessionId" context value as a workbook-session-id header and
 * keeps it, so that handleError can drop that session when the service rejects it. parseResponse
 * builds a JSON mapping from the result item's indexed elementpath/elementname values plus an
 * odata.nextLink entry, and configures the row parser from the same result item. handleError maps
 * known status codes and error-body phrases to specific connector errors and passes everything
 * else to the base class.
 */
package EvdeVan;

public class ExcelOnlineReader extends RestReader {

    private String sessionId;
    public WorkbookSessionManager session;

    @Override
    public ResponseMapping parseResponse() throws ConnectorException2 {
        // Each parser option has a default. With nothing set, it is not a schema call, all repeat
        // tags are read, repeat paths are pushed, only one path attribute is allowed, and "_" is
        // the delimiter (only its first character is used).
        Properties2 config = context.getResultItem();
        boolean isSchemaCall = StringUtil.toBoolean(config.getValue("isSchemaCall"), false);
        JsonResponseMapping mapping = new JsonResponseMapping(context, !isSchemaCall);
        JsonRowParser parser = (JsonRowParser) mapping.parser;
        // The mappings must be added before setElementMap passes the map to the parser.
        addElementMappings(mapping, config);
        boolean getAllRepeatElementTags = StringUtil.toBoolean(config.getValue("getAllRepeatElementTags"), true);
        boolean pushRepeatPath = StringUtil.toBoolean(config.getValue("PushRepeatPath"), true);
        boolean allowMulti = StringUtil.toBoolean(config.getValue("allowMultiplePathAttrs"), false);
        char pathDelimiter = StringUtil.defaultIfEmpty(config.getValue("pathDelimiter"), "_").charAt(0);
        parser.setGetAllRepeatElementTags(getAllRepeatElementTags);
        parser.setElementMap(mapping.elementMap);
        parser.setPushRepeatPath(pushRepeatPath);
        parser.setPathDelimiter(pathDelimiter);
        parser.setAllowMultiplePathAttrs(allowMulti);
        // A schema call sets repeat paths on the parser directly, using the single-path setter
        // when exactly one exists. Other calls let the mapping prepare itself.
        if (isSchemaCall) {
            if (mapping.repeatPaths.size() == 1) {
                parser.setRepeatPath(mapping.repeatPaths.get(0));
            } else {
                parser.setRepeatPaths(mapping.repeatPaths);
            }
        } else {
            mapping.prepare();
        }
        return mapping;
    }

    @Override
    public void handleError(Exception e) throws ConnectorException2 {
        // retry-after is read as seconds, rounded up and turned into milliseconds. For example,
        // "1.5" becomes ceil 2 and then 2000. A missing header gives 0, and then no delay is
        // attached.
        if (response.getStatusCode() == 429) {
            ErrorInfoReader provider = new ErrorInfoReader(ErrorCode.HTTP, 262148, StringUtil.getMessage(e));
            ConnectorException err = SqlExceptionFactory.create(provider, e);
            int retryDelay = (int) Math.ceil(
                    StringUtil.toDouble(StringUtil.asString(response.getHeaders().get("retry-after")),
                            0.0D))
                    * 1000;
            if (retryDelay > 0) {
                SqlExceptionFactory.setRetryAfter(err, retryDelay);
            }
            throw err;
        }
        String errorData = getErrorBody();
        String tableName = this.context.getValue("tableName");
        if (errorData != null && errorData.length() > 0) {
            // Missing items, malformed ids and worksheet lookups that ExcelTableQuery reports as
            // not found all raise the same "Invalid Id or Not Found" error.
            if ((response
                    .getStatusCode() == 404 && StringUtil.contains(errorData, "itemNotFound", true)) || (response
                    .getStatusCode() == 400 && StringUtil.contains(errorData, "Provided identifier is malformed", true)) || (
                    StringUtil.startsWith(tableName, "worksheets") && ExcelTableQuery.isNotFound(
                            errorData, response

                                    .getUrl(), this.context.getResultItem())))
                throw ErrorFactory.wrap(e, "Invalid Id or Not Found");
            // The session id captured in openSession is removed through a new manager before the
            // data-source error is thrown.
            if (response.getStatusCode() == 400 && StringUtil.contains(errorData, "InvalidSession", true)) {
                (new WorkbookSessionManager(this.context, this.context.getResultItem()))
                        .removeSession(this.sessionId);
                ErrorInfoReader provider = new ErrorInfoReader(ErrorCode.DATA_SOURCE, 262146, StringUtil.getMessage(e));
                throw SqlExceptionFactory.create(provider, e);
            }
            // A 401 whose body matches neither phrase falls through to the base handler.
            if (response.getStatusCode() == 401) {
                String errorMessage = StringUtil.getMessage(e);
                if (StringUtil.contains(errorData, "InvalidAuthenticationToken", true)) {
                    ErrorInfoReader infoProvider = new ErrorInfoReader(ErrorCode.OAUTH, 262147, errorMessage);
                    throw SqlExceptionFactory.create(infoProvider, e);
                }
                if (StringUtil.contains(errorData, "generalException", true)) {
                    errorMessage = "401 Unauthorized: " + errorMessage;
                    ErrorInfoReader infoProvider = new ErrorInfoReader(ErrorCode.OAUTH, 262147, errorMessage);
                    throw SqlExceptionFactory.wrap(e, infoProvider);
                }
            }
        }
        super.handleError(e);
    }

    @Override
    public void openSession() throws ConnectorException2 {
        super.openSession();
        this.sessionId = this.context.getValue("sessionId");
        if (!StringUtil.isNullOrEmpty(this.sessionId)) {
            this.request.setHeader("workbook-session-id", this.sessionId);
        }
    }

    /**
     * Existing keys are never overwritten, so a path that is already mapped, or repeated later,
     * keeps its first alias. The loop counts elementname values but reads paths at the same index,
     * and blank paths are skipped.
     */
    private static void addElementMappings(ResponseMapping mapping, Properties2 source) throws ConnectorException2 {
        if (!mapping.elementMap.containsKey("/json/[@odata.nextLink]"))
            mapping
                    .elementMap.put("/json/[@odata.nextLink]", "nextLink");
        for (int i = 0; i < source.getValueCount("elementname"); i++) {

            String path = source.getIndexedValue("elementpath", i);
            if (!StringUtil.isNullOrEmpty(path) &&
                    !mapping.elementMap.containsKey(path)) {

                String alias = source.getIndexedValue("elementname", i);
                mapping.elementMap.put(path, alias);
            }
        }
    }
}
