package EvdeVan;

class TaggedMessage extends Http2Frame
{
	private int messageType = 0; 

	public void setMessageType (int messageType)
	{
		this.messageType = messageType;
	} 
	
	public int getMessageType ()
	{
		return this.messageType;
	}

	@Override
	public byte[] encode ()
	{
		BinaryBuffer messageTypeValue = new BinaryBuffer ();
		messageTypeValue.writeInt (messageType);
		// field type of the message type value
		setType (8);
		setData (messageTypeValue.toByteArray ());
		return super.encode ();
	} 

	@Override
	public void decode (byte[] messageData)
	{
		super.decode (messageData);
		byte[] messageTypeField = getData ();
		BinaryBuffer messageType = new BinaryBuffer (messageTypeField);
		this.messageType = messageType.readInt ();
	} 
}
