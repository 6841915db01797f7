/*
 * Splits path strings into name and extension, treating both forward slash and backslash as
 * separators on any platform, and collapses redundant segments with normalize. The extension
 * helpers all rest on indexOfExtension, which ignores dots that come before the last separator.
 */
package unnamed;

import java.io.File;

/**
 * 路径工具类
 */
public class FilePathUtils {

    private static final char SEPARATOR_CHAR = File.separatorChar;

    static boolean isWindows() {
        return SEPARATOR_CHAR == '\\';
    }


    public static String getName(final String filePath) {
        if (filePath == null) {
            return null;
        }
        // With no separator the index is -1, so the whole string is returned.
        return filePath.substring(indexOfLastSeparator(filePath) + 1);
    }

    public static String getBaseName(final String filePath) {
        return removeExtension(getName(filePath));
    }

    public static String getExtension(final String filePath) {
        if (filePath == null) {
            return null;
        }
        final int index = indexOfExtension(filePath);
        if (index == -1) {
            return "";
        } else {
            return filePath.substring(index + 1);
        }
    }

    public static String removeExtension(final String filePath) {
        if (filePath == null) {
            return null;
        }
        final int index = indexOfExtension(filePath);
        if (index == -1) {
            return filePath;
        } else {
            return filePath.substring(0, index);
        }
    }

    public static int indexOfExtension(final String filePath) {
        if (filePath == null) {
            return -1;
        }
        final int extensionPos = filePath.lastIndexOf('.');
        final int lastSeparator = indexOfLastSeparator(filePath);
        // A dot counts only after the last separator: for "a.b/c" the dot is at 1 and the
        // separator at 3, so the result is -1.
        return lastSeparator > extensionPos ? -1 : extensionPos;
    }

    public static int indexOfLastSeparator(final String filePath) {
        if (filePath == null) {
            return -1;
        }
        final int lastUnixPos = filePath.lastIndexOf('/');
        final int lastWindowsPos = filePath.lastIndexOf('\\');
        return Math.max(lastUnixPos, lastWindowsPos);
    }

    public static String normalize(String pathToReduce) {
        // 反复折叠 "//"、"/./" 以及 "xx/../"，直到不再包含这些片段
        while (pathToReduce.contains("//") || pathToReduce.contains("/./") || pathToReduce.contains("/../")) {
            // Each pass collapses "//" and "/./" everywhere, then drops one parent reference:
            // "a/./b/../c" becomes "a/b/../c", and the last pattern removes "/b/../", leaving
            // "a/c". A null argument throws NullPointerException.
            pathToReduce = pathToReduce.replace("//", "/").replace("/./", "/")
                    .replaceFirst("^/\\.\\./", "/").replaceFirst("^[^/:]+/\\.\\./", "")
                    .replaceFirst("(:|/)[^/]*/\\.\\./", "$1");
        }
        return pathToReduce;
    }
}
