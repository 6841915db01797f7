/*
 * Copies byte and character streams through a fixed 4096-element buffer, turns streams into
 * strings, writes strings as bytes and closes streams while swallowing IOException. Conversions
 * without an explicit encoding fall back to the platform default charset. Only copyToFile and the
 * closeQuietly overloads close anything; the other methods leave their streams open for the
 * caller.
 */
package unnamed;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class IoUtils {

    /**
     * 关闭InputStream流 可重复关闭与关闭null
     */
    public static void closeQuietly(InputStream output) {
        // The cast routes to the Closeable overload; without it this call would resolve back to
        // this same method.
        closeQuietly((Closeable) output);
    }

    /**
     * 关闭OutputStream流 可重复关闭与关闭null
     */
    public static void closeQuietly(OutputStream output) {
        closeQuietly((Closeable) output);
    }

    /**
     * 关闭Closeable流 可重复关闭与关闭null
     */
    public static void closeQuietly(Closeable closeable) {
        // Null passes through untouched, and any IOException from close is discarded.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            // ignore
        }
    }

    public static void copyToFile(InputStream inputStream, File file) throws IOException {
        try {
            // The outer finally closes the input even if opening the output throws; the inner one
            // closes the output after the copy, whether it succeeded or not.
            FileOutputStream outputStream = FileUtils.openOutputStream(file);
            try {
                copy(inputStream, outputStream);
            } finally {
                closeQuietly(outputStream);
            }
        } finally {
            closeQuietly(inputStream);
        }
    }

    //拷贝字节流
    public static int copy(InputStream input, OutputStream output) throws IOException {
        long count = copyLarge(input, output);
        // Counts above Integer.MAX_VALUE become -1: a 3 GB copy transfers every byte yet returns
        // -1, so copyLarge is needed when the count matters.
        if (count > 2147483647L) {
            return -1;
        }
        return (int) count;
    }

    public static long copyLarge(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[4096];
        long count = 0;
        while (true) {
            int n = input.read(buffer);
            if (-1 == n) {
                return count;
            }
            // Only the n bytes actually read are written; -1 from read ends the loop, and output
            // is neither flushed nor closed here.
            output.write(buffer, 0, n);
            count += n;
        }
    }

    /**
     * 获得指定输入流中的字符串
     **/
    public static String toString(InputStream input) throws IOException {
        StringWriter sw = new StringWriter();
        copy(input, sw);
        return sw.toString();
    }


    public static String toString(InputStream input, String encoding) throws IOException {
        StringWriter sw = new StringWriter();
        copy(input, sw, encoding);
        return sw.toString();
    }


    public static void copy(InputStream input, Writer output) throws IOException {
        // No charset is given, so bytes are decoded with the platform default; the reader is left
        // open.
        InputStreamReader in = new InputStreamReader(input);
        copy(in, output);
    }


    public static void copy(InputStream input, Writer output, String encoding) throws IOException {
        // A null encoding falls back to the platform default; an unknown name throws
        // UnsupportedEncodingException, which is an IOException.
        if (encoding == null) {
            copy(input, output);
        } else {
            InputStreamReader in = new InputStreamReader(input, encoding);
            copy(in, output);
        }
    }

    public static int copy(Reader input, Writer output) throws IOException {
        long count = copyLarge(input, output);
        if (count > 2147483647L) {
            return -1;
        }
        return (int) count;
    }


    public static long copyLarge(Reader input, Writer output) throws IOException {
        char[] buffer = new char[4096];
        long count = 0;
        while (true) {
            int n = input.read(buffer);
            if (-1 == n) {
                return count;
            }

            output.write(buffer, 0, n);
            count += n;
        }
    }

    /**
     * 写字符串写入指定的输出流。
     **/
    public static void write(String data, OutputStream output) throws IOException {
        if (data != null) {
            // getBytes() without arguments encodes with the platform default charset; null data
            // writes nothing.
            output.write(data.getBytes());
        }
    }


    public static void write(String data, OutputStream output, String encoding) throws IOException {
        if (data != null) {
            if (encoding == null) {
                write(data, output);
            } else {
                output.write(data.getBytes(encoding));
            }
        }
    }


}
