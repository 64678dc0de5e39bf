/*
 * Static helpers that connect the stored Bookmark to the pager. A bookmark keeps its page as a
 * 1-based string, while the adapter and the surfaces use 0-based indexes, so each helper converts
 * with plus or minus one. toggleBookmark updates the database and returns the bookmark the caller
 * must keep; notifyBookmarkChange then pushes it to the surfaces already on screen.
 */
package it.taldalor.flipper;

import android.content.res.Configuration;

import it.taldalor.flipper.pager.FlipperAdapter;
import it.taldalor.flipper.pager.FlipperPager;
import it.taldalor.flipper.pager.FlipperSurface;
import it.taldalor.models.Timone;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.db.ConfigurationDB;
import it.taldalor.utility.db.models.Bookmark;
import it.milato.caldalin.CaldalinHandler;

public class FlipperBookmark
{
	private final static String TAG = "FlipperBookmark";

	public static void notifyBookmarkChange(FlipperPager flipperPager, Bookmark bookmark)
	{
		if (flipperPager != null)
		{
			// Only the pager's current children are updated, which are the surfaces already
			// created; each child is cast to FlipperSurface.
			for (int i = 0; i < flipperPager.getChildCount(); i++)
			{
				((FlipperSurface) flipperPager.getChildAt(i)).updateBookmark(bookmark);
			}
		}
	}

	public static int loadBookmarkPosition(Bookmark bookmark, int orientation)
	{
		// bookmark must be non-null and hold a numeric page: "7" gives index 6 in portrait and
		// convertPosition(6) = spread 3 in landscape.
		int new_bookmark_position = Integer.parseInt(bookmark.getPage()) - 1;

		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
			new_bookmark_position = Flipper.convertPosition(new_bookmark_position, orientation);

		DSLog.d(TAG, "NEW BOOKMARK POSITION: " + new_bookmark_position);
		return new_bookmark_position;
	}

	public static boolean pageIsBookmark(Bookmark bookmark, int page)
	{
		boolean pageIsBookmark = false;

		if (bookmark != null)
		{
			// Compared as strings, so index 0 matches a bookmark page of "1".
			String pageString = String.valueOf(page + 1);
			pageIsBookmark = bookmark.getPage().equals(pageString);

			DSLog.e(TAG, "BOOK: " + bookmark.getPage() + " PAGE: " + pageString);
		}

		return pageIsBookmark;
	}

	public static Bookmark toggleBookmark(ConfigurationDB configurationDB, Timone timone, Bookmark bookmark, FlipperAdapter flipperAdapter)
	{
		// Requires the adapter to have a current surface; its 0-based position is turned into the
		// 1-based page kept in the bookmark.
		int current_page = flipperAdapter.getCurrent_surface().getRealPosition();
		current_page++;
		
		CaldalinHandler.sfoglio_bookmark(timone.getNewspaper(), timone.getEdition(), timone.getIssue(), String.valueOf(current_page));
		
		boolean updateDB = true;

		if (bookmark != null)
		{
			DSLog.e(TAG, "Existing bookmark found " + bookmark);

			// Same page means toggle off, so the old bookmark is only deleted; a different page
			// deletes the old one and inserts a new one, which moves the bookmark.
			updateDB = !bookmark.getPage().equals(String.valueOf(current_page));

			if (configurationDB.deleteBookmark(bookmark))
			{
				bookmark = null;
			}
		}

		if (updateDB)
		{
			bookmark = new Bookmark();
			bookmark.setNewspaper(timone.getNewspaper());
			bookmark.setEdition(timone.getEdition());
			bookmark.setIssue(timone.getIssue());
			bookmark.setPage(String.valueOf(current_page));

			configurationDB.insertBookmark(bookmark);
			// An ID of -1 after the insert means the insert failed, so null is returned and the
			// caller shows no bookmark.
			if (bookmark.getID() == -1)
			{
				DSLog.e(TAG, "Error: Failed to insert bookmark");
				bookmark = null;
			}
		}

		else
		{
			DSLog.e(TAG, "Bookmark removed");
		}

		DSLog.e(TAG, "BOOKMARK: : " + bookmark);

		return bookmark;
	}

}
