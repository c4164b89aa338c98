package EvdeVan;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds the header fields and content of one tar entry.
 */
public class TarEntry extends BaseEntry {
	
	private boolean isSymlink = false;
	
	private boolean hasLongName = false;
		
	private int userId = 0;

	private int index = -1;
	
	private int typeFlag = 0;
	
	private String userName = "";

	private String groupName = "";
	
	private String filePath = "";
	
	private String namePrefix = "";
	
	private String linkTarget = "";

	private String ownerName = "";
	
	private long size = 0L;
	
	private long realSize = -1L;
		
	private long offset = 0L;
	
	private long declaredSize = -1L;
	
	private byte[] modeBytes = null;
	
	private byte[] extraBytes = null;
	
	private InputStream contentStream = null;
	
	private byte[] contentBytes = EMPTY_BYTES;
	
	private InputStream cachedStream = null;
	
	private boolean complete = false;

	private boolean valid = true;
	
	private byte[] versionBytes = EMPTY_BYTES;
	
	private OutputStream outputStream = null;
	
	public static byte[] encodeMode(byte[] modes) {
		
		// Builds the 8-byte mode field "0100", then the three permission digits, then NUL. "644"
		// gives "0100644" plus NUL. modes needs at least 3 bytes and mask at least 8.
		byte[] results = new byte[8];
		encodeModeInto(modes, results);
		return results;
	
	}
	
	public static void encodeModeInto(byte[] modes, byte[] mask) {
		
		mask[0] = 0x30; // '0'
		mask[1] = 0x31; // '1'		
		mask[2] = 0x30; // '0'
		mask[3] = 0x30; // '0'		
		mask[4] = modes[0];		
		mask[5] = modes[1];		
		mask[6] = modes[2];		
		mask[7] = 0;
		
	}
	
	/**
	 * Initializes a newly created <c>TarEntry</c> object with default values.
     */
	public TarEntry() {
		// Every new entry starts with mode 644.
		setPermissions("644");
	}

	/**
	 * Gets a value indicating whether the entry is valid.
	 * @return <b>true</b> if the entry is valid; otherwise, <b>false</b>.
     */
	public boolean isValid() {
		return this.valid;
	}

	/**
	 * Gets a value indicating whether the item has been completely processed.
     */
	public boolean isComplete() {
		return this.complete;
	}
		
	/**
	 * Gets a value indicating whether the entry is treated as a link.
	 * @return <b>true</b> if the entry is treated as a link; otherwise, <b>false</b>.
     */
	public boolean isSymlink() {
		return this.isSymlink;
	}
	
	/**
	 * Gets the user id.
	 * @return If set, a user identifier; otherwise, <c>0</c>. 
     */
	public int getUserId() {
		return this.userId;	
	}

	public String getUserName() {
		return this.userName;	
	}

	public long getSize() {
		return this.size;	
	}

	public String getGroupName() {
		return this.groupName;	
	}
	
	public long getRealSize() {
		return this.realSize;	
	}	

	public int getIndex() {
		return this.index;	
	}
	
	public long getOffset() {
		return this.offset;	
	}
	
	public String getFilePath() {
		return this.filePath;	
	}
	
	/**
	 * Returns the calculated length of the item's contents.
	 * @return The declared size when a real size is set, otherwise the length of the file on disk, or <c>-1</c>.
     */ 	
	public long getLength() {
		
		// realSize only acts as a flag here. The value returned is declaredSize, which stays -1
		// unless setDeclaredSize was called.
		if (realSize != -1) {
			
			return declaredSize;
		
		}
		else if (new File(filePath).exists()) {
			
			return new File(filePath).length();
		
		}
		
		return -1;
	
	}
	
	public int getTypeFlag() {
		return this.typeFlag;	
	}
	
	public String getNamePrefix() {
		return this.namePrefix;	
	}
	
	public InputStream getContentStream() {
		return contentStream;
	}
	
	public String getLinkTarget() {
		return this.linkTarget;	
	}

	public boolean hasLongName() {
		return this.hasLongName;	
	}
	
	public String getPermissionsString() {
		// Offset 4 matches the layout written by encodeModeInto. Bytes from setModeBytes need the
		// same layout.
		return ByteUtils.toAscii(this.modeBytes, 4, 3); // The three permission digits.	
	}
			
	public byte[] getModeBytes() {
		return modeBytes;
	}
	
	/**
	 * Gets the extra bytes.
	 * @return The extra bytes array.
	 */
	public byte[] getExtraBytes() {
		return extraBytes;
	}
	
	public String getOwnerName() {
		return ownerName;
	}
	
	/**
	 * Gets the contents as an array of bytes.
	 * @return An array of <c>byte</c> containing the contents of the entry.
     */
	public byte[] getContentBytes() {
		
		return contentBytes;
	
	}
	
	public byte[] getVersionBytes() {
		
		return versionBytes;
	
	}
	
	public String getVersionHex() {
		
		return ByteUtils.toHex(ByteUtils.fixLength(8, versionBytes));
		
	}
	
	InputStream openContentStream() {
		
		// Non-empty contentBytes take precedence over contentStream. The same ByteArrayInputStream
		// is returned on later calls, so its read position carries over between them.
		if (this.contentBytes != null && this.contentBytes.length > 0) {
			
			if (this.cachedStream == null) {
				
				this.cachedStream = new ByteArrayInputStream(this.contentBytes);
			
			}
			
			return this.cachedStream;
		
		}
		
		return getContentStream();
	
	}
	
	public OutputStream getOutputStream() {
		return outputStream;
	}
	
	public void setValid(boolean value) {
		this.valid = value;
	}
	
	public void setComplete(boolean value) {
		this.complete = value;
	}
	
	public void setSymlink(boolean value) {
		this.isSymlink = value;
	}
	
	public void setUserId(int value) {
		this.userId = value;
	}

	public void setTypeFlag(int value) {
		
		// Flag 1 clears the link state and any flag other than 1, 2 or 3 leaves it unchanged.
		this.typeFlag = value;
	
		// Type flags 2 and 3 mark the entry as a link.
		if (value == 1) {
		
			this.isSymlink = false;
		
		}
	
		if (value == 2) {
		
			this.isSymlink = true;
		
		}
		if (value == 3) {
		
			this.isSymlink = true;
		
		}
	
	}
	
	public void setUserName(String value) {
		this.userName = value; 	
	}
	
	public void setSize(long value) {
		this.size = value; 	
	}
	
	public void setGroupName(String value) {
		this.groupName = value; 	
	}
	
	public void setRealSize(long value) {
		this.realSize = value; 	
	}
		
	public void setIndex(int value) {
		this.index = value; 	
	}
	
	public void setOffset(long value) {
		this.offset = value; 	
	}
	
	public void setFilePath(String value) {
		this.filePath = value; 	
	}
		
	/**
	 * Sets the size as a <i>long</i>.
	 * @param value The declared size of the file, in bytes.
     */
	public void setDeclaredSize(long value) {
		this.declaredSize = value; 	
	}	

	public void setNamePrefix(String value) {
		this.namePrefix = value; 	
	}

	public void setContentStream(InputStream value) {
		this.contentStream = value; 	
	}

	public void setLinkTarget(String value) {
		// Null is stored as "" so the getter never returns null.
		this.linkTarget = value == null ? "" : value; 	
	}
	
	public void setHasLongName(boolean value) {
		this.hasLongName = value; 	
	}

	public void setModeBytes(byte[] value) {
		this.modeBytes = value;	
	}
	
	public void setPermissions(String value) {
		
		byte[] permissions = ByteUtils.toAsciiBytes(value);
		
		// Needs exactly three ASCII digits 0 to 7, such as "755". Anything else throws error 129.
		// The whole mode field is rebuilt.
		if (permissions.length != 3) {
			
			throw new ArchiveException2(129, "Invalid tar permissions format. Must be three digits from 0 to 7.");

		}
		
		for (int i = 0; i < 3; i++) {
			
			if (permissions[i] < 0x30 || permissions[i] > 0x37) {
				
				throw new ArchiveException2(129, "Invalid tar permissions format. Must be three digits from 0 to 7.");
			
			}
			
		}
		
		this.modeBytes = TarEntry.encodeMode(permissions);
	
	}
	
	public void setExtraBytes(byte[] value) {
		this.extraBytes = value;	
	}
	
	public void setOwnerName(String value) {
		this.ownerName = value;	
	}
	
	public void setContentBytes(byte[] value) {
		
		this.contentBytes = value;
	
	}
	
	public void setVersionBytes(byte[] value) {
		
		// A null value is ignored and the previous bytes are kept.
		if (value != null) {
			
			this.versionBytes = value;
			
		}
		
	}
	
	@Override
    public Object clone() throws CloneNotSupportedException {
    	
		// The clone starts at 644, and that mode is then replaced by a copy of this entry's mode
		// bytes.
		TarEntry tarEntryClone = new TarEntry();
		
		tarEntryClone.setUserId(this.userId);
		tarEntryClone.setUserName(this.userName);
		tarEntryClone.setSize(this.size);
		tarEntryClone.setGroupName(this.groupName);
		tarEntryClone.setRealSize(this.realSize);
		tarEntryClone.setFilePath(this.filePath);
		tarEntryClone.setDeclaredSize(this.declaredSize);
		// contentStream, contentBytes, extraBytes and versionBytes are passed as the same
		// references. cachedStream and outputStream are not carried over.
		tarEntryClone.setContentStream(this.contentStream);	
		tarEntryClone.setModeBytes(ByteUtils.copy(this.modeBytes));
		tarEntryClone.setOwnerName(this.ownerName);
		tarEntryClone.setTypeFlag(this.typeFlag);
		tarEntryClone.setLinkTarget(this.linkTarget);
		// Runs after setTypeFlag, so the copied link state overrides what the flag set.
		tarEntryClone.setSymlink(this.isSymlink);
		tarEntryClone.setContentBytes(this.contentBytes);
		tarEntryClone.setValid(this.valid);
		tarEntryClone.setComplete(this.complete);
		tarEntryClone.setVersionBytes(this.versionBytes);
		tarEntryClone.setNamePrefix(this.namePrefix);
		tarEntryClone.setHasLongName(this.hasLongName);
		tarEntryClone.setExtraBytes(this.extraBytes);
		tarEntryClone.setIndex(this.index);
		tarEntryClone.setOffset(this.offset);
		
        return tarEntryClone;
    
    }
	
}
