package jp.obririx.prospia;

import logging.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * Writes the stack trace, thread id and message to the crash log file, then always forwards the
 * original exception to the previous handler.
 */
public final class CrashLogHandler implements Thread.UncaughtExceptionHandler {
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashLogHandler(Thread.UncaughtExceptionHandler handler) {
        this.defaultHandler = handler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        PrintWriter pw = null;
        OutputStream s = null;

        try {
            // Restored first, so a later crash goes straight to the previous handler.
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
            s = new FileOutputStream(new File(Logger2.getCrashLogPath()));
            pw = new PrintWriter(new OutputStreamWriter(s, "UTF-8"));
            ex.printStackTrace(pw);
            pw.append("\n--\n" + "thread:" + thread.getId() + "\n--\n" + ex.getMessage());
            pw.close();
        } catch (Exception e) {
            // A log that cannot be written is only printed; the crash itself goes on below.
            e.printStackTrace();
        } finally {
            try {
                // pw and s are null if the file could not be opened.
                if (pw != null) pw.close();
                if (s != null) s.close();
            } catch (Exception e) {
            }
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
