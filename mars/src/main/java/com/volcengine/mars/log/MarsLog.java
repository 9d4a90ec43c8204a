/*
 * Writes leveled log lines tagged by the caller: each call checks the global level, joins its
 * arguments into one string and sends it through a Log instance taken from OneKitApp, or through
 * android.util.Log when none is available. A trailing Throwable argument is turned into a stack
 * trace after the text. Message buffers come from a small pool of LogItem objects, so each call
 * takes one and returns it when the text has been written.
 */
package com.volcengine.mars.log;

import android.support.annotation.IntDef;
import android.util.Log;

import com.volcengine.onekit.OneKitApp;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class MarsLog {
    public static final int DEBUG = 0;
    public static final int INFO = 1;
    public static final int WARNING = 2;
    public static final int ERROR = 3;
    public static final int NO_LOG = 4;

    /**
     * Looked up lazily and kept once found; while it stays null, each call tries the lookup again.
     */
    private static Log holder = null;

    private static boolean ensureHolder(){
        if(holder == null && OneKitApp.getInstance() != null){
            holder = OneKitApp.getInstance().get(Log.class);
        }
        return holder != null;
    }

    /**
     * The level is checked before any buffer is taken, so filtered calls cost no string building.
     */
    public static void d(String TAG, Object...msgs) {
        if (!enableLog(DEBUG)) {
            return;
        }

        LogItem item = buildMsg(msgs);
        String msg = item.mStringBuilder.toString();
        if(ensureHolder()){
            holder.d(TAG, msg);
        } else {
            Log.d(TAG, msg);
        }
        // The string was already copied out, so clearing and pooling the item here does not affect
        // the logged text.
        item.recycle();
    }

    public static void i(String TAG, Object... msgs) {
        if (!enableLog(INFO)) {
            return;
        }

        LogItem item = buildMsg(msgs);
        String msg = item.mStringBuilder.toString();
        if(ensureHolder()){
            holder.i(TAG, msg);
        } else {
            Log.i(TAG, msg);
        }
        item.recycle();
    }

    public static void w(String TAG, Object... msgs) {
        if (!enableLog(WARNING)) {
            return;
        }

        LogItem item = buildMsg(msgs);
        String msg = item.mStringBuilder.toString();
        if(ensureHolder()){
            holder.w(TAG, msg);
        } else {
            Log.w(TAG, msg);
        }
        item.recycle();
    }

    public static void e(String TAG, Object... msgs) {
        if (!enableLog(ERROR)) {
            return;
        }

        LogItem item = buildMsg(msgs);
        String msg = item.mStringBuilder.toString();
        if(ensureHolder()){
            holder.e(TAG, msg);
        } else {
            Log.e(TAG, msg);
        }
        item.recycle();
    }


    /**
     * Each argument is appended followed by one space, and null appears as "null". For example
     * ("a", 1, ex) gives "a 1 " then a newline and the stack trace of ex. With no arguments the
     * text is empty.
     */
    private static LogItem buildMsg(Object... msgs) {
        LogItem logItem = LogItem.obtain();
        final int len = msgs.length;

        Object lastObj = len > 0 ? msgs[len - 1] : null;
        // Only the last argument is treated as an exception; a Throwable in any other position is
        // logged with its string form.
        if (lastObj instanceof Throwable) {
            logItem.mThrowable = (Throwable) lastObj;
            for (int i = 0; i < len - 1; ++i) {
                logItem.mStringBuilder.append(msgs[i]).append(" ");
            }

            logItem.mStringBuilder.append("\n").append(Log.getStackTraceString(logItem.mThrowable));
        } else {
            for (int i = 0; i < len; ++i) {
                logItem.mStringBuilder.append(msgs[i]).append(" ");
            }
        }

        return logItem;
    }


    @IntDef({DEBUG, INFO, WARNING, ERROR, NO_LOG})
    @Target({ElementType.FIELD, ElementType.PARAMETER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LogLevel {
    }

    /**
     * A pooled message buffer, linked through next into a stack that starts at sPool, with every
     * change to the stack guarded by lockObject.
     */
    static class LogItem {
        final StringBuilder mStringBuilder = new StringBuilder(32);
        Throwable mThrowable;

        static LogItem sPool;
        LogItem next;
        private static int MAX_POOL_SIZE = 16;
        private static final Object lockObject = new Object();
        int size = 0;

        private LogItem() {
        }

        /**
         * The head of the pool is popped under the lock, and a new item is made outside it when
         * the pool is empty.
         */
        static LogItem obtain() {
            LogItem logItem = null;
            synchronized (lockObject) {
                if (sPool != null) {
                    logItem = sPool;
                    sPool = logItem.next;
                    logItem.next = null;
                }
            }

            if (logItem == null) {
                logItem = new LogItem();
            }

            return logItem;
        }

        void recycle() {
            // The buffer and the throwable are cleared before pooling, so the next obtain() starts
            // from an empty message.
            mStringBuilder.delete(0, mStringBuilder.length());
            mThrowable = null;

            synchronized (lockObject) {
                if (size < MAX_POOL_SIZE) {
                    this.next = sPool;
                    sPool = this;
                    size++;
                }
            }
        }
    }

    /**
     * Starts at DEBUG, so every level is written until setLogLevel raises it.
     */
    private static int sLogLevel = DEBUG;

    public static void setLogLevel(@LogLevel int logLevel) {
        sLogLevel = logLevel;
    }

    static boolean enableLog(@LogLevel int currentLogLevel) {
        // A message passes when its level is at or above the threshold. For example, with WARNING
        // (2), d (0) and i (1) are dropped while w and e are written. NO_LOG (4) drops all four,
        // since no call uses a level above 3.
        if (currentLogLevel >= sLogLevel) {
            return true;
        }

        return false;
    }
}
