/*
 * Offers error, warn, info, debug and verbose calls, each with four overloads that take an
 * optional tag and an optional Throwable besides the message. Every method body is empty, so calls
 * return without logging. The public TAG and ENABLE_LOG constants, set to "Solo Driver" and false,
 * are not read by these methods.
 */
package com.midenix.driver_app.utils;

public class LogUtil {

    public static final String TAG = "Solo Driver";
    public static final boolean ENABLE_LOG = false;

    public static void e(String message) {
    }

    public static void e(String message, Throwable throwable) {
    }

    public static void e(String tag, String message) {
    }

    public static void e(String tag, String message, Throwable throwable) {
    }


    public static void w(String message) {
    }

    public static void w(String message, Throwable throwable) {
    }

    public static void w(String tag, String message) {
    }

    public static void w(String tag, String message, Throwable throwable) {
    }

    public static void i(String message) {
    }

    public static void i(String message, Throwable throwable) {
    }

    public static void i(String tag, String message) {
    }

    public static void i(String tag, String message, Throwable throwable) {
    }

    public static void d(String message) {
    }

    public static void d(String message, Throwable throwable) {
    }

    public static void d(String tag, String message) {
    }

    public static void d(String tag, String message, Throwable throwable) {
    }


    public static void v(String message) {
    }

    public static void v(String message, Throwable throwable) {
    }

    public static void v(String tag, String message) {
    }

    public static void v(String tag, String message, Throwable throwable) {
    }


}
