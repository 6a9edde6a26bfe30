/*
 * Holds the named Log4J loggers, each created once when the class loads through
 * Log4JManager.getLogger. The error, trace and route loggers are public fields. The bus record,
 * log record and judged result loggers are reached through getters.
 */
package com.calridex.offline.judge.log;

import com.github.wcvolcano.common.log4j.Log4JManager;

import org.apache.logging.log4j.Logger;

public class MyLogManager {
    public static Logger errorLogger = Log4JManager.getLogger("error");
    public static Logger traceLogger = Log4JManager.getLogger("trace");
    public static Logger routeLogger = Log4JManager.getLogger("route");

    private static Logger busRecordLogger = Log4JManager.getLogger("busRecord");
    private static Logger logRecordLogger =  Log4JManager.getLogger("logRecord");
    private static Logger offlineJudgedResultsLogger =  Log4JManager.getLogger("offlineJudgedResults");

    public static Logger getBusRecordLogger() {
        return busRecordLogger;
    }

    public static Logger getLogRecordLogger() {
        return logRecordLogger;
    }

    public static Logger getOfflineJudgedResultsLogger() {
        return offlineJudgedResultsLogger;
    }
}
