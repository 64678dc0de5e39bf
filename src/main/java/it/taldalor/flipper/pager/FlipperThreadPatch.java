/*
 * Renders detailed patches of the visible part of one or two PDF pages on a background thread and
 * gives them to the FlipperSurface, which is redrawn at the end. The constructor starts the thread
 * immediately. run moves each visible rect from surface coordinates into the page's own
 * coordinates and asks PDFUtility.getPatch for a bitmap at the surface scale. After a call
 * returns, it shifts the rect back and stores bitmap and rect together on the surface. An
 * OutOfMemoryError drops the surface's old patch, requests a GC and retries; an interrupt stops
 * the work. Page 2 is handled only when the surface is not in single-page mode.
 */
package it.taldalor.flipper.pager;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import it.taldalor.utility.PDFUtility;

public class FlipperThreadPatch extends Thread implements Runnable
{
    private static final String TAG = "FlipperThreadBitmap";

    private FlipperSurface flipperSurface;

    private boolean completed = false;
    private boolean errorCompleted = false;

    public FlipperThreadPatch(FlipperSurface fs)
    {
        flipperSurface = fs;
        start();
    }

    @Override
    public void run()
    {
        Bitmap bmp1 = null;
        Bitmap bmp2 = null;

        // Copies are taken so that the offsets below do not move the surface's own rects.
        Rect patch_rect1 = new Rect(flipperSurface.getVisible_rect1());
        Rect page_rect1 = new Rect(flipperSurface.getPage_rect1());

        // page_rect1 becomes the page size at the origin. The visible rect moves into page
        // coordinates: with a total left/top of 50/20, a visible rect at (60,30) becomes (10,10).
        page_rect1.offsetTo(0, 0);
        patch_rect1.offset(-flipperSurface.getPage_rect_total().left, -flipperSurface.getPage_rect_total().top);

        //1
        short cont = 0;
        // cont counts getPatch calls that returned, so the limit of 1 allows one such call even if
        // it yields null. An OutOfMemoryError skips the increment, so the loop keeps retrying
        // until a call returns or the thread is interrupted.
        while (bmp1 == null && cont < 1 && !Thread.currentThread().isInterrupted())
        {
            try
            {
                if (Thread.currentThread().isInterrupted())
                    throw new InterruptedException();

                Log.e(TAG, "TRY GET PATCH 1: " + cont);
                bmp1 = PDFUtility.getPatch(flipperSurface.getPage1(), flipperSurface.getPathPDF1(), page_rect1, patch_rect1, flipperSurface.getScale());
                // Once getPatch has returned, the rect is shifted back into surface coordinates
                // before it is stored with the bitmap.
                patch_rect1.offset(flipperSurface.getPage_rect_total().left, flipperSurface.getPage_rect_total().top);
                cont++;
                Log.e(TAG, "TRY GET PATCH 1: BITMAP - " + bmp1);
            }
            catch (OutOfMemoryError e)
            {
                // The old patch is recycled and cleared to free memory before the retry, and the
                // surface is redrawn without it. An interrupt during the 100 ms pause restores the
                // interrupt flag, so the loop condition ends the loop.
                if(flipperSurface.getPatch_bitmap1() != null) flipperSurface.getPatch_bitmap1().recycle();
                flipperSurface.setPatch_bitmap1(null);
                flipperSurface.postInvalidate();
                System.gc();
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException ex)
                {
                    ex.printStackTrace();
                    Thread.currentThread().interrupt();
                }
            }
            catch(InterruptedException ex)
            {
                ex.printStackTrace();
                break;
            }
        }
        // The result is stored even when null, so a run that got nothing clears the surface's
        // patch for page 1.
        flipperSurface.setPatch_bitmap1(bmp1, patch_rect1);

        //2
        if(!flipperSurface.isSinglePage())
        {
            cont = 0;
            // counts every attempt, including the ones that ran out of memory
            int attempt = 0;

            Rect patch_rect2 = new Rect(flipperSurface.getVisible_rect2());
            Rect page_rect2 = new Rect(flipperSurface.getPage_rect2());

            page_rect2.offsetTo(0, 0);
            // Page 2 sits to the right of page 1, so page 1's width is also subtracted. Example:
            // total left 50, page 1 width 400, visible rect left 500 gives 50 in page 2's
            // coordinates.
            patch_rect2.offset(-flipperSurface.getPage_rect_total().left - flipperSurface.getPage_rect1().width(), -flipperSurface.getPage_rect_total().top);
            bmp2 = null;
            while(bmp2 == null && cont < 1 && !Thread.currentThread().isInterrupted())
            {

                try
                {
                    if (Thread.currentThread().isInterrupted())
                        throw new InterruptedException();

                    Log.e(TAG, "TRY GET PATCH 2: " + attempt);
                    bmp2 = PDFUtility.getPatch(flipperSurface.getPage2(), flipperSurface.getPathPDF2(), page_rect2, patch_rect2, flipperSurface.getScale());
                    // Reverses the earlier offset so the stored rect is in surface coordinates
                    // again.
                    patch_rect2.offset(flipperSurface.getPage_rect_total().left + flipperSurface.getPage_rect1().width(), flipperSurface.getPage_rect_total().top );
                    cont++;
                    Log.e(TAG, "TRY GET PATCH 2: BITMAP - " + bmp2);
                }
                catch (OutOfMemoryError e)
                {
                    if(flipperSurface.getPatch_bitmap2() != null) flipperSurface.getPatch_bitmap2().recycle();
                    flipperSurface.setPatch_bitmap2(null);
                    flipperSurface.postInvalidate();
                    System.gc();
                    try
                    {
                        Thread.sleep(100);
                    }
                    catch(InterruptedException ex)
                    {
                        ex.printStackTrace();
                        Thread.currentThread().interrupt();
                    }
                }
                catch(InterruptedException ex)
                {
                    break;
                }
                // attempt grows on every pass, including failed ones, and is used only in the log
                // line.
                attempt++;
            }
            flipperSurface.setPatch_bitmap2(bmp2, patch_rect2);
        }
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
