/*
 * Supplies the pager with FlipperSurface views over the pages of a Timone. Portrait shows one page
 * per item. Landscape shows a single cover page, then two-page spreads. getRealPosition maps an
 * item index to the index of its first page, and isSinglePage decides whether a landscape surface
 * shows one page or two. The surface the pager marks as primary is remembered, so FlipperPager can
 * check its zoom before allowing swipes.
 */
package it.taldalor.flipper.pager;

import android.content.res.Configuration;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import it.taldalor.models.Timone;
import it.taldalor.utility.db.models.Bookmark;

public class FlipperAdapter extends PagerAdapter {

    private Timone timone;
    private Bookmark bookmark;
    private int orientation;
    private FlipperSurface current_surface;

    public FlipperAdapter(Timone timone, int orientation) {
        this.timone = timone;
        this.orientation = orientation;
    }

    public void setTimone(Timone timone) {
        this.timone = timone;
    }

    /**
     * Only surfaces instantiated after this call get the new bookmark; surfaces already created
     * keep the state set in instantiateItem.
     */
    public void setBookmark(Bookmark bookmark) {
        this.bookmark = bookmark;
    }

    @Override
    public int getCount() {
        // Landscape count is half the pages plus one for the cover: with 6 pages, 6 / 2 + 1 gives
        // 4 items, showing pages 0, 1-2, 3-4 and 5.
        return (orientation == Configuration.ORIENTATION_LANDSCAPE) ? (int) Math.ceil(timone.getPages().size() / 2) + 1 : timone.getPages().size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        FlipperSurface surface;
        int realPosition=this.getRealPosition(position);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            boolean singlePage=this.isSinglePage(realPosition,position);
            surface = new FlipperSurface(container.getContext(), timone, position, realPosition, singlePage);
        } else {
            surface = new FlipperSurface(container.getContext(), timone,position,realPosition, true);
        }

        surface.updateBookmark(bookmark);
        container.addView(surface);
        return surface;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The pager calls this for the item now shown; the recorded surface is what FlipperPager
        // reads to decide whether swiping is allowed.
        FlipperSurface surface = (FlipperSurface) object;
        if (surface != null) {
            setCurrent_surface(surface);
        }
        super.setPrimaryItem(container, position, object);
    }

    public FlipperSurface getCurrent_surface() {
        return current_surface;
    }

    public void setCurrent_surface(FlipperSurface current_surface) {
        this.current_surface = current_surface;
    }


    public boolean isSinglePage(int realPosition,int position) {
        // A landscape item is single when it is the cover (item 0) or when it starts on the last
        // page, which happens with an even page count.
        return ((realPosition == (timone.getPages().size() - 1)) || (position == 0));
    }

    public int getRealPosition(int position) {
        // Landscape item 0 maps to page 0 and item n to page 2n - 1, so item 1 starts at page 1
        // and item 2 at page 3.
        return (orientation == Configuration.ORIENTATION_LANDSCAPE) ? (position == 0 ? position * 2 : (position * 2) - 1) : position;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        FlipperSurface surface = (FlipperSurface) object;
        // destroy stops the surface's worker threads before the view is removed; removal detaches
        // it, which unregisters its broadcast receiver.
        surface.destroy();
        container.removeView(surface);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
