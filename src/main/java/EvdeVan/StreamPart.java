/*
 * A form part whose name, value and optional file name go through the FormPart setters, with an
 * empty file name skipped; its stream is the base input stream.
 */
package EvdeVan;

import java.io.InputStream;

public class StreamPart extends FormPart {
    public StreamPart(boolean shouldExpand, FormPartSource originalObject) {
        super(shouldExpand, originalObject);
    }

    public StreamPart() {
        this("", "", "");
    }

    public StreamPart(String name, String fileName, String value) {
        this.setName(name);
        if (fileName.length() > 0) {
            this.setFileName(fileName);
        }

        this.setValue(value);
    }

    public InputStream getStream() {
        return this.getInputStream();
    }
}
