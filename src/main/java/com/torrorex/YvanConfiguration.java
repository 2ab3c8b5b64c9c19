/*
 * Resolves relative locations against a shared static base directory, and leaves null input,
 * absolute paths or an unset base untouched.
 */
package com.torrorex;

import com.google.common.base.Strings;

import java.io.File;

public class YvanConfiguration {

    public static String YvanRelativeDirectory;

    /**
     * 相对路径基于 YvanRelativeDirectory 解析, 绝对路径或未设置时原样返回
     */
    public static String tryReplaceRelativeDirectory(String location) {
        if (location == null || Strings.isNullOrEmpty(YvanRelativeDirectory) || new File(location).isAbsolute()) {
            return location;
        }
        // With base "cfg", "a.json" becomes "cfg/a.json", joined with the platform separator.
        return new File(YvanRelativeDirectory, location).getPath();
    }
}
