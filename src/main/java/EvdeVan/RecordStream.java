/*
 * Adapts a RecordReader, opened once in the constructor, to the RecordSource interface and to Java
 * iteration. Each RecordSource method passes straight through to the reader. The inner iterator
 * maps hasNext to moveNext(-1) and next to read. It wraps the reader's checked ConnectorException2
 * in RuntimeException, because Iterator methods cannot declare it.
 */
package EvdeVan;

import java.util.Iterator;

public class RecordStream implements RecordSource {
    private RecordReader reader = null;

    public RecordStream(ProcedureCaller caller, ResponseVisitor operation, Properties2 input) throws ConnectorException2 {
        this.reader = RecordReader.open(caller, operation, input, null, null, false);
    }

    @Override
    public void setOffset(int offset) throws ConnectorException2 {
        this.reader.setOffset(offset);
    }

    @Override
    public void setMaxRecords(int maxRecords) throws ConnectorException2 {
        this.reader.setMaxRecords(maxRecords);
    }

    @Override
    public void setRecordType(int recType) throws ConnectorException2 {
        this.reader.setRecordType(recType);
    }

    @Override
    public boolean hasMore() throws ConnectorException2 {
        // Nothing is cached here; each call goes to moveNext(-1), the same call the iterator's
        // hasNext makes.
        return this.reader.moveNext(-1);
    }

    @Override
    public Properties2 read() throws ConnectorException2 {
        return this.reader.read();
    }

    @Override
    public Properties2 getCurrent() throws ConnectorException2 {
        return this.reader.getCurrent();
    }

    @Override
    public void setConnectionProperties(ConnectionProperties2 context) throws ConnectorException2 {
        this.reader.setConnectionProperties(context);
    }

    @Override
    public void close() throws ConnectorException2 {
        // Closes with no exception to pass on, typed as ConnectorException2.
        this.reader.close((ConnectorException2)null);
    }

    @Override
    public Iterator<Properties2> iterator() {
        return new RecordStream.RecordIterator();
    }

    class RecordIterator implements Iterator {
        RecordIterator() {
        }

        @Override
        public boolean hasNext() {
            try {
                return RecordStream.this.reader.moveNext(-1);
            } catch (ConnectorException2 ex) {
                throw new RuntimeException(ex);
            }
        }

        public Properties2 fetchRecord() {
            try {
                return RecordStream.this.reader.read();
            } catch (ConnectorException2 ex) {
                throw new RuntimeException(ex);
            }
        }

        @Override
        public void remove() {
            // Any call fails, since removal is not supported.
            throw new RuntimeException("Remove is not supported.");
        }

        @Override
        public Object next() {
            // Does not check hasNext first; it returns whatever read gives at the reader's current
            // position.
            return this.fetchRecord();
        }
    }
}
