/*
 * Activates only when yvan.designer.url is set, binds the designer and base Yvan properties, and
 * runs after YvanConfiguration. Once the properties are injected, afterPropertiesSet passes each
 * designer path setting through YvanConfiguration.tryReplaceRelativeDirectory and prints a banner
 * of the results. The bean methods then build the module service over that same properties object
 * and register the design servlet under the configured URL.
 */
package com.torrorex.designer;

import com.torrorex.LicUtils;
import com.torrorex.MapBuilder;
import com.torrorex.YvanConfiguration;
import com.torrorex.YvanProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnProperty(name = YvanDesignProperties.PREFIX + ".url")
@EnableConfigurationProperties({YvanDesignProperties.class, YvanProperties.class})
@AutoConfigureAfter(YvanConfiguration.class)
public class YvanDesignAutoConfiguration implements InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(YvanDesignAutoConfiguration.class);

    @Autowired
    public YvanDesignProperties properties;

    @Autowired
    public YvanProperties yvanProperties;

    @Override
    public void afterPropertiesSet() throws Exception {
        // The shared static field in YvanConfiguration is assigned before any of the six path
        // rewrites below are made.
        YvanConfiguration.YvanRelativeDirectory = yvanProperties.getRelativeDirectory();
        properties.setClientSrcLocation(//
                YvanConfiguration.tryReplaceRelativeDirectory(properties.getClientSrcLocation()));
        properties.setServerSrcLocation(//
                YvanConfiguration.tryReplaceRelativeDirectory(properties.getServerSrcLocation()));
        properties.setBpmSrcLocation(//
                YvanConfiguration.tryReplaceRelativeDirectory(properties.getBpmSrcLocation()));
        properties.setModelSrcLocation(//
                YvanConfiguration.tryReplaceRelativeDirectory(properties.getModelSrcLocation()));
        properties.setGroovyPrefix(//
                YvanConfiguration.tryReplaceRelativeDirectory(properties.getGroovyPrefix()));
        properties.setMapperLocation(//
                YvanConfiguration.tryReplaceRelativeDirectory(properties.getMapperLocation()));
        // The banner is built after every setter call above, so it reports the rewritten path
        // values rather than the raw bound ones.
        LicUtils.printBanner(log, "YvanDesigner", MapBuilder.newLinkedHashMap()//
                .put("url", properties.getUrl())//
                .put("client-src", properties.getClientSrcLocation())//
                .put("server-src", properties.getServerSrcLocation())//
                .put("bpm-src", properties.getBpmSrcLocation())//
                .put("model-src", properties.getModelSrcLocation())//
                .put("groovy-src", properties.getGroovyPrefix())//
                .put("mapper-src", properties.getMapperLocation())//
                .getMap());
    }

    @Bean
    public YvanDesignModuleService wotuDesignModuleService() {
        // The service receives the same properties instance whose path fields afterPropertiesSet
        // rewrites in place.
        return new YvanDesignModuleService(this.properties);
    }

    @Bean
    public YvanDesignServlet wotuDesignServlet() {
        return new YvanDesignServlet();
    }

    /**
     * 配置插件页面的servlet
     */
    @Bean
    public ServletRegistrationBean<YvanDesignServlet> getServletDesign() {
        String url = properties.getUrl() + "/*";
        return new ServletRegistrationBean<YvanDesignServlet>(wotuDesignServlet(), url);
    }
}
