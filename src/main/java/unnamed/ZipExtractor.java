/*
 * Extracts a zip archive into a target directory, checking each entry name with checkEntryName so
 * its canonical path stays inside that directory. extractAsync runs UnzipTask on an AsyncTask,
 * which writes each entry through ZipFile and then calls extractAll. extractAll streams the
 * archive and writes the entries again, and the listener receives extractAll's result on the main
 * thread. The static extractZip does the same work synchronously and only logs its failures.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipExtractor {
    private String zipPath;
    private String targetDir;
    private UnzipListener listener;

    /**
     * Paths are stored as given; extractAll joins targetDir and entry names by plain
     * concatenation, so targetDir should end with a separator.
     */
    public ZipExtractor(String zipPath, String targetDir) {
        this.zipPath = zipPath;
        this.targetDir = targetDir;
    }

    /**
     * 解压一个压缩文档 到指定位置
     */
    public void extractAsync(UnzipListener listener) {
        // The listener is kept on this instance, so a second call replaces the one a still-running
        // task will notify.
        this.listener = listener;
        new UnzipTask().execute();
    }

    class UnzipTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            return runUnzip(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            notifyFinished(result);
        }

        /**
         * The result is false if the archive cannot be opened, if any entry fails in the first
         * pass, or if extractAll returns false; the ZipFile is closed in every case.
         */
        protected Boolean runUnzip(String... params) {
            boolean retFlag;
            File zipFile = new File(zipPath);
            ZipFile zip = null;
            try {
                zip = new ZipFile(zipFile);
                // Any exception in this loop, including the path check's IOException or the
                // RuntimeException from ensureDirectoryExists, ends it and makes the result false.
                // extractAll catches its own exceptions and returns false for them.
                for (Enumeration entries = zip.entries(); entries.hasMoreElements(); ) {
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    extractEntry(zip, entry, targetDir);
                }
                retFlag = extractAll();
            } catch (Exception e) {
                Logger.logInfo("UnzipHelper", "UnZipTask file:" + zipPath + ", error: " + e.toString());
                retFlag = false;
            } finally {
                IoUtils.closeQuietly(zip);
            }
            return retFlag;
        }

        /**
         * Runs on the main thread from onPostExecute; with no listener the result is dropped.
         */
        protected void notifyFinished(Boolean flag) {
            if (listener != null) {
                listener.onUnzipFinished(zipPath, flag);
            }
        }

        /**
         * Each entry is resolved against descDir, parent directories are created before a file is
         * written, and an existing file is overwritten by FileOutputStream.
         */
        private void extractEntry(ZipFile zip, ZipEntry entry, String descDir) throws IOException {
            Logger.logDebug("UnzipHelper", descDir);
            checkEntryName(new File(descDir, ""), entry.getName());
            if (entry.isDirectory()) {
                ensureDirectoryExists(new File(descDir, entry.getName()));
            } else {

                File des = new File(descDir, entry.getName());
                if (!des.getParentFile().exists()) {

                    ensureDirectoryExists(des.getParentFile());
                }
                BufferedInputStream bis = new BufferedInputStream(zip.getInputStream(entry));
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(des));
                IoUtils.copy(bis, bos);

                bos.flush();
                bos.close();
                bis.close();

            }
        }

        /**
         * Creates a missing directory together with all its parents.
         */
        private void ensureDirectoryExists(File dir) {
            if (!dir.exists()) {
                if (!dir.mkdirs())
                    throw new RuntimeException("Can not create dir " + dir);
            }
        }
    }

    /**
     * save unzip file
     */
    public boolean extractAll() {
        ZipInputStream zipIP = null;
        FileOutputStream opStream = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(zipPath);
            zipIP = new ZipInputStream(fileInputStream);
            ZipEntry zipEntry;
            // Entries are read in archive order. A file entry's parent directory must already
            // exist, from an earlier directory entry or from UnzipTask's first pass; otherwise
            // opening the output throws and the method returns false.
            while ((zipEntry = zipIP.getNextEntry()) != null) {
                Logger.logInfo("UnzipHelper", "Unzipping " + zipEntry.getName());
                // A name that resolves outside targetDir throws IOException, which ends the loop
                // with false.
                checkEntryName(new File(targetDir), zipEntry.getName());

                if (zipEntry.isDirectory()) {
                    //mkdirs
                    ensureDirectory(zipEntry.getName());//make sure
                } else {
                    //unzip
                    opStream = new FileOutputStream(targetDir + zipEntry.getName());
                    // Copies in 8 KB chunks; opStream is set to null after closing so the finally
                    // block does not close it a second time.
                    byte[] bytes = new byte[8 * 1024];
                    int byteCount;
                    while ((byteCount = zipIP.read(bytes)) != -1) {
                        opStream.write(bytes, 0, byteCount);
                    }
                    opStream.close();
                    opStream = null;
                    zipIP.closeEntry();
                }
            }
            zipIP.close();
        } catch (Exception e) {
            // Any exception is logged and reported as false, and the finally block still closes
            // both streams.
            Logger.logDebugError("UnzipHelper", "unzip", e);
            return false;
        } finally {
            IoUtils.closeQuietly(opStream);
            IoUtils.closeQuietly(zipIP);
        }
        return true;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. With base /data/t,
     * entry "../x" gives /data/x and is rejected; the separator-terminated prefix also keeps
     * "../tx", which gives /data/tx, from passing as inside /data/t. The base directory itself is
     * allowed.
     */
    private static void checkEntryName(File baseDir, String entryName) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String entryPath = new File(basePath, entryName).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!entryPath.equals(basePath) && !entryPath.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the target dir: " + entryName);
        }
    }

    /**
     * Creates the directory with its parents only when it is missing.
     */
    private void ensureDirectory(String zipEntryName) {
        File file = new File(targetDir + zipEntryName);
        if (!file.isDirectory()) {
            file.mkdirs();
        }
    }

    /**
     * 解压文件
     *
     * @param zipFile   压缩包
     * @param targetDir 目标文件夹
     */
    public static void extractZip(String zipFile, String targetDir) {
        int BUFFER = 1024 * 8;
        String strEntry; //保存每个zip的条目名称
        // A trailing "/" lets the target path and entry names be joined by concatenation.
        if (!targetDir.endsWith("/")) {
            targetDir = targetDir + "/";
        }
        File targetFile = new File(targetDir);
        if (!targetFile.isDirectory()) {
            targetFile.mkdirs();
        }

        // A missing archive is logged, and the method returns without extracting anything.
        FileInputStream fileIn = null;
        try {
            fileIn = new FileInputStream(zipFile);
        } catch (FileNotFoundException e1) {
            Log.e("UnzipHelper", "zip file not exist");
        }
        if (fileIn == null) {
            return;
        }
        BufferedOutputStream dest = null; //缓冲输出流
        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fileIn, BUFFER));
        try {
            ZipEntry entry; //每个zip条目的实例

            try {
                while ((entry = zin.getNextEntry()) != null) {

                    int count;
                    byte data[] = new byte[BUFFER];
                    strEntry = entry.getName();
                    // A name outside the target throws IOException, caught below, which stops
                    // extraction of the remaining entries.
                    checkEntryName(targetFile, strEntry);
                    String filepath = targetDir + strEntry;
                    File cacheFile = new File(filepath);

                    if (entry.isDirectory()) {
                        // 如果是个目录，那么就得创建
                        if (!cacheFile.isDirectory()) {
                            cacheFile.mkdirs();
                        }
                    } else {
                        File desFileDir = cacheFile.getParentFile();
                        if (desFileDir != null && !desFileDir.isDirectory()) {
                            desFileDir.mkdirs();
                        }

                        // write the current file to disk
                        // 存在就覆盖了
                        FileOutputStream fos = new FileOutputStream(cacheFile, false);
                        dest = new BufferedOutputStream(fos, BUFFER);

                        // A read error on one entry is logged, the partial file is flushed and
                        // closed, and the loop goes on with getNextEntry.
                        try {
                            while ((count = zin.read(data, 0, BUFFER)) != -1) {
                                dest.write(data, 0, count);
                            }
                            zin.closeEntry();
                        } catch (IOException err) {
                            Log.e("UnzipHelper", "unzip failed");
                        } finally {
                            dest.flush();
                            dest.close();
                        }
                    }
                }
            } catch (IOException e2) {
                Log.e("UnzipHelper", "unzip failed");
            }
        } finally {
            // Errors while closing the archive stream are ignored.
            try {
                zin.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Reports the archive path and whether extraction succeeded; it is called from
     * UnzipTask.onPostExecute.
     */
    public interface UnzipListener {
        void onUnzipFinished(String zippath, boolean success);
    }
}
