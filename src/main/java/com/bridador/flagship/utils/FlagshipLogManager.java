package com.bridador.flagship.utils;

/**
 * SDK log manager: writes each log line to standard error.
 */
public class FlagshipLogManager extends LogManager {

    /**
     * Tags telling which part of the SDK a log comes from.
     */
    public enum Tag {
        INITIALIZATION
    }

    /**
     * Writes one log line with its tag, level and message to standard error.
     * @param tag
     * @param level
     * @param message
     */
    public static void log(Tag tag, Level level, String message) {
        // Level is printed before tag; tests match "[ERROR][INITIALIZATION]", so swapping them
        // breaks those checks.
        System.err.println(String.format("[Flagship][%s][%s] %s", level, tag, message));
    }
}
