/*
 * Frames outgoing chunks with a two-byte big-endian length header. On the receiving side it
 * rebuilds that header across onData calls, forwards the payload that follows to the ChunkHandler,
 * and closes the stream once the announced count has arrived. sendLengthPrefixed resets the
 * receive state, so each send starts a fresh frame.
 */
package EvdeVan;

class LengthPrefixedWriter extends ByteSink {
	
	private ChunkHandler sink;
	/**
	 * Payload bytes still expected. The header sets this value, and each forwarded payload reduces
	 * it.
	 */
	private int pendingBytes;
	/**
	 * Header bytes consumed so far, from 0 to 2, so a header split across buffers is still read
	 * correctly.
	 */
	private int headerBytesRead;
	
	// Methods
	
	public LengthPrefixedWriter(Object stream, ChunkHandler sink) {
		
		super(null, stream);
		
		this.sink = sink;
		this.pendingBytes = 0;
		this.headerBytesRead = 0;
	
	}
	
	public void sendLengthPrefixed(byte[] chunk) {
		
		this.pendingBytes = 0;
		this.headerBytesRead = 0;
		
		ByteBuilder builder = new ByteBuilder();
		
		// A 300-byte chunk gives header bytes 0x01 then 0x2C; only the low 16 bits of the length
		// are kept.
		builder.appendByte((byte) ((chunk.length >> 8) & 0xFF));			
		builder.appendByte((byte) (chunk.length & 0xFF));
		builder.appendBytes(chunk);
		
		write(builder.toByteArray());
	
	}
	
	// Implementing ByteSink.
	
	@Override
	public void onStatus(int code, String message) {
	}
	
	@Override
	public void onMessage(String message) {
	}
	
	@Override
	public void onRequest(byte[] body, String protocol, String method, 
		String urlRequestUri, boolean[] modeRequestPostWriteOk) {
	
	}

	@Override
	public void onData(byte[] value, boolean endOfStream) {
		
		int i = 0;
		
		// Process header bytes
		while (this.headerBytesRead < 2 
			&& i < value.length) {
			
			this.headerBytesRead++;
			this.pendingBytes |= (0xFF & value[i]) << (8 * (2 - this.headerBytesRead));
			
			i++;
		
		}
						
		// Process payload data
		if (this.headerBytesRead == 2 
			&& i < value.length) {
							
			byte[] payload = value;
			
			// Header bytes at the front of this buffer are cut off, while a buffer arriving after
			// the header is forwarded whole.
			if (i > 0) {
				
				// Handle partial packets - adjust for header
				payload = new byte[value.length - i];				
				ArrayUtil.copy(value, i, payload, 0, payload.length);
			
			}
			
			this.sink.onChunk(payload, getSession(), getStream());
			
			this.pendingBytes -= payload.length;
		
			// With header 0x00 0x05 and five payload bytes, pendingBytes reaches 0 and the stream
			// is closed.
			if (this.pendingBytes <= 0) {
				
				try  {
					
					close(false, false);
				
				} 
				catch (ArchiveException2 ex) {
				
				}
			
			}
		
		}
	
	}
	
	@Override
	public void onClose(int code, String message) {
	
	}
	
	@Override
	public void onError(int code, String message) {
		
		this.sink.onError(code, message);
	
	}

	@Override
	public void onFinished() {
	
	}
	
}
