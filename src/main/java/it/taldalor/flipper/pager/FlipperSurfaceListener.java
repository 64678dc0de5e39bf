/*
 * Turns touch gestures on a FlipperSurface into changes of the scale and offset that the surface
 * stores. Pinch and scroll go through zoomAt and setOffSet, which keep the offset within bounds. A
 * double tap runs the same zoomAt on each frame of an animation. A confirmed single tap is mapped
 * back to page coordinates and opens the first enrichment mark or geometry under it. This class
 * only sets the scaling and scrolling flags to true; clearing them is left to callers through the
 * setters.
 */
package it.taldalor.flipper.pager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import it.taldalor.models.enrichments.Enrichment;
import it.taldalor.models.geometry.Geometry;

import java.util.LinkedList;

/**
 * Gestures of one FlipperSurface: pinch zoom (MIN_ZOOM..MAX_ZOOM), pan within the page, double tap
 * to zoom in or back out, single tap on an enrichment mark or an article's geometry.
 * <p>
 * The surface draws a page point P at screen point S = c + scale * (P + offset - c), c being the
 * centre of the page area; so P = (S - c) / scale + c - offset.
 */
public class FlipperSurfaceListener implements ScaleGestureDetector.OnScaleGestureListener,
        GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    private static final String TAG = "FlipperSurfaceListener";
    /**
     * A double tap at MIN_ZOOM zooms to this scale.
     */
    private static final float DOUBLE_TAP_ZOOM = 2.5f;
    private static final long ZOOM_DURATION = 250;

    private static Paint debug_paint = new Paint();

    static {
        debug_paint.setColor(0xFFFF0000);
        debug_paint.setStyle(Paint.Style.STROKE);
    }

    private FlipperSurface surface;
    private Context context;
    private boolean scaling;
    private boolean scrolling;
    /**
     * -1 means there has been no tap yet, and debugDraw skips the circle.
     */
    private float debug_tap_x = -1;
    private float debug_tap_y = -1;

    public FlipperSurfaceListener(FlipperSurface surface, Context context) {
        this.surface = surface;
        this.context = context;
    }

    public boolean isScaling() {
        return scaling;
    }

    public void setScaling(boolean scaling) {
        this.scaling = scaling;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    /**
     * Sets the scale and moves the offset so that the page point under (focusX, focusY) stays
     * there, as far as the page bounds allow.
     */
    private void zoomAt(float scale, float focusX, float focusY) {
        Rect total = surface.getPage_rect_total();
        float cx = total.centerX();
        float cy = total.centerY();
        // This finds the page point under the focus, using the old scale. Example: centre (500,
        // 500), scale 1, offset 0, focus (600, 500) gives pageX = 600.
        float pageX = (focusX - cx) / surface.getScale() + cx - surface.getOffSetX();
        float pageY = (focusY - cy) / surface.getScale() + cy - surface.getOffSetY();
        surface.setScale(scale);
        // This solves S = c + scale·(P + offset − c) for the offset, so the same point stays under
        // the focus. Continuing the example at scale 2: offsetX = 100/2 − 600 + 500 = −50, and 500
        // + 2·(600 − 50 − 500) = 600. Clamping near the edges can move the point away from the
        // focus.
        setOffSet((focusX - cx) / scale - pageX + cx, (focusY - cy) / scale - pageY + cy);
    }

    /**
     * Keeps the zoomed page over its unzoomed area: the offset may go up to half the page size
     * times (1 - 1 / scale) either way, so it is 0 at scale 1.
     */
    private void setOffSet(float offSetX, float offSetY) {
        Rect total = surface.getPage_rect_total();
        // The factor is 0 at scale 1, which forces the offset to 0. At scale 2 on a 1000 px wide
        // area, the offset can range over ±250.
        float factor = 1 - 1 / surface.getScale();
        float maxX = total.width() / 2f * factor;
        float maxY = total.height() / 2f * factor;
        surface.setOffSetX(Math.max(-maxX, Math.min(maxX, offSetX)));
        surface.setOffSetY(Math.max(-maxY, Math.min(maxY, offSetY)));
    }

    // ScaleGestureDetector

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Without a page rect there is nothing to map to, so the pinch is refused.
        if (surface.getPage_rect_total() == null) {
            return false;
        }
        scaling = true;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The scale factor of the current step is applied to the current scale, and the result is
        // clamped to the zoom range.
        float scale = surface.getScale() * detector.getScaleFactor();
        scale = Math.max(FlipperSurface.MIN_ZOOM, Math.min(FlipperSurface.MAX_ZOOM, scale));
        zoomAt(scale, detector.getFocusX(), detector.getFocusY());
        surface.invalidate();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    // GestureDetector

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Taps are handled in onSingleTapConfirmed instead, after a possible double tap has been
        // ruled out.
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // At scale 1 the pager pages instead.
        if (surface.getPage_rect_total() == null || surface.getScale() <= FlipperSurface.MIN_ZOOM) {
            return false;
        }
        scrolling = true;
        // The distances are the last move in screen pixels, positive when the finger goes left or
        // up. Dividing by the scale makes the page follow the finger. For example, at scale 2 a 20
        // px drag to the right adds 10 to the offset, which moves the page 20 px on screen.
        setOffSet(surface.getOffSetX() - distanceX / surface.getScale(), surface.getOffSetY() - distanceY / surface.getScale());
        surface.invalidate();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings are not handled, so a pan has no inertia.
        return false;
    }

    // OnDoubleTapListener

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        Rect total = surface.getPage_rect_total();
        if (total == null) {
            return false;
        }
        // The tap is kept in screen coordinates for debugDraw.
        debug_tap_x = e.getX();
        debug_tap_y = e.getY();
        float x = (e.getX() - total.centerX()) / surface.getScale() + total.centerX() - surface.getOffSetX();
        float y = (e.getY() - total.centerY()) / surface.getScale() + total.centerY() - surface.getOffSetY();

        // Marks are checked before geometries, so a mark wins where the two overlap. Page 1
        // geometries are checked before page 2.
        Enrichment enrichment = FlipperSurfaceEnrichment.getEnrichment(surface, x, y);
        if (enrichment != null) {
            surface.openEnrichment(enrichment, context);
            return true;
        }
        Geometry geometry = getGeometry(surface.getGeometries1(), x, y);
        if (geometry == null) {
            geometry = getGeometry(surface.getGeometries2(), x, y);
        }
        if (geometry != null) {
            surface.openGeometry(geometry);
            return true;
        }
        return false;
    }

    private static Geometry getGeometry(LinkedList<Geometry> geometries, float x, float y) {
        if (geometries != null) {
            for (Geometry g : geometries) {
                // The left and top edges are inside and the right and bottom edges are not. The
                // first geometry in list order wins.
                if (x >= g.getReal_x() && x < g.getReal_x() + g.getReal_width()
                        && y >= g.getReal_y() && y < g.getReal_y() + g.getReal_height()) {
                    return g;
                }
            }
        }
        return null;
    }

    /**
     * Zooms in to DOUBLE_TAP_ZOOM around the tap, or back to MIN_ZOOM when zoomed. Touches are
     * ignored by the surface while it animates.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (surface.getPage_rect_total() == null) {
            return false;
        }
        final float focusX = e.getX();
        final float focusY = e.getY();
        // Any scale above MIN_ZOOM goes back to MIN_ZOOM, otherwise the zoom goes to
        // DOUBLE_TAP_ZOOM. The tap point is the focus for the whole animation.
        float target = surface.getScale() > FlipperSurface.MIN_ZOOM ? FlipperSurface.MIN_ZOOM : DOUBLE_TAP_ZOOM;
        ValueAnimator animator = ValueAnimator.ofFloat(surface.getScale(), target);
        animator.setDuration(ZOOM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame sets an absolute scale around the same focus, so the frames do not
                // build up error.
                zoomAt((Float) animation.getAnimatedValue(), focusX, focusY);
                surface.invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // At MIN_ZOOM the surface is reset. Otherwise a FlipperRenderPatch asks for the
                // patches after its delay.
                surface.setAnimate(false);
                if (surface.getScale() <= FlipperSurface.MIN_ZOOM) {
                    surface.resetSurface();
                } else {
                    new FlipperRenderPatch(surface);
                }
            }
        });
        // The flag is set before start, so the surface already ignores touches during the first
        // frame.
        surface.setAnimate(true);
        animator.start();
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    // Debug (FlipperSurface.DEBUG)

    /**
     * Screen coordinates: the last single tap.
     */
    public void debugDraw(Canvas canvas) {
        // The circle is drawn only in DEBUG mode and after a first tap.
        if (FlipperSurface.DEBUG && debug_tap_x >= 0) {
            canvas.drawCircle(debug_tap_x, debug_tap_y, 10, debug_paint);
        }
    }

    /**
     * Page coordinates: the geometries' rects.
     */
    public void debugDrawScaled(Canvas canvas) {
        if (FlipperSurface.DEBUG) {
            debugDrawGeometries(canvas, surface.getGeometries1());
            debugDrawGeometries(canvas, surface.getGeometries2());
        }
    }

    /**
     * Outlines each geometry with the same bounds that getGeometry hit-tests.
     */
    private static void debugDrawGeometries(Canvas canvas, LinkedList<Geometry> geometries) {
        if (geometries != null) {
            for (Geometry g : geometries) {
                canvas.drawRect(g.getReal_x(), g.getReal_y(), g.getReal_x() + g.getReal_width(), g.getReal_y() + g.getReal_height(), debug_paint);
            }
        }
    }
}
