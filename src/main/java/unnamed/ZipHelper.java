/*
 * Writes one zip archive from the files and directories given to the constructor, which keeps only
 * their paths. zip() stores each top-level file under its bare name. It walks each directory
 * through addDirectory, naming entries with the directory's own name plus the relative path joined
 * by slashes. Any exception inside zip() deletes the target file. An IOException on a file inside
 * a directory is only logged, and the walk continues with the next file.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipHelper {
    private String zipPath;
    private String[] sourcePaths;

    /**
     * A null target or a null source array leaves its path null, and zip() then returns without
     * writing. A null element inside sources throws here.
     */
    public ZipHelper(File target, File... sources) {
        if (target != null) {
            zipPath = target.getPath();
        }

        if (sources != null) {
            sourcePaths = new String[sources.length];
            for (int i = 0; i < sources.length; i++) {
                sourcePaths[i] = sources[i].getPath();
            }
        }
    }

    public void zip() {

        final int buffer = 2048;

        if (zipPath == null || sourcePaths == null) {
            return;
        }

        ZipOutputStream zipOut = null;
        try {

            // 目标压缩文件
            FileOutputStream dest = new FileOutputStream(zipPath);
            // Buffering batches the small writes to the file, and closing zipOut also closes dest.
            zipOut = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            byte data[] = new byte[buffer];

            for (int i = 0; i < sourcePaths.length; i++) {
                File source = new File(sourcePaths[i]);
                // Top-level files keep only their file name, so two sources with the
                // same name give a duplicate entry, which ZipOutputStream rejects, ending the
                // whole zip and removing it.
                if (source.isFile()) {
                    Logger.logInfo("ZipHelper", "Adding: " + sourcePaths[i]);
                    FileInputStream fi = new FileInputStream(sourcePaths[i]);
                    try {
                        BufferedInputStream bis = new BufferedInputStream(fi,
                                buffer);
                        Logger.logInfo("ZipHelper", "Adding  zip: "
                                + sourcePaths[i].substring(sourcePaths[i]
                                .lastIndexOf("/") + 1));
                        ZipEntry zipEntry = new ZipEntry(source.getName());

                        zipOut.putNextEntry(zipEntry);
                        int read = 0;
                        // Copies in 2048-byte chunks until read returns -1.
                        while ((read = bis.read(data, 0, buffer)) != -1) {
                            zipOut.write(data, 0, read);
                        }
                        bis.close();
                    } finally {
                        fi.close();
                    }
                } else { // 文件夹
                    // Anything that is not a regular file lands here, including a path that does
                    // not exist; listFiles then returns null and nothing is added.
                    addDirectory(zipOut, source, source.getName());
                }
            }
            // close writes the archive's central directory, and the file is not a readable zip
            // without it.
            zipOut.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A partial archive is removed, so the caller finds no file rather than a corrupt one.
            IoUtils.closeQuietly(zipOut);
            new File(zipPath).delete();
        } finally {
            // Also runs after the normal close, so the stream is closed twice; ZipOutputStream
            // ignores a second close.
            IoUtils.closeQuietly(zipOut);
        }
    }

    private void addDirectory(ZipOutputStream dout, File fileSource,
                              String parentFile) {
        final int buffer = 2048;
        byte[] data = new byte[buffer];
        // No entry is made for the directory itself, so empty directories, and unreadable ones for
        // which listFiles returns null, add nothing.
        File[] files = fileSource.listFiles();
        Logger.logInfo("ZipHelper", "Adding directory: " + fileSource.getName());
        if (files == null) {
            return;
        }

        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                // The prefix grows by one segment per level, so a source directory res holding
                // img/a.png gives the entry res/img/a.png.
                addDirectory(dout, files[i], parentFile + "/"
                        + files[i].getName());
            } else {
                FileInputStream fi = null;
                try {
                    Logger.logInfo("ZipHelper", "adding file: " + files[i].getName());
                    fi = new FileInputStream(files[i]);
                    dout.putNextEntry(new ZipEntry(parentFile + "/"
                            + files[i].getName()));
                    int count;
                    while ((count = fi.read(data)) > 0) {
                        dout.write(data, 0, count);
                    }
                    fi.close();
                } catch (IOException e) {
                    // The failure is logged and the loop moves on to the next file; the next
                    // putNextEntry closes any entry left open.
                    Logger.logInfo("ZipHelper", "IOException :" + e);
                } finally {
                    IoUtils.closeQuietly(fi);
                }
            }
        }
    }
}
