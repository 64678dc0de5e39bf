/*
 * Downloads one edition's files on a background thread and reports each step to a single
 * OnDownload listener. run fetches the enrichments, the low and high covers and the SQLite file,
 * then, for each page, the thumbnail, geometry XML and PDF. It hands the low-resolution image to a
 * Renderer, whose pool threads report each page's last step. progress counts finished steps
 * against maxProgress, and checkCompleted sends completed once they match while started is set;
 * started is only set when some page file has to be fetched. start or getInstance makes the one
 * shared instance, and destroyDownloader ends it by interrupting both the thread and the renderer.
 */
package it.taldalor.flipper.download;

import android.content.Context;

import it.taldalor.models.Page;
import it.taldalor.models.Timone;
import it.taldalor.models.enrichments.Enrichment;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.FileUtility;
import it.taldalor.utility.network.NetworkUtility;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

public class Downloader extends Thread implements Serializable {

    /**
     * Prefix joined with each remote file name for the covers, the SQLite file and the page files;
     * enrichments use the full URL held by timone instead.
     */
    private static final String URL_DOWNLOAD = "https://cdn.download.publisher.example/edition/_deploy/";
    /**
     * Shared instance: set by start, returned by getInstance, cleared by destroyDownloader.
     */
    private static Downloader downloader;
    private Timone        timone;
    private long          starting_time;
    private String        pathFolderTemp;
    private String        pathFolderTimone;
    private int           progress    = 0;
    private int           maxProgress = 0;
    /**
     * True from the first page file that has to be fetched until checkCompleted sends completed;
     * ProgressDownload reads it to decide whether to show its overlay at once.
     */
    private boolean       started     = false;
    private boolean coverCompleted    = false;
    private boolean dbCompleted    = false;
    private String        pathFolderVersion;
    /**
     * The only listener; setOnDownloadListener can replace it while run or the render callbacks
     * are calling it.
     */
    private OnDownload    onDownloadListener;
    private Renderer      renderer;
    private static final String TAG = "Downloader";
    private String pathCover;

    private Downloader() {
    }

    private Downloader(String pathFolderTemp, String pathFolderTimone, String pathFolderVersion, Timone timone) {
        this.timone = timone;
        this.pathFolderVersion = pathFolderVersion;
        this.pathFolderTemp = pathFolderTemp;
        this.pathFolderTimone = pathFolderTimone;
    }

    public int getProgress() {
        return progress;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public boolean isStarted() {
        return started;
    }

    public long getStarting_time() {
        return starting_time;
    }

    public Timone getTimone() {
        return timone;
    }

    @Override
    public void run() {
        starting_time = System.currentTimeMillis();
        renderer = new Renderer();

        File folderVersion = new File(pathFolderVersion);
        if (!folderVersion.exists())
            folderVersion.mkdirs();
        progress = 0;
        //ENRICHMENTS, COVER, SQLITE + per page: THUMBNAIL, XML, PDF, RENDER
        maxProgress = timone.getPages().size() * 4 + 3;

        //Download Enrichments
        boolean isEnrichDownloaded = false;
        // pathFolderTimone is joined without a separator, so it has to end with one for the
        // enrichments to land inside that folder.
        String pathEnrichment = pathFolderTimone + "enrichments";
        File fileEnrichment = new File(pathEnrichment);
        // The old enrichments are removed first, so parse only sees the new download; when the
        // download fails or throws, setEnrichments is not called.
        if (fileEnrichment.exists())
            FileUtility.deleteFileOrFolder(fileEnrichment);
        try {
            isEnrichDownloaded = NetworkUtility.downloadFile(getPathFileTemp("enrich"), timone.getUrl_enrichments(), pathEnrichment, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (isEnrichDownloaded) {
            timone.setEnrichments(Enrichment.parse(fileEnrichment));
        }

        DSLog.d(TAG, "DOWNLOAD ENRICHMENTS " + isEnrichDownloaded + " URL: " + timone.getUrl_enrichments() + " PATH: " + pathEnrichment);
        // Counted whether or not the enrichments arrived.
        progress++;
        //Download COVER
        String pathFolderCover = timone.getFolderCover(pathFolderTimone);
        File folderCover = new File(pathFolderCover);
        if (!folderCover.exists()) {
            folderCover.mkdirs();
        }
        String cover = timone.getCover_low();
        pathCover = timone.getPathCoverLow(pathFolderTimone);
        // This file and each one below are fetched only if absent. The empty loop retries at once
        // while downloadFile returns false and the thread is not interrupted; an IOException
        // leaves the loop, so that file is not retried.
        if (!new File(pathCover).exists()) {
            try {
                while (!NetworkUtility.downloadFile(getPathFileTemp("cover_low"), URL_DOWNLOAD + cover, pathCover) &&
                        !Thread.currentThread().isInterrupted()) {

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // cover now holds the high-resolution cover name. pathCover ends at this path, and
        // that is what getPathCover returns.
        cover = timone.getCover_high();
        pathCover = timone.getPathCover(pathFolderTimone);
        if (!new File(pathCover).exists()) {
            try {
                while (!NetworkUtility.downloadFile(getPathFileTemp("cover_high"), URL_DOWNLOAD + cover, pathCover) &&
                        !Thread.currentThread().isInterrupted()) {

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Set after both cover attempts, even when one ended by exception or interrupt.
        coverCompleted = true;

        progress++;
        if (onDownloadListener != null)
            onDownloadListener.coverCompleted(progress, getMaxProgress());


        // The SQLite file lives under the version folder, whereas the covers go under the timone
        // folder.
        String pathSQLite = timone.getPathSQLite(pathFolderVersion);
        if (!new File(pathSQLite).exists()) {
            try {
                while (!NetworkUtility.downloadFile(getPathFileTemp("sql"), URL_DOWNLOAD + timone.getSqllite(), pathSQLite) && !Thread.currentThread().isInterrupted()) {

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        progress++;
        dbCompleted = true;

        if (onDownloadListener != null)
            onDownloadListener.sqlCompleted(progress, getMaxProgress());

        //DOWNLOAD PAGINA
        for (Page page : timone.getPages()) //DOWNLOAD TUTTI I FILE:
        {
            String percorsoPDF = page.getPathPDF(pathFolderVersion);
            String percorsoLow = page.getPathLow(pathFolderVersion);
            String percorsoThumbnail = page.getPathThumbnail(pathFolderVersion);
            String percorsoXML = page.getPathXML(pathFolderVersion);
            try {
                File thumbnail = new File(percorsoThumbnail);

                File lowImg = new File(percorsoLow);
                File pdf = new File(percorsoPDF);
                File xml = new File(percorsoXML);
                // setStarted runs just before the first file that really has to be downloaded, so
                // an edition whose page files all exist sends neither started nor completed.
                if (!thumbnail.exists()) {
                    setStarted();
                    while (!NetworkUtility.downloadFile(getPathFileTemp(page.getPgnum() + "_thumb"), URL_DOWNLOAD + page.getThumb(), percorsoThumbnail) && !Thread.currentThread().isInterrupted()) {
                    }
                    // An interrupt during the retries becomes an InterruptedException, which ends
                    // the whole page loop.
                    if (Thread.currentThread().isInterrupted())
                        throw new InterruptedException();
                }
                // Counted even when the file already existed, so every page adds four steps either
                // way.
                addProgress();
                if (onDownloadListener != null)
                    onDownloadListener.thumbCompleted(progress, getMaxProgress(), page);

                if (!xml.exists()) {
                    setStarted();
                    while (!NetworkUtility.downloadFile(getPathFileTemp(page.getPgnum() + "_xml"), URL_DOWNLOAD + page.getXml_geometrie(), percorsoXML) && !Thread.currentThread().isInterrupted()) {

                    }
                    // Geometry is parsed only right after fetching, with the page number converted
                    // from its string form.
                    page.LeggiGeometrieXML(xml, Integer.valueOf(page.getPgnum()));
                    if (Thread.currentThread().isInterrupted())
                        throw new InterruptedException();
                }
                addProgress();
                if (onDownloadListener != null)
                    onDownloadListener.xmlCompleted(progress, getMaxProgress(), page);
                if (!pdf.exists()) {
                    setStarted();
                    while (!NetworkUtility.downloadFile(getPathFileTemp(page.getPgnum() + "_pdf"), URL_DOWNLOAD + page.getPdf(), percorsoPDF) && !Thread.currentThread().isInterrupted()) {

                    }
                    if (Thread.currentThread().isInterrupted())
                        throw new InterruptedException();
                }
                addProgress();
                if (onDownloadListener != null)
                    onDownloadListener.pdfCompleted(progress, getMaxProgress(), page);
                if (!lowImg.exists()) {
                    setStarted();
                    // Recreated here if destroyDownloader has set the field to null while this
                    // loop is still running.
                    if (renderer == null)
                    {
                        renderer = new Renderer();
                    }
                    // The render runs asynchronously on the Renderer pool. This page's last
                    // progress step is counted in the callback, on a pool thread, so every step
                    // of the page loop is counted through the synchronized addProgress.
                    renderer.addPDFRender(getPathFileTemp(page.getPgnum() + "_low"), page,
                            percorsoPDF, page.getPathLow(pathFolderVersion), new IRendererEvents() {
                        @Override
                        public void PDFCompleted(Page page) {
                            page.setReady(true);
                            addProgress();
                            if (onDownloadListener != null)
                                onDownloadListener.pageCompleted(progress, getMaxProgress(), page);
                            checkCompleted();
                        }
                    });

                    if (Thread.currentThread().isInterrupted())
                        throw new InterruptedException();
                } else {

                    // The low image is already on disk, so the page's fourth step is counted at
                    // once instead of in a render callback.
                    addProgress();
                    if (onDownloadListener != null)
                        onDownloadListener.pageCompleted(progress, getMaxProgress(), page);
                }
            } catch (IOException e) {
                // An IOException drops only the rest of this page's steps and the loop goes on to
                // the next page; the two catches below end the loop instead.
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            } catch (NullPointerException e) {
                e.printStackTrace();
                break;
            }
            // Checked after each page because render callbacks may already have counted the
            // remaining steps.
            checkCompleted();
        }
        // Final check once the loop ends, whether normally or by break.
        checkCompleted();
    }

    /**
     * Synchronized because render callbacks on pool threads increment progress alongside the
     * download thread.
     */
    private synchronized void addProgress() {
        progress++;
    }

    /**
     * Fires completed at most once per start, because started is cleared right afterwards. It is
     * called from the download thread and the render threads, hence synchronized.
     */
    private synchronized void checkCompleted()
    {
        // Equality is required: with 10 pages, completed fires only when progress is exactly 43.
        if (started && getProgress() == getMaxProgress()) {
            if (onDownloadListener != null) {
                onDownloadListener.completed(timone);
            }
            started = false;
        }
    }
    /**
     * Sends started once, with the progress counted so far, e.g. 3 of 43 when the first page's
     * thumbnail is missing (enrichments, covers and SQLite already counted).
     */
    private void setStarted()
    {
        if (!started) {
            started = true;
            if (onDownloadListener != null)
                onDownloadListener.started(getProgress(), getMaxProgress());
        }
    }

    @Override
    public void interrupt() {
        super.interrupt();
    }

    public boolean isCoverCompleted() {
        return coverCompleted;
    }

    public String getPathCover() {
        return pathCover;
    }
    /**
     * Example: kind "7_pdf" gives pathFolderTemp, then the current time in milliseconds, then
     * "7_pdf_temp", with no separators added.
     */
    private String getPathFileTemp(String tipoFile)
    {
        return pathFolderTemp + System.currentTimeMillis() + tipoFile + "_temp";
    }

    public void setOnDownloadListener(OnDownload onDownloadListener) {
        this.onDownloadListener = onDownloadListener;
    }


    /**
     * Replaces the shared instance with a new thread for this timone and starts it at once.
     */
    public static void start(Context context, String pathFolderTimone, String pathFolderVersion, Timone timone) {
        downloader = new Downloader(NetworkUtility.getPathFolderTemp(context), pathFolderTimone, pathFolderVersion, timone);
        downloader.start();
    }

    /**
     * Starts a download only when none exists and timone is not null; otherwise it returns the
     * existing instance, which may belong to another timone, or null.
     */
    public static Downloader getInstance(Context context, Timone timone) {
        if (downloader == null && timone != null)
            start(context, timone.getPathFolderTimone(context), timone.getPathFolderVersion(context), timone);
        return downloader;
    }

    /**
     * Interrupts the download thread, shuts down the render pools and clears both references, so
     * the next getInstance starts a new download.
     */
    public static void destroyDownloader() {
        if (downloader != null) {
            downloader.interrupt();
            if (downloader.renderer != null)
            {
                downloader.renderer.interrupt();
                downloader.renderer = null;
            }
            downloader = null;
        }
    }


}
