/*
 * Wraps a source stream and decrypts it as it is read, using a CBC block cipher with PKCS7 padding
 * keyed by the caller. Ciphertext is pulled in chunks of up to 8192 bytes, decrypted into a
 * plaintext buffer, and served from that buffer. The plaintext buffer, its read offset and the
 * end-of-stream flag carry leftover bytes from one read call to the next.
 */
package EvdeVan;

import java.io.IOException;
import java.io.InputStream;

class DecryptingInputStream extends BaseInputStream {

    protected BlockCipher cipher;
    private InputStream source;
    private boolean endOfStream;
    private byte[] inputBuffer;
    private byte[] outputBuffer;
    private int inputLength;
    private int outputOffset;

    public DecryptingInputStream(InputStream source, byte[] key) {
        this.source = source;

        cipher = new BlockCipher();
        cipher.setCipherMode("CBC");
        cipher.setPaddingMode("PKCS7");
        cipher.setKey(key);
        cipher.config("IncludeIV=true");

        inputBuffer = new byte[8192];
    }

    private void fillInputBuffer() throws IOException {
        inputLength = 0;
        // Loops because one source read may return fewer bytes than asked for; a read of zero or
        // less is taken as the end of the source.
        while (inputLength < inputBuffer.length) {
            int read = source.read(inputBuffer, inputLength, inputBuffer.length - inputLength);
            if (read <= 0) {
                // no data read, end of stream.
                endOfStream = true;
                break;
            }
            inputLength += read;
        }
    }

    private void decryptBuffer() {
        // A short final chunk is copied to an exact-length array so the cipher sees only real
        // bytes, e.g. 3000 bytes read give a 3000-byte array rather than the full 8192.
        if (inputLength < inputBuffer.length) {
            // Copy only the bytes actually read
            byte[] buf = new byte[inputLength];
            System.arraycopy(inputBuffer, 0, buf, 0, inputLength);
            outputBuffer = cipher.transform(buf, endOfStream);
        } else {
            outputBuffer = cipher.transform(inputBuffer, endOfStream);
        }
        outputOffset = 0;
    }

    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        // Once the source is exhausted and every decrypted byte has been handed out, report end of
        // stream.
        if (endOfStream && (outputOffset == outputBuffer.length)) {
            return -1;
        }

        int totalBytesRead = 0;
        // 1) read out of existing output buffer first (may empty it)
        if (outputBuffer != null && (outputOffset < outputBuffer.length)) {
            int read = Math.min(outputBuffer.length - outputOffset, len - totalBytesRead);
            System.arraycopy(outputBuffer, outputOffset, buf, off, read);
            totalBytesRead += read;
            outputOffset += read;
        }

        // 2) continue till fully read into target buffer
        while (totalBytesRead < len && !endOfStream) {
            fillInputBuffer();
            decryptBuffer();
            // copy from the buffer to the return/output buffer
            int bytesCopied = Math.min(outputBuffer.length, len - totalBytesRead);
            System.arraycopy(outputBuffer, 0, buf, off + totalBytesRead, bytesCopied);
            // Bytes of this chunk that did not fit in the caller's buffer stay behind and are
            // returned first by the next call.
            outputOffset = bytesCopied;
            totalBytesRead += bytesCopied;
        }

        return (totalBytesRead == 0 && endOfStream) ? -1 : totalBytesRead;
    }

    @Override
    public int read() throws IOException {
        byte[] b = new byte[1];
        if (read(b) == -1) {
            return -1;
        }
        return b[0] & 0xFF;
    }

    @Override
    public void close() throws IOException {
        source.close();
    }
}
