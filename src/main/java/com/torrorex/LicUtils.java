/*
 * Logs one info message: the name framed by rules of equals signs, then each entry as an indented
 * "key: value" line in the map's iteration order.
 */
package com.torrorex;

import java.util.Map;

import org.slf4j.Logger;

public class LicUtils {

    public static void printBanner(Logger log, String name, Map<String, Object> args) {
        StringBuilder sb = new StringBuilder("\n==================== ").append(name).append(" ====================");
        args.forEach((k, v) -> sb.append("\n  ").append(k).append(": ").append(v));
        log.info(sb.toString());
    }
}
