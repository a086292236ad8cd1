package com.tordera.map2p.tool;

public class Constant {
    /**
     * True only on the first launch after install; LogoPage sets it at start.
     */
    public static boolean FirstRun;

    /**
     * The shop server's address, ending with "/". A setting: the system property
     * "xtshopRemoteHost" replaces it, and runs and tests point it at the stub server on this machine.
     */
    public static String xtshopRemoteHost = System.getProperty("xtshopRemoteHost", "http://127.0.0.1:8080/");
}
