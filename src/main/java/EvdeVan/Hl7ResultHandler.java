/*
 * Hands each processed query result straight to the inherited handleResult.
 */
package EvdeVan;

class Hl7ResultHandler extends ResultHandlerBase
{
    @Override
    protected void processResult(final QueryResult result) throws Exception {
        this.handleResult(result);
    }
}
