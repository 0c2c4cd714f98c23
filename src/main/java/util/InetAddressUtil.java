package util;

import java.util.regex.Pattern;

public final class InetAddressUtil {

    // Four decimal octets, or hex digits, dots and colons with a colon, which no DNS name holds.
    private static final Pattern IP_ADDRESS =
            Pattern.compile("((25[0-5]|2[0-4]\\d|1?\\d?\\d)(\\.(?!$)|$)){4}|[0-9a-fA-F.]*:[0-9a-fA-F:.]*");

    /**
     * True for an IPv4 or IPv6 literal; the text is only matched, never looked up.
     */
    public static boolean isIpAddress(String host) {
        return IP_ADDRESS.matcher(host).matches();
    }
}
