/*
 * Draws a bookmark marker at the top-right corner of a surface's page area when its page is
 * bookmarked. The marker bitmap is decoded once and cached statically for every surface, while its
 * size and margin come from dimension resources.
 */
package it.taldalor.flipper.pager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import it.taldalor.sfogliatore.R;

public class FlipperSurfaceBookmark {

    /**
     * Decoded on the first draw and then shared by all surfaces.
     */
    private static Bitmap bookmark_bitmap;

    private Rect bookmark_rect;

    private static Rect getBookmark_rect(FlipperSurface flip, Rect surface_rect) {

        int bookmark_height = (int) flip.getResources().getDimension(R.dimen.bookmark_height);
        int bookmark_width = (int) flip.getResources().getDimension(R.dimen.bookmark_width);
        int margin = (int) flip.getResources().getDimension(R.dimen.bookmark_margin);
        // The marker hangs from the top of the page area, inset by the margin from its right edge:
        // right 1730, margin 20 and width 40 give left 1670 and right 1710.
        return new Rect(surface_rect.right - margin - bookmark_width, surface_rect.top, surface_rect.right - margin, surface_rect.top + bookmark_height);
    }

    private static Bitmap getBookmarkBitmap(FlipperSurface flip) {
        if (bookmark_bitmap == null) {
            bookmark_bitmap = BitmapFactory.decodeResource(flip.getResources(), R.drawable.bookmark_pg);
        }
        return bookmark_bitmap;
    }

    public static void draw(FlipperSurface flip, Canvas canvas) {
        if (flip.isHasBookmark() && flip.getPage_rect_total() != null) {
            Rect page_rect_total = flip.getPage_rect_total();
            // Called inside onDraw's zoom transform, so the marker scales and pans with the page.
            canvas.drawBitmap(getBookmarkBitmap(flip), null, getBookmark_rect(flip, page_rect_total), FlipperSurface.getBitmap_paint());
        }
    }
}
