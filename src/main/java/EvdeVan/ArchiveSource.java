/*
 * Opens a ZIP file with Commons Compress and lists its entries in the order they are stored in the
 * file, so an index matches physical position. Entries can be read decompressed as a whole or as
 * raw compressed streams for copying; close releases the file.
 */
package EvdeVan;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Vector;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

// The entries of an existing ZIP archive, by their index in the archive
public class ArchiveSource {
    private ZipFile zip;
    private Vector<ZipArchiveEntry> entries;

    public ArchiveSource(String fileName) throws IOException {
        zip = ZipFile.builder().setFile(fileName).get();
        entries = new Vector<ZipArchiveEntry>(Collections.list(zip.getEntriesInPhysicalOrder()));
    }

    public int size() {
        return entries.size();
    }

    public ZipArchiveEntry getEntry(int index) {
        return entries.get(index);
    }

    public long getEntryOffset(int index) {
        return entries.get(index).getDataOffset();
    }

    public byte[] readContent(int index) throws IOException {
        // The stream is closed once the entry is read fully into memory, so a large entry is held
        // whole.
        try (InputStream in = zip.getInputStream(entries.get(index))) {
            return in.readAllBytes();
        }
    }

    public InputStream getRawInputStream(int index) throws IOException {
        return zip.getRawInputStream(entries.get(index));
    }

    public void close() throws IOException {
        zip.close();
    }
}
