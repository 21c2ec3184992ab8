/*
 * Reads a channel string stored at the very end of the installed APK file and caches it for the
 * process. getChannelOrDefault finds the APK through reflection on the given context, and
 * ZipCommentReader parses the end of the file. The last five bytes must be the marker, the two
 * bytes before them give a little-endian length, and that many bytes before the length hold UTF-8
 * text. Any failure is passed to ErrorReporter, and the caller's default is used instead.
 */
package com.dralevo.squaredance;

import com.dralevo.squaredance.api.ErrorReporter;

import java.io.DataInput;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class MarketChannelUtil {
    private final static String tag = MarketChannelUtil.class.getSimpleName();

    /**
     * Holds the first non-null result, including a default used after a failed read, so later
     * calls never read the file again and ignore their own default.
     */
    private static String cachedChannel;

    public static String getChannel(Object o) {
        return getChannelOrDefault(o, "");
    }

    /**
     * Synchronized so that concurrent first calls read the file only once; a null default leaves
     * the cache empty, and the next call reads the file again.
     */
    public static synchronized String getChannelOrDefault(Object o, String defaultChannel) {
        if (cachedChannel == null) {
            cachedChannel = readChannel(o, defaultChannel).market;
        }

        return cachedChannel;
    }

    /**
     * readZipComment either returns a string or throws, so channel stays null, and the default is
     * used, only when an exception occurred; getChannelOrDefault does not use the recorded error.
     */
    private static MarketInfo readChannel(Object context, String defaultChannel) {
        String channel = null;
        Exception error = null;
        try {
            String sourceDir = ZipCommentReader.getApkPath(context);
            channel = ZipCommentReader.readComment(new File(sourceDir));
        } catch (Exception exception) {
            ErrorReporter.report(exception);
            error = exception;
        }
        return new MarketInfo(channel == null ? defaultChannel : channel, error);
    }

    public static class MarketInfo {
        public final String market;
        public final Exception error;

        public MarketInfo(String s, Exception exception) {
            market = s;
            error = exception;
        }

        @Override
        public String toString() {
            return "MarketInfo{market='" + market + '\'' + ", error=" + error + '}';
        }
    }

    public static class ZipCommentReader {
        static final byte magic[] = new byte[]{
                '!', 'Z', 'X', 'K', '!'
        };

        /**
         * Takes an Object and calls Context methods by reflection; the path comes from
         * publicSourceDir, then sourceDir, then getPackageCodePath, each tried only when the one
         * before it is null.
         */
        private static String getApkPath(Object o) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
            Class contextClass = Class.forName("android.content.Context");

            Class applicationInfoClass = Class.forName("android.content.pm.ApplicationInfo");
            Object applicationInfoObject = contextClass.getMethod("getApplicationInfo").invoke(o);
            String sourceDir = (String) applicationInfoClass.getField("publicSourceDir").get(applicationInfoObject);
            if (sourceDir == null) {
                sourceDir = (String) applicationInfoClass.getField("sourceDir").get(applicationInfoObject);
            }
            if (sourceDir == null) {
                sourceDir = (String) contextClass.getMethod("getPackageCodePath").invoke(o);
            }
            return sourceDir;
        }

        /**
         * True only when the array has exactly the marker's length and every byte matches in
         * order.
         */
        private static boolean isMagicMatch(byte bytes[]) {
            if (bytes.length == magic.length) {
                int i = 0;
                do {
                    if (i >= magic.length) {
                        return true;
                    }
                    if (bytes[i] != magic[i]) {
                        return false;
                    }
                    i++;
                } while (true);
            } else {
                return false;
            }
        }

        /**
         * Returns a signed short, so a stored length above 32767 comes back negative and is
         * rejected by the length check in readZipComment.
         */
        private static short readLittleEndianShort(DataInput dataInput) throws IOException {
            byte bytes[] = new byte[2];
            dataInput.readFully(bytes);
            ByteBuffer bb = ByteBuffer.wrap(bytes);

            bb.order(ByteOrder.LITTLE_ENDIAN);
            return bb.getShort(0);
        }

        public static String readZipComment(File file) throws IOException {
            RandomAccessFile randomAccessFile = null;
            try {
                randomAccessFile = new RandomAccessFile(file, "r");
                long fileLength = randomAccessFile.length();
                // Example: a 1000-byte file has the marker at offsets 995 to 999 and the length at
                // 993 and 994; with a length of 10 the text sits at 983 to 992. A file shorter
                // than five bytes gives a negative seek, which fails with IOException.
                long readPosition = fileLength - (long) magic.length;
                byte bytes[] = new byte[magic.length];
                randomAccessFile.seek(readPosition);
                randomAccessFile.readFully(bytes);
                if (!isMagicMatch(bytes)) {
                    throw new IOException("zip comment magic bytes not found");
                }
                readPosition -= 2;
                randomAccessFile.seek(readPosition);
                int length = readLittleEndianShort(randomAccessFile);
                // A zero or negative length means there is no text before the marker.
                if (length <= 0) {
                    throw new IOException("zip comment content not found");
                }
                readPosition -= length;
                randomAccessFile.seek(readPosition);
                bytes = new byte[length];
                randomAccessFile.readFully(bytes);
                return new String(bytes, "UTF-8");
            } finally {
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
            }
        }

        public static String readComment(File file) throws IOException {
            return readZipComment(file);
        }
    }
}
