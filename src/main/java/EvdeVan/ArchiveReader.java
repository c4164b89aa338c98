/*
 * Decompresses a bzip2 stream one byte at a time from a caller's InputStream, creating the decoder
 * lazily on the first read. After the decoder reports the end, isReady turns false and later reads
 * return -1 without touching the source. close drops both the source and the decoder, which also
 * makes every later read return -1.
 */
package EvdeVan;

import java.io.IOException;
import java.io.InputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

// Reads the data of one bzip2 stream
public class ArchiveReader
{
	private InputStream source;
	private BZip2CompressorInputStream decoder;
	private long size;
	private String password = "";
	private boolean streaming;
	private boolean finished;

	public ArchiveReader (InputStream source)
	{
		this (source, -1);
	}

	public ArchiveReader (InputStream source, long size)
	{
		this.source = source;
		this.size = size;
	}

	public void setPassword (String password)
	{
		this.password = password;
	}

	public long getSize()
	{
		return size;
	}

	// a streaming reader leaves its source open when it is closed
	public void setStreaming (boolean streaming)
	{
		this.streaming = streaming;
	}

	// compressed bytes read so far
	public long getPosition()
	{
		return decoder == null ? 0 : decoder.getCompressedCount();
	}

	public boolean isReady()
	{
		return source != null && !finished;
	}

	public void prepare()
	{
		try
		{
			// false makes the decoder stop after the first bzip2 stream instead of reading on
			// through concatenated ones.
			decoder = new BZip2CompressorInputStream (source, false);
		} catch (IOException e)
		{
			throw new ArchiveException (e);
		}
	}

	public int read()
	{
		if (!isReady())
			return -1;
		try
		{
			if (decoder == null)
				prepare();
			int value = decoder.read();
			// Once -1 is seen the reader stays finished.
			finished = (value == -1);
			return value;
		} catch (IOException e)
		{
			throw new ArchiveException (e);
		}
	}

	public void close()
	{
		try
		{
			if (source != null && !streaming)
				source.close();
		} catch (IOException e)
		{
			throw new ArchiveException (e);
		} finally
		{
			// Cleared even when closing fails, so a second close does nothing.
			source = null;
			decoder = null;
		}
	}
}
