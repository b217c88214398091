/*
 * Thin wrappers over android.util.Log for errors and info messages; d discards its arguments, so
 * debug calls produce no output.
 */
package net.daldalix.reversi;

import android.util.Log;

/** ログ出力クラス */
public class Logger {

    public static void e(String tag, String text) {
        Log.e(tag, text);
    }

    public static void e(String tag, String text, Exception ex) {
        Log.e(tag, text);
        // Only the exception's toString is logged, on a second line, with no stack trace.
        Log.e(tag, ex.toString());
    }

    public static void i(String tag, String text) {
        Log.i(tag, text);
    }

    // デバッグログは出力しない
    public static void d(String tag, String text) {}
}
