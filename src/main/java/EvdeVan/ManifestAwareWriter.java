package EvdeVan;

import java.io.IOException;

/**
 * Writer for JAR archives with support for updating the manifest.
 */
public class ManifestAwareWriter extends ArchiveWriter {
    /** Header of a JAR file. */
    private byte[] header;
    /**
     * The manifest for the JAR file.
     */
    private String manifest = "";

    /**
     * Initialize the JAR header bytes.
     */
    private void initHeader() {
        header = new byte[4];
        header[0] = (byte)0xFE;
        header[1] = (byte)0xCA;
        header[2] = 0;
        header[3] = 0;
    }

    public ManifestAwareWriter(Object entryBuilder, Object fileBuilder) {
        super(entryBuilder, fileBuilder);
        initHeader();
        setCommentEncoding("UTF-8");
        if (entryBuilder instanceof EntryBuilder) this.entryBuilder = (EntryBuilder)entryBuilder;
    }

    /**
     * Get the manifest.
     */
    public String getManifest() {
        return manifest;
    }

    /** Set the manifest to write. */
    public void setManifest(String manifest) throws ArchiveException {
        if (state == 2) {
            raiseError(125, "Component is busy.");
        }
        this.manifest = normalize(manifest);
    }

    /**
     * Create a JAR-specific entry.
     */
    @Override
    protected void newEntry() {
        entries.add(new JarFileEntry());
    }

    /** Read the archive and pick up its manifest. */
    @Override
    public void readManifest() throws ArchiveException {
        super.readManifest();
        manifest = "";
        for (int j = 0; j < entries.size(); j++) {
            String fileName = ((JarFileEntry)entries.elementAt(j)).getName().toUpperCase();
            if (fileName.equals("META-INF/MANIFEST.MF") || fileName.equals("/META-INF/MANIFEST.MF")) {
                manifest = ((JarFileEntry)entries.elementAt(j)).getText();
                break;
            }
        }
    }

    /**
     * Write the entry for the specified index, replacing the manifest if one was set.
     */
    @Override
    protected void writeEntry(int index) throws ArchiveException {
        String fileName = ((JarFileEntry)entries.elementAt(index)).getName().
                             toUpperCase();
        if ((fileName.equals("META-INF/MANIFEST.MF") ||
                         fileName.equals("/META-INF/MANIFEST.MF"))
                        && !manifest.equals("") && !rawMode) {
            // Update manifest.
            try {
                this.writeEntryContent(((JarFileEntry)entries.elementAt(index)).getText(), manifest,
                       source.getEntryOffset(index),
                       source.getEntry(index).getSize(), index,
                       ((JarFileEntry)entries.elementAt(index)).getExtraData());
            } catch (IOException e) {
                handleIoError(e);
            }
        } else {
            super.writeEntry(index);
        }
    }

    /** Restore defaults in the component. */
    @Override
    public void reset() throws ArchiveException {
        super.reset();
        setManifest("");
        setCommentEncoding("UTF-8");
    }
}
