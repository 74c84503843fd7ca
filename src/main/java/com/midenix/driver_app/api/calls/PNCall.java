/*
 * Declares an empty public class with no fields or methods of its own.
 */
package com.midenix.driver_app.api.calls;

public class PNCall {
}
