/*
 * Holds one global static flag, DEBUG, which is false until set.
 */
package com.lanveria.app.common;

public class ByConstants {
    public static boolean DEBUG;
}
