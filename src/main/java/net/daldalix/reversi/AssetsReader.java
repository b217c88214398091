/*
 * Reads an asset fully into memory as a byte array, either as raw bytes or as the first entry of a
 * ZIP asset. Both methods copy in 256 KB chunks into a growing ByteArrayOutputStream. On an
 * IOException they print the stack trace and return whatever was copied so far, which is an empty
 * array if opening failed. The ZIP variant returns null only when the archive holds no entry.
 */
package net.daldalix.reversi;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Assetsのファイル読み取りクラス */
public class AssetsReader {
    private static final String LOG_TAG = "Rev#AssetsReader";

    /** 指定したassetsファイルからbyte配列を取得します。 */
    public static byte[] getBytesFromAssetsFile(Context context, String fileName) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            // The name is a path relative to the assets root.
            InputStream inputStream = context.getAssets().open(fileName);
            int bufferSize = 256 * 1024; // 256kb
            byte[] buffer = new byte[bufferSize];
            while (true) {
                // テキストを読み込む
                int readSize = inputStream.read(buffer);
                // A negative count from read marks end of stream; any positive count is appended
                // as is.
                if (readSize < 0) {
                    break;
                }
                outputStream.write(buffer, 0, readSize);
            }

            // 終了処理
            inputStream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // Reached on success and after an IOException alike, so callers cannot tell a failed read
        // from a short file.
        return outputStream.toByteArray();
    }

    /**
     * 指定したassetsファイル(ZIP)内の最初のファイルからbyte配列を取得します。
     */
    public static byte[] getBytesFromAssetsZIP(Context context, String fileName) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            InputStream in = context.getAssets().open(fileName);
            // The buffered wrapper sits under the ZIP reader so that entry headers are not read
            // byte by byte from the asset stream.
            ZipInputStream zip_in = new ZipInputStream(new BufferedInputStream(in));
            int buffer_size = 256 * 1024; // 256kb
            byte[] buffer = new byte[buffer_size];

            // ZIPファイル内の最初のファイルの内容を読み取る
            ZipEntry entry = zip_in.getNextEntry();
            if (entry != null) {
                Logger.d(LOG_TAG, "getBytesFromAssetsZIP fileName:" + entry.getName());
            } else {
                // ファイルが無い場合
                Log.e("AssetsReader", "getBytesFromAssetsZIP ZIPファイル内にファイルがない");
                // This is the only path that returns null; every other outcome returns an array.
                return null;
            }

            // ZIPファイルを最後まで読み取る
            while (true) {
                // ZipInputStream.read returns -1 at the end of the current entry, so any later
                // entries in the archive are never read.
                int readSize = zip_in.read(buffer);
                if (readSize < 0) {
                    break;
                }
                outputStream.write(buffer, 0, readSize);
            }

            // ZIPファイル読み取りの終了処理
            zip_in.closeEntry();
            in.close();
            zip_in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return outputStream.toByteArray();
    }
}
