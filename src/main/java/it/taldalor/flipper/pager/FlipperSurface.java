/*
 * Displays one page or a two-page spread of a Timone issue, with pinch-zoom, pan and tap. The
 * constructor picks the pages, registers a receiver for per-page render-completed broadcasts and
 * starts a FlipperThreadBitmap through checkImageBitmap. onLayout and resizeImages fit the page
 * bitmaps into the view and map geometry and enrichment areas onto the resulting rects. onDraw
 * zooms around the page area's centre, applies the pan offsets, and draws the pages, any patch
 * bitmaps, the bookmark marker and the enrichments. When a zoom or scroll gesture ends, a
 * FlipperRenderPatch is created.
 */
package it.taldalor.flipper.pager;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import it.taldalor.flipper.FlipperBookmark;
import it.taldalor.flipper.Starter;
import it.taldalor.flipper.article.Article;
import it.taldalor.flipper.download.ProgressDownload;
import it.taldalor.flipper.enrichments.ELink;
import it.taldalor.flipper.enrichments.EVideo;
import it.taldalor.flipper.enrichments.gallery.EGallery;
import it.taldalor.models.Page;
import it.taldalor.models.Timone;
import it.taldalor.models.enrichments.Enrichment;
import it.taldalor.models.geometry.Geometry;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.db.models.Bookmark;
import it.taldalor.utility.krux.KruxHandler;
import it.taldalor.utility.krux.KruxPageType;
import it.milato.caldalin.CaldalinHandler;

import java.util.LinkedList;
import java.util.Vector;

public class FlipperSurface extends RelativeLayout {

    protected static final boolean DEBUG = false;
    private static final String TAG = "FlipperSurface";
    /**
     * Shared by all surfaces; FILTER_BITMAP_FLAG smooths bitmaps when they are scaled into their
     * page rects.
     */
    private static Paint bitmap_paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private static Paint debug_points = new Paint();
    /**
     * Green paint at alpha 50, passed to FlipperSurfaceEnrichment.draw on every frame.
     */
    private static Paint debug_patch;

    static {
        debug_points.setColor(0xFF0000FF);
        debug_patch = new Paint();
        debug_patch.setColor(0xFF00FF00);
        debug_patch.setAlpha(50);
    }

    /**
     * View bounds as last reported to onLayout; the page rects are fitted inside it.
     */
    private Rect surface_rect;

    public static final float MAX_ZOOM = 10;

    public static final float MIN_ZOOM = 1.0f;

    private Rect page_rect1;

    /**
     * Bounding rect of the drawn pages. For a single page it is the same object as page_rect1; for
     * a spread it is the area covering both page rects. Zoom is centred on it.
     */
    private Rect page_rect_total;

    private Rect page_rect2;

    private Timone timone;

    private boolean hasBookmark;

    private Page page1;

    private Page page2;

    private Bitmap page_bitmap1;

    private Bitmap page_bitmap2;

    private Bitmap patch_bitmap1;

    private Bitmap patch_bitmap2;

    private Rect patch_rect2;

    private Rect patch_rect1;

    /**
     * Set only by resizeImages once the needed bitmaps are present and the rects are computed;
     * until then onDraw draws none of the page content.
     */
    private boolean loadingCompleted;

    private boolean singlePage;

    /**
     * Refilled each frame with the canvas clip in page coordinates, after zoom and pan are
     * applied.
     */
    private Rect canvas_clipbounds = new Rect();

    private boolean animate;

    /**
     * Part of each page rect currently on screen, recomputed in onDraw and reset to an empty rect
     * when the page is entirely out of view.
     */
    private Rect visible_rect1 = new Rect();

    private Rect visible_rect2 = new Rect();
    private FlipperThreadBitmap flipperThreadBitmap;
    private FlipperSurfaceListener flipperGestureListener;
    private FlipperThreadPatch flipperThreadPatch;
    private LinkedList<Geometry> geometries1 = null;
    private LinkedList<Geometry> geometries2 = null;
    private GestureDetector doubleTapDetector;

    private Vector<Enrichment> enrichmentsPage1;
    private Vector<Enrichment> enrichmentsPage2;
    private ScaleGestureDetector detector;

    private int position;
    private int realPosition;


    /**
     * position_orientation is the pager item index and real_position the index of the first page
     * shown; for a spread the second page is real_position + 1. Enrichments are looked up by
     * one-based page number, hence + 1 and + 2.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public FlipperSurface(Context context, Timone timone, int position_orientation, int real_position, boolean singlePage) {
        super(context);
        this.flipperGestureListener = new FlipperSurfaceListener(this, context);
        detector = new ScaleGestureDetector(context, flipperGestureListener);
        doubleTapDetector = new GestureDetector(context, flipperGestureListener);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // Quick scale is switched off, so a double tap followed by a drag does not zoom
            // through the scale detector.
            detector.setQuickScaleEnabled(false);
        }
        this.timone = timone;
        this.realPosition = real_position;
        this.singlePage = singlePage;
        this.position = position_orientation;
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.page1 = timone.getPage(realPosition);
        if (!isSinglePage()) {
            this.page2 = timone.getPage(realPosition + 1);
        }

        IntentFilter intentFilter = new IntentFilter();
        // One action per page number, so only renders of the pages on this surface trigger a new
        // check.
        intentFilter.addAction(ProgressDownload.ACTION_RENDER_COMPLETED + "_" + page1.getPgnum());
        if (!isSinglePage()) {
            intentFilter.addAction(ProgressDownload.ACTION_RENDER_COMPLETED + "_" + page2.getPgnum());
        }
        // Paired with the unregister in onDetachedFromWindow.
        context.registerReceiver(broadcastReceiver, intentFilter);
        setBackgroundColor(Color.TRANSPARENT);
        // Loading starts at once; the broadcast receiver repeats this check each time one of these
        // pages finishes rendering.
        checkImageBitmap();

        this.enrichmentsPage1 = timone.getPageEnrichments((real_position + 1));
        if (!isSinglePage()) {
            this.enrichmentsPage2 = timone.getPageEnrichments((real_position + 2));
        }
    }

    /**
     * Pan offsets applied after scaling in onDraw; a scale of 1 is the fitted size.
     */
    private float offSetX = 0;
    private float offSetY = 0;
    private float scale = 1.0f;


    /**
     * Returns to the fitted, unpanned view and frees the patch bitmaps, which only matched the old
     * zoom.
     */
    public void resetSurface() {
        this.offSetX = 0;
        this.offSetY = 0;
        this.scale = 1.0f;
        if (patch_bitmap1 != null) {
            patch_bitmap1.recycle();
            patch_bitmap1 = null;
        }
        if (patch_bitmap2 != null) {
            patch_bitmap2.recycle();
            patch_bitmap2 = null;
        }
        patch_rect1 = null;
        patch_rect2 = null;
        postInvalidate();

    }

    /**
     * Posting runs the check on the view's UI thread, after the message being handled.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DSLog.e(TAG, "Received SEND BOARDCAST Page: " + intent.getStringExtra("page"));
            FlipperSurface.this.post(new Runnable() {
                @Override
                public void run() {
                    checkImageBitmap();
                }
            });

        }
    };

    /**
     * Geometry lists are loaded lazily; the first page's list is loaded again only when it is
     * missing or empty.
     */
    private void getGeometrie() {
        if (geometries1 == null || geometries1.size() == 0) {
            geometries1 = timone.getPage(realPosition).getGeometry_xml();
        }
        // For a spread, this reloads the second page's list on every call.
        if (!isSinglePage() || (geometries2 != null && geometries2.size() == 0)) {
            geometries2 = timone.getPage(realPosition + 1).getGeometry_xml();
        }
    }

    public boolean isSinglePage() {
        return singlePage;
    }


    /**
     * While an animation runs, the event is refused. Otherwise both detectors see every event.
     * When a finger lifts after a scale or scroll, the flags are cleared and a FlipperRenderPatch
     * is created for the new view. True is returned, so the surface keeps receiving the gesture.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (!isAnimate()) {
            detector.onTouchEvent(event);
            doubleTapDetector.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_UP && (flipperGestureListener.isScaling() || flipperGestureListener.isScrolling())) {
                flipperGestureListener.setScaling(false);
                flipperGestureListener.setScrolling(false);
                new FlipperRenderPatch(this);
            }
            return true;
        }
        return false;
    }

    public void renderPatch() {
        // Patches are rendered only above 1.1 zoom. Any running patch thread is interrupted and
        // replaced, so this field holds only the newest one.
        if (scale > 1.1) {
            if (flipperThreadPatch != null) {
                flipperThreadPatch.interrupt();
                flipperThreadPatch = null;
            }
            flipperThreadPatch = new FlipperThreadPatch(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        if (loadingCompleted) {
            // Scaling around the page area's centre keeps the zoom centred. The translate that
            // follows is in unscaled units, so an offset of 100 at scale 2 moves the image 200
            // pixels.
            canvas.scale(scale, scale, page_rect_total.centerX(), page_rect_total.centerY());
            canvas.translate(offSetX, offSetY);
            // Clip bounds are read after the transform, so they describe the visible area in page
            // coordinates.
            canvas.getClipBounds(canvas_clipbounds);
            if (page_bitmap1 != null && !page_bitmap1.isRecycled()) {
                canvas.drawBitmap(page_bitmap1, null, page_rect1, bitmap_paint);
                if (!isSinglePage() && page_bitmap2 != null && !page_bitmap2.isRecycled()) {
                    canvas.drawBitmap(page_bitmap2, null, page_rect2, bitmap_paint);
                }
            } else {
                // A missing or recycled first bitmap restarts loading; loadingCompleted stays
                // false until resizeImages runs again with fresh bitmaps.
                page_bitmap1 = null;
                page_bitmap2 = null;
                loadingCompleted = false;
                checkImageBitmap();
            }
            // Patches are drawn over the page bitmaps at their own rects.
            if (patch_bitmap1 != null && patch_rect1 != null) {
                canvas.drawBitmap(patch_bitmap1, null, patch_rect1, bitmap_paint);
            }
            if (patch_bitmap2 != null && patch_rect2 != null) {
                canvas.drawBitmap(patch_bitmap2, null, patch_rect2, bitmap_paint);
            }

            FlipperSurfaceBookmark.draw(this, canvas);
            FlipperSurfaceEnrichment.draw(this, canvas, debug_patch);

        }

        // When loading is not complete, the clip bounds are those of the last loaded frame, or
        // empty at first.
        if (visible_rect1 != null && canvas_clipbounds != null && page_rect1 != null) {
            if (!visible_rect1.setIntersect(canvas_clipbounds, page_rect1)) {
                visible_rect1 = new Rect();
            }
        }
        if (visible_rect2 != null && canvas_clipbounds != null && page_rect2 != null && !isSinglePage()) {
            if (!visible_rect2.setIntersect(canvas_clipbounds, page_rect2)) {
                visible_rect2 = new Rect();
            }
        }

        // The scaled debug layer is drawn inside the transform; the other debug layer is drawn
        // after restore, in screen coordinates.
        flipperGestureListener.debugDrawScaled(canvas);
        super.onDraw(canvas);
        canvas.restore();
        flipperGestureListener.debugDraw(canvas);
    }

    public boolean isHasBookmark() {
        return hasBookmark;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public float getOffSetX() {
        return offSetX;
    }

    public float getOffSetY() {
        return offSetY;
    }

    public void setOffSetX(float offSetX) {
        this.offSetX = offSetX;
    }

    public void setOffSetY(float offSetY) {
        this.offSetY = offSetY;
    }

    public void updateBookmark(Bookmark bookmark) {
        // A bookmark is matched by this surface's first page index only.
        this.hasBookmark = FlipperBookmark.pageIsBookmark(bookmark, this.getRealPosition());
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rects are recomputed only when the bounds actually changed.
        if (changed) {
            surface_rect = new Rect(l, t, r, b);
            resizeImages();
        }
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDetachedFromWindow() {
        getContext().unregisterReceiver(broadcastReceiver);
        super.onDetachedFromWindow();
    }

    public Timone getTimone() {
        return timone;
    }

    private void checkImageBitmap() {
        // A loader whose isErrorCompleted is true is dropped so a new one can be made. An existing
        // loader is otherwise kept, so repeated calls from the constructor, the receiver or onDraw
        // do not start duplicates.
        if (flipperThreadBitmap != null && flipperThreadBitmap.isErrorCompleted()) {
            flipperThreadBitmap = null;
        }
        if (flipperThreadBitmap == null) {
            flipperThreadBitmap = new FlipperThreadBitmap(this);
        }
    }

    /**
     * Needs surface_rect from onLayout. A single page needs page_bitmap1 and a spread needs both
     * bitmaps; otherwise the rects keep their previous values. Geometries and enrichments are
     * resized in every case.
     */
    public void resizeImages() {
        if (surface_rect != null) {
            if (page_bitmap1 != null && isSinglePage()) {
                page_rect1 = (Rect) getRect(page_bitmap1, null, surface_rect);
                page_rect_total = page_rect1;
                loadingCompleted = true;
            } else {
                if (page_bitmap1 != null && page_bitmap2 != null && !isSinglePage()) {
                    Rect[] rect = (Rect[]) getRect(page_bitmap1, page_bitmap2, surface_rect);
                    page_rect_total = rect[0];
                    page_rect1 = rect[1];
                    page_rect2 = rect[2];
                    loadingCompleted = true;
                }
            }
        }
        resizeGeometries();
        FlipperSurfaceEnrichment.resizeEnrichment(this);
    }

    public Vector<Enrichment> getEnrichmentsPage2() {
        return enrichmentsPage2;
    }

    public Vector<Enrichment> getEnrichmentsPage1() {
        return enrichmentsPage1;
    }

    /**
     * Geometry values are fractions of the page size: x 0.25 on a page 800 wide, with the page
     * area starting at left 40, gives real_x 240.
     */
    private void resizeGeometries() {
        if (page_rect_total != null) {
            getGeometrie();

            if (geometries1 != null && page_rect1 != null) {
                for (Geometry geometry : geometries1) {
                    geometry.setReal_height((int) (geometry.getHeight() * page_rect1.height()));
                    geometry.setReal_width((int) (geometry.getWidth() * page_rect1.width()));
                    // For the first page, the page area's left and top equal page_rect1's, because
                    // getRect builds both from the same corner.
                    geometry.setReal_x((int) (geometry.getX() * page_rect1.width()) + page_rect_total.left);
                    geometry.setReal_y((int) (geometry.getY() * page_rect1.height()) + page_rect_total.top);
                }
            }

            if (geometries2 != null && page_rect2 != null && page_rect1 != null) {
                for (Geometry geometry : geometries2) {
                    geometry.setReal_height((int) (geometry.getHeight() * page_rect2.height()));
                    geometry.setReal_width((int) (geometry.getWidth() * page_rect2.width()));
                    geometry.setReal_x((int) (geometry.getX() * page_rect2.width()) + page_rect2.left);
                    geometry.setReal_y((int) (geometry.getY() * page_rect2.height()) + page_rect2.top);
                }
            }
        }
    }

    /**
     * Fits the bitmaps into the surface, keeping their aspect ratio, and centres the result. It
     * returns a Rect for one bitmap, or an array of total, left-page and right-page rects for two,
     * so callers cast by case. Height comes from the first bitmap only.
     */
    private Object getRect(Bitmap page_bitmap1, Bitmap page_bitmap2, Rect surface_rect) {

        // Il rapporto e' calcolato sul width della pagina
        double surface_width = surface_rect.width();
        double surface_height = surface_rect.height();
        double orig_page_height = page_bitmap1.getHeight();
        double orig_page_width = page_bitmap1.getWidth();
        double new_page_height = 0;
        double new_page_width = 0;
        double top = 0;
        double left = 0;
        if (page_bitmap2 != null) {
            orig_page_width = orig_page_width + page_bitmap2.getWidth();
        }

        // The fit is to width first, then to height if the page is too tall. A 1080x1920 surface
        // with one 1000x1400 bitmap gives height 1.08 × 1400 = 1512, which fits, so the result is
        // Rect(0, 204, 1080, 1716).
        new_page_height = (surface_width / orig_page_width) * orig_page_height;
        new_page_width = surface_width;

        // A 1920x1080 surface with two 1000x1400 bitmaps has a combined width of 2000, giving
        // height 1344, which is too tall. Width then becomes 1080 / 1400 × 2000 ≈ 1542, and left ≈
        // 188.
        if (new_page_height > surface_height) {
            new_page_width = (surface_height / orig_page_height) * orig_page_width;
            new_page_height = surface_height;
        }

        top = (surface_height - new_page_height) / 2;
        left = (surface_width - new_page_width) / 2;

        String log = "PAGE: " + page1.getPgnum() + " SURFACE - WIDTH: " + (int) surface_width + " HEIGHT: " + (int) surface_height + " NEW - WIDTH: " + (int) new_page_width + " HEIGHT: " + (int) new_page_height + " OLD - WIDTH: " + (int) orig_page_width + " HEIGHT: " + (int) orig_page_height;
        DSLog.e(TAG, log);
        Rect page_rect1 = new Rect((int) left, (int) top, (int) new_page_width + (int) left, (int) new_page_height + (int) top);

        if (page_bitmap2 != null) {
            // The spread is split in half: with a total rect from 188 to 1730, the left page spans
            // 188 to 959 and the right page 959 to 1730.
            int left_page2 = (int) (page_rect1.width() / 2.0);
            Rect page_rect2 = new Rect((int) left, (int) top, (int) left + left_page2, page_rect1.height() + (int) top);
            Rect page_rect3 = new Rect(page_rect2.right, (int) top, (int) left + (left_page2 * 2), page_rect1.height() + (int) top);
            return new Rect[]{page_rect1, page_rect2, page_rect3};
        } else {
            return page_rect1;
        }
    }

    /**
     * Decodes only when no bitmap is passed; if one is passed, null is returned rather than that
     * bitmap. The low-resolution path depends on the issue's version folder.
     */
    public Bitmap getBitmap(Page page, Bitmap bitmap) throws OutOfMemoryError {
        Bitmap decoded = null;
        if (bitmap == null && page != null) {
            String path = page.getPathLow(timone.getPathFolderVersion(getContext()));
            try {
                decoded = BitmapFactory.decodeFile(path);
            } catch (OutOfMemoryError e) {
                postInvalidate();
                throw new OutOfMemoryError();
            }

            DSLog.e(TAG, "PAGE BITMAP: " + bitmap + " PATH: " + path + " PAGE: " + page.getPgnum());
        }

        return decoded;
    }

    public int getPosition() {
        return position;
    }

    public int getRealPosition() {
        return realPosition;
    }

    public Rect getPage_rect_total() {
        return page_rect_total;
    }

    public Rect getVisible_rect1() {
        return visible_rect1;
    }

    public Rect getVisible_rect2() {
        return visible_rect2;
    }


    public Rect getPage_rect1() {
        return page_rect1;
    }

    public Rect getPage_rect2() {
        return page_rect2;
    }

    public Page getPage1() {
        return page1;
    }

    public Page getPage2() {
        return page2;
    }

    public String getPathPDF1() {
        return page1.getPathPDF(timone.getPathFolderVersion(getContext()));
    }

    public String getPathPDF2() {
        return page2.getPathPDF(timone.getPathFolderVersion(getContext()));
    }

    public void setPatch_bitmap1(Bitmap patch_bitmap1) {
        this.patch_bitmap1 = patch_bitmap1;
    }

    public void setPatch_bitmap2(Bitmap patch_bitmap2) {
        this.patch_bitmap2 = patch_bitmap2;
    }

    /**
     * A null bitmap is ignored, keeping any earlier patch and its rect.
     */
    public void setPatch_bitmap1(Bitmap patch_bitmap1, Rect patch_rect1) {
        if (patch_bitmap1 != null) {
            this.patch_bitmap1 = patch_bitmap1;
            this.patch_rect1 = patch_rect1;
        }
    }

    public void setPatch_bitmap2(Bitmap patch_bitmap2, Rect patch_rect2) {
        if (patch_bitmap2 != null) {
            this.patch_bitmap2 = patch_bitmap2;
            this.patch_rect2 = patch_rect2;
        }

    }

    public Rect getCanvas_clipbounds() {
        return canvas_clipbounds;
    }

    public boolean isAnimate() {
        return animate;
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    public LinkedList<Geometry> getGeometries2() {
        return geometries2;
    }

    public LinkedList<Geometry> getGeometries1() {
        return geometries1;
    }

    /**
     * Types 1, 2 and 3 open EVideo, EGallery and ELink, with the enrichment as an extra, and
     * report the opening to CaldalinHandler. Video and gallery are also tracked through
     * KruxHandler. Any other type does nothing. Page numbers are one-based, so the section
     * description is read at page - 1, and only when page is above zero.
     */
    public void openEnrichment(Enrichment enrichment, Context context) {
        if (enrichment != null) {
            Intent intent = null;
            Integer page = enrichment.getPage();
            Integer page_index = page - 1;
            String issue_id = timone.getIssue();
            String description = "";
            if (page > 0) {
                description = timone.getPage(page_index).getSection_description();
            }

            String newspaper_code = timone.getNewspaper();
            String edition_code = timone.getEdition();
            String item_name = enrichment.getId();

            if (enrichment.getType_id() == 3) {
                intent = new Intent(getContext(), ELink.class);
                CaldalinHandler.sfoglio_media_link_open(item_name, enrichment.getPage(), newspaper_code, edition_code, issue_id, description);
            }
            if (enrichment.getType_id() == 2) {
                intent = new Intent(getContext(), EGallery.class);
                CaldalinHandler.sfoglio_media_photogallery_open(item_name, enrichment.getPage(), newspaper_code, edition_code, issue_id, description);
                KruxHandler.trackPage(KruxPageType.PHOTOGALLERY, issue_id, newspaper_code, edition_code, description, page, Starter.jsonLogin);
            }

            if (enrichment.getType_id() == 1) {
                intent = new Intent(getContext(), EVideo.class);
                CaldalinHandler.sfoglio_media_video_open(item_name, enrichment.getPage(), newspaper_code, edition_code, issue_id, description);
                KruxHandler.trackPage(KruxPageType.VIDEO, issue_id, newspaper_code, edition_code, description, page, Starter.jsonLogin);
            }
            if (intent != null) {
                intent.putExtra("enrichment", enrichment);
                getContext().startActivity(intent);
            }
        }

    }

    /**
     * Jump geometries do not open an article here.
     */
    public void openGeometry(Geometry geometry) {
        if (!geometry.isJump()) {
            Intent intent = new Intent(getContext(), Article.class);
            intent.putExtra("geometry", geometry);
            intent.putExtra("timone", timone);
            getContext().startActivity(intent);
        }
    }

    public static Paint getBitmap_paint() {
        return bitmap_paint;
    }

    public Bitmap getPage_bitmap2() {
        return page_bitmap2;
    }

    public Bitmap getPage_bitmap1() {
        return page_bitmap1;
    }

    public void setPage_bitmap1(Bitmap page_bitmap1) {
        this.page_bitmap1 = page_bitmap1;
    }

    public void setPage_bitmap2(Bitmap page_bitmap2) {
        this.page_bitmap2 = page_bitmap2;
    }

    public Bitmap getPatch_bitmap2() {
        return patch_bitmap2;
    }

    public Bitmap getPatch_bitmap1() {
        return patch_bitmap1;
    }


    /**
     * Stops both worker threads; bitmaps are left in place, and the receiver is unregistered
     * separately on detach.
     */
    public void destroy() {

        if (flipperThreadBitmap != null) {
            flipperThreadBitmap.interrupt();
            flipperThreadBitmap = null;
        }
        if (flipperThreadPatch != null) {
            flipperThreadPatch.interrupt();
            flipperThreadPatch = null;
        }

    }
}
