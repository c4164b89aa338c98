/*
 * Frame that carries a single window-size increment. encode writes it as an int payload and sets
 * frame type 8 before the base encoding, and decode reads it back from the payload.
 */
package EvdeVan;

class TaggedMessage extends Http2Frame
{
	private int windowSizeIncrement = 0; 

	public void setWindowSizeIncrement (int windowSizeIncrement)
	{
		this.windowSizeIncrement = windowSizeIncrement;
	} 
	
	public int getWindowSizeIncrement ()
	{
		return this.windowSizeIncrement;
	}

	@Override
	public byte[] encode ()
	{
		BinaryBuffer output = new BinaryBuffer ();
		output.writeInt (windowSizeIncrement);
		// frame type of WINDOW_UPDATE
		setType (8);
		setData (output.toByteArray ());
		return super.encode ();
	} 

	@Override
	public void decode (byte[] messageData)
	{
		// The base decode must run first so that getData returns this frame's payload.
		super.decode (messageData);
		byte[] payload = getData ();
		BinaryBuffer input = new BinaryBuffer (payload);
		this.windowSizeIncrement = input.readInt ();
	} 
}
