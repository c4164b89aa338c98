/*
 * Pairs a session with an output stream for one transfer and leaves its events (status, message,
 * request, data, close, error and finish) to subclasses. write passes bytes straight through, and
 * close shuts the stream once and then reports how the transfer ended.
 */
package EvdeVan;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

abstract class ByteSink {
    private final Object session;
    private final Object stream;
    private boolean closed = false;

    public ByteSink(Object session, Object stream) {
        this.session = session;
        this.stream = stream;
    }

    public Object getSession() {
        return session;
    }

    public Object getStream() {
        return stream;
    }

    /**
     * The stream must be an OutputStream, or the cast fails. Each write is flushed, and an
     * IOException goes to onError with code 1 instead of being thrown.
     */
    public void write(byte[] data) {
        try {
            ((OutputStream) stream).write(data);
            ((OutputStream) stream).flush();
        } catch (IOException ex) {
            onError(1, ex.getMessage());
        }
    }

    public void close(boolean abort, boolean notify) {
        if (closed) {
            return;
        }
        // The sink is marked closed before the stream is closed, so a second call returns at once
        // even if closing failed.
        closed = true;
        try {
            if (stream instanceof Closeable) {
                ((Closeable) stream).close();
            }
        } catch (IOException ex) {
            // When closing fails, onClose and onFinished are not reached.
            throw new ArchiveException2(1, ex.getMessage());
        }
        // abort chooses code 1 with "Aborted" and otherwise code 0 with "Closed"; notify decides
        // whether onFinished follows.
        onClose(abort ? 1 : 0, abort ? "Aborted" : "Closed");
        if (notify) {
            onFinished();
        }
    }

    public abstract void onStatus(int code, String message);

    public abstract void onMessage(String message);

    public abstract void onRequest(byte[] body, String protocol, String method, String urlRequestUri, boolean[] modeRequestPostWriteOk);

    public abstract void onData(byte[] value, boolean endOfStream);

    public abstract void onClose(int code, String message);

    public abstract void onError(int code, String message);

    public abstract void onFinished();
}
