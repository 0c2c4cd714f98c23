package tls;

import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Puts a peer's certificate chain in order, from its leaf up to a trusted root.
 */
public abstract class CertificateChainCleaner {

    public abstract List<X509Certificate> clean(List<X509Certificate> chain, String hostname) throws SSLPeerUnverifiedException;
}
