package tls;

import java.security.cert.X509Certificate;

public interface TrustRootIndex {

    /**
     * The trusted CA certificate that issued cert; null when none did.
     */
    X509Certificate findTrustedIssuer(X509Certificate cert);
}
