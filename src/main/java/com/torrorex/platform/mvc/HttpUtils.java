/*
 * Writes text to a servlet response, setting UTF-8 and the content type before getWriter so the
 * writer uses that encoding.
 */
package com.torrorex.platform.mvc;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

public class HttpUtils {

    public static void writeToResponse(HttpServletResponse resp, String contentType, String text) throws IOException {
        resp.setCharacterEncoding("UTF-8");
        resp.setContentType(contentType);
        resp.getWriter().write(text);
    }
}
