/*
 * Serves the designer's HTTP API below the configured URL prefix, delegating each action to
 * YvanDesignModuleService and writing its return value back as JSON. GET requests are normalized,
 * checked against the prefix, stripped of it and dispatched on the remaining path. POST requests
 * are dispatched on the raw URI suffix and carry a JSON body. Both fields are injected by Spring,
 * which works because the servlet registered by YvanDesignAutoConfiguration is the container's
 * bean; failures in either method become a failure model with status 500.
 */
package com.torrorex.designer;

import com.google.common.base.Strings;
import com.torrorex.JsonWapper;
import com.torrorex.YvanUtil;
import com.torrorex.designer.file.FileUtil;
import com.torrorex.platform.mvc.HttpUtils;
import com.torrorex.platform.mvc.Model;
import com.torrorex.platform.mvc.ModelOps;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class YvanDesignServlet extends HttpServlet {

    private static final Logger log = LoggerFactory.getLogger(YvanDesignServlet.class);

    /**
     * Filled only when this instance is a Spring bean; the servlet itself never assigns these
     * fields.
     */
    @Autowired
    private YvanDesignModuleService wotuDesignModuleService;

    @Autowired
    private YvanDesignProperties properties;

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse resp)
            throws ServletException, IOException {
        String url = request.getRequestURI();
        // 规范化路径
        url = FileUtil.normalizePath(url);
        // If properties were not injected, no prefix is configured, or the path lies outside the
        // prefix, the method returns without writing a body, leaving the container's default
        // response.
        if (this.properties == null//
                || Strings.isNullOrEmpty(properties.getUrl())//
                || !url.startsWith(properties.getUrl())//
        ) {
            return;
        }
        // Strips the prefix so routes match on the rest: for prefix "/design" and path
        // "/design/module_tree" this leaves "/module_tree".
        url = url.substring(properties.getUrl().length());
        Object result = "";
        try {
            // A health check answered in plain text rather than JSON.
            if (url.equalsIgnoreCase("/ok")) {
                HttpUtils.writeToResponse(resp, "text/plain", "OK");
                return;
            }
            // Unlike most GET routes, this one and check_module_last_modify match by suffix, so
            // any path ending in the name reaches them whatever precedes it.
            if (url.endsWith("/db_meta_query")) {
                result = this.wotuDesignModuleService.dbMetaQuery();
            } else if (url.equalsIgnoreCase("/load_sql")) {
            } else if (url.endsWith("/check_module_last_modify")) {
                String modulePath = request.getParameter("path");
                result = this.wotuDesignModuleService.moduleCheck(modulePath);
            } else if (url.equalsIgnoreCase("/datasource_content")) {
                String modulePath = request.getParameter("path");
                String name = request.getParameter("name");
                result = this.wotuDesignModuleService.getDataSource(modulePath, name);
            } else if (url.equalsIgnoreCase("/module_content")) {
                String modulePath = request.getParameter("path");
                result = this.wotuDesignModuleService.moduleContent(modulePath);
            } else if (url.equalsIgnoreCase("/module_tree")) {
                result = this.wotuDesignModuleService.moduleTree(request);
            } else if (url.equalsIgnoreCase("/meta")) {
                // Both redirects leave the prefix: the browser is sent to the root-level path, not
                // to one under the designer URL.
                resp.sendRedirect("/meta");
                return;
            } else if (url.equalsIgnoreCase("/meta_reload")) {
                resp.sendRedirect("/meta_reload");
                return;
            } else if (url.equalsIgnoreCase("/sql_tree")) {
                result = ModelOps.newSuccess();
            } else {
                // Unknown GET paths get 404 with a "not support" failure model, still written as
                // JSON below.
                resp.setStatus(404);
                result = Model.newFail("not support");
            }
        } catch (Exception e) {
            // doGet reports e.toString(), which includes the exception class name, whereas doPost
            // reports only getMessage().
            result = Model.newFail(e.toString());
            resp.setStatus(500);
            log.error("YvanUIDesign", e);
        }
        // Every branch that does not return early ends here, so successes, 404s and 500s all share
        // this JSON writer.
        HttpUtils.writeToResponse(resp, "application/json;charset=utf-8", YvanUtil.toJson(result));
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse resp)
            throws ServletException, IOException {
        // POST skips normalization and the prefix check and matches suffixes on the raw URI, so
        // any URI mapped to this servlet that ends in an action name dispatches to it.
        String url = request.getRequestURI();
        Object result;
        try {
            // Each branch parses the request body as JSON into a JsonWapper inside
            // try-with-resources, which closes the stream after the service call returns or
            // throws.
            if (url.endsWith("/saveFile")) {
                try (//
                     final InputStream is = request.getInputStream();//
                ) {
                    JsonWapper jw = new JsonWapper(is);
                    result = this.wotuDesignModuleService.saveFile(jw);
                }
            } else if (url.endsWith("/deleteFile")) {
                try (//
                     final InputStream is = request.getInputStream()//
                ) {
                    JsonWapper jw = new JsonWapper(is);
                    // deleteFile and rename also receive the request itself, unlike the other POST
                    // actions.
                    result = this.wotuDesignModuleService.deleteFile(jw,request);
                }
            } else if (url.endsWith("/createFolder")) {
                try (//
                     final InputStream is = request.getInputStream()//
                ) {
                    JsonWapper jw = new JsonWapper(is);
                    result = this.wotuDesignModuleService.createFolder(jw);
                }
            } else if (url.endsWith("/rename")) {
                try (//
                     final InputStream is = request.getInputStream()//
                ) {
                    JsonWapper jw = new JsonWapper(is);
                    result = this.wotuDesignModuleService.rename(jw,request);
                }
            } else if (url.endsWith("/createSingleTableCrud")) {
                try (//
                     final InputStream is = request.getInputStream()//
                ) {
                    JsonWapper jw = new JsonWapper(is);
                    result = this.wotuDesignModuleService.createSingleTableCrud(jw);
                }
            } else if (url.endsWith("/saveModelData")) {
                try (//
                     final InputStream is = request.getInputStream()//
                ) {
                    JsonWapper jw = new JsonWapper(is);
                    result = this.wotuDesignModuleService.saveModelData(jw);
                }
            } else if (url.endsWith("/getModelContent")) {
                try (//
                     final InputStream is = request.getInputStream()//
                ) {
                    JsonWapper jw = new JsonWapper(is);
                    result = this.wotuDesignModuleService.getModelContent(jw);
                }
            } else if (url.endsWith("/saveDataSource")) {
                try (//
                     final InputStream is = request.getInputStream()//
                ) {
                    JsonWapper jw = new JsonWapper(is);
                    result = this.wotuDesignModuleService.saveDataSource(jw);
                }
            } else if (url.endsWith("/createModule")) {
                try (//
                     final InputStream is = request.getInputStream()//
                ) {
                    JsonWapper jw = new JsonWapper(is);
                    result = this.wotuDesignModuleService.createModule(jw);
                }
            } else {
                // Unmatched actions throw so that they fall into the catch below and are answered
                // as a 500 failure with the message "not supported".
                throw new RuntimeException("not supported");
            }
        } catch (Exception e) {
            result = Model.newFail(e.getMessage());
            resp.setStatus(500);
            log.error("yvanui", e);
        }
        HttpUtils.writeToResponse(resp, "application/json;charset=utf-8", YvanUtil.toJson(result));
    }
}
