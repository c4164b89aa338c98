/*
 * Helpers that read connection properties for Azure authentication: one decides whether the
 * app-only flow applies, the other computes a certificate thumbprint.
 */
package EvdeVan;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.Enumeration;

public class AuthUtil {
    // client credentials act for the application itself, without a signed-in user
    public static boolean isAppOnly(ConnectionContext connection) {
        String scheme = connection.getProperty("AuthScheme");
        // The scheme and grant type are compared ignoring case.
        return StringUtil.equalsIgnoreCase(scheme, "AzureServicePrincipal") || StringUtil.equalsIgnoreCase(scheme, "AzureServicePrincipalCert")
                || StringUtil.equalsIgnoreCase(connection.getProperty("OAuthGrantType"), "CLIENT");
    }

    // the base64url SHA-1 thumbprint of the OAuthJWTCert certificate (x5t)
    public static String getCertThumbprint(ConnectionContext connection) throws ConnectorException2 {
        try (FileInputStream in = new FileInputStream(connection.getProperty("OAuthJWTCert"))) {
            // PFXFILE is mapped to the PKCS12 key store type, and an unset type defaults to
            // PKCS12.
            KeyStore store = KeyStore.getInstance(StringUtil.defaultIfEmpty(connection.getProperty("OAuthJWTCertType"), "PKCS12").replace("PFXFILE", "PKCS12"));
            String password = StringUtil.defaultIfEmpty(connection.getProperty("OAuthJWTCertPassword"), "");
            store.load(in, password.toCharArray());
            Enumeration<String> aliases = store.aliases();
            // Only the first alias in the store is used.
            Certificate cert = store.getCertificate(aliases.nextElement());
            return StringUtil.base64UrlEncode(MessageDigest.getInstance("SHA-1").digest(cert.getEncoded()));
        } catch (Exception e) {
            // Any failure, from opening the file to hashing, surfaces as a connector exception
            // tagged with the OAuth error code.
            throw ConnectorException.wrap(e, ErrorCode.OAUTH);
        }
    }
}
