/*
 * An entry point that runs ExampleHost through JUnitCore, prints each failure's stack trace to
 * standard error, and maps success to exit status 0 and failure to 1.
 */
package com.netease.mpay.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the example: runs ExampleHost under Robolectric (which starts the login server's
 * stand-in and the example game) and exits non-zero if it failed.
 */
public class ExampleMain {

    public static void main(String[] args) {
        // The property is set before the run starts, so Robolectric sees it when it sets up.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(ExampleHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
