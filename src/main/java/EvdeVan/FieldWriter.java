/*
 * Accumulates a command in a byte buffer in call order. Markers are written as ASCII, text and
 * numbers as fields of exact width, and raw bytes as given.
 */
package EvdeVan;

import java.io.ByteArrayOutputStream;

// Writes the fixed-width fields of an OFTP command
class FieldWriter
{
	private ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private boolean strict;

	// a strict writer refuses values longer than their field, otherwise they are cut
	public FieldWriter(boolean strict)
	{
		this.strict = strict;
	}

	/**
	 * Joins two bytes big-endian into an unsigned 16-bit value. The masks stop sign extension, so
	 * 0x01 and 0xFF give 511.
	 */
	public static int toLength(byte high, byte low)
	{
		return ((high & 0xFF) << 8) | (low & 0xFF);
	}

	public void writeMarker(String marker)
	{
		writeBytes(ByteUtils.toAsciiBytes(marker));
	}

	public void writeField(String value, int width, String name)
	{
		byte[] data = ByteUtils.toBytes(value == null ? "" : value);
		if (data.length > width && strict)
			throw new ArchiveException(0, name + " is longer than " + width + " bytes");
		// Short values are padded on the right with spaces, and a null value becomes a field of
		// spaces only.
		for (int i = 0; i < width; i++)
			bytes.write(i < data.length ? data[i] : ' ');
	}

	public void writeNumber(int value, int width, String name)
	{
		// Zero-pads on the left, so 42 in width 5 is 00042. 1234 in width 3 is refused when strict
		// and written as 123 otherwise.
		writeField(String.format("%0" + width + "d", value), width, name);
	}

	public void writeByte(int value)
	{
		bytes.write(value);
	}

	public void writeBytes(byte[] data)
	{
		bytes.write(data, 0, data.length);
	}

	public byte[] toByteArray()
	{
		return bytes.toByteArray();
	}
}
