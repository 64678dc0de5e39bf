/*
 * Loads the bitmaps of the one or two pages shown on a FlipperSurface on a background thread,
 * using the files given by getPathLow, then hands the result back to the surface's UI thread. The
 * constructor starts the thread at once, so the surface must already hold its pages, Timone and
 * context when this object is built. run checks that each page's file exists and retries each load
 * once a second until it returns a bitmap or the thread is interrupted. It stores each bitmap on
 * the surface, records completed and errorCompleted, then posts resizeImages and a redraw.
 */
package it.taldalor.flipper.pager;

import android.graphics.Bitmap;

import it.taldalor.models.Page;
import it.taldalor.utility.DSLog;

import java.io.File;

public class FlipperThreadBitmap extends Thread implements Runnable
{
    private static final String TAG = "FlipperThreadBitmap";

    private FlipperSurface flipperSurface;

    /**
     * Both flags are written only at the very end of run, so they mean something only after the
     * thread has finished.
     */
    private boolean completed = false;
    private boolean errorCompleted = false;

    public FlipperThreadBitmap(FlipperSurface fs)
    {
        flipperSurface = fs;
        // Starting here means run can begin before the caller has stored the returned reference.
        start();
    }

    @Override
    public void run()
    {
        Page page1 = flipperSurface.getPage1();
        Page page2 = flipperSurface.getPage2();

        Bitmap bmp1 = null;
        Bitmap bmp2 = null;

        DSLog.d(TAG, "CheckImageBitmap Page1: " + page1 +  " Page2: " + page2);

        boolean exists1 = false;
        boolean exists2 = false;

        // A null page or a missing file leaves its flag false, so the matching loop below is
        // skipped and that bitmap is not loaded.
        if (page1 != null)
            exists1 = new File(page1.getPathLow(flipperSurface.getTimone().getPathFolderVersion(flipperSurface.getContext()))).exists();
        if (page2 != null)
            exists2 = new File(page2.getPathLow(flipperSurface.getTimone().getPathFolderVersion(flipperSurface.getContext()))).exists();

        // Each pass hands getBitmap the surface's current bitmap for page 1 and stores whatever
        // comes back, even null. An OutOfMemoryError is swallowed, so the loop waits and tries
        // again; an interrupt during the attempt or the sleep ends the loop.
        while (bmp1 == null && exists1 && !Thread.currentThread().isInterrupted())
        {
            try
            {
                if (Thread.currentThread().isInterrupted())
                    throw new InterruptedException();

                bmp1 = flipperSurface.getBitmap(page1, flipperSurface.getPage_bitmap1());
                flipperSurface.setPage_bitmap1(bmp1);
            }
            catch(OutOfMemoryError e)
            {
                e.printStackTrace();
            }
            catch(InterruptedException ex)
            {
                ex.printStackTrace();
                break;
            }

            // The one-second pause runs only after a failed attempt; a successful load leaves the
            // loop at once.
            if(bmp1 == null)
            try
            {
                Thread.sleep(1000);
            }
            catch(InterruptedException e)
            {
                break;
            }
        }

        // In single-page mode page 2 is never loaded, and the checks below ignore it.
        if(!flipperSurface.isSinglePage())
        {
            while (bmp2 == null && exists2 && !Thread.currentThread().isInterrupted())
            {
                try
                {
                    if (Thread.currentThread().isInterrupted())
                        throw new InterruptedException();

                    bmp2 = flipperSurface.getBitmap(page2, flipperSurface.getPage_bitmap2());
                    flipperSurface.setPage_bitmap2(bmp2);
                }
                catch(OutOfMemoryError e)
                {
                    e.printStackTrace();
                }
                catch(InterruptedException ex)
                {
                    ex.printStackTrace();
                    break;
                }


                if(bmp2 == null)
                try
                {
                    Thread.sleep(1000);
                }
                catch(InterruptedException e)
                {
                    break;
                }

            }
        }

        // Judged from the surface's fields rather than the local bitmaps, so a bitmap already set
        // there still counts. Example: single page with bitmap 1 set gives errorCompleted false
        // and completed true; two pages with bitmap 2 null gives errorCompleted true and completed
        // false.
        errorCompleted = flipperSurface.getPage_bitmap1() == null || (flipperSurface.getPage_bitmap2() == null && !flipperSurface.isSinglePage());

        if(flipperSurface.getPage_bitmap1() != null && (flipperSurface.isSinglePage() || flipperSurface.getPage_bitmap2() != null))
        {
            completed = true;
        }

        DSLog.d(TAG, "CheckImageBitmap Page_bitmap1: " + flipperSurface.getPage_bitmap1() +  " Page_bitmap2: " + flipperSurface.getPage_bitmap2());

        //io passo al main thread per effettuare il resize
        flipperSurface.post(new Runnable() {
            public void run() {
                flipperSurface.resizeImages();
            }
        });

        // postInvalidate is the form of invalidate that may be called from a thread other than the
        // UI thread.
        flipperSurface.postInvalidate();
    }

    public boolean isErrorCompleted()
    {
        return errorCompleted;
    }

    public boolean isCompleted()
    {
        return completed;
    }


}
