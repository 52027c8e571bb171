/*
 * Records throwables whose stack text mentions the SDK package as timestamped text files in an
 * at_crash folder under the app's external cache directory, then passes every file in that folder
 * to CrashFileUploader. One lazily created instance holds the Context, while aid, gaid and the
 * previous default uncaught exception handler are read once, when that instance is built, into
 * static fields. reportCrash goes through writeCrashLog, and a successful write ends by calling
 * uploadCrashFiles, so each recorded crash triggers an upload attempt for all stored files, older
 * ones included.
 */
package com.fennora.sdk.sen;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import com.fennora.sdk.CommonParams;
import com.fennora.sdk.environment.DeviceInfo;
import com.fennora.sdk.executor.TaskExecutor;

/**
 * The CrashReporter writes SDK crash logs to the at_crash directory inside the external cache directory
 * and uploads them.
 * Logging format:
 * ----------
 * The first line: the key information of the log (aid, gaid, pkg, version, model, os_version, sdk_version, time, ram, thread counts, crash_type)
 * The following lines: exception stack information
 * ----------
 */
public class CrashReporter {

    /**
     * Context from the first getInstance call; contexts passed to later calls are ignored. When
     * null, both uploadCrashFiles and writeCrashLog return without doing anything.
     */
    private Context context;

    /**
     * Volatile so the unlocked first check in getInstance sees a fully built instance.
     */
    private static volatile CrashReporter instance;

    /**
     * Read once from CommonParams when the instance is created, so later changes there are not
     * picked up. If still null, the log header shows the text "null".
     */
    private static String aid;

    private static String gaid;

    /**
     * Handler that was the process default at the moment the instance was created.
     */
    private static Thread.UncaughtExceptionHandler defaultHandler;//default exception handler

    private CrashReporter(Context context) {
        this.context = context;
    }

    /**
     * The instance was obtained in the lazy loading way
     *
     * @return instance
     */
    public static CrashReporter getInstance(Context ct) {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two racing threads from both creating one.
        if (null == instance) {
            synchronized (CrashReporter.class) {
                if (null == instance) {
                    instance = new CrashReporter(ct);
                    defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
                    // With a null context, aid and gaid stay null for the life of the process.
                    if (ct != null) {
                        aid = CommonParams.getInstance().getValue("aid");
                        gaid = CommonParams.getInstance().getValue("gaid");
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Uploadcrashfiles is used to upload crash logs.
     */
    public void uploadCrashFiles() {

        if (null == context) {

            return;
        }

        try {

            // Any exception from the storage-state check is swallowed and the upload goes on.
            Boolean isSDCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (!isSDCardExist) {

                return;
            }
        } catch (Exception e) {

        }

        //Log file to be written to path
        File dir = context.getExternalCacheDir();
        if (null == dir) {

            return;
        }

        /**
         * Create log storage directory
         */
        if (!dir.exists()) {
            boolean success = dir.mkdirs();
            if (!success) {
                return;
            }
        }

        //Define the storage path
        final String dirPath = dir.getAbsolutePath() + File.separator + "at_crash";
        File crashLogDir = new File(dirPath);
        // The upload path does not create at_crash; if the folder is absent, nothing has been
        // written yet.
        if (!crashLogDir.exists()) {

            return;
        }
        File[] files = crashLogDir.listFiles();
        // listFiles returns null when the path is not a directory or on an I/O error; both cases
        // end the upload, as does an empty folder.
        if (null == files || files.length <= 0) {

            return;
        }
        CrashFileUploader cfu = new CrashFileUploader(context);
        // Every entry in the folder is passed to the uploader, whatever its name.
        cfu.uploadFiles(files);
    }

    /**
     * The log of external capture exceptions
     *
     * @param e Throwable object
     */
    public void reportCrash(Throwable e) {
        // Crash type 1 is written into the header's crash_type field.
        writeCrashLog(e, 1);
    }

    /**
     * Write crash log
     *
     * @param e         Throwable object
     * @param crashType Crash type written to the log
     */
    private void writeCrashLog(Throwable e, int crashType) {

        if (null == e) {

            return;
        }
        if (null == context) {

            return;
        }

        if (TextUtils.isEmpty(e.toString())) {

            return;
        }
        //Log file to be written to path
        File dir = context.getExternalCacheDir();
        if (null == dir) {

            return;
        }

        /**
         * Create log storage directory
         */
        if (!dir.exists()) {
            boolean success = dir.mkdirs();
            if (!success) {
                return;
            }
        }
        //Define the storage path
        final String dirPath = dir.getAbsolutePath() + File.separator + "at_crash";

        Log.d("sdkCrash", "dirPath: " + dirPath);

        File crashLogDir = new File(dirPath);
        if (!crashLogDir.exists()) {
            boolean success = crashLogDir.mkdirs();
            if (!success) {

                return;
            }
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // Throwable.printStackTrace already prints the Caused by sections; the loop then appends a
        // separate full trace for each cause, outermost first.
        e.printStackTrace(pw);
        Throwable cause = e.getCause();
        while (null != cause) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        // Closing flushes the PrintWriter into the StringWriter before its text is read.
        pw.close();
        String result = sw.toString();
        if (TextUtils.isEmpty(result)) {

            return;
        }

        //NOT SDK crash information is not recorded
        if (!result.contains("com.fennora.")) {

            return;
        }

        // Named after the current millisecond, for example 1700000000000.txt. A second crash in
        // the same millisecond finds the file already there, createNewFile returns false, and that
        // crash is not recorded.
        File file = new File(crashLogDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".txt");

        boolean retV = false;
        try {
            // An IOException leaves retV false, so the method returns without writing.
            retV = file.createNewFile();
        } catch (IOException e1) {

        }
        if (!retV) {

            return;
        }
        StringBuilder builder = new StringBuilder();
        String pkg = context.getPackageName();
        String version = "";
        try {
            // If the package lookup fails, version stays the empty string.
            version = context.getPackageManager().getPackageInfo(pkg, 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {

        }

        String model = Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;
        FileWriter fw = null;
        try {
            // Thread-pool counts go into the header. Pending is submitted minus completed, for
            // example 120 − 115 = 5.
            long submittedTaskCount = TaskExecutor.getThreadPool().getTaskCount();
            long completedTaskCount = TaskExecutor.getThreadPool().getCompletedTaskCount();
            // Builds one pipe-separated key=value line ending in a newline, for example
            // aid=…|gaid=…|pkg=…|…|crash_type=1, followed by the stack text.
            builder.append("aid=")
                    .append(aid).append("|")
                    .append("gaid=")
                    .append(gaid).append("|")
                    .append("pkg=")
                    .append(pkg)
                    .append("|").append("version=")
                    .append(version).append("|")
                    .append("model=")
                    .append(model).append("|")
                    .append("os_version=")
                    .append(osVersion).append("|")
                    .append("sdk_version=")
                    .append(SEN.SDK_VERSION)
                    .append("|")
                    .append("time=")
                    .append(System.currentTimeMillis()).append("|")
                    .append("ram=")
                    .append(DeviceInfo.getRamInfo(context)).append("|")
                    .append("thread_submitted=")
                    .append(submittedTaskCount).append("|")
                    .append("thread_completed=")
                    .append(completedTaskCount).append("|")
                    .append("thread_pending=")
                    .append(submittedTaskCount - completedTaskCount)
                    .append("|")
                    .append("crash_type=")
                    .append(crashType)
                    .append("\n");
            builder.append(result);
            // Overwrites the empty file created above with the platform default charset.
            fw = new FileWriter(file);
            fw.write(builder.toString());
            // The writer is closed before the upload so the uploader reads the complete file.
            fw.close();
            //Log written and closed, then upload the crash logs
            uploadCrashFiles();
        } catch (Exception e1) {

        } finally {
            // Closing an already closed FileWriter has no effect, so this second close after
            // success does no harm.
            if (null != fw) {
                try {
                    fw.close();
                } catch (IOException e1) {

                    e1.printStackTrace();
                }
            }
        }
    }
}
