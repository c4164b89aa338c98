package EvdeVan;

// An entry of a JAR archive as read by ArchiveWriter
public class JarFileEntry {
    String name = "";
    String text = "";
    byte[] extraData = BaseEntry.EMPTY_BYTES;

    public String getName() {
        return name;
    }

    // the content decoded as UTF-8
    public String getText() {
        return text;
    }

    public byte[] getExtraData() {
        return extraData;
    }
}
