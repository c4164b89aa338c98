/*
 * Represents an HTTP/3 HEADERS frame whose payload is an encoded field section, exposed as raw
 * bytes and printed as its length and hex dump.
 */
package EvdeVan;

class Http3Headers extends Http3Frame {
	
	public Http3Headers() {
		
		super();
		
		// HEADERS frame type.
		this.type = 1L;
	
	}
	
	public byte[] getBytes() {
		
		// Returns the payload array itself, so callers share it with the frame.
		return this.payload;
	
	}
	
	public void setBytes(byte[] value) {
		
		setPayload(value);
	
	}
	
	@Override
	public String toString() {
		
		StringBuilder builder = new StringBuilder();

		builder.append("[Http3.Headers] Length(" + this.payload.length + "), EncodedFieldSection(" + ByteUtils.toHexDump(this.payload) + ")");
		
		return builder.toString();

	}
	
}
