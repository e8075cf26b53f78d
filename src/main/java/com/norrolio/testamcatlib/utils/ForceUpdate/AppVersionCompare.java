/*
 * Compares two dot-separated numeric version strings part by part, padding the shorter one with
 * zero parts, and returns -1, 0 or 1 as currentVersion is lower than, equal to or higher than
 * version.
 */
package com.norrolio.testamcatlib.utils.ForceUpdate;

public class AppVersionCompare {

    public static int compareTo(String currentVersion, String version) {
        int result = 0;

        // A null or empty version counts as lower, so the current version wins with 1.
        if (version == null || version.isEmpty()) {
            result = 1;
        } else if (version.equals(currentVersion)) {
            result = 0;
        } else {
            // Each part goes through Integer.parseInt, so a non-numeric part such as "1.2b" throws
            // NumberFormatException.
            String[] versionSplit = currentVersion.split("\\.");
            String[] appVersionSplit = version.split("\\.");

            int count = Math.max(versionSplit.length, appVersionSplit.length);
            int currentPart = 0;
            int otherPart = 0;
            // Example: "1.2" against "1.2.1" compares 1=1, 2=2, then 0<1 and returns -1, while
            // "1.2.0" against "1.2" finds no difference and returns 0.
            for (int i = 0; i < count; i++) {
                if (i < versionSplit.length) {
                    currentPart = Integer.parseInt(versionSplit[i]);
                } else {
                    currentPart = 0;
                }
                if (i < appVersionSplit.length) {
                    otherPart = Integer.parseInt(appVersionSplit[i]);
                } else {
                    otherPart = 0;
                }
                if (currentPart < otherPart) {
                    result = -1;
                    break;
                } else if (currentPart > otherPart) {
                    result = 1;
                    break;
                }
            }
        }
        return result;
    }
}
