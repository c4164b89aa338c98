package EvdeVan;

import java.nio.charset.StandardCharsets;

public abstract class ComponentBase {
    /**
     * Owner and context are not used.
     */
    public ComponentBase(Object owner, Object context) {
    }

    public String config(String setting) throws ArchiveException {
        return resolveValue(new ConfigItem(setting));
    }

    public void refreshState() {
    }

    protected String resolveValue(ConfigItem item) throws ArchiveException {
        // The base rejects every setting with code 1.
        throw new ArchiveException(1, "Unknown configuration setting: " + item.getName() + ".");
    }

    public void processResponse(byte[] body) {
        DataBuffer buffer = new DataBuffer();
        // The body is read as UTF-8.
        buffer.append(new String(body, StandardCharsets.UTF_8));
        loadJson(buffer);
    }

    protected void loadJson(DataBuffer buffer) {
    }

    protected int compare(String first, String second) {
        // A case-sensitive ordinal compare. A null first argument throws.
        return first.compareTo(second);
    }
}
