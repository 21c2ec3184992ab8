/*
 * Gives one static hook, report, that several data-access classes call after printing a caught
 * database exception.
 */
package com.dralevo.squaredance.api;

public class ErrorReporter {

    public static void report(final Exception e) {
    }
}
