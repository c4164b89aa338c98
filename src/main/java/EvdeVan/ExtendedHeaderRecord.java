/*
 * Builds and reads an HTTP/2 PUSH_PROMISE frame (type 5). The frame holds an optional pad-length
 * byte (with flag 8 set), a four-byte promised stream id, the header block, then zero padding.
 * decode needs the base Http2Frame decode to fill flags, length and data first, then parses the
 * header block into entries with the owner given at construction.
 */
package EvdeVan;

import java.util.Vector;

class ExtendedHeaderRecord extends Http2Frame
{
	private int paddingLength = 0;
	
	private int promisedStreamId = 0;

	private byte[] payload = null;
	
	private Vector entries = new Vector();
	
	private Owner owner = null;
	
	public Vector getEntries()
	{
		return entries;
	}
	
	public boolean isEndHeaders()
	{
		return ((getFlags() & 4) == 4);
	}
	
	public ExtendedHeaderRecord(Owner owner)
	{
		this.owner = owner;
	}
	
	@Override
   	public byte[] encode()
	{
   		BinaryBuffer output = new BinaryBuffer();
   		
   		if (paddingLength > 0)
   		{
   			output.writeByte(paddingLength);
   			setFlags(getFlags() | 8);
   		}
   		
   		output.writeInt(promisedStreamId);
   		output.writeBytes(payload);
   		
   		if (paddingLength > 0)
   			output.writeBytes(new byte[paddingLength]);
   		
   		setType(5);
   		setData(output.toByteArray());
   		
		return super.encode();
	}
	
	@Override
   	public void decode(byte[] data)
   	{
   		super.decode(data);
   		
   		BinaryBuffer input = new BinaryBuffer(getData());
   		int dataLength = getLength();   		
   		
   		if ((getFlags() & 8) == 8)
   		{
   			paddingLength = input.readByte() & 255;
   			// The pad-length byte and the padding both come out of the length: length 20 with pad
   			// 5 leaves 14, so 10 header-block bytes follow the stream id.
   			dataLength = dataLength - 1 - paddingLength;
   		}
   		
        promisedStreamId = input.readInt();
   		payload = input.readBytes(dataLength - 4);
   		
   		entries = EntryParser.parse(payload, 0, payload.length, owner);
   	}
}
