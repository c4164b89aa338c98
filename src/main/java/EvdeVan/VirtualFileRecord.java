/*
 * Holds one virtual file's name, date, time, destination, originator, creator, reason, and user
 * and extended data. It maps them to and from fixed-width records whose layout depends on the
 * protocol version. Each parse method resets all fields, then reads from a byte array at a given
 * offset; writeRecord writes an "E" record and writeReasonRecord an "N" record through a
 * FieldWriter. In version 3 both writers append user and extended data as two blocks, each led by
 * a two-byte length, and they overwrite the stored arrays to match what was written.
 */
package EvdeVan;

class VirtualFileRecord
{
	private String fileName;
	private String fileDate;
	private String fileTime;
	private String sequence;

	private String destination;

	private String originator;
	private byte[] userData;
	private byte[] extendedData;

	/* Reason Record Fields */
	private String creator;
	private String reasonText;
	/**
	 * Zero means no reason: setReasonCodeIfEmpty treats it as unset, and encodeHeader writes the
	 * creator only for a nonzero code.
	 */
	private int reasonCode;
	
	private boolean creatorPresent;
	
	public VirtualFileRecord() 
	{
		reset();
	}

	/**
	 * Each parse starts here, so fields the parsed layout lacks hold these empty defaults rather
	 * than values from an earlier parse.
	 */
	private void reset()
	{
		fileName = "";
		fileDate = "";
		fileTime = "";
		sequence = "";
		destination = "";
		originator = "";
		userData = new byte[0];
		extendedData = new byte[0];

		creator = "";
		reasonText = "";
		reasonCode = 0;
		
		creatorPresent = true;
	}
	
	public String getFileName()
	{
		return fileName;
	}
	
	public String resolveDateTime(String headerSerial)
	{
		return VirtualFileHeader.formatDateTime(fileDate, fileTime, headerSerial);
	}
	
	public String getDestination()
	{
		return destination;
	}
	
	public String getOriginator()
	{
		return originator;
	}
	
	public byte[] getUserData()
	{
		return userData;
	}
	
	public String getUserDataString()
	{
		if (userData.length == 0)
			return "";
		else
			return ByteUtils.toText(userData);
	}
	
	public byte[] getExtendedData()
	{
		return extendedData;
	}
	
	public String getExtendedDataString()
	{
		if (extendedData.length == 0)
			return "";
		else
			return ByteUtils.toText(extendedData);
	}
	
	public String getCreator()
	{
		return creator;
	}
	
	public String getReasonText()
	{
		return reasonText;
	}
	
	public int getReasonCode()
	{
		return reasonCode;
	}
	
	public boolean isCreatorPresent()
	{
		return creatorPresent;
	}
	
	/**
	 * Null and empty both count as unset, so a reason already given is kept and this call leaves
	 * it alone.
	 */
	public void setReasonTextIfEmpty(String value)
	{
		if (reasonText == null || reasonText.length() == 0)
			reasonText = value;
	}
	
	public void setReasonText(String value)
	{
		this.reasonText = value;
	}
	
	public void setReasonCodeIfEmpty(int value)
	{
		if (reasonCode == 0)
			reasonCode = value;
	}
	
	public void setReasonCode(int value)
	{
		this.reasonCode = value;
	}
	
	public void setCreatorPresent(boolean value)
	{
		this.creatorPresent = value;
	}
	
	/**
	 * Writes name, then date and time at the version's widths, then destination, originator and
	 * the creator when a reason is set, then the raw user data with no length prefix. The writers
	 * use this output as the body of generated extended data.
	 */
	public byte[] encodeHeader(int version)
	{
		FieldWriter output = new FieldWriter(false);
		output.writeField(fileName, 26, "Virtual File Name");

		if (version >= 2)
		{
			output.writeField(fileDate, 8, "Virtual File Date");
			output.writeField(fileTime, 10, "Virtual File Time");
		}
		else
		{
			output.writeField(fileDate, 6, "Virtual File Date");
			output.writeField(fileTime, 6, "Virtual File Time");
		}
		
		output.writeField(destination, 25, "Destination");
		output.writeField(originator, 25, "Originator");
				
		if (reasonCode != 0 && creatorPresent)
			output.writeField(creator, 25, "Creator");
		
		output.writeBytes(userData);
		
		return output.toByteArray();
	}
	
	public void parseHeader(byte[] data, int offset, int version)
	{
		reset();
				
		fileName = ByteUtils.readString(data, offset + 1, 26).trim(); // Skip record id 
		
		
		// Both layouts end the time field at byte 48, where the sequence starts: 36+6 and 42+6, or
		// 30+8 and 38+10.
		if (version < 2)
		{
			fileDate = ByteUtils.readString(data, offset + 36, 6);
			fileTime = ByteUtils.readString(data, offset + 42, 6);
		}
		else
		{
			fileDate = ByteUtils.readString(data, offset + 30, 8);
			fileTime = ByteUtils.readString(data, offset + 38, 10);
		}		
		
		sequence = ByteUtils.readString(data, offset + 48, 8).trim();

		destination = ByteUtils.readString(data, offset + 56, 25).trim();
		originator = ByteUtils.readString(data, offset + 81, 25).trim();
		
		// Version 3 appends length-prefixed user data and extended data
		if (version == 3 && data[offset + 107] != 0x00)
		{
			// Bytes 106 and 107 give the user data length through FieldWriter.toLength. The data
			// starts at 108, and the extended data's own two-byte length sits right after it.
			int length = FieldWriter.toLength(data[offset + 106], data[offset + 107]);
			userData = ByteUtils.readBytes(data, offset + 108, length);
			
			int extendedDataOffset = offset + 108 + length;
			extendedData = ByteUtils.readBytes(data, extendedDataOffset + 2, FieldWriter.toLength(data[extendedDataOffset], data[extendedDataOffset + 1]));
		}		
	}
	
	public void parseReasonHeader(byte[] data, int offset, int version)
	{
		reset();
				
		fileName = ByteUtils.readString(data, offset + 1, 26).trim(); // Skip record id 
		fileDate = ByteUtils.readString(data, offset + 33, 8);
		fileTime = ByteUtils.readString(data, offset + 41, 10);
		destination = ByteUtils.readString(data, offset + 51, 25).trim();
		
		originator = ByteUtils.readString(data, offset + 76, 25).trim();
		creator = ByteUtils.readString(data, offset + 101, 25).trim();

		// The reason code (two characters at 126) and the text length (three at 128) are read as
		// decimal, so non-digit text there makes Integer.parseInt throw NumberFormatException.
		reasonCode = Integer.parseInt(ByteUtils.readString(data, offset + 126, 2));
		int reasonLength = Integer.parseInt(ByteUtils.readString(data, offset + 128, 3));
		reasonText = ByteUtils.readString(data, offset + 131, reasonLength);
		
		// Version 3 appends length-prefixed user data and extended data
		if (version == 3 && data[offset + 131 + reasonLength + 1] != 0x00)
		{
			// The blocks start right after the reason text: with a text length of 10, the user
			// data length sits at offset+131+10 and its data at offset+143.
			int userDataOffset = offset + 131 + reasonLength;
			int userDataLength = FieldWriter.toLength(data[userDataOffset], data[userDataOffset + 1]);
			userData = ByteUtils.readBytes(data, userDataOffset + 2, userDataLength);
			
			int extendedDataOffset = userDataOffset + 2 + userDataLength;
			int extendedDataLength = FieldWriter.toLength(data[extendedDataOffset], data[extendedDataOffset + 1]);
			extendedData = ByteUtils.readBytes(data, extendedDataOffset + 2, extendedDataLength);
		}		
	}	

	/**
	 * Copies the header's fields but leaves extended data, creator and reason fields as they were.
	 */
	public void copyFrom(VirtualFileHeader header)
	{
		this.fileName = header.getFileName();
		this.fileDate = header.getFileDate();
		this.fileTime = header.getFileTime();
		this.sequence = header.getSequence();
		this.destination = header.getDestination();
		this.originator = header.getOriginator();
		this.userData = header.getUserData();
	}
	
	/**
	 * With referenceExtendedData the stored user and extended data are written as they are.
	 * Without it, a source makes the extended data be generated from encodeHeader; with no source,
	 * two zero lengths are written and both arrays cleared. The reserved field keeps the date and
	 * time span at 21 bytes in both layouts: 3+8+10 or 9+6+6.
	 */
	public void writeRecord(FieldWriter output, int version, ContentSource source, Object sync, boolean referenceExtendedData)
	{
		output.writeMarker("E");
		output.writeField(fileName, 26, "Virtual File Name");
			
		if (version >= 2)
		{
			output.writeField("", 3, "Reserved");
			output.writeField(fileDate, 8, "Virtual File Date");			
			output.writeField(fileTime, 10, "Virtual File Time");
		}
		else
		{
			output.writeField("", 9, "Reserved");
			output.writeField(fileDate, 6, "Virtual File Date");
			output.writeField(fileTime, 6, "Virtual File Time");
		}
		
		if (version == 3)		
		{
			if (referenceExtendedData)
			{				
				output.writeField("", 8, "User Data");
				output.writeField(destination, 25, "Destination");			
				output.writeField(originator, 25, "Originator");		
				
				byte[] uData = userData;
				byte[] xData = extendedData;

				// Lengths go high byte first: 300 bytes of user data write 0x01 then 0x2C.
				output.writeByte((uData.length >> 8) & 0xFF);
				output.writeByte(uData.length & 0xFF);
				output.writeBytes(uData);
				
				output.writeByte((xData.length >> 8) & 0xFF);
				output.writeByte(xData.length & 0xFF);
				output.writeBytes(xData);
			}				
			else
			{
				// The extended data is built from the encoded header of this record.
				if (source != null)
				{
					output.writeField("", 8, "User Data");
					output.writeField(destination, 25, "Destination");			
					output.writeField(originator, 25, "Originator");		
					
					byte[] uData = userData;				
					// Headers are turned off and chunking disabled, so the built message wraps the
					// encoded header. The result is kept as extendedData, so later calls with
					// referenceExtendedData write it again.
					MessageBuilder builder = new MessageBuilder(null, sync);
					builder.setDetached(false);
					builder.addHeader("IncludeHeaders=false");
					builder.addHeader("IncludeInternalHeaders=false");
					builder.setSource(source);
					builder.setBody(encodeHeader(version));
					builder.setChunked(false);
					builder.build();					
					byte[] xData = builder.toBytes();
										
					output.writeByte((uData.length >> 8) & 0xFF);
					output.writeByte(uData.length & 0xFF);
					output.writeBytes(uData);

					output.writeByte((xData.length >> 8) & 0xFF);
					output.writeByte(xData.length & 0xFF);
					output.writeBytes(xData);
					
					extendedData = xData;
				}
				else
				{
					output.writeField("", 8, "User Data");
					output.writeField(destination, 25, "Destination");			
					output.writeField(originator, 25, "Originator");		
					
					// Four zero bytes are two zero lengths, one for each block.
					output.writeBytes(new byte[4]);
					userData = new byte[0];
					extendedData = new byte[0];	
				}
			}
		}
		else
		{
			output.writeField("", 8, "User Data");
			output.writeField(destination, 25, "Destination");			
			output.writeField(originator, 25, "Originator");	
			
			// Versions below 3 write no blocks, so both arrays are cleared to match the record.
			userData = new byte[0];
			extendedData = new byte[0];				
		}
	}
	
	public void writeReasonRecord(FieldWriter output, int version, ContentSource source, Object sync, boolean referenceExtendedData)
	{	
		// An empty creator falls back to the originator, and the change stays on this object.
		if (creator.length() == 0)
			creator = originator;
		
		if (reasonText == null)
			reasonText = "";		
		
		byte[] reasonBytes = ByteUtils.toBytes(reasonText);
		
		output.writeMarker("N");
		output.writeField(fileName, 26, "Virtual File Name");
			
		if (version >= 2)
		{
			output.writeField("", 6, "Reserved");
			output.writeField(fileDate, 8, "Virtual File Date");			
			output.writeField(fileTime, 10, "Virtual File Time");
		}
		else
		{
			output.writeField("", 9, "Reserved");
			output.writeField(fileDate, 6, "Virtual File Date");
			output.writeField(fileTime, 6, "Virtual File Time");
		}
		
		output.writeField(destination, 25, "Destination");		
		output.writeField(originator, 25, "Originator");		
		output.writeField(creator, 25, "Creator");	
		
		output.writeNumber(reasonCode, 2, "Reason code");
		
		// The length is the byte count of the encoded text, which parseReasonHeader uses to find
		// where the text ends and the version 3 blocks begin.
		output.writeNumber(reasonBytes.length, 3, "Reason text length");
		output.writeBytes(reasonBytes);
		
		if (version == 3)		
		{
			if (referenceExtendedData)
			{
				output.writeByte((userData.length >> 8) & 0xFF);
				output.writeByte(userData.length & 0xFF);
				output.writeBytes(userData);
				
				output.writeByte((extendedData.length >> 8) & 0xFF);
				output.writeByte(extendedData.length & 0xFF);
				output.writeBytes(extendedData);
			}				
			else
			{
				// The extended data is built from the encoded header of this record.
				if (source != null)
				{
					byte[] uData = userData;				
					MessageBuilder builder = new MessageBuilder(null, sync);
					builder.setDetached(false);
					builder.addHeader("IncludeHeaders=false");
					builder.addHeader("IncludeInternalHeaders=false");
					builder.setSource(source);
					builder.setBody(encodeHeader(version));
					builder.setChunked(false);
					builder.build();					
					byte[] xData = builder.toBytes();
										
					output.writeByte((uData.length >> 8) & 0xFF);
					output.writeByte(uData.length & 0xFF);
					output.writeBytes(uData);

					output.writeByte((xData.length >> 8) & 0xFF);
					output.writeByte(xData.length & 0xFF);
					output.writeBytes(xData);
					
					extendedData = xData;
				}
				else
				{
					// With no source, both blocks get zero lengths and both arrays are cleared.
					output.writeBytes(new byte[4]);
					userData = new byte[0];
					extendedData = new byte[0];	
				}
			}
		}
		else
		{
			// Below version 3 nothing follows the reason text, so the arrays are cleared to match.
			userData = new byte[0];
			extendedData = new byte[0];	
		}
	}		
}
