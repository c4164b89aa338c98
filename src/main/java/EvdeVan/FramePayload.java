/*
 * Holds the body of a frame that may carry padding. encode writes the pad-length byte, the payload
 * and zero padding into the base frame's data, then delegates to the base encoder. decode runs
 * after the base class has parsed the frame and strips the padding again.
 */
package EvdeVan;

class FramePayload extends Http2Frame {
    private int paddingLength = 0;
    private byte[] payload = null;

    public void setPayload(byte[] payload, int off, int len) {
        // A fresh array is always allocated, so later changes to the caller's buffer do not reach
        // this frame; len 0 yields an empty payload.
        this.payload = new byte[len];
        if (len > 0) {
            System.arraycopy(payload, off, this.payload, 0, len);
        }

    }

    public int getPaddingLength() {
        return this.paddingLength;
    }

    public byte[] getPayload() {
        return this.payload;
    }

    public boolean isPadded() {
        return (this.getFlags() & 8) == 8;
    }

    public void markPadded() {
        this.setFlags(this.getFlags() | 8);
    }

    @Override
    public byte[] encode() {
        BinaryBuffer dataOutput = new BinaryBuffer();
        if (this.paddingLength > 0) {
            dataOutput.writeByte((byte)this.paddingLength);
            this.setFlags(this.getFlags() | 8);
        }

        dataOutput.writeBytes(this.payload);
        byte[] padding;
        if (this.paddingLength > 0) {
            padding = new byte[this.paddingLength];
            dataOutput.writeBytes(padding);
        }

        this.setLength(0);
        this.setData(dataOutput.toByteArray());
        return super.encode();
    }

    @Override
    public void decode(byte[] data) {
        super.decode(data);
        BinaryBuffer dataIn = new BinaryBuffer(this.getData());
        int dataLen = this.getLength();
        // Flag 8: the payload starts with a pad length byte and ends with that much padding.
        if ((this.getFlags() & 8) == 8) {
            // Masking with 255 reads the pad length as unsigned 0 to 255; for example, length 10
            // with pad length 3 leaves 10 - 1 - 3 = 6 payload bytes.
            this.paddingLength = dataIn.readByte() & 255;
            dataLen = dataLen - 1 - this.paddingLength;
            if (this.getPaddingLength() >= this.getLength()) {
                throw new Http2Exception(1, "PROTOCOL_ERROR: Receive Data Frame with PadLength " + this.getPaddingLength() + " more than dataLen " + dataLen + ".");
            }
        }

        this.payload = dataIn.readBytes(dataLen);
    }
}
