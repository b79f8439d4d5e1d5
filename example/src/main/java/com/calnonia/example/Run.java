package com.calnonia.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs the example class named by the argument (BaseSdkExample or PaymentExample) under
 * Robolectric's runner, which gives it an Android environment.
 */
public final class Run {
    private Run() {
    }

    public static void main(String[] args) throws ClassNotFoundException {
        Result result = JUnitCore.runClasses(Class.forName("com.calnonia.example." + args[0]));
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
