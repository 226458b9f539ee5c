package com.bridador.flagship.utils;

/**
 * Base type of the SDK log managers.
 */
public abstract class LogManager {

    /**
     * Log levels.
     */
    public enum Level {
        /**
         * The constant's name is printed as written inside each log line.
         */
        ERROR
    }
}
