package org.cocos2dx.cpp.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start of a run (mvn -q test-compile exec:exec). The program runs in Robolectric, the phone's
 * stand-in, and Robolectric only runs through its JUnit runner: so main runs, with JUnitCore, the one
 * Robolectric-run class AdExample, whose single method is the example. AdExample starts the stand-in
 * ad server itself (in its @BeforeClass, inside Robolectric, before the application is created), so
 * that the server it reads back is the one the SDK talked to. Exit code 0 when the example succeeded.
 */
public final class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AdExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("FAILED: " + failure.getTestHeader());
            System.out.println(failure.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "start: done" : "start: failed");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
