/*
 * Holds the yvan.designer.* settings bound by Spring Boot: the servlet URL prefix, an auth value
 * and six source-location paths. YvanDesignAutoConfiguration rewrites the path fields in place
 * through these setters after binding, and the same instance is handed to the module service and
 * injected into the servlet.
 */
package com.torrorex.designer;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * ignoreUnknownFields lets extra keys under the prefix be present without failing the binding.
 */
@ConfigurationProperties(prefix = YvanDesignProperties.PREFIX, ignoreUnknownFields = true)
public class YvanDesignProperties {

    public static final String PREFIX = "yvan.designer";

    private String auth;

    /**
     * Defaults to empty rather than null; YvanDesignServlet treats an empty url as unconfigured
     * and writes nothing.
     */
    private String url = "";

    /**
     * The source locations stay null unless configured; each one is passed through the
     * relative-directory rewrite at startup.
     */
    private String clientSrcLocation;

    private String serverSrcLocation;

    private String bpmSrcLocation;

    private String modelSrcLocation;

    private String groovyPrefix;

    private String mapperLocation;

    // 定义默认的getter和setter方法
    public String getAuth() {
        return this.auth;
    }

    public String getUrl() {
        return this.url;
    }

    public String getClientSrcLocation() {
        return this.clientSrcLocation;
    }

    public String getServerSrcLocation() {
        return this.serverSrcLocation;
    }

    public String getBpmSrcLocation() {
        return this.bpmSrcLocation;
    }

    public String getModelSrcLocation() {
        return this.modelSrcLocation;
    }

    public String getGroovyPrefix() {
        return this.groovyPrefix;
    }

    public String getMapperLocation() {
        return this.mapperLocation;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setClientSrcLocation(String clientSrcLocation) {
        this.clientSrcLocation = clientSrcLocation;
    }

    public void setServerSrcLocation(String serverSrcLocation) {
        this.serverSrcLocation = serverSrcLocation;
    }

    public void setBpmSrcLocation(String bpmSrcLocation) {
        this.bpmSrcLocation = bpmSrcLocation;
    }

    public void setModelSrcLocation(String modelSrcLocation) {
        this.modelSrcLocation = modelSrcLocation;
    }

    public void setGroovyPrefix(String groovyPrefix) {
        this.groovyPrefix = groovyPrefix;
    }

    public void setMapperLocation(String mapperLocation) {
        this.mapperLocation = mapperLocation;
    }

}
