package EvdeVan;

// The result of one statement of a batch; the next statement runs when its result is asked for.
public class BatchResult extends QueryResult {
    private final BatchStatement batch;
    private boolean nextRead;
    private QueryResult next;

    public BatchResult(BatchStatement batch, QueryResult result) {
        super(result.getColumns(), result.getRows());
        setUpdateCount(result.getUpdateCount());
        this.batch = batch;
    }

    @Override
    public QueryResult getNext() throws ConnectorException2 {
        if (!nextRead) {
            nextRead = true;
            try {
                next = batch.moveNext() ? batch.execute(null) : null;
            } catch (ConnectorException2 e) {
                throw e;
            } catch (Exception e) {
                throw ConnectorException.wrap(e, ErrorCode.STMT);
            }
        }
        return next;
    }
}
