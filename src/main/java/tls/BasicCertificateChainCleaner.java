/*
 * Rebuilds a presented certificate chain into an ordered path from the first certificate toward a
 * trusted root. A TrustRootIndex finds trusted issuers, and the other presented certificates serve
 * as intermediates. clean keeps appending to the tail either a trusted issuer or the queued
 * certificate that signed the current tail. It stops at a self-signed trusted root. It fails if no
 * trusted certificate is ever reached or if the walk runs past nine steps.
 */
package tls;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public final class BasicCertificateChainCleaner extends CertificateChainCleaner {

    private final TrustRootIndex trustRootIndex;

    public BasicCertificateChainCleaner(TrustRootIndex trustRootIndex)
    {
        this.trustRootIndex = trustRootIndex;
    }

    /**
     * A certificate counts as signed only if its issuer name equals the signer's subject and its
     * signature verifies with the signer's public key. Any GeneralSecurityException during that
     * check counts as not signed.
     */
    private boolean verifySignedBy(X509Certificate toVerify, X509Certificate signingCert) {
        if(toVerify.getIssuerDN().equals(signingCert.getSubjectDN())) {
            try {
                toVerify.verify(signingCert.getPublicKey());
                return true;
            } catch (GeneralSecurityException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public List<X509Certificate> clean(List<X509Certificate> chain, String hostname) throws SSLPeerUnverifiedException {
        // Works on a copy so that removing used intermediates leaves the caller's list untouched.
        // An empty chain makes removeFirst throw NoSuchElementException.
        Deque<X509Certificate> queue = new ArrayDeque<>(chain);
        List<X509Certificate> result = new ArrayList<>();
        result.add(queue.removeFirst());
        boolean foundTrustedCertificate = false;

        // walk up the chain, at most 9 steps
        for(int step = 0; step < 9; ++step) {
            X509Certificate toVerify = result.get(result.size() - 1);
            X509Certificate trustedCert = this.trustRootIndex.findTrustedIssuer(toVerify);
            if(trustedCert != null) {
                // When the first certificate is itself the trusted one, it is not appended again,
                // so it does not appear twice.
                if(result.size() > 1 || !toVerify.equals(trustedCert)) {
                    result.add(trustedCert);
                }

                // a self-signed trusted root ends the chain
                if(this.verifySignedBy(trustedCert, trustedCert)) {
                    return result;
                }

                // A trusted certificate that is not self-signed lets the walk go on from it. It
                // also means that running out of intermediates later returns the result instead of
                // throwing.
                foundTrustedCertificate = true;
            } else {
                Iterator<X509Certificate> iterator = queue.iterator();
                X509Certificate signingCert;
                do {
                    if(!iterator.hasNext()) {
                        if(!foundTrustedCertificate) {
                            throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + toVerify);
                        }
                        return result;
                    }

                    signingCert = iterator.next();
                } while(!this.verifySignedBy(toVerify, signingCert));

                // Removing the signer from the queue stops it from being chosen again, so a
                // signing loop among intermediates cannot repeat endlessly.
                iterator.remove();
                result.add(signingCert);
            }
        }

        throw new SSLPeerUnverifiedException("Certificate chain too long: " + result);
    }

    @Override
    public boolean equals(Object other) {
        // Two cleaners are equal when their trust indexes are equal, and hashCode matches this
        // rule.
        return other == this || other instanceof BasicCertificateChainCleaner && ((BasicCertificateChainCleaner) other).trustRootIndex.equals(this.trustRootIndex);
    }

    @Override
    public int hashCode() {
        return this.trustRootIndex.hashCode();
    }
}
