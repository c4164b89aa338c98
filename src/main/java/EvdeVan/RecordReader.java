package EvdeVan;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Passes the items a procedure writes on a background thread to the reading thread one at a time.
 * The queue holds a single entry, so the producer waits until the reader has taken the previous
 * one.
 */
public class RecordReader implements NodeWriter {
    /**
     * Marks a normal end of the operation. Failures travel through the same queue as
     * ConnectorException2 entries, so the reader sees them in order after every item.
     */
    private static final Object END = new Object();
    private ArrayBlockingQueue<Object> queue = new ArrayBlockingQueue<Object>(1);
    private ConnectionProperties2 context;
    private ResponseVisitor operation;
    private Thread producer = null;
    private Properties2 next = null;
    private Properties2 current = null;
    private int offset = 0;
    private int maxRecords = -1;
    private int recordType = 0;
    private int count = 0;
    private volatile boolean closed = false;

    private RecordReader(ConnectionProperties2 context, ResponseVisitor operation) {
        this.context = context;
        this.operation = operation;
    }

    public static RecordReader open(ProcedureCaller caller, ResponseVisitor operation, Properties2 input, Properties2 output, Properties2 aux, boolean start) throws ConnectorException2 {
        RecordReader reader = new RecordReader(null, operation);
        reader.context = new ProcedureCaller(caller.getConnection(), wrap(input, false), wrap(output, true), wrap(aux, true), reader);
        if (start) {
            reader.start();
        }
        return reader;
    }

    private static RssItemWrapper wrap(Properties2 item, boolean writable) throws ConnectorException2 {
        RssItemWrapper wrapper = item instanceof RssItemWrapper ? (RssItemWrapper) item : new RssItemWrapper(new XmlBuilder(), true);
        if (wrapper != item) {
            if (item != null) {
                StringUtil.copyProperties(item, wrapper, true);
            }
            wrapper.setWritable(writable);
        }
        if (writable) {
            wrapper.setWritable(true);
        }
        return wrapper;
    }

    private void start() {
        producer = new Thread(() -> {
            Object last = END;
            try {
                operation.execute(context);
            } catch (ConnectorException2 ex) {
                last = ex;
            } catch (RuntimeException ex) {
                last = new ConnectorException2("rsb:call", ExceptionMessages.getMessage(ex), ex);
            }
            // The final entry is offered even after a failure, so a reader blocked in take() wakes
            // up. If the reader has already closed, the offer gives up.
            offer(last);
        });
        producer.setDaemon(true);
        producer.start();
    }

    private boolean offer(Object entry) {
        try {
            // Offering with a short timeout lets a producer blocked on the full queue notice
            // close() within about 100 ms instead of waiting forever.
            while (!closed) {
                if (queue.offer(entry, 100, TimeUnit.MILLISECONDS)) {
                    return true;
                }
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        return false;
    }

    @Override
    public void writeTo(ConnectionHandle connection, XmlBuilder item) throws ConnectorException2 {
        // A false result means the reader closed. Throwing here stops the running operation.
        if (!offer(new RssItemWrapper(XmlBuilder.copy(item, true)))) {
            throw new ConnectorException2("rsb:call", "The reader was closed.");
        }
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setMaxRecords(int maxRecords) {
        this.maxRecords = maxRecords;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public void setConnectionProperties(ConnectionProperties2 context) {
        this.context = context;
    }

    // Waits for the next item up to timeout milliseconds (forever when negative); asking again before read() keeps the same item.
    public boolean moveNext(int timeout) throws ConnectorException2 {
        if (next != null) {
            return true;
        }
        // A negative maxRecords means no limit. Because count only grows in read(), an item
        // already held in next is still returned by the check above.
        if (closed || maxRecords >= 0 && count >= maxRecords) {
            return false;
        }
        if (producer == null) {
            start();
        }
        try {
            while (true) {
                Object entry = timeout < 0 ? queue.take() : queue.poll(timeout, TimeUnit.MILLISECONDS);
                // A poll timeout returns false but leaves the reader open, so it can be asked
                // again.
                if (entry == null) {
                    return false;
                }
                if (entry == END) {
                    closed = true;
                    return false;
                }
                if (entry instanceof ConnectorException2) {
                    closed = true;
                    throw (ConnectorException2) entry;
                }
                // Skipped records are consumed here and never count toward maxRecords.
                if (offset > 0) {
                    offset--;
                    continue;
                }
                next = (Properties2) entry;
                return true;
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new ConnectorException2("rsb:call", "Reading was interrupted.");
        }
    }

    public Properties2 read() throws ConnectorException2 {
        if (!moveNext(-1)) {
            return null;
        }
        current = next;
        next = null;
        count++;
        return current;
    }

    public Properties2 getCurrent() {
        return current;
    }

    public void close(ConnectorException2 error) throws ConnectorException2 {
        closed = true;
        // Clearing the queue and setting closed lets a producer waiting in offer() stop on its
        // next retry.
        queue.clear();
        if (error != null) {
            throw error;
        }
    }
}
