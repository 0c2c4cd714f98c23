package util;

import java.util.regex.Pattern;

public final class InetAddressUtil {

    private static final Pattern IPV4 =
            Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    private static final Pattern HEX_GROUP = Pattern.compile("[0-9a-fA-F]{1,4}");

    /**
     * True for an IPv4 or IPv6 literal; the text is only parsed, never looked up.
     */
    public static boolean isIpAddress(String host) {
        return host != null && (IPV4.matcher(host).matches() || isIpv6(host));
    }

    // Eight 16-bit groups, or fewer around a single "::"; an IPv4 literal may stand for the last two.
    private static boolean isIpv6(String host) {
        int gap = host.indexOf("::");
        if (gap != host.lastIndexOf("::") || host.startsWith(":") != host.startsWith("::")
                || host.endsWith(":") != host.endsWith("::")) {
            return false;
        }
        String[] parts = host.split(":", -1);
        int groups = 0;
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].isEmpty()) {
                continue;
            }
            if (i == parts.length - 1 && IPV4.matcher(parts[i]).matches()) {
                groups += 2;
            } else if (HEX_GROUP.matcher(parts[i]).matches()) {
                groups++;
            } else {
                return false;
            }
        }
        return gap < 0 ? groups == 8 : groups < 8;
    }
}
