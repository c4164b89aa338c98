package EvdeVan;

// The virtual file of an OFTP start-file command
class VirtualFileHeader
{
	private String fileName;
	private String fileDate;
	private String fileTime;
	private String sequence;
	private String destination;
	private String originator;
	private byte[] userData;

	public VirtualFileHeader(String fileName, String fileDate, String fileTime, String sequence, String destination, String originator, byte[] userData)
	{
		this.fileName = fileName;
		this.fileDate = fileDate;
		this.fileTime = fileTime;
		this.sequence = sequence;
		this.destination = destination;
		this.originator = originator;
		this.userData = userData;
	}

	// a six-digit time (protocol version 1) has no counter, so the serial stands in for it
	public static String formatDateTime(String date, String time, String serial)
	{
		return date + (time.length() <= 6 ? time + serial : time);
	}

	public String getFileName()
	{
		return fileName;
	}

	public String getFileDate()
	{
		return fileDate;
	}

	public String getFileTime()
	{
		return fileTime;
	}

	public String getSequence()
	{
		return sequence;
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
}
