package tls;

import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Puts a peer's certificate chain in order, from its leaf up to a trusted root.
 */
public abstract class CertificateChainCleaner {

    public abstract List clean(List chain, String hostname) throws SSLPeerUnverifiedException;
}
