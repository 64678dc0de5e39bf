/*
 * Progress events a Downloader sends its listener, each with the steps done and the total; page
 * events also carry the page, and completed carries the Timone. Calls arrive on the download
 * thread or render threads.
 */
package it.taldalor.flipper.download;

import it.taldalor.models.Page;
import it.taldalor.models.Timone;

public interface OnDownload
{
    void started(int progress, int maxProgress);
    void coverCompleted(int progress, int maxProgress);
    void sqlCompleted(int progress, int maxProgress);
    void thumbCompleted(int progress, int maxProgress, Page page);
    void xmlCompleted(int progress, int maxProgress, Page page);
    void pdfCompleted(int progress, int maxProgress, Page page);
    void pageCompleted(int progress, int maxProgress, Page page);
    void completed(Timone timone);
}
