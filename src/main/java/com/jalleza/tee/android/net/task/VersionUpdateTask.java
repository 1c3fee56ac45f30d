/*
 * Downloads an update package in the background, shows its progress in an ongoing notification,
 * and opens the system installer on the finished file. update is the entry point and keeps at most
 * one live download in the static instance. The AsyncTask callbacks then run in order:
 * onPreExecute posts the notification, doInBackground streams the file and publishes percentages,
 * onProgressUpdate redraws the bar, and onPostExecute or onCancelled removes it. The notification
 * object and its id belong to one task and are shared by those callbacks, so every update and
 * cancel reaches the same entry.
 */
package com.jalleza.tee.android.net.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.Application;
import com.jalleza.tee.android.base.Config;
import com.jalleza.tee.android.net.UrlResolver;
import com.jalleza.tee.android.net.resp.VersionInfoResp;
import com.jalleza.util.android.file.FileUtil;
import com.jalleza.util.android.log.LogUtil;
import com.jalleza.util.android.string.StringUtil;
import com.jalleza.util.android.system.SystemManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class VersionUpdateTask extends AsyncTask {

    /**
     * Latest task started by update; it is replaced only once that task is cancelled or finished.
     */
    private static VersionUpdateTask instance;
    private static final String      TAG = VersionUpdateTask.class.getSimpleName();
    private final VersionInfoResp    resp;
    private final Notification       nf;
    /**
     * Taken from the clock at construction so that notify and cancel in every callback address the
     * same notification.
     */
    private final int                id;

    private VersionUpdateTask(VersionInfoResp resp){
        this.resp = resp;
        nf = new Notification();
        id = Math.abs((int) System.currentTimeMillis());
    }

    /**
     * A call while a download is pending or running is ignored, even with a different resp;
     * executeOnExecutor exists only from Honeycomb on, so older systems use execute().
     */
    public static void update(VersionInfoResp resp) {
        if (instance == null || instance.isCancelled() || instance.getStatus() == AsyncTask.Status.FINISHED) {
            instance = new VersionUpdateTask(resp);
            if (SystemManager.isAboveHoneycomb()) {
                instance.executeOnExecutor(Config.UNLIMIT_EXECUTOR);
            } else {
                instance.execute();
            }
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        String path = UrlResolver.getUpdatePath(resp.getPackageUrl());
        String filePath = null;
        BufferedInputStream in = null;
        FileOutputStream out = null;
        try {
            URL url = new URL(path);
            // This first connection only reads the declared length, and the bytes come from a
            // second connection at openStream; an unknown length is -1, which turns off interim
            // progress.
            int contentLength = url.openConnection().getContentLength();
            File dir = new File(FileUtil.DOWNLOAD_PATH);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, resp.getPackageUrl());
            // Rejects package names that resolve outside the download folder, such as "../x.apk";
            // null is returned, so no installer starts.
            if (!isInsideFolder(dir, file)) {
                LogUtil.e(TAG, "invalid package name: " + resp.getPackageUrl());
                return filePath;
            }
            // 已下载的完整安装包直接复用
            if (file.exists() && file.isFile()) {
                FileInputStream tmp = new FileInputStream(file);
                // A file whose available byte count equals the declared length counts as a
                // complete earlier download and is returned without fetching.
                if (tmp.available() == contentLength) {
                    return file.getAbsolutePath();
                }
            }
            // Opening the output truncates any earlier partial file before new bytes arrive.
            out = new FileOutputStream(file);
            in = new BufferedInputStream(url.openStream());
            byte[] data = new byte[8192];
            int count = 0;
            int c;
            int subprogress = 0;
            while (-1 != (c = in.read(data))) {
                out.write(data, 0, c);
                count += c;
                // 每下载约2%刷新一次进度
                if (contentLength > 0 && count - subprogress > contentLength * 0.02) {
                    // Progress fires after each step larger than 2% of the length, e.g. a
                    // 1,000,000-byte package publishes after more than 20,000 new bytes; count *
                    // 100L is computed as long so large files do not overflow int.
                    subprogress = count;
                    publishProgress(Math.min((int) (count * 100L / contentLength), 100));
                }
            }
            // filePath is set only after end of stream, so any IOException leaves it null and
            // onPostExecute skips the installer.
            filePath = file.getAbsolutePath();
            // The final 100 is published even when the length was unknown, and it marks the
            // notification auto-cancel.
            publishProgress(100);
        } catch (MalformedURLException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        } catch (IOException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        } finally {
            FileUtil.closeQuietly(out);
            FileUtil.closeQuietly(in);
        }
        return filePath;
    }

    private static boolean isInsideFolder(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        // The appended separator stops a sibling folder whose name merely extends the base, like
        // "dl2" beside "dl", from passing as inside it.
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        RemoteViews rv = new RemoteViews(Application.getInstance().getPackageName(),
                R.layout.layout_update_notification);
        rv.setProgressBar(R.id.update_progress_pb, 100, 0, false);
        nf.contentView = rv;
        nf.icon = R.drawable.tee_icon;
        // FLAG_NO_CLEAR keeps the notification from being swiped away while the download runs.
        nf.flags = nf.flags | Notification.FLAG_NO_CLEAR;
        NotificationManager nm = (NotificationManager) Application.getInstance().getSystemService(
                Context.NOTIFICATION_SERVICE);
        nm.notify(id, nf);
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
        if (values != null && values[0] != null && values[0] instanceof Integer) {
            nf.contentView.setProgressBar(R.id.update_progress_pb, 100, (Integer) values[0], false);
            // The identity test matches because publishProgress boxes 100 through Integer.valueOf,
            // which returns the cached instance for small values.
            if (Integer.valueOf(100) == values[0]) {
                nf.flags = nf.flags | Notification.FLAG_AUTO_CANCEL;
            }
            NotificationManager nm = (NotificationManager) Application.getInstance().getSystemService(
                    Context.NOTIFICATION_SERVICE);
            nm.notify(id, nf);
        }
    }

    @Override
    protected void onCancelled(Object o) {
        super.onCancelled(o);
        NotificationManager nm = (NotificationManager) Application.getInstance().getSystemService(
                Context.NOTIFICATION_SERVICE);
        nm.cancel(id);
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        NotificationManager nm = (NotificationManager) Application.getInstance().getSystemService(
                Context.NOTIFICATION_SERVICE);
        // The notification is removed whatever the result, before any install starts.
        nm.cancel(id);
        if (o != null && o instanceof String && StringUtil.isNotEmpty((String) o)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The path goes to the installer as a file URI with the package archive MIME type;
            // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application
            // context, not an activity.
            intent.setDataAndType(Uri.parse("file://" + o), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Application.getInstance().startActivity(intent);
        }
    }
}
