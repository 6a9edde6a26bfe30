// Stand-in for the common library's Log4JManager: named Log4j 2 loggers, and a reload of the
// configuration that the log4j.configurationFile property names (a classpath resource or a file).
package com.github.wcvolcano.common.log4j;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

public class Log4JManager {
    public static Logger getLogger(String name) {
        return LogManager.getLogger(name);
    }

    /**
     * Reconfigures from the current log4j.configurationFile, so that it and the system properties
     * its configuration reads (offlineJudgedWorkDir) take effect even after Log4j has started.
     */
    public static void resetConfig() {
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        String location = System.getProperty("log4j.configurationFile");
        if (location == null) {
            context.reconfigure();
            return;
        }
        URL resource = Log4JManager.class.getClassLoader().getResource(location);
        try {
            context.setConfigLocation(resource != null ? resource.toURI() : new File(location).toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }
}
