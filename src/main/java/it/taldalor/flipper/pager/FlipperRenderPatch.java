package it.taldalor.flipper.pager;

/**
 * Made when a zoom or pan gesture ends. After a short delay, so that the surface has drawn itself
 * at its new scale and offset (onDraw updates the visible rects), it asks for the patches.
 */
public class FlipperRenderPatch implements Runnable {

    private static final long DELAY = 200;

    private FlipperSurface surface;

    public FlipperRenderPatch(FlipperSurface surface) {
        this.surface = surface;
        surface.postDelayed(this, DELAY);
    }

    @Override
    public void run() {
        surface.renderPatch();
    }
}
