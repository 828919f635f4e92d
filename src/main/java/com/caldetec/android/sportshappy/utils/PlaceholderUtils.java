/*
 * Declares a class with no fields, methods or behavior.
 */
package com.caldetec.android.sportshappy.utils;

public class PlaceholderUtils {

}
