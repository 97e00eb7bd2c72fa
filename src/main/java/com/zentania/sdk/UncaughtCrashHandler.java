/*
 * Decides per uncaught exception whether to report it; if so it runs an optional callback, sends a
 * stack-trace report and records the crash. Reporting failures are logged and don't stop the
 * remaining steps. The previous handler is called last, for skipped and reported crashes alike.
 */
package com.zentania.sdk;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

class UncaughtCrashHandler implements Thread.UncaughtExceptionHandler {
    static final boolean DEBUG = false;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private boolean sdkCrashesOnly;
    private ReportSender reporter;
    private CrashRecorder recorder;
    private boolean reportingEnabled = false;
    private Runnable crashCallback;

    public UncaughtCrashHandler(Context context, Thread.UncaughtExceptionHandler defaultHandler, boolean sdkCrashesOnly, Runnable crashCallback) {
        this.defaultHandler = defaultHandler;
        this.sdkCrashesOnly = sdkCrashesOnly;
        this.reporter = ReportSender.getInstance(context.getApplicationContext());
        this.recorder = CrashRecorder.getInstance(context.getApplicationContext());
        this.crashCallback = crashCallback;
        // Read once here, so a later change to the reporting setting doesn't affect this handler.
        this.reportingEnabled = CrashUtils.isReportingEnabled(context);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        // Skips reporting when only SDK crashes are wanted and this one isn't relevant, or when
        // reporting is off and this exception needs it.
        if ((sdkCrashesOnly && !CrashUtils.isRelevant(e)) || (!reportingEnabled && CrashUtils.requiresReporting(e))) {
            logInfo("<346>");
        } else {
            try {
                if (crashCallback != null) {
                    crashCallback.run();
                }
            } catch (Exception e1) {
                logWarning("<347>" + Logger.stackTraceToString(e1));
            }

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            // Stays empty if prepareReport throws, and that empty report is still sent.
            String reportData = "";

            try {
                reportData = reporter.prepareReport(sw.toString(), true);
            } catch (Exception e1) {
                logError("<349>", e1);
            }
            reporter.sendReport(reportData, true);

            try {
                recorder.recordCrash(e, true);
            } catch (Exception e2) {
                logError("<348>", e2);
            }

            try {
                // Delays the hand-off to the previous handler by 2.5 seconds; an interrupt just
                // ends the wait early.
                Thread.sleep(2500);
            } catch (InterruptedException ex) {
            }
        }
        defaultHandler.uncaughtException(t, e);
    }

    static void logInfo(String where) {
        Logger.info("<350>", where);
    }

    static void logWarning(String where) {
        Logger.warn("<350>", where);
    }

    static void logError(String where, Throwable error) {
        Logger.error("<350>", where, error);
    }
}
