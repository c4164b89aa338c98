/*
 * Extracts one entry per extract() call from an archive, read either from a caller-supplied stream
 * or from a named file, and writes it under a name built from the folder, the prefix and the
 * archive name. extract() first runs open(), which lazily creates and prepares the shared
 * ArchiveReader. It then runs doExtract(), which sets up progress, asks resolveSkip whether to
 * skip the entry, and then either drains or extracts it. Changing the file name or the stream
 * closes the reader. openArchive() resets extractCount and the opened flag whenever it builds a
 * new reader, so output numbering restarts for each archive.
 */
package EvdeVan;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class ArchiveExtractor extends BaseExtractor implements ProgressListener
{
	
	/**
	 * Counts extract calls since the current reader was created; buildOutputName uses it to number
	 * outputs, and doExtract uses it to decide whether to merge.
	 */
	private int extractCount= 0; 

	private int blockSize= 9;
	private boolean opened= false;
	private boolean mergeExtractedData= false;
	private String namePrefix= "";
	private String folderPath= "";
	private InputStream inputStream= null;
	private ArchiveReader archive= null;
	private byte[] buffer= DEFAULT_BUFFER; 

	public ArchiveExtractor (Object source, Object listener)
	{
		super (listener);
		if (source instanceof ExtendedSource)
			this.source= (ExtendedSource) source;
	}

	/**
	 * A recognised name is read when property.isRead() and written otherwise; a write returns an
	 * empty string, and any unknown name falls through to the base class.
	 */
	@Override
	protected String handleProperty (PropertyItem property) throws ArchiveException
	{
		if (property.nameIs ("writetoprogressevent"))
		{
			if (property.isRead())
				return "" + getProgress();
			setProgressEvent (property.readBool());
			return "";
		}
		if (property.nameIs ("BlockSize"))
		{
			if (property.isRead())
				return "" + blockSize;
			blockSize= property.readInt();
			return "";
		}
		if (property.nameIs ("MergeExtractedData"))
		{
			if (property.isRead())
				return "" + mergeExtractedData;
			mergeExtractedData = property.readBool();
			return "";
		}
		return super.handleProperty (property);
	}

	public void setPrefix (String prefix) throws ArchiveException
	{
		if (state == 2) fail (125, "Component is busy.");
		namePrefix = resolvePath (prefix);
	}

	@Override
	public void setFileName (String name) throws ArchiveException
	{
		super.setFileName (name);
		closeArchive();
	}

	@Override
	public void setInputStream (InputStream stream)
	{
		this.archiveStream = stream;
		closeArchive();
	}

	public void setFolder (String folder) throws ArchiveException
	{
		folderPath = resolvePath (folder);
		// The separator check looks at the raw argument, not the resolved path: "out" gets a
		// separator appended, "out/" or "out\\" does not, and an empty folder stays empty.
		if (!folder.equals ("")  &&  !endsWithSeparator (folder))
			folderPath += separator;
	}

	public void extract() throws ArchiveException
	{
		if (isBusy()) fail (125, "Component is busy.");
		aborted = false;
		open();
		doExtract();
		// By this point doExtract has already set state to 1 and cleared opened; state becomes 0
		// only when a reader still reports ready, and otherwise the reader is dropped.
		if (isArchiveReady()) state = 0;
		else
		{
			state = 1;
			closeArchive();
		}
	}

	@Override
	protected void closeArchive()
	{
		if (archive != null)
		{
			try
			{
				archive.close();
			} catch (Exception e)
			{
				throw new ArchiveException (e);
			} finally
			{
				archive = null;
			}
		}
	}

	public boolean isArchiveReady()
	{
		// Opening is tried first and its ArchiveException is swallowed, so the result is false
		// rather than an error when no reader can be built.
		try
		{
			openArchive();
		} catch (ArchiveException e) {}
		return (archive != null  &&  archive.isReady());
	}

	public void open() throws ArchiveException
	{
		if (isBusy()) fail (125, "Component is busy.");
		if (archiveStream == null  &&  fileName.equals (""))
			fail (119, "A valid archive filename must be specified.");
		if (!opened)
		{
			try
			{
				openArchive();
				if (isArchiveReady())
					archive.prepare();
				// opened is set even when the reader is not ready, so prepare() is not tried again
				// until doExtract clears the flag.
				opened = true;
			} catch (ArchiveException e)
			{
				if (archive != null)
				{
					// A reader built from a file name is closed; a reader wrapping the caller's
					// stream is only dropped.
					if (archiveStream == null) archive.close();
					archive = null;
				}
				throw(e);
			}
		}
	}

	@Override
	public void write (byte[] block, int offset, int length)
	{
		// The range is copied before it is passed on, together with the archive file name and the
		// current progress.
		writeBlock (ByteStringUtil.copyRange (block, offset, length), length, fileName, progress);
	}

	private void doExtract()
	{
		if (archiveStream == null  &&  fileName.equals ("")) fail (119, "A valid archive stream or filename must be specified.");
		// The prefix field holds the target name while the extraction runs and is restored in
		// finally, so resolveSkip sees the target name.
		String savedPrefix = namePrefix; 
		String targetName = buildOutputName(); 
		namePrefix = targetName;

		try
		{
			progress = 0;
			openArchive();
			totalSize = archive.getSize();
			if (isArchiveReady())
				archive.setStreaming (false);
			state = 3;
			// skip[0] is set when the current entry is not to be extracted
			boolean skip[] = {false}; 
			String prefixBeforeSkip = namePrefix; 
			resolveSkip (extractCount, skip);
			// resolveSkip may rewrite namePrefix through the shared field; any change, ignoring
			// case, causes the target name to be rebuilt.
			if (!namePrefix.equalsIgnoreCase (prefixBeforeSkip))
				targetName = buildOutputName();
			boolean isSkipped = skip[0]; 
			if (isSkipped)
				drainArchive();
			else
			{
				long date = new Date().getTime(); 
				// The first entry of an archive never merges; later entries follow
				// mergeExtractedData. If extractEntry returns false, the remaining data is read
				// and discarded.
				if (!extractEntry (targetName, targetName, archive, date, 0, (extractCount == 0) ? false : mergeExtractedData, null))
					drainArchive();
			}
			if (!aborted  && !isSkipped )
			{
				recordEntry (extractCount);
				advance (0);
			}
			// Incremented even for skipped or aborted entries, so the next numbered name still
			// advances.
			extractCount++;
		} catch (Exception e)
		{
			try
			{
				// Failures while closing are ignored here, so handleError receives the original
				// exception.
				if (archive != null)
					archive.close();
				archive= null;
			} catch (Exception ex) {}
			handleError (e);
		} finally
		{
			namePrefix = savedPrefix;
			state = 1;
			// Clearing opened makes the next open() call prepare the reader again.
			opened = false;
		}
	}

	private boolean endsWithSeparator (String value)
	{
		if (value.length() == 0)
			return false;
		char lastChar = value.charAt (value.length() - 1); 
		return (lastChar == '/'  ||  lastChar == '\\');
	}

	// reads the remaining archive data without storing it
	private void drainArchive()
	{
		if (archive != null)
		{
			while (archive.read() != -1)
				continue;
		}
	}

	private void openArchive()
	{
		if (archive == null)
		{
			try
			{
				// A stream, when set, takes precedence over the file name; the file path also
				// supplies its length as the archive size. With neither set, no reader is created,
				// yet the counter and flag below are still reset.
				if (archiveStream != null)
				{
					archive = new ArchiveReader (archiveStream);
					archive.setPassword (password);
				} else if (fileName.length() > 0)
				{
					File file = new File (fileName); 
					archive = new ArchiveReader (new FileInputStream (fileName), file.length());
					archive.setPassword (password);
				}
			} catch (IOException e)
			{
				try
				{
					if (archive != null)
						archive.close();
				} catch (Exception ex) {}
				throw new ArchiveException (e);
			}
			extractCount = 0;
			opened = false;
		}
	}

	/**
	 * Returns "" when neither folder nor prefix is set. Example: folder "out/", no prefix, file
	 * "data/x.bz2", extractCount 2, merge off; if stripPath gives "x.bz2", the suffix is cut to
	 * "x" and the result is "out/2_x". A prefix with no folder part replaces the archive name and
	 * suppresses numbering.
	 */
	private String buildOutputName()
	{
		if (folderPath.length() == 0  &&  namePrefix.length() == 0)
			return "";
		String basePath = ""; 
		if (folderPath.length() > 0)
		{
			ensureFolder (folderPath);
			basePath = folderPath;
		}

		String prefixFolder= folderPart (namePrefix);
		String outputName= ""; 
		if (folderPath.length() == 0  &&  namePrefix.length() > 0)
			outputName = basePath + namePrefix; 
		else
		{
			boolean usePrefix = (prefixFolder.length() == 0  &&  namePrefix.length() > 0); 
			String sourceName = usePrefix ? namePrefix : fileName; 
			String baseName = stripPath (sourceName); 
			if (baseName.toLowerCase().endsWith (".bz2"))
				baseName = baseName.substring (0, baseName.length() - 4);
			if (extractCount > 0  &&  !usePrefix && !mergeExtractedData)
				basePath = basePath + "" + extractCount + "_"; 
			outputName = basePath + baseName;
		}
		if (outputName.length() == 0)
			outputName = "noname";
		return outputName;
	}
}
