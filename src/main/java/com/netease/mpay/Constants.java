package com.netease.mpay;

/**
 * Settings shared by the login screens: the login server's host, the base address every
 * LoginApi call goes to (the game, the example and the tests may point it elsewhere, e.g. at the
 * stand-in server), and the debug switch that sends pay pages to the testing epay host.
 */
public class Constants {
    public static final String LOGIN_HOST = "login.mpay.example";

    /**
     * Base address of the login server, without a trailing slash.
     */
    public static String serverBaseUrl = "https://" + LOGIN_HOST;

    public static boolean debugMode = false;
}
