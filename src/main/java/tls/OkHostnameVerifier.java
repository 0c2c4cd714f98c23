/*
 * Checks that a server certificate matches the host name the client connected to. verify takes the
 * first peer certificate, and verifyHostOrIp matches by IP address when the name is an IP and by
 * DNS name otherwise. Both paths read only the certificate's subject alternative names of the
 * matching type, so the subject common name is never consulted. DNS names go through
 * matchHostName, which accepts exact names and one leading wildcard label. A certificate whose
 * names cannot be parsed yields no names and so never matches.
 */
package tls;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import util.InetAddressUtil;

public final class OkHostnameVerifier implements HostnameVerifier {

    /**
     * Shared instance; the private constructor below means no other instance is created.
     */
    public static final OkHostnameVerifier INSTANCE = new OkHostnameVerifier();

    private OkHostnameVerifier(){}

    // subject alternative name types: 7 = IP address, 2 = DNS name
    public static List<String> getSubjectAltNames(X509Certificate certificate) {
        // IP entries come first and DNS names after them, each kept in the order the certificate
        // returns them.
        List<String> ipAddresses = getSubjectAltNamesOfType(certificate, 7);
        List<String> dnsNames = getSubjectAltNamesOfType(certificate, 2);
        ArrayList<String> result = new ArrayList<>(ipAddresses.size() + dnsNames.size());
        result.addAll(ipAddresses);
        result.addAll(dnsNames);
        return result;
    }

    /**
     * Each entry is a list whose first element is the name type and whose second is the value.
     * Entries shorter than two, of another type, or with a null value are skipped.
     */
    private static List<String> getSubjectAltNamesOfType(X509Certificate certificate, int type) {
        ArrayList<String> result = new ArrayList<>();

        try {
            Collection<List<?>> subjectAltNames = certificate.getSubjectAlternativeNames();
            if(subjectAltNames == null) {
                return Collections.emptyList();
            } else {
                Iterator<List<?>> iterator = subjectAltNames.iterator();

                while(iterator.hasNext()) {
                    List<?> entry = iterator.next();
                    if(entry != null && entry.size() >= 2) {
                        Integer altNameType = (Integer)entry.get(0);
                        if(altNameType == null || altNameType.intValue() != type) {
                            continue;
                        }

                        String altName = (String)entry.get(1);
                        if(altName != null) {
                            result.add(altName);
                        }
                    }
                }

                return result;
            }
        } catch (CertificateParsingException e) {
            // A certificate that fails to parse is treated as having no names of this type.
            return Collections.emptyList();
        }
    }

    private boolean matchDnsNames(String hostName, X509Certificate certificate) {
        // Lowercases with Locale.US so locale-specific case rules cannot change letters. The
        // pattern is lowercased separately inside matchHostName.
        hostName = hostName.toLowerCase(Locale.US);
        List<String> dnsNames = getSubjectAltNamesOfType(certificate, 2);
        Iterator<String> iterator = dnsNames.iterator();

        while(iterator.hasNext()) {
            String pattern = iterator.next();
            if(this.matchHostName(hostName, pattern)) {
                return true;
            }
        }

        return false;
    }

    private boolean matchIpAddresses(String hostName, X509Certificate certificate) {
        List<String> ipAddresses = getSubjectAltNamesOfType(certificate, 7);
        int size = ipAddresses.size();

        for(int i = 0; i < size; ++i) {
            String ipAddress = ipAddresses.get(i);
            // Addresses are compared as text ignoring case, so two different spellings of the same
            // IPv6 address do not match.
            if(hostName.equalsIgnoreCase(ipAddress)) {
                return true;
            }
        }

        return false;
    }

    public boolean verifyHostOrIp(String hostName, X509Certificate certificate) {
        return InetAddressUtil.isIpAddress(hostName)?this.matchIpAddresses(hostName, certificate):this.matchDnsNames(hostName, certificate);
    }

    public boolean matchHostName(String hostName, String pattern) {
        // Rejects null or empty names, names with a leading dot, and names ending in an empty
        // label such as "host..". The pattern is checked the same way.
        if(hostName != null && hostName.length() != 0 && !hostName.startsWith(".") && !hostName.endsWith("..")) {
            if(pattern != null && pattern.length() != 0 && !pattern.startsWith(".") && !pattern.endsWith("..")) {
                // A trailing dot is added to both sides so the absolute and relative forms compare
                // equal. For example, "example.com" and "example.com." both become "example.com.".
                if(!hostName.endsWith(".")) {
                    hostName = hostName + '.';
                }

                if(!pattern.endsWith(".")) {
                    pattern = pattern + '.';
                }

                pattern = pattern.toLowerCase(Locale.US);
                if(!pattern.contains("*")) {
                    return hostName.equals(pattern);
                } else if(pattern.startsWith("*.") && pattern.indexOf('*', 1) == -1) {
                    // only a single leading wildcard label is allowed
                    if(hostName.length() < pattern.length()) {
                        // A host shorter than the pattern cannot fill the wildcard label plus the
                        // suffix.
                        return false;
                    } else if("*.".equals(pattern)) {
                        // A bare "*." would otherwise match every single-label host, so it is
                        // refused.
                        return false;
                    } else {
                        // The suffix keeps the dot after the star. "*.example.com." gives
                        // ".example.com.".
                        String suffix = pattern.substring(1);
                        if(!hostName.endsWith(suffix)) {
                            return false;
                        } else {
                            // the wildcard must not span more than one label
                            int suffixStartIndex = hostName.length() - suffix.length();
                            // Example: "a.example.com." has the suffix start at index 1 with no
                            // dot before it, so it matches. "a.b.example.com." has the suffix
                            // start at 3 with a dot at 1, so it fails.
                            return suffixStartIndex <= 0 || hostName.lastIndexOf('.', suffixStartIndex - 1) == -1;
                        }
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean verify(String hostName, SSLSession session) {
        try {
            Certificate[] certificates = session.getPeerCertificates();
            // Only the first peer certificate, the server's own, is checked. getPeerCertificates
            // throws SSLPeerUnverifiedException, a subclass of SSLException, when the peer was not
            // verified, and that makes the check return false.
            return this.verifyHostOrIp(hostName, (X509Certificate)certificates[0]);
        } catch (SSLException e) {
            return false;
        }
    }
}
