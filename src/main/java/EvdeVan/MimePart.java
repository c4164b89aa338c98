/*
 * Holds one MIME body part: its content, headers, file path and name, and optional streams and
 * extensions. A new part defaults to EDI X12 content named rfc1767.edi. Most setters also set
 * enabled to true, so assigning a field marks the part as in use; setMessageId does not.
 * setContentType also copies any charset parameter into charset, and setFilePath derives the file
 * name from the path.
 */
package EvdeVan;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class MimePart extends BaseEntry {
    private byte[] content;
    private String contentType;
    private String filePath;
    private String fileName;
    private String contentId;
    private String charset;
    private String contentLocation;
    private String contentDescription;
    private boolean enabled;
    private String messageId;
    private InputStream inputStream;
    private OutputStream outputStream;
    private boolean skipped;
    protected Vector extensions;

    public MimePart() {
        this.content = MimePart.DEFAULT_CONTENT;
        this.contentType = "application/edi-x12";
        this.filePath = "";
        this.fileName = "rfc1767.edi";
        this.contentId = "";
        // Stays null until a content type with a charset parameter is set.
        this.charset = null;
        this.contentLocation = null;
        this.contentDescription = "";
        this.enabled = true;
        this.messageId = "";
        this.inputStream = null;
        this.outputStream = null;
        this.skipped = false;
        this.extensions = new Vector();
    }

    public void setContent(final byte[] content) {
        this.setEnabled(true);
        this.content = content;
    }

    public void setContentType(final String value) {
        this.setEnabled(true);
        this.contentType = value;
        // Every parameter is checked, so with several charset parameters the last wins; with none,
        // the earlier charset is kept.
        final Vector params = NameValuePair.parseElements(value);
        for (int i = 0; i < params.size(); ++i) {
            final NameValuePair param = (NameValuePair) params.elementAt(i);
            if (param.matchesName("charset")) {
                this.charset = param.getValue();
            }
        }
    }

    public String getMessageId() {
        return this.messageId;
    }

    public void setMessageId(final String messageId) {
        this.messageId = messageId;
    }

    public String getContentDescription() {
        return this.contentDescription;
    }

    public void setContentDescription(final String contentDescription) {
        this.setEnabled(true);
        this.contentDescription = contentDescription;
    }

    public void setFilePath(final String filePath) {
        this.setEnabled(true);
        this.filePath = filePath;
        // File.getName keeps only the last path segment, so /in/orders/a.edi gives a.edi;
        // setFilePathOnly below leaves the file name as it was.
        this.setFileName(new File(filePath).getName());
    }

    public void setFilePathOnly(final String filePath) {
        this.setEnabled(true);
        this.filePath = filePath;
    }

    public void setContentId(final String contentId) {
        this.setEnabled(true);
        this.contentId = contentId;
    }

    public OutputStream getOutputStream() {
        return this.outputStream;
    }

    public String getFileName() {
        return this.fileName;
    }

    // Stores the name without surrounding double quotes
    public void setFileName(final String name) {
        this.setEnabled(true);
        // Null or empty input keeps the current file name, though the part is still marked
        // enabled.
        if (name == null || name.equals("")) {
            return;
        }
        int start = 0;
        int end = name.length();
        // Leading and trailing quotes are trimmed separately: ""x.edi" becomes x.edi, and a name
        // made only of quotes becomes empty.
        while (start < name.length() && name.charAt(start) == '\"') {
            ++start;
        }
        while (end > start && name.charAt(end - 1) == '\"') {
            --end;
        }
        this.fileName = name.substring(start, end);
    }

    @Override
    public String getCharset() {
        return this.charset;
    }

    public String getContentLocation() {
        return this.contentLocation;
    }

    public void setContentLocation(final String contentLocation) {
        this.setEnabled(true);
        this.contentLocation = contentLocation;
    }

    public void addExtension(final MimeExtension extension) {
        this.setEnabled(true);
        this.extensions.add(extension);
    }

    /**
     * Plain assignment with no side effects, so it can also disable the part.
     */
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

}
