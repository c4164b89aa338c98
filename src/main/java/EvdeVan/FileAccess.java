package EvdeVan;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileAccess {

    // mode is "fw" to overwrite or "fw+" to append
    public OutputStream openOutput(String path, String mode, boolean truncate) throws IOException {
        return new FileOutputStream(path, !truncate && mode.endsWith("+"));
    }
}
