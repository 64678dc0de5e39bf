/*
 * Renders one page's PDF into its low image through PDFUtility.saveImage, then calls the callback
 * with the page. It extends Thread, yet Renderer hands it to a pool as a Runnable, so run executes
 * on the pool worker.
 */
package it.taldalor.flipper.download;

import android.util.Log;

import it.taldalor.models.Page;
import it.taldalor.utility.PDFUtility;

import java.io.IOException;

public class RendererThread extends Thread implements Runnable {
    private String pathFileTemp;
    private Page page;
    private String pathPDF;
    private String pathLow;

    public void setiRendererEvents(IRendererEvents iRendererEvents) {
        this.iRendererEvents = iRendererEvents;
    }

    private IRendererEvents iRendererEvents;

    public RendererThread(String pathFileTemp, Page page, String percorsoPDF, String percorsoLow) {
        this.pathFileTemp = pathFileTemp;
        this.page = page;
        this.pathPDF = percorsoPDF;
        this.pathLow = percorsoLow;
    }

    @Override
    public void run() {
        try {
            // Checks and clears the interrupt flag of the worker running this task, as set by
            // shutdownNow, and skips the render if it is set.
            if(Thread.interrupted())
                throw new InterruptedException("Interrupted");
            PDFUtility.saveImage(pathFileTemp, page, pathPDF, pathLow);

            // Only a finished render reaches the callback; an IOException or interrupt means
            // Downloader never counts this page's last step.
            if (iRendererEvents != null)
                iRendererEvents.PDFCompleted(page);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs and interrupts this Thread object, which is not the pool worker that runs the task.
     */
    @Override
    public void interrupt() {
        Log.wtf("RendererThread", "Interrupted");
        super.interrupt();
    }
}
