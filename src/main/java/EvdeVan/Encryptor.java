/*
 * Encrypts data in chunks with one AES cipher, built on the first encrypt call from the mode,
 * padding, key and IncludeIV setting. Those must therefore be set before that call. Later calls
 * reuse the cipher, and the call with last set flushes the padding.
 */
package EvdeVan;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// AES in the given cipher and padding mode; a random IV is written before the first output unless IncludeIV is set to false, when the IV is zero
public class Encryptor {
  private String cipherMode = "CBC";
  private String paddingMode = "PKCS7";
  private byte[] key;
  private boolean includeIV = true;
  protected Cipher cipher;

  public void setCipherMode(String mode) {
    cipherMode = mode;
  }

  public void setPaddingMode(String mode) {
    paddingMode = mode;
  }

  public void setKey(byte[] key) {
    this.key = key;
  }

  /**
   * Takes a name=value pair and acts only on IncludeIV, matched ignoring case and surrounding
   * spaces. Any value other than true, in any case, turns the IV prefix off.
   */
  public void config(String setting) {
    int eq = setting.indexOf('=');
    if (setting.substring(0, eq).trim().equalsIgnoreCase("IncludeIV")) {
      includeIV = Boolean.parseBoolean(setting.substring(eq + 1).trim());
    }
  }

  protected boolean includesIV() {
    return includeIV;
  }

  protected void start(int mode, byte[] iv) throws GeneralSecurityException {
    // PKCS7 is requested from Java under the name PKCS5Padding; any other padding name is passed
    // through unchanged.
    String padding = paddingMode.equalsIgnoreCase("PKCS7") ? "PKCS5Padding" : paddingMode;
    cipher = Cipher.getInstance("AES/" + cipherMode + "/" + padding);
    cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
  }

  public byte[] encrypt(byte[] data, boolean last) {
    try {
      byte[] iv = new byte[0];
      if (cipher == null) {
        iv = new byte[16];
        if (includeIV) {
          new SecureRandom().nextBytes(iv);
        }
        start(Cipher.ENCRYPT_MODE, iv);
        if (!includeIV) {
          iv = new byte[0];
        }
      }
      // A null from update, when the chunk does not fill a block, becomes empty output. With the
      // IV prefix, a first 10-byte chunk yields only the 16 IV bytes, and a first and last 20-byte
      // chunk in CBC yields 16 + 32 = 48 bytes.
      byte[] body = last ? cipher.doFinal(data) : cipher.update(data);
      if (body == null) {
        body = new byte[0];
      }
      byte[] result = new byte[iv.length + body.length];
      System.arraycopy(iv, 0, result, 0, iv.length);
      System.arraycopy(body, 0, result, iv.length, body.length);
      return result;
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException("Unable to encrypt: " + e.getMessage(), e);
    }
  }
}
