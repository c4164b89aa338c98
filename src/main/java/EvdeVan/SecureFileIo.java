/*
 * Reads and writes text files that may be stored in a protected form. Such a file begins with
 * MAGIC_HEADER, and its content goes through EncryptingOutputStream or DecryptingInputStream keyed
 * by one of the two keys in ProtectionSettings. Mode 2 uses no header and plain buffered streams.
 * openInput reads the header to detect protection and picks the mode before wrapInput skips the
 * header; openOutput and openProtectedOutput write it through wrapOutput. The text helpers convert
 * characters and close the stream, and every write overload ends in writeTextLine or
 * writeProtectedTextLine.
 */
package EvdeVan;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class SecureFileIo
{
  // Header written at the start of every file stored in a protected mode
  public static final byte[] MAGIC_HEADER = new byte[] { 0, 82, 83, 66, 69, 78, 67, 0 };

  private static final Object LOCK = new Object();

  /**
   * Returns true only when the file has at least MAGIC_HEADER.length bytes and they equal the
   * header byte for byte; a missing or unreadable file ends in a wrapped exception.
   */
  public static boolean isProtectedFile(String path) throws ConnectorException2 {
    InputStream in = null;
    try {
      in = new FileInputStream(path);

      byte[] header = new byte[MAGIC_HEADER.length];

      // read may return fewer bytes than asked, so the loop repeats until the header is full. A
      // 5-byte file reads 5 bytes, then gets -1 and returns false.
      for (int i = 0; i < MAGIC_HEADER.length; ) {
        int length;

        try {
          length = in.read(header, i, MAGIC_HEADER.length - i);
        } catch (Exception e) {
          throw ExceptionWrapper.wrap(e, ErrorCode.RSB);
        }
        if (length <= 0) {
          return false;
        }

        i += length;
      }
      for (int i = 0; i < header.length; i++) {
        if (MAGIC_HEADER[i] != header[i]) {
          return false;
        }
      }

      return true;
    } catch (Exception ex) {
      throw ExceptionWrapper.wrap(ex, ErrorCode.RSB);
    } finally {
      if (in != null) {
        try {
          // A close failure is ignored, so the computed answer still stands.
          in.close();
        } catch (Exception ex) {}
      }
    }
  }

  // Mode 2 is plain access; modes 0 and 1 select the key used for the protected stream.
  private static InputStream wrapInput(InputStream input, ProtectionSettings properties, int mode) throws ConnectorException2 {
    // In modes other than 2 the header is skipped, so the decrypting stream starts at the first
    // content byte; openInput reaches these modes only after isProtectedFile has confirmed the
    // header.
    if (mode != 2) {
      try {
        input.skip(MAGIC_HEADER.length);
      } catch (Exception e) {
        throw ExceptionWrapper.wrap(e, ErrorCode.RSB);
      }
    }

    switch (mode) {
      case 0:
        return new DecryptingInputStream(input, properties.firstKey);

      case 1:
        return new DecryptingInputStream(input, properties.secondKey);

      case 2:
        return new BufferedInputStream(input);
    }

    // Any mode outside 0 to 2 ends here.
    throw ExceptionWrapper.create(ErrorCode.RSB, "Invalid file protection level");
  }

  private static OutputStream wrapOutput(OutputStream output, ProtectionSettings properties, int mode) throws ConnectorException2 {
    // The header goes out before the encrypting wrapper, so it stays readable by isProtectedFile.
    if (mode != 2) {
      try {
        output.write(MAGIC_HEADER, 0, MAGIC_HEADER.length);
      } catch (Exception e) {
        throw ExceptionWrapper.wrap(e, ErrorCode.RSB);
      }
    }

    switch (mode) {
      case 0:
        return new EncryptingOutputStream(output, properties.firstKey);

      case 1:
        return new EncryptingOutputStream(output, properties.secondKey);

      case 2:
        return new BufferedOutputStream(output);
    }

    throw ExceptionWrapper.create(ErrorCode.RSB, "Invalid file protection level");
  }

  /**
   * Reads the whole stream in 8192-character chunks; a null encoding uses the platform default
   * charset. Closing the reader in finally also closes the given stream.
   */
  public static String readText(InputStream stream, String encoding) throws ConnectorException2 {
    StringBuilder result = new StringBuilder();

    char[] buffer = new char[8192];
    int charRead = 0;
    InputStreamReader isReader = null;

    try {
      if (encoding == null) {
        isReader = new InputStreamReader(stream);
      } else {
        isReader = new InputStreamReader(stream, encoding);
      }
      while ((charRead = isReader.read(buffer, 0, buffer.length)) != -1) {
        result.append(buffer, 0, charRead);
      }
    } catch (Exception e) {
      throw ExceptionWrapper.wrap(e, ErrorCode.RSB);
    } finally {
      try {
        if (isReader != null) {
          isReader.close();
        }
      } catch (IOException ex) {}
    }

    return result.toString();
  }

  /**
   * Closing the writer flushes the text and closes the given stream, so callers cannot reuse it
   * afterwards.
   */
  public static void writeText(OutputStream stream, String text, String encoding) throws ConnectorException2 {
    OutputStreamWriter osWriter = null;
    try {
      if (encoding == null) {
        osWriter = new OutputStreamWriter(stream);
      } else {
        osWriter = new OutputStreamWriter(stream, encoding);
      }

      osWriter.write(text);
    } catch (Exception ex) {
      throw ExceptionWrapper.wrap(ex, ErrorCode.RSB);
    } finally {
      try {
        if (osWriter != null) {
          osWriter.close();
        }
      } catch (IOException ex) {}
    }
  }

  public static InputStream openInput(ProtectionSettings protectionProperties, String fullPath, int mode) throws ConnectorException2 {
    try {
      // If protection is off, mode becomes 2, and a protected file then fails below. A plain file
      // is always read in mode 2. For example, with protection on and mode 0, a plain file is read
      // as plain text.
      if (!protectionProperties.enabled) {
        mode = 2;
      }

      if (isProtectedFile(fullPath)) {
        if (mode == 2) {
          throw ExceptionWrapper.create(ErrorCode.RSB, "Cannot read protected file in public mode");
        }
      } else {
        mode = 2;
      }

      // The path is normalized only after detection, for the actual open.
      fullPath = StringUtil.normalizePath(fullPath);

      FileInputStream fis = null;
      try {
        fis = new FileInputStream(fullPath);
      } catch (Exception ex) {
        throw ExceptionWrapper.create(ErrorCode.RSB, "Unable to open file for read: " + StringUtil.getMessage(ex));
      }

      return wrapInput(fis, protectionProperties, mode);
    } catch (Exception ex) {
      throw ExceptionWrapper.wrap(ex, ErrorCode.RSB);
    }
  }

  public static OutputStream openOutput(ConnectionProperties2 context, String fullPath, int mode, boolean append) throws ConnectorException2 {
    try {
      // This check runs before the downgrade for disabled protection, so append with mode 0 throws
      // even when protection is off.
      if (append && mode != 2) {
        throw ExceptionWrapper.create(ErrorCode.RSB, "Cannot append to protected files");
      }

      ProtectionSettings props = PropertyUtil.getProtectionSettings(context);
      if (!props.enabled) {
        mode = 2;
      }

      // Opened through the connection's file access, with fw+ for append and fw otherwise.
      OutputStream fos = StringUtil.getFileAccess(context).openOutput(fullPath, append ? "fw+" : "fw", !append);

      return wrapOutput(fos, props, mode);
    } catch (Exception ex) {
      throw ExceptionWrapper.wrap(ex, ErrorCode.RSB);
    }
  }

  /**
   * Same rules as openOutput, but with the given settings and a FileOutputStream opened directly
   * on the normalized path.
   */
  public static OutputStream openProtectedOutput(ProtectionSettings protectionProperties, String fullPath, int mode, boolean append) throws ConnectorException2 {
    try {
      if (append && mode != 2) {
        throw ExceptionWrapper.create(ErrorCode.RSB, "Cannot append to protected files");
      }

      if (!protectionProperties.enabled) {
        mode = 2;
      }

      fullPath = StringUtil.normalizePath(fullPath);

      FileOutputStream fos = new FileOutputStream(fullPath, append);
      return wrapOutput(fos, protectionProperties, mode);
    } catch (Exception ex) {
      throw ExceptionWrapper.wrap(ex, ErrorCode.RSB);
    }
  }

  public static String readProtectedText(ProtectionSettings protectionProperties, String fullPath, int mode, String encoding) throws ConnectorException2 {
    return readText(openInput(protectionProperties, fullPath, mode), encoding);
  }

  public static void writeTextLine(ConnectionProperties2 context, String text, String fullPath, int mode, boolean append, String encoding, boolean addEndLine) throws ConnectorException2 {
    // The line separator is added only when appending. For example, text a gives a plus the
    // separator when appending, and stays a when overwriting. The separator falls back to \r\n if
    // the property is unset.
    if (addEndLine && append) {
      text = text + StringUtil.getSystemProperty("line.separator", "\r\n");
    }
    // writeText closes this stream.
    OutputStream output = openOutput(context, fullPath, mode, append);
    writeText(output, text, encoding);
  }

  public static void writeProtectedTextLine(ProtectionSettings protectionProperties, String text, String fullPath, int mode, boolean append, String encoding, boolean addEndLine) throws ConnectorException2 {
    if (addEndLine && append) {
      text = text + StringUtil.getSystemProperty("line.separator", "\r\n");
    }
    OutputStream output = openProtectedOutput(protectionProperties, fullPath, mode, append);
    writeText(output, text, encoding);
  }

  public static String readProtectedFile(ProtectionSettings protectionProperties, String fullPath, int mode) throws ConnectorException2 {
    // A null encoding means the platform default charset.
    return readProtectedText(protectionProperties, fullPath, mode, null);
  }

  public static void writeTextFile(ConnectionProperties2 context, String text, String fullPath, int mode, boolean append) throws ConnectorException2 {
    // Always UTF-8, with addEndLine set, so only appends get a line separator.
    writeTextLine(context, text, fullPath, mode, append, "utf-8", true);
  }

  public static void writeProtectedFile(ProtectionSettings protectionProperties, String text, String fullPath, int mode, boolean append) throws ConnectorException2 {
    writeProtectedTextLine(protectionProperties, text, fullPath, mode, append, "utf-8", true);
  }

  public static void writeProtectedFileEncoded(ProtectionSettings protectionProperties, String text, String fullPath, int mode, boolean append, String encoding) throws ConnectorException2 {
    writeProtectedTextLine(protectionProperties, text, fullPath, mode, append, encoding, true);
  }

  public static void writeProtectedFileDefault(ProtectionSettings protectionProperties, String text, String fullPath, int mode, boolean append) throws ConnectorException2 {
    writeProtectedFileEncoded(protectionProperties, text, fullPath, mode, append, "utf-8");
  }
}
