package EvdeVan;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

// A multipart/form-data part: a named value, or the content of a local file when a file name is set
public class FormPart {
    private String name = "";
    private String fileName = "";
    private String value = "";

    public FormPart() {
    }

    public FormPart(boolean shouldExpand, FormPartSource originalObject) {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public InputStream getInputStream() {
        if (fileName.length() == 0) {
            return new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_8));
        }
        try {
            return new FileInputStream(fileName);
        } catch (IOException e) {
            throw new ArchiveException(e);
        }
    }
}
