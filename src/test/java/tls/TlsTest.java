/*
 * Checks hostname verification and certificate-chain cleaning against a single three-certificate
 * chain that the constructor loads from chain.pem. The hostname tests call OkHostnameVerifier,
 * either through a session that yields the leaf or directly on names and certificates. The chain
 * tests give BasicCertificateChainCleaner a TrustRootIndex that only ever returns the root or
 * null.
 */
package tls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import org.junit.Test;

/**
 * chain.pem, made with keytool: a leaf (DNS www.example.com and *.example.org, IP 127.0.0.1), the
 * intermediate that signed it, and the root that signed that.
 */
public class TlsTest {

    private final List<X509Certificate> chain = new ArrayList<>();
    private final X509Certificate leaf;
    private final X509Certificate intermediate;
    private final X509Certificate root;
    private final TrustRootIndex trustRoot;

    /**
     * generateCertificates returns certificates in file order, so the indexes below rely on
     * chain.pem listing the leaf, the intermediate and the root in that order.
     */
    public TlsTest() throws Exception {
        for (Certificate certificate : CertificateFactory.getInstance("X.509")
                .generateCertificates(getClass().getResourceAsStream("chain.pem"))) {
            chain.add((X509Certificate) certificate);
        }
        leaf = chain.get(0);
        intermediate = chain.get(1);
        root = chain.get(2);
        // Returns the root for any certificate whose issuer is the root's subject, such as the
        // intermediate, and returns null for the leaf.
        trustRoot = cert -> cert.getIssuerX500Principal().equals(root.getSubjectX500Principal()) ? root : null;
    }

    @Test
    public void verifyMatchesDnsNamesWildcardsAndIpAddresses() {
        // Every method of the proxied session returns an array holding only the leaf, so
        // getPeerCertificates yields it.
        SSLSession session = (SSLSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SSLSession.class}, (proxy, method, args) -> new Certificate[] {leaf});
        assertTrue(OkHostnameVerifier.INSTANCE.verify("WWW.example.com", session));
        assertTrue(OkHostnameVerifier.INSTANCE.verify("shop.example.org", session));
        assertTrue(OkHostnameVerifier.INSTANCE.verify("127.0.0.1", session));
        assertFalse(OkHostnameVerifier.INSTANCE.verify("example.com", session));
        assertFalse(OkHostnameVerifier.INSTANCE.verify("127.0.0.2", session));
        // The intermediate carries none of the leaf's names.
        assertFalse(OkHostnameVerifier.INSTANCE.verifyHostOrIp("www.example.com", intermediate));
    }

    @Test
    public void subjectAltNamesListIpAddressesThenDnsNames() {
        assertEquals(List.of("127.0.0.1", "www.example.com", "*.example.org"), OkHostnameVerifier.getSubjectAltNames(leaf));
    }

    @Test
    public void wildcardsThatMatchHostNameRefuses() {
        OkHostnameVerifier verifier = OkHostnameVerifier.INSTANCE;
        // Refused in turn: a wildcard spanning two labels, the bare parent domain, a partial-label
        // wildcard, two wildcards, a pattern with nothing after "*.", and a host with an empty
        // first label.
        assertFalse(verifier.matchHostName("a.b.example.org", "*.example.org"));
        assertFalse(verifier.matchHostName("example.org", "*.example.org"));
        assertFalse(verifier.matchHostName("www.example.org", "w*.example.org"));
        assertFalse(verifier.matchHostName("a.b.example.org", "*.*.example.org"));
        assertFalse(verifier.matchHostName("www.example.org", "*."));
        assertFalse(verifier.matchHostName(".example.org", "*.example.org"));
    }

    @Test
    public void cleanOrdersAChainUpToTheTrustedRoot() throws Exception {
        // Even when handed out of order, clean returns leaf, intermediate, root, which equals the
        // chain as loaded.
        List<X509Certificate> shuffled = List.of(leaf, root, intermediate);
        assertEquals(chain, new BasicCertificateChainCleaner(trustRoot).clean(shuffled, "www.example.com"));
    }

    @Test
    public void cleanRefusesAChainThatNoTrustedCertificateSigned() {
        // No certificate is trusted, so clean throws SSLPeerUnverifiedException.
        BasicCertificateChainCleaner cleaner = new BasicCertificateChainCleaner(cert -> null);
        assertThrows(SSLPeerUnverifiedException.class, () -> cleaner.clean(chain, "www.example.com"));
    }
}
