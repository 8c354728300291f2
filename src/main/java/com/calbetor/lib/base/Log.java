/*
 * Wraps android.util.Log behind one process-wide debug switch and a fixed "DDplugin" tag. Every
 * level method except wtf returns -1 and writes nothing until setDebug(true) is called. The level
 * methods come in String, varargs and Throwable forms: varargs calls are flattened by join and
 * routed to the String form, and a null message is logged as an empty string. logd adds
 * length-based splitting on top of these methods.
 */
package com.calbetor.lib.base;

public final class Log {

    /**
     * Shared by all callers in the process and false by default, so only wtf writes anything until
     * setDebug(true) runs.
     */
    private static boolean debug = false;

    // 必须要debug下才能输出
    public static void setDebug(boolean debug) {
        Log.debug = debug;
    }

    /**
     * Returns -1 when logging is off, -2 when the tag or message is null or empty, and 1
     * otherwise, rather than Logcat's own result. The tag is not used as the Logcat tag: the
     * two-String calls below bind to the varargs overloads, which join tag and text into one line
     * under "DDplugin".
     */
    public static int logd(String tag, String msg) {
        if (!isLoggable())
            return -1;

        if (tag == null || tag.length() == 0
                || msg == null || msg.length() == 0)
            return -2;

        // Logcat truncates long entries, so messages over 3072 chars are printed in pieces. For
        // example, 7000 chars go out as 3072, 3072 and 856.
        final int segmentSize = 3 * 1024;
        long length = msg.length();
        if (length <= segmentSize) {
            e(tag, msg); // 长度小于等于限制直接打印
        } else {
            while (msg.length() > segmentSize) {// 循环分段打印日志
                String logContent = msg.substring(0, segmentSize);
                // Strips the printed head by index, so each loop pass shortens msg by one piece.
                msg = msg.substring(segmentSize);
                d(tag, logContent);
            }
            // This line is reached only when msg was longer than segmentSize, so the remainder
            // holds 1 to 3072 chars. An exact multiple such as 6144 ends with a full 3072-char
            // piece, not an empty one.
            d(tag, msg);// 打印剩余日志
        }
        return 1;
    }

    public static boolean isLoggable() {
        return debug;
    }

    /**
     * Appends a space after every argument and turns a null argument into empty text. For example,
     * join("a", null, 3) gives "a  3 ", and an empty array gives "".
     */
    private static String join(Object... args) {
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            sb.append(arg == null ? "" : arg).append(' ');
        }
        return sb.toString();
    }

    public static int v(Object... args) {
        if (!isLoggable())
            return -1;
        return v(join(args));
    }

    public static int v(String msg) {
        if (!isLoggable())
            return -1;
        return android.util.Log.v("DDplugin", msg == null ? "" : msg);
    }

    public static int v(Throwable e) {
        // Logs only the throwable's stack trace with an empty message; the debug check happens in
        // the two-argument form it delegates to.
        return v("", e);
    }

    public static int v(String msg, Throwable e) {
        if (!isLoggable())
            return -1;
        return android.util.Log.v("DDplugin", msg == null ? "" : msg, e);
    }

    public static int d(Object... args) {
        if (!isLoggable())
            return -1;
        return d(join(args));
    }

    public static int d(String msg) {
        if (!isLoggable())
            return -1;
        return android.util.Log.d("DDplugin", msg == null ? "" : msg);
    }

    public static int d(Throwable e) {
        return d("", e);
    }

    public static int d(String msg, Throwable e) {
        if (!isLoggable())
            return -1;
        return android.util.Log.d("DDplugin", msg == null ? "" : msg, e);
    }

    public static int w(String msg) {
        if (!isLoggable())
            return -1;
        return android.util.Log.w("DDplugin", msg == null ? "" : msg);
    }

    public static int w(Object... args) {
        if (!isLoggable())
            return -1;
        return w(join(args));
    }

    public static int w(String msg, Throwable e) {
        if (!isLoggable())
            return -1;
        return android.util.Log.w("DDplugin", msg == null ? "" : msg, e);
    }

    public static int w(Throwable e) {
        return w("", e);
    }

    public static int e(Object... args) {
        if (!isLoggable())
            return -1;
        return e(join(args));
    }

    public static int e(String msg) {
        if (!isLoggable())
            return -1;
        return android.util.Log.e("DDplugin", msg == null ? "" : msg);
    }

    public static int e(Throwable e) {
        return e("", e);
    }

    public static int e(String msg, Throwable e) {
        if (!isLoggable())
            return -1;
        return android.util.Log.e("DDplugin", msg == null ? "" : msg, e);
    }

    public static int i(String msg) {
        if (!isLoggable())
            return -1;
        return android.util.Log.i("DDplugin", msg == null ? "" : msg);
    }

    public static int i(Object... args) {
        if (!isLoggable())
            return -1;
        return i(join(args));
    }

    public static int i(String msg, Throwable e) {
        if (!isLoggable())
            return -1;
        return android.util.Log.i("DDplugin", msg == null ? "" : msg, e);
    }

    // 不受debug开关限制 总是输出
    public static int wtf(String msg, Throwable e) {
        return android.util.Log.i("DDplugin", msg == null ? "" : msg, e);
    }
}
