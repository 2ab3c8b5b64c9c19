/*
 * Normalizes path text by using a deque as a stack of segments, and keeps only a leading
 * separator, as one slash.
 */
package com.torrorex.designer.file;

import java.util.ArrayDeque;
import java.util.Deque;

public class FileUtil {

    /**
     * 规范化路径: "\" 转为 "/", 合并重复的 "/", 解析 "." 和 "..", 去掉结尾的 "/"
     */
    public static String normalizePath(String path) {
        if (path == null) {
            return null;
        }
        Deque<String> parts = new ArrayDeque<>();
        for (String part : path.replace('\\', '/').split("/")) {
            if (part.equals("..")) {
                // Pops the previous segment; with none left the ".." is discarded, so "../a" gives
                // "a".
                parts.pollLast();
            } else if (!part.isEmpty() && !part.equals(".")) {
                parts.addLast(part);
            }
        }
        String prefix = path.startsWith("/") || path.startsWith("\\") ? "/" : "";
        return prefix + String.join("/", parts);
    }
}
