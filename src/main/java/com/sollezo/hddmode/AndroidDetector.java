/*
 * Decides once, during class initialisation, whether the JVM runs on Android, and caches that
 * answer so every isAndroid call returns the same value.
 */
package com.sollezo.hddmode;

import java.util.Locale;

public final class AndroidDetector {
    private static final boolean ANDROID = detectAndroid();

    private AndroidDetector() {
    }

    public static boolean isAndroid() {
        return ANDROID;
    }

    private static boolean detectAndroid() {
        try {
            // Loading succeeds only when an android.os.Build class is on the class path; any
            // Throwable, including linkage errors, falls through to the property check.
            Class.forName("android.os.Build");
            return true;
        } catch (Throwable ignored) {
        }
        String osName = System.getProperty("os.name", "");
        String javaVendor = System.getProperty("java.vendor", "");
        return containsIgnoreCase(osName, "linux") && containsIgnoreCase(javaVendor, "android");
    }

    private static boolean containsIgnoreCase(String haystack, String needle) {
        // Locale.ROOT keeps case folding independent of the default locale; a null haystack counts
        // as no match.
        return haystack != null && haystack.toLowerCase(Locale.ROOT).contains(needle.toLowerCase(Locale.ROOT));
    }
}
