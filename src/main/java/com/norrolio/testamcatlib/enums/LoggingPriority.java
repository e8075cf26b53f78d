package com.norrolio.testamcatlib.enums;

/**
 * the values represents the priority of the log message as follows 1-debug,2-information,3-warn,4-error,5-fatal
 */
public interface LoggingPriority {

    /**
     * Levels are strings rather than ints, so compare them with equals, not ==.
     */
    String DEBUG = "1";
    String INFO = "2";
    String WARN = "3";
    String ERROR = "4";
    String FATAL = "5";


}
