package EvdeVan;

class Http2Frame {
    private int length = 0;
    private int type = 0;
    private int flags = 0;
    private int streamId = 0;
    private byte[] data = new byte[0];

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getStreamId() {
        return streamId;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] encode() {
        length = data.length;
        BinaryBuffer out = new BinaryBuffer();
        out.writeByte(length >> 16);
        out.writeByte(length >> 8);
        out.writeByte(length);
        out.writeByte(type);
        out.writeByte(flags);
        out.writeInt(streamId & 0x7FFFFFFF);
        out.writeBytes(data);
        return out.toByteArray();
    }

    public void decode(byte[] frame) {
        BinaryBuffer in = new BinaryBuffer(frame);
        length = (in.readByte() & 255) << 16 | (in.readByte() & 255) << 8 | (in.readByte() & 255);
        type = in.readByte() & 255;
        flags = in.readByte() & 255;
        streamId = in.readInt() & 0x7FFFFFFF;
        data = in.readBytes(length);
    }

    public String describe() {
        return "Type(" + type + "), Flags(" + flags + "), StreamId(" + streamId + "), Length(" + length + ")";
    }
}
