/*
 * Models an HTTP/3 SETTINGS frame (frame type 4) that carries three settings. encodePayload turns
 * the fields into identifier/value pairs of variable-length integers and stores them as the
 * payload. decodePayload reads such pairs from the payload back into the fields. The parent frame
 * holds the type and the payload bytes.
 */
package EvdeVan;

class Http3Settings extends Http3Frame {
    /**
     * A value of -1 marks this setting as absent, because encodePayload writes it only when it is
     * zero or above.
     */
    private long maxFieldSectionSize = -1;
    private long qpackMaxTableCapacity = 0;
    private long qpackMaxBlockedStreams = 10;

    public Http3Settings() {
        type = 4L;
    }

    public long getMaxFieldSectionSize() {
        return maxFieldSectionSize;
    }

    public long getQpackMaxTableCapacity() {
        return qpackMaxTableCapacity;
    }

    public void setQpackMaxTableCapacity(long qpackMaxTableCapacity) {
        this.qpackMaxTableCapacity = qpackMaxTableCapacity;
    }

    public long getQpackMaxBlockedStreams() {
        return qpackMaxBlockedStreams;
    }

    public void setQpackMaxBlockedStreams(long qpackMaxBlockedStreams) {
        this.qpackMaxBlockedStreams = qpackMaxBlockedStreams;
    }

    @Override
    protected void encodePayload() {
        QuicBuffer ebw = new QuicBuffer();
        if (maxFieldSectionSize >= 0) {
            ebw.writeVarInt(6);
            ebw.writeVarInt(maxFieldSectionSize);
        }
        // The two QPACK settings are left out when they are zero, so with the default values only
        // the pair (7, 10) is written.
        if (qpackMaxTableCapacity > 0) {
            ebw.writeVarInt(1);
            ebw.writeVarInt(qpackMaxTableCapacity);
        }
        if (qpackMaxBlockedStreams > 0) {
            ebw.writeVarInt(7);
            ebw.writeVarInt(qpackMaxBlockedStreams);
        }
        setPayload(ebw.toByteArray());
    }

    @Override
    protected void decodePayload() {
        QuicBuffer ebr = new QuicBuffer(payload);
        // Reads until the buffer is empty; each setting is one identifier varint followed by one
        // value varint.
        while (ebr.available() > 0) {
            long id = ebr.readVarInt();
            long value = ebr.readVarInt();
            // Unrecognized identifiers still have their value read and are then ignored; settings
            // missing from the payload keep their current field values.
            if (id == 6) {
                maxFieldSectionSize = value;
            } else if (id == 1) {
                qpackMaxTableCapacity = value;
            } else if (id == 7) {
                qpackMaxBlockedStreams = value;
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[Http3.Settings] Length(" + payload.length + "), MaxFieldSectionSize(" + maxFieldSectionSize + "), ");
        sb.append("QPackMaxTableCapacity(" + qpackMaxTableCapacity + "), QPackMaxBlockedStreams(" + qpackMaxBlockedStreams + ")");
        return sb.toString();
    }

}
