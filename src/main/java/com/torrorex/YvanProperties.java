/*
 * Spring Boot binds yvan.relativeDirectory, including relaxed forms such as
 * yvan.relative-directory, into this bean through the setter.
 */
package com.torrorex;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "yvan")
public class YvanProperties {

    private String relativeDirectory;

    public String getRelativeDirectory() {
        return this.relativeDirectory;
    }

    public void setRelativeDirectory(String relativeDirectory) {
        this.relativeDirectory = relativeDirectory;
    }
}
