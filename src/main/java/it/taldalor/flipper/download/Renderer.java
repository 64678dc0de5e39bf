/*
 * Runs PDF-to-image renders on a fixed thread pool, created on first use or after the last one is
 * shut down, with one or two threads depending on the heap limit. Each request becomes a
 * RendererThread with its callback, submitted to the newest pool. interrupt marks the renderer so
 * later requests are dropped, and it calls shutdownNow on every pool made.
 */
package it.taldalor.flipper.download;

import android.util.Log;

import it.taldalor.models.Page;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Renderer {

    /**
     * Only the last pool takes new work; earlier ones stay listed so interrupt can shut them all
     * down.
     */
    private LinkedList<ExecutorService> executorService = new LinkedList<ExecutorService>();
    private boolean interrupted = false;

    public void addPDFRender(String pathFileTemp, Page page, String percorsoPDF, String percorsoLow, IRendererEvents iRendererEvents)
    {
        if (interrupted)
            return;
        try {
            if (executorService.size() == 0 || executorService.getLast() == null || executorService.getLast().isShutdown()) {
                Log.wtf("Renderer", "Aggiunto executor");
                int numberThread;
                if (Runtime.getRuntime().maxMemory() >= 100000000 && Runtime.getRuntime().maxMemory() > 100000000) {
                    //heap limit above 100 MB
                    numberThread = 2;
                }
                else
                {
                    numberThread = 1;
                }
                executorService.addLast( Executors.newFixedThreadPool(numberThread));
            }

            RendererThread renderThread = new RendererThread(pathFileTemp, page, percorsoPDF, percorsoLow);
            renderThread.setiRendererEvents(iRendererEvents);

            // The pool calls run on its own worker thread; the RendererThread itself is never
            // started.
            executorService.getLast().execute(renderThread);
        }
        catch (Exception ex)
        {
            // A rejected or failed submission is only printed, so that page's callback never
            // fires.
            ex.printStackTrace();
        }
    }

    public void interrupt()
    {
        interrupted = true;
        if (executorService.size() > 0) {
            for(ExecutorService executor : executorService)
            {
                executor.shutdownNow();
            }
        }
    }
}
