/*
 * Copies the OAuth JWT certificate request values into the jwt_cert_* keys, filling defaults where
 * the source value is empty.
 */
package EvdeVan;

public class CertHelper {
    // the OAuthJWTCert settings as the signer reads them
    public static void prepareCertificate(Properties2 request) throws ConnectorException2 {
        // An empty or missing OAuthJWTCertType becomes "PFXFILE".
        request.setValue("jwt_cert_store_type", StringUtil.defaultIfEmpty(request.getValue("OAuthJWTCertType"), "PFXFILE"));
        request.setValue("jwt_cert_store", request.getValue("OAuthJWTCert"));
        request.setValue("jwt_cert_store_password", request.getValue("OAuthJWTCertPassword"));
        // An empty or missing subject becomes "*".
        request.setValue("jwt_cert_subject", StringUtil.defaultIfEmpty(request.getValue("OAuthJWTCertSubject"), "*"));
    }
}
