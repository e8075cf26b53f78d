package com.norrolio.testamcatlib.utils;

import com.norrolio.commonslib.utils.AMLog;

public class UrlUtil {

    private final String urlStr;

    public UrlUtil(String urlStr) {
        this.urlStr = urlStr;
    }

    /**
     * Returns the text between the last '/' and the last '.' after it, or up to the end when no
     * '.' follows the last '/'. For example, "a/b/Report.pdf?x=1"
     * gives "Report". Case is kept; only the log is lowercased.
     */
    public String getFileName() {
        if (urlStr != null) {
            int startIndex = urlStr.lastIndexOf(".");
            int endIndex = urlStr.lastIndexOf('/');
            if (startIndex <= endIndex) {
                startIndex = urlStr.length();
            }
            String fileName = urlStr.substring(endIndex + 1, startIndex);
            AMLog.i("File Name: " + fileName.toLowerCase());
            return fileName;
        }
        return null;
    }

    public String getFileExtension() {
        if (urlStr != null) {
            // Takes everything after the last '.' and then cuts it at the first '?' or, failing
            // that, at the first '%'. For example, "pdf?x=1" becomes "pdf".
            String extension = urlStr.substring(urlStr.lastIndexOf(".") + 1);
            if (extension.contains("?")) {
                extension = extension.split("\\?")[0];
            } else if (extension.contains("%")) {
                extension = extension.split("%")[0];
            }
            AMLog.i("File Extension: " + extension.toLowerCase());
            return extension;
        }
        return null;
    }

    public String getFileNameWithExtension() {
        if (urlStr != null) {
            // Joins the two parts with '.', so a URL with no query gives back its last path
            // segment.
            String fullFileName = getFileName() + "." + getFileExtension();
            AMLog.i("Full File Name: " + fullFileName.toLowerCase());
            return fullFileName;
        }
        return null;
    }

}
