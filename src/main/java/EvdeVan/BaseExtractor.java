package EvdeVan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// Base of the extractors: settings, output files and progress events
public abstract class BaseExtractor implements ProgressListener
{
	/**
	 * Only the length, 8192, is used. Each extraction allocates its own block of that size.
	 */
	protected static final byte[] DEFAULT_BUFFER = new byte[8192];

	protected ExtendedSource source = null;
	protected InputStream archiveStream = null;
	protected String fileName = "";
	protected String password = "";
	// 0 ready, 1 idle, 2 busy, 3 extracting
	protected int state = 1;
	protected boolean aborted = false;
	protected long progress = 0;
	/**
	 * -1 means the size is unknown, and percentDone then reports 0.
	 */
	protected long totalSize = -1;
	protected String separator = File.separator;

	private Object listener;
	private boolean progressEvent = false;
	private OutputStream output = null;
	private ArchiveReader reader = null;

	protected BaseExtractor (Object listener)
	{
		this.listener = listener;
	}

	public String config (String setting) throws ArchiveException
	{
		return handleProperty (new PropertyItem (setting));
	}

	protected String handleProperty (PropertyItem property) throws ArchiveException
	{
		// The base rejects every setting with code 0. Subclasses override this to accept their
		// own.
		fail (0, "Unknown configuration setting.");
		return "";
	}

	public void setFileName (String name) throws ArchiveException
	{
		// State 2 or 3 counts as busy, so the name cannot change during an extraction. A null name
		// is stored as empty.
		if (isBusy()) fail (125, "Component is busy.");
		fileName = (name == null) ? "" : name;
	}

	public void setInputStream (InputStream stream)
	{
		archiveStream = stream;
	}

	protected abstract void closeArchive();

	public abstract void write (byte[] block, int offset, int length);

	protected void fail (int code, String message) throws ArchiveException
	{
		throw new ArchiveException (code, message);
	}

	protected boolean isBusy()
	{
		return state == 2 || state == 3;
	}

	protected String resolvePath (String path)
	{
		return (path == null) ? "" : path;
	}

	public long getProgress()
	{
		return progress;
	}

	protected void setProgressEvent (boolean value)
	{
		progressEvent = value;
	}

	/**
	 * Only valid while extractEntry holds an output open. Outside it, output is null.
	 */
	protected void writeBlock (byte[] block, int length, String name, long position)
	{
		try
		{
			output.write (block, 0, length);
		} catch (IOException e)
		{
			throw new ArchiveException (e);
		}
		// Progress is absolute, not added to. Position 8192 with length 100 gives 8292.
		progress = position + length;
		if (progressEvent)
			onProgress (progress, percentDone());
	}

	private int percentDone()
	{
		if (totalSize <= 0 || reader == null)
			return 0;
		// The multiply happens in long before the divide and is capped at 100. Position 5000 of
		// 20000 gives 25.
		return (int) Math.min (100, reader.getPosition() * 100 / totalSize);
	}

	// writes the rest of the reader's data to the file at path; false when there is no such file to write
	protected boolean extractEntry (String name, String path, ArchiveReader reader, long date, int attributes, boolean append, Object extra)
	{
		// An empty path creates no file and reports false.
		if (path.length() == 0)
			return false;
		File file = new File (path);
		// With append true the data goes after the file's existing content. The stream is closed
		// on abort and on error alike.
		try (OutputStream out = new FileOutputStream (file, append))
		{
			// The fields let writeBlock and percentDone reach the open stream. The finally block
			// clears them so nothing writes after close.
			output = out;
			this.reader = reader;
			byte[] block = new byte[DEFAULT_BUFFER.length];
			int count = 0;
			int value;
			// The abort flag is checked before every byte, so an abort stops within one byte.
			while (!aborted && (value = reader.read()) != -1)
			{
				block[count++] = (byte) value;
				if (count == block.length)
				{
					write (block, 0, count);
					count = 0;
				}
			}
			// The part-filled last block is written, also after an abort, so the file holds all
			// that was read.
			if (count > 0)
				write (block, 0, count);
		} catch (IOException e)
		{
			throw new ArchiveException (e);
		} finally
		{
			output = null;
			this.reader = null;
		}
		// Set after the stream is closed, so no further write changes the time.
		file.setLastModified (date);
		return true;
	}

	// lets a subclass leave an entry out by setting skip[0]
	protected void resolveSkip (int index, boolean[] skip)
	{
	}

	// called once an entry has been extracted
	protected void recordEntry (int index)
	{
	}

	protected void advance (int count)
	{
		// Adds to progress and always reports 100 percent.
		progress += count;
		if (progressEvent)
			onProgress (progress, 100);
	}

	protected void handleError (Exception e)
	{
		// The listener hears the error first, then it is rethrown, so this method never returns
		// normally.
		ArchiveException error = (e instanceof ArchiveException) ? (ArchiveException) e : new ArchiveException (e);
		onError (error.getCode(), error.getMessage());
		throw error;
	}

	protected void ensureFolder (String path)
	{
		// The result of mkdirs is not checked, and a folder that already exists is left as it is.
		new File (path).mkdirs();
	}

	// the folder part of a prefix, empty when the prefix is a plain name
	protected String folderPart (String prefix)
	{
		// Either separator counts. "a/b\c.txt" gives "a/b\", and "c.txt" gives "" because -1 + 1
		// is 0.
		return prefix.substring (0, Math.max (prefix.lastIndexOf ('/'), prefix.lastIndexOf ('\\')) + 1);
	}

	protected String stripPath (String path)
	{
		// "dir/file.txt" gives "file.txt". A path with no separator comes back whole.
		return path.substring (Math.max (path.lastIndexOf ('/'), path.lastIndexOf ('\\')) + 1);
	}

	public void onError (int result, String message)
	{
		// A listener that is not a ProgressListener gets no events.
		if (listener instanceof ProgressListener)
			((ProgressListener) listener).onError (result, message);
	}

	public void onProgress (long count, int percentage)
	{
		if (listener instanceof ProgressListener)
			((ProgressListener) listener).onProgress (count, percentage);
	}
}
