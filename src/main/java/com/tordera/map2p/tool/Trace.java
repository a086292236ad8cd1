/*
 * Both logging methods have empty bodies, so calls to them do nothing.
 */
package com.tordera.map2p.tool;

public class Trace {

    public static void info(String tag, String message) {
    }

    public static void debug(String tag, String message) {
    }
}
