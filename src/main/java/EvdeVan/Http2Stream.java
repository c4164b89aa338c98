/*
 * Builds frames for one stream of an Http2Session and sends them through that session. sendHeaders
 * encodes headers with the session's encode table and sends them at once. writeFrame and writeData
 * instead append encoded frames to a local buffer, and flush hands the buffer to the session's
 * writeBytes with a count of the frames in it. A last frame or cancel ends the stream by setting
 * output to null: at once for headers and cancel, and at the next flush for queued frames.
 */
package EvdeVan;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

class Http2Stream {
    private final Http2Session session;
    private int streamId = 0;
    private ByteArrayOutputStream output = new ByteArrayOutputStream();
    private int frames = 0;
    private boolean ended = false;

    public Http2Stream(Http2Session session) {
        this.session = session;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }

    public Object getOutput() {
        return output;
    }

    public void sendHeaders(Vector headers, boolean last) {
        Http2Frame frame = new Http2Frame();
        frame.setType(1);
        // The flags are always 4; a last header block also sets bit 1, giving 5, the same bit that
        // writeFrame and writeData set on a last frame.
        frame.setFlags(last ? 5 : 4);
        frame.setStreamId(streamId);
        frame.setData(session.getEncodeTable().encode(headers));
        session.sendBytes(frame.encode());
        if (last) {
            output = null;
        }
    }

    public void writeFrame(byte[] data, int type, int streamId, boolean last) {
        Http2Frame frame = new Http2Frame();
        frame.setType(type);
        frame.setFlags(last ? 1 : 0);
        frame.setStreamId(streamId);
        frame.setData(data);
        queue(frame.encode(), last);
    }

    public void writeData(byte[] data, int streamId, boolean end) {
        FramePayload frame = new FramePayload();
        frame.setPayload(data, 0, data.length);
        frame.setFlags(end ? 1 : 0);
        frame.setStreamId(streamId);
        queue(frame.encode(), end);
    }

    private void queue(byte[] frame, boolean last) {
        output.write(frame, 0, frame.length);
        frames++;
        // Once any queued frame is last, ended stays true. Frames queued after it still go out
        // with the same flush, which then drops output.
        ended |= last;
    }

    public void flush() {
        byte[] pending = output.toByteArray();
        output.reset();
        session.writeBytes(pending, 0, pending.length, frames);
        frames = 0;
        if (ended) {
            output = null;
        }
    }

    public void cancel() {
        BinaryBuffer code = new BinaryBuffer();
        code.writeInt(8);
        Http2Frame frame = new Http2Frame();
        frame.setType(3);
        frame.setStreamId(streamId);
        frame.setData(code.toByteArray());
        session.sendBytes(frame.encode());
        output = null;
    }
}
