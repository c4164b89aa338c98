/*
 * Runs a select whose results are marked read-only, with no metadata preparation and no per-page
 * processing: the first page is simply the next page, and each page is returned as fetched.
 */
package EvdeVan;

public class ExcelOperationHandler extends SelectQuery {

    @Override
    protected QueryOutput createResult(RequestExecutor requestExecutor, RequestContext requestContext)
            throws Exception {
        QueryOutput output = super.createResult(requestExecutor, requestContext);

        if (output != null)
            output.setReadOnly(true);
        return output;
    }

    @Override
    public void prepareMetadata() throws Exception {
    }

    @Override
    public QueryResult firstPage() throws Exception {
        return nextPage();
    }

    @Override
    protected QueryResult processPage(QueryResult page) throws Exception {
        return page;
    }

}
