package EvdeVan;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that encrypts its output in CBC mode with PKCS7 padding,
 * including the IV in the output.
 * 
 */
class EncryptingOutputStream extends OutputStream {
  private Encryptor crypt;

  private OutputStream destination;

  private byte[] buffer;

  private int bufferDataLength;

  /**
   * Constructs an encryption output stream.
   * 
   * @param dest
   *          Destination for the encrypted data.
   * @param sKey
   *          Key which to use to encrypt the data.
   */
  public EncryptingOutputStream(OutputStream dest, byte[] sKey) {
    destination = dest;
    crypt = new Encryptor();
    crypt.setCipherMode("CBC");
    crypt.setPaddingMode("PKCS7");
    crypt.setKey(sKey);
    crypt.config("IncludeIV=true");
    // Get a 8k buffer.
    buffer = new byte[8192];
    bufferDataLength = 0;
  }

  private void flushBlock(boolean bToClose) throws IOException {
    byte[] encryptedDataBlock;

    if ((bufferDataLength < buffer.length))
    {
      byte[] partialDataBlock = new byte[bufferDataLength];

      System.arraycopy(buffer, 0, partialDataBlock, 0, bufferDataLength);
      encryptedDataBlock = crypt.encrypt(partialDataBlock, bToClose);
    } else {
      encryptedDataBlock = crypt.encrypt(buffer, bToClose);
    }

    destination.write(encryptedDataBlock, 0, encryptedDataBlock.length);
    bufferDataLength = 0;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.io.OutputStream#write(byte[], int, int)
   */
  @Override
  public void write(byte[] b, int offset, int length) throws IOException {
    int bufferAvail, copyLength;
    int copied = 0;

    while (copied < length) {
      if (bufferDataLength == buffer.length)
        flushBlock(false);
      bufferAvail = buffer.length - bufferDataLength;
      copyLength = Math.min(bufferAvail, length - copied);
      System.arraycopy(b, offset + copied, buffer, bufferDataLength, copyLength);
      bufferDataLength += copyLength;
      copied += copyLength;
    }
  }

  /** Flushes the encryption buffers ant the destination stream */
  @Override
  public void flush() throws IOException {
    flushBlock(false);
    destination.flush();
    super.flush();
  }

  /** Flushes and closes encryption and destination streams */
  @Override
  public void close() throws IOException {
    flushBlock(true);
    destination.close();
    super.close();
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.io.OutputStream#write(int)
   */
  @Override
  public void write(int b) throws IOException {
    byte[] buf = new byte[1];

    buf[0] = (byte) b;
    write(buf, 0, 1);
  }
}
