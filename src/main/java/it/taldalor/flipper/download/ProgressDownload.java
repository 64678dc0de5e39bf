/*
 * Shows a download progress overlay over an Activity and relays page events as broadcasts. Its
 * OnDownload listener, attached to a Downloader by start or resume, is called from download and
 * render threads, so every view change is posted with runOnUiThread. The overlay is inflated on
 * the first started event and removed on completed. Finished thumbnails and pages also trigger a
 * local broadcast with the current Timone and a broadcast whose action ends with the page number.
 * destroy removes the overlay and drops the activity.
 */
package it.taldalor.flipper.download;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.taldalor.models.Page;
import it.taldalor.models.Timone;
import it.taldalor.sfogliatore.R;
import it.taldalor.utility.DSLog;

public class ProgressDownload {
    private View        view_maschera;
    /**
     * Action prefixes; sendBroastCast appends an underscore and the page number, e.g.
     * "THUMBCOMPLETED_12" for page 12, so receivers can listen for one page.
     */
    public static String ACTION_THUMB_COMPLETED = "THUMBCOMPLETED";
    public static String ACTION_RENDER_COMPLETED = "RENDERCOMPLETED";
    private Downloader downloader;
    private TextView    textView;
    private ProgressBar progressBar;
    private static final String TAG = "ProgressDownload";
    /**
     * Called on the Downloader's thread or on renderer pool threads, never on the UI thread, hence
     * the runOnUiThread wrappers.
     */
    private OnDownload  onDownloadlistener = new OnDownload() {
        @Override
        public void started(int progress, int maxProgress) {
            // The overlay is created only if it is not already shown.
            if (view_maschera == null)
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mostraMaschera(progress, maxProgress);
                    }
                });
        }

        @Override
        public void coverCompleted(int progress, int maxProgress) {

        }

        @Override
        public void sqlCompleted(int progress, int maxProgress) {

        }

        @Override
        public void thumbCompleted(final int progress, final int maxProgress, final Page page) {
            // The broadcast goes out even without an overlay; only the bar update depends on it
            // being shown.
            sendBroastCast(ACTION_THUMB_COMPLETED, page);
            if (view_maschera != null && activity != null)
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        update(progress, maxProgress);
                    }
                });
        }

        @Override
        public void xmlCompleted(final int progress, final int maxProgress, Page page) {
            if (view_maschera != null && activity != null)
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        update(progress, maxProgress);
                    }
                });
        }

        @Override
        public void pdfCompleted(final int progress, final int maxProgress, Page page) {
            if (view_maschera != null && activity != null)
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        update(progress, maxProgress);
                    }
                });
        }
        @Override
        public void pageCompleted(final int progress, final int maxProgress, Page page) {
            // A page is fully ready here, as its low image exists.
            sendBroastCast(ACTION_RENDER_COMPLETED, page);
            if (view_maschera != null && activity != null)
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        update(progress, maxProgress);
                    }
                });
        }

        @Override
        public void completed(final Timone timone) {
            // Hides the overlay once every step is counted.
            if (view_maschera != null && activity != null)
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nascondiMaschera();
                    }
                });

        }
    };
    private Activity    activity;

    private ProgressDownload(Activity activity) {
        this.activity = activity;
    }

    public void setDownloader(Downloader downloader) {
        this.downloader = downloader;
    }

    /**
     * Attaching the listener replaces whatever listener the downloader had. If a download is
     * already under way, the overlay appears at once with the current counts; this touches views,
     * so it has to run on the UI thread.
     */
    public static ProgressDownload start(Activity activity, Downloader downloader) {
        ProgressDownload progressDownload = new ProgressDownload(activity);
        progressDownload.setDownloader(downloader);
        downloader.setOnDownloadListener(progressDownload.onDownloadlistener);
        if (downloader.isStarted())
            progressDownload.mostraMaschera(downloader.getProgress(), downloader.getMaxProgress());
        Log.i(TAG, "INIT downloader ISSTARTED: " + downloader.isStarted());
        return progressDownload;
    }

    /**
     * Rebinds to a new activity; the downloader field set by start stays the one updateTimone
     * reads.
     */
    public void resume(Activity activity, Downloader downloader) {
        this.activity = activity;
        downloader.setOnDownloadListener(onDownloadlistener);
        if (downloader.isStarted())
            mostraMaschera(downloader.getProgress(), downloader.getMaxProgress());
    }

    /**
     * Percentage is rounded to a whole number: 17 of 43 steps gives 39.53, shown as "Download: 40
     * %".
     */
    public void update(final int progress, final int maxProgress) {
        if (progressBar != null) {
            progressBar.setMax(maxProgress);
            progressBar.setProgress(progress);
        }
        double percentuale = Math.round((double) progress / (double) maxProgress * 100);
        if (textView != null)
            textView.setText("Download: " + (int) percentuale + " %");
        Log.i(TAG, String.format("PROGRESS UPDATE: %s / %s PERCENTAGE: %s", progress, maxProgress, percentuale));
    }

    /**
     * Sends the downloader's current Timone through a local broadcast with action "UPDATE_TIMONE".
     */
    private void updateTimone() {
        Intent intent = new Intent();
        intent.setAction("UPDATE_TIMONE");
        intent.putExtra("timone", downloader.getTimone());
        if (activity != null)
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * The layout is added to the window's decor view so it covers the whole screen; an existing
     * overlay is reused and only updated.
     */
    public void mostraMaschera(int progress, int maxProgress) {
        if (view_maschera == null) {
            View            v                       = activity.getLayoutInflater().inflate(R.layout.activity_progressdownload, null);
            ViewGroup       viewGroup               = (ViewGroup) activity.getWindow().getDecorView();
            viewGroup.addView(v);
            textView = (TextView) v.findViewById(R.id.download_text);
            progressBar = (ProgressBar) v.findViewById(R.id.download_progress);
            view_maschera = v;
        }
        update(progress, maxProgress);
    }

    /**
     * Clearing textView and progressBar makes later update calls skip the views and only log.
     */
    public void nascondiMaschera() {
        if (activity != null) {
            ViewGroup       viewGroup               = (ViewGroup) activity.getWindow().getDecorView();
            if (view_maschera != null) {
                viewGroup.removeView(view_maschera);
                view_maschera = null;
                textView = null;
                progressBar = null;
            }
        }
    }

    public void destroy() {
        nascondiMaschera();
        activity = null;
    }

    /**
     * Sends the local Timone update first, then a per-page broadcast through the activity; with no
     * activity only the log line is written.
     */
    private void sendBroastCast(String Action, Page page) {
        updateTimone();
        Intent intent = new Intent();
        intent.setAction(Action + "_" + page.getPgnum());
        intent.putExtra("page", page.getPgnum());
        DSLog.d(TAG, "SEND BROADCAST - PAGE: " + page.getPgnum());
        if (activity != null)
            activity.sendBroadcast(intent);
    }
}
