/*
 * File-system helpers: picking the first existing path, making folders, opening streams, MD5
 * hashing, copying, moving and deleting files or trees, and reading or writing UTF-8 text. Several
 * public methods only forward to another one here (openFileInputStream, computeMd5, copyLocalFile,
 * copyDownloadedFile, deleteFile), so they behave the same. Stream copying, closing and text
 * conversion go through IoUtils, and the digest's hex text comes from Md5Utils. Writers call
 * ensureDirectory on the parent first, so a target in a new folder can be opened.
 */
package unnamed;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileUtils {

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The first path that exists, or the first one when none does (callers append file names to it).
     */
    public static String firstExistingPath(String... paths) {
        for (String path : paths) {
            if (new File(path).exists()) {
                return path;
            }
        }
        // An empty argument list reaches paths[0] and throws ArrayIndexOutOfBoundsException.
        return paths[0];
    }

    /**
     * The first file that exists, or null.
     */
    public static File firstExisting(File[] files) {
        for (File file : files) {
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }

    /**
     * pattern is "base.{png|jpg}": returns the first "base.png", "base.jpg" that exists, or null.
     */
    public static String findFile(String pattern) {
        int start = pattern.lastIndexOf(".{");
        if (start < 0 || !pattern.endsWith("}")) {
            // A pattern with no trailing ".{...}" group is tested as a plain path.
            return new File(pattern).exists() ? pattern : null;
        }
        // For "/t/icon.{png|jpg}" the base keeps the dot ("/t/icon."), and the text between the
        // braces splits on "|" into "png" and "jpg", tried in that order.
        String base = pattern.substring(0, start + 1);
        for (String ext : pattern.substring(start + 2, pattern.length() - 1).split("\\|")) {
            if (new File(base + ext).exists()) {
                return base + ext;
            }
        }
        return null;
    }

    public static void ensureDir(String dir) {
        ensureDirectory(new File(dir));
    }

    public static void ensureDirectory(File dir) {
        // mkdirs also makes any missing parents; its result is not checked, so a failure only
        // shows when a file inside is opened.
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
    }

    public static FileInputStream openInputStream(File file) throws IOException {
        return new FileInputStream(file);
    }

    public static FileInputStream openFileInputStream(File file) throws IOException {
        return openInputStream(file);
    }

    /**
     * Creates the parent folders first.
     */
    public static FileOutputStream openOutputStream(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            ensureDirectory(parent);
        }
        return new FileOutputStream(file);
    }

    /**
     * Makes the parent folders and removes an old file, so a download can start afresh.
     */
    public static void prepareFile(File file) {
        File parent = file.getParentFile();
        if (parent != null) {
            ensureDirectory(parent);
        }
        file.delete();
    }

    /**
     * Lower-case hex MD5 of the file's bytes, or null when it can't be read.
     */
    public static String getFileMd5(File file) {
        // A null file, a missing one or a directory gives null before any stream is opened.
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = openInputStream(file);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            // The file is hashed in 8 KB chunks rather than read whole.
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return Md5Utils.toHex(digest.digest());
        } catch (Exception e) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    public static String computeMd5(File file) {
        return getFileMd5(file);
    }

    public static void copyFile(File src, File dest) throws IOException {
        IoUtils.copyToFile(openInputStream(src), dest);
    }

    public static void copyLocalFile(File src, File dest) throws IOException {
        copyFile(src, dest);
    }

    public static void copyDownloadedFile(File src, File dest) throws IOException {
        copyFile(src, dest);
    }

    /**
     * Copies the tree under src into dest, merging with what dest holds. A missing src copies nothing.
     */
    public static void copyDirectory(File src, File dest) throws IOException {
        File[] children = src.listFiles();
        // listFiles returns null when src is not a readable directory, so nothing is copied and
        // dest is not made.
        if (children == null) {
            return;
        }
        ensureDirectory(dest);
        for (File child : children) {
            File target = new File(dest, child.getName());
            if (child.isDirectory()) {
                copyDirectory(child, target);
            } else {
                copyFile(child, target);
            }
        }
    }

    public static void moveFile(File src, File dest) throws IOException {
        // Deleting dest first lets the rename take its place; when renameTo fails, for example
        // across file systems, the bytes are copied and only then is src removed.
        dest.delete();
        if (!src.renameTo(dest)) {
            copyFile(src, dest);
            src.delete();
        }
    }

    public static void delete(File file) {
        if (file != null) {
            file.delete();
        }
    }

    public static void deleteFile(File file) {
        delete(file);
    }

    public static void deleteRecursively(File file) throws IOException {
        // Children go first because a non-empty directory cannot be deleted; a plain file lists as
        // null and skips the loop.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // A path that does not exist is not an error; only an existing file that refuses deletion
        // throws.
        if (file.exists() && !file.delete()) {
            throw new IOException("Unable to delete " + file);
        }
    }

    public static String readString(File file) throws IOException {
        InputStream in = openInputStream(file);
        try {
            return IoUtils.toString(in, "UTF-8");
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    public static void writeString(File file, String data) throws IOException {
        // openOutputStream makes the parent folders, so writing into a new folder works.
        FileOutputStream out = openOutputStream(file);
        try {
            IoUtils.write(data, out, "UTF-8");
        } finally {
            IoUtils.closeQuietly(out);
        }
    }
}
