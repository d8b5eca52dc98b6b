/*
 * Checks a dotted IPv4 address against one precompiled pattern; null is rejected before matching.
 */
package com.prirotor.mdvr.direct.util;

import java.util.regex.Pattern;

/**
 * Input checks by regular expression.
 */
public class RegexUtil {

    /** Four dot-separated decimal parts, each 0 to 255 (leading zeros allowed). */
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|[01]?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|[01]?\\d?\\d)$");

    public static boolean matchIpForRegex(String ip) {
        return ip != null && IPV4.matcher(ip).matches();
    }
}
