/*
 * Decrypts data that arrives in chunks. Leading bytes are gathered as the IV until 16 have been
 * collected; then the cipher is started, and the rest of each chunk goes through update, or
 * through doFinal on the last chunk.
 */
package EvdeVan;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;

// Decrypts what Encryptor wrote; the IV is taken from the first bytes of the data
public class BlockCipher extends Encryptor {
    private byte[] iv = new byte[0];

    public byte[] transform(byte[] data, boolean last) {
        try {
            int used = 0;
            // When the data carries no leading IV, the cipher starts at once with a fixed 16-byte
            // IV.
            if (cipher == null && !includesIV()) {
                start(Cipher.DECRYPT_MODE, new byte[16]);
            }
            if (cipher == null) {
                // For example, a 10-byte chunk followed by a 20-byte chunk: the first gives 10 IV
                // bytes and an empty result, and the second uses 6 more IV bytes and decrypts its
                // other 14.
                used = Math.min(16 - iv.length, data.length);
                byte[] joined = new byte[iv.length + used];
                System.arraycopy(iv, 0, joined, 0, iv.length);
                System.arraycopy(data, 0, joined, iv.length, used);
                iv = joined;
                if (iv.length < 16) {
                    if (last) {
                        throw new IllegalStateException("Unable to decrypt: the data is too short");
                    }
                    return new byte[0];
                }
                start(Cipher.DECRYPT_MODE, iv);
            }
            byte[] rest = new byte[data.length - used];
            System.arraycopy(data, used, rest, 0, rest.length);
            byte[] result = last ? cipher.doFinal(rest) : cipher.update(rest);
            // Cipher.update returns null while it has no output yet, so an empty array is returned
            // instead.
            return result == null ? new byte[0] : result;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Unable to decrypt: wrong key or damaged data", e);
        }
    }
}
