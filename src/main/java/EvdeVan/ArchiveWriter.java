/*
 * readManifest opens fileName and, for each entry, asks the subclass through newEntry to append a
 * JarFileEntry, then fills its name, extra field and UTF-8 text. write builds the output archive,
 * reading the manifest first if no source is open, and calls writeEntry per index;
 * writeEntryContent lets a subclass write new text for an entry instead. The state field refuses a
 * new file name or a second write while one is running.
 */
package EvdeVan;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

// Rewrites a ZIP archive entry by entry; the entries a subclass leaves alone are copied unchanged
public abstract class ArchiveWriter {
    protected EntryBuilder entryBuilder;
    // 0 ready, 2 busy
    protected int state = 0;
    protected Vector entries = new Vector();
    // in raw mode every entry is copied unchanged
    protected boolean rawMode = false;
    protected ArchiveSource source;
    private String commentEncoding = "UTF-8";
    private String fileName = "";
    private ZipArchiveOutputStream output;

    public ArchiveWriter(Object entryBuilder, Object fileBuilder) {
    }

    public void setFileName(String fileName) throws ArchiveException {
        // A change of file name during a write is refused with error 125.
        if (state == 2) {
            raiseError(125, "Component is busy.");
        }
        this.fileName = fileName;
    }

    public void setCommentEncoding(String encoding) {
        commentEncoding = encoding;
    }

    protected void raiseError(int code, String message) throws ArchiveException {
        throw new ArchiveException(code, message);
    }

    // manifest text: lines end with CRLF, the last one too
    protected String normalize(String text) {
        if (text == null || text.length() == 0) {
            return "";
        }
        // CRLF and lone CR become LF first, so no line gets a doubled CR; e.g. a\r\nb\rc becomes
        // a\r\nb\r\nc\r\n.
        text = text.replace("\r\n", "\n").replace('\r', '\n').replace("\n", "\r\n");
        return text.endsWith("\r\n") ? text : text + "\r\n";
    }

    protected abstract void newEntry();

    // reads the entries of the archive
    public void readManifest() throws ArchiveException {
        // Any archive from an earlier read is closed and its entries dropped before reopening.
        closeSource();
        entries.clear();
        try {
            source = new ArchiveSource(fileName);
            for (int i = 0; i < source.size(); i++) {
                newEntry();
                // newEntry must append a JarFileEntry, or this cast fails.
                JarFileEntry entry = (JarFileEntry) entries.lastElement();
                entry.name = source.getEntry(i).getName();
                entry.extraData = source.getEntry(i).getExtra();
                // Every entry's whole content is decompressed and decoded as UTF-8, binary entries
                // included.
                entry.text = new String(source.readContent(i), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            handleIoError(e);
        }
    }

    public void write(String outputFile) throws ArchiveException {
        if (state == 2) {
            raiseError(125, "Component is busy.");
        }
        // A write without a prior readManifest reads it here, from the current fileName.
        if (source == null) {
            readManifest();
        }
        state = 2;
        // try-with-resources closes the output, finishing the archive, before the finally block
        // puts state back to 0.
        try (ZipArchiveOutputStream out = new ZipArchiveOutputStream(new File(outputFile))) {
            out.setEncoding(commentEncoding);
            // Kept in a field so writeEntry and writeEntryContent can reach the open stream; it is
            // null outside write.
            output = out;
            for (int i = 0; i < entries.size(); i++) {
                writeEntry(i);
            }
        } catch (IOException e) {
            handleIoError(e);
        } finally {
            output = null;
            state = 0;
        }
    }

    protected void writeEntry(int index) throws ArchiveException {
        try {
            // Copies the compressed data as stored, without decompressing and compressing it
            // again.
            output.addRawArchiveEntry(source.getEntry(index), source.getRawInputStream(index));
        } catch (IOException e) {
            handleIoError(e);
        }
    }

    // writes the entry at index anew with text as its content, in place of previousText
    protected void writeEntryContent(String previousText, String text, long offset, long size, int index, byte[] extraData) throws IOException {
        // The new entry takes the source entry's name and modification time plus the given extra
        // data, with text written as UTF-8.
        ZipArchiveEntry entry = new ZipArchiveEntry(source.getEntry(index).getName());
        entry.setExtra(extraData);
        entry.setTime(source.getEntry(index).getTime());
        output.putArchiveEntry(entry);
        output.write(text.getBytes(StandardCharsets.UTF_8));
        output.closeArchiveEntry();
    }

    protected void handleIoError(IOException e) throws ArchiveException {
        throw new ArchiveException(e);
    }

    public void reset() throws ArchiveException {
        closeSource();
        entries.clear();
        fileName = "";
        rawMode = false;
        state = 0;
    }

    /**
     * source is set to null even if closing fails, so the next read opens a fresh archive.
     */
    private void closeSource() {
        if (source != null) {
            try {
                source.close();
            } catch (IOException e) {
                handleIoError(e);
            } finally {
                source = null;
            }
        }
    }
}
