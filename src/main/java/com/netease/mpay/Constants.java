/*
 * Two public static fields that any class can reassign at run time; LoginApi reads serverBaseUrl
 * afresh for each request and each sign-in page address, so a change applies from the next call
 * on.
 */
package com.netease.mpay;

/**
 * Settings shared by the login screens: the base address of the login server, which every
 * LoginApi call goes to (the game, the example and the tests may point it elsewhere, e.g. at the
 * stand-in server), and the debug switch that sends pay pages to the testing epay host.
 */
public class Constants {
    /**
     * Base address of the login server, without a trailing slash.
     */
    public static String serverBaseUrl = "https://login.mpay.example";

    public static boolean debugMode = false;
}
