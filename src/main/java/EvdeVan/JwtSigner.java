/*
 * Loads an RSA private key from a JKS or PKCS12 key store file and signs a UTF-8 string with it.
 * Callers set the certificate, then the input, then call sign and read getSignature. sign reads
 * both the key and input fields, so both must be set first. Failures while loading the store or
 * signing are wrapped with the OAUTH error code.
 */
package EvdeVan;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Collections;

// Signs a JWT with SHA256withRSA (RS256) using the private key of a certificate store.
public class JwtSigner {
    private int mode;
    private PrivateKey key;
    private String input;
    private byte[] signature;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setCertificateWithConfig(int storeType, String store, String password, String subject, String config) throws ConnectorException2 {
        setCertificate(storeType, store, password, subject);
    }

    public void setCertificate(int storeType, String store, String password, String subject) throws ConnectorException2 {
        try (FileInputStream in = new FileInputStream(store)) {
            // Store type 4 opens the file as JKS; any other value opens it as PKCS12.
            KeyStore keyStore = KeyStore.getInstance(storeType == 4 ? "JKS" : "PKCS12");
            // A null password becomes an empty one, both for the store and for each key read
            // below.
            keyStore.load(in, password == null ? new char[0] : password.toCharArray());
            for (String alias : Collections.list(keyStore.aliases())) {
                // Each matching key entry is read in turn, so when several match, the last alias
                // enumerated wins; a null or empty subject, or "*", matches every key entry, and
                // the alias compare ignores case.
                if (keyStore.isKeyEntry(alias) && (StringUtil.isNullOrEmpty(subject) || "*".equals(subject) || alias.equalsIgnoreCase(subject)))
                    key = (PrivateKey) keyStore.getKey(alias, password == null ? new char[0] : password.toCharArray());
            }
        } catch (Exception e) {
            throw ConnectorException.wrap(e, ErrorCode.OAUTH);
        }
    }

    public void setInput(String input) {
        this.input = input;
    }

    public void sign() throws ConnectorException2 {
        try {
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(key);
            // The input is signed as its UTF-8 bytes; a null input fails here and is wrapped like
            // any other error.
            signer.update(input.getBytes(StandardCharsets.UTF_8));
            signature = signer.sign();
        } catch (Exception e) {
            throw ConnectorException.wrap(e, ErrorCode.OAUTH);
        }
    }

    public byte[] getSignature() {
        return signature;
    }
}
