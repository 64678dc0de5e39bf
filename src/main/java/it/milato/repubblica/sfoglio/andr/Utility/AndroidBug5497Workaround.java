package it.milato.repubblica.sfoglio.andr.Utility;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In a full-screen window adjustResize does not shrink the content when the soft keyboard opens
 * (Android issue 5497). This follows the visible part of the window and sets the content height
 * to it, so that a focused field stays above the keyboard.
 */
public class AndroidBug5497Workaround {

	private View contenuto;
	private FrameLayout.LayoutParams parametri;
	private int altezzaPrecedente;

	/**
	 * To be called after setContentView.
	 */
	public static void assistActivity(Activity activity) {
		new AndroidBug5497Workaround(activity);
	}

	private AndroidBug5497Workaround(Activity activity) {
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		contenuto = content.getChildAt(0);
		parametri = (FrameLayout.LayoutParams) contenuto.getLayoutParams();
		contenuto.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				ridimensiona();
			}
		});
	}

	private void ridimensiona() {
		Rect visibile = new Rect();
		contenuto.getWindowVisibleDisplayFrame(visibile);
		int altezzaVisibile = visibile.bottom - visibile.top;

		if (altezzaVisibile != altezzaPrecedente) {
			int altezzaTotale = contenuto.getRootView().getHeight();
			int tastiera = altezzaTotale - altezzaVisibile;

			// Oltre un quarto dello schermo nascosto: la tastiera è aperta
			if (tastiera > altezzaTotale / 4) {
				parametri.height = altezzaTotale - tastiera;
			} else {
				parametri.height = altezzaTotale;
			}
			contenuto.requestLayout();
			altezzaPrecedente = altezzaVisibile;
		}
	}

}
