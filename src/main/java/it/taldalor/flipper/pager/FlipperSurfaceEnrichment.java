/*
 * Gives each surface a row of enrichment marks and stores their rects in a static map keyed by the
 * surface. resizeEnrichment has to run before draw and getEnrichment, which both do nothing until
 * rects exist for that surface. All coordinates are page coordinates: draw expects a canvas that
 * is already scaled, and getEnrichment expects a point that has already been mapped to the page.
 */
package it.taldalor.flipper.pager;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import it.taldalor.models.enrichments.Enrichment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

/**
 * Draws a mark for each enrichment of the shown page(s): a row of labels along the bottom left of
 * each page, in page coordinates. The marks' rects are kept per surface for the single tap.
 */
public class FlipperSurfaceEnrichment {

    /**
     * These sizes are in dp. addMarks turns them into pixels with the display density.
     */
    private static final int MARK_WIDTH_DP = 56;
    private static final int MARK_HEIGHT_DP = 24;
    private static final int MARK_MARGIN_DP = 8;

    private static Paint label_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static Paint border_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    static {
        label_paint.setColor(0xFF007700);
        label_paint.setTextAlign(Paint.Align.CENTER);
        label_paint.setFakeBoldText(true);
        border_paint.setColor(0xFF00AA00);
        border_paint.setStyle(Paint.Style.STROKE);
        border_paint.setStrokeWidth(2);
    }

    /**
     * The keys are weak, so an entry goes away once its surface is no longer referenced elsewhere.
     * LinkedHashMap keeps the marks in page order, so the hit test returns the first mark that was
     * added.
     */
    private static WeakHashMap<FlipperSurface, LinkedHashMap<Enrichment, Rect>> marks = new WeakHashMap<FlipperSurface, LinkedHashMap<Enrichment, Rect>>();

    /**
     * Computes the marks' rects from the page rects. Called by resizeImages.
     */
    public static void resizeEnrichment(FlipperSurface flip) {
        LinkedHashMap<Enrichment, Rect> rects = new LinkedHashMap<Enrichment, Rect>();
        addMarks(flip, rects, flip.getEnrichmentsPage1(), flip.getPage_rect1());
        // The second page gets marks only in double-page mode.
        if (!flip.isSinglePage()) {
            addMarks(flip, rects, flip.getEnrichmentsPage2(), flip.getPage_rect2());
        }
        // Each call replaces the surface's rects completely.
        marks.put(flip, rects);
    }

    private static void addMarks(FlipperSurface flip, LinkedHashMap<Enrichment, Rect> rects, Vector<Enrichment> enrichments, Rect page_rect) {
        if (enrichments == null || page_rect == null) {
            return;
        }
        // For example, at density 2 a mark is 112×48 px and the margin is 16 px, so mark i starts
        // at page_rect.left + 16 + 128·i. The marks never wrap, so a long row can run past the
        // right edge of the page.
        float density = flip.getResources().getDisplayMetrics().density;
        int width = (int) (MARK_WIDTH_DP * density);
        int height = (int) (MARK_HEIGHT_DP * density);
        int margin = (int) (MARK_MARGIN_DP * density);
        int left = page_rect.left + margin;
        for (Enrichment enrichment : enrichments) {
            // If the same enrichment appears twice, put replaces its rect but keeps its first
            // place in the order.
            rects.put(enrichment, new Rect(left, page_rect.bottom - margin - height, left + width, page_rect.bottom - margin));
            left += width + margin;
        }
    }

    public static void draw(FlipperSurface flip, Canvas canvas, Paint paint) {
        LinkedHashMap<Enrichment, Rect> rects = marks.get(flip);
        if (rects == null) {
            return;
        }
        for (Map.Entry<Enrichment, Rect> mark : rects.entrySet()) {
            Rect rect = mark.getValue();
            canvas.drawRect(rect, paint);
            canvas.drawRect(rect, border_paint);
            // The text is half the mark's height, and its baseline sits h/6 below the centre. For
            // h = 48 that gives size 24 and a baseline 8 px below the centre, which roughly
            // centres the capitals.
            label_paint.setTextSize(rect.height() / 2f);
            canvas.drawText(getLabel(mark.getKey()), rect.exactCenterX(), rect.exactCenterY() + rect.height() / 6f, label_paint);
        }
    }

    /**
     * The enrichment whose mark holds the point (page coordinates), or null.
     */
    public static Enrichment getEnrichment(FlipperSurface flip, float x, float y) {
        LinkedHashMap<Enrichment, Rect> rects = marks.get(flip);
        if (rects != null) {
            for (Map.Entry<Enrichment, Rect> mark : rects.entrySet()) {
                // The point is truncated to int. Rect.contains counts the left and top edges as
                // inside but not the right and bottom edges.
                if (mark.getValue().contains((int) x, (int) y)) {
                    return mark.getKey();
                }
            }
        }
        return null;
    }

    private static String getLabel(Enrichment enrichment) {
        // A type id other than 1 to 3 still gets a mark, but with an empty label.
        switch (enrichment.getType_id()) {
            case 1:
                return "VIDEO";
            case 2:
                return "FOTO";
            case 3:
                return "LINK";
            default:
                return "";
        }
    }
}
