/*
 * Builds progress dialogs and one-button alert dialogs for an Activity. For each text, the
 * overloads accept either a string resource id or a literal string. Ids are resolved with
 * getString, and every overload ends in the all-String version, which does the real setup. The
 * returned dialog or builder is not shown yet.
 */
package it.milato.repubblica.sfoglio.andr.Utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import it.taldalor.sfogliatore.R;

public class AlertHandler {

	/**
	 * Each id passes through context.getString, so an unknown resource id throws
	 * Resources.NotFoundException before any dialog is built.
	 */
	public static ProgressDialog getProgressDialog(Activity context, int title, int message) {
		return getProgressDialog(context, context.getString(title), context.getString(message));
	}

	public static ProgressDialog getProgressDialog(Activity context, String title, int message) {
		return getProgressDialog(context, title, context.getString(message));
	}

	public static ProgressDialog getProgressDialog(Activity context, int title, String message) {
		return getProgressDialog(context, context.getString(title), message);
	}

	/**
	 * The dialog is not cancelable, so the back key and outside taps leave it open; the caller
	 * must dismiss it.
	 */
	public static ProgressDialog getProgressDialog(Activity context, String title, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIcon(R.drawable.ic_launcher);
		dialog.setCancelable(false);
		return dialog;
	}

	public static AlertDialog.Builder getAlertDialogBuilder(Activity context, String title, int message, int buttonText, boolean closeActivity) {
		return getAlertDialogBuilder(context, title, context.getString(message), context.getString(buttonText), closeActivity);
	}

	public static AlertDialog.Builder getAlertDialogBuilder(Activity context, String title, String message, int buttonText, boolean closeActivity) {
		return getAlertDialogBuilder(context, title, message, context.getString(buttonText), closeActivity);
	}

	public static AlertDialog.Builder getAlertDialogBuilder(Activity context, String title, int message, String buttonText, boolean closeActivity) {
		return getAlertDialogBuilder(context, title, context.getString(message), buttonText, closeActivity);
	}

	public static AlertDialog.Builder getAlertDialogBuilder(Activity context, int title, String message, String buttonText, boolean closeActivity) {
		return getAlertDialogBuilder(context, context.getString(title), message, buttonText, closeActivity);
	}

	public static AlertDialog.Builder getAlertDialogBuilder(Activity context, int title, int message, String buttonText, boolean closeActivity) {
		return getAlertDialogBuilder(context, context.getString(title), context.getString(message), buttonText, closeActivity);
	}

	public static AlertDialog.Builder getAlertDialogBuilder(Activity context, int title, String message, int buttonText, boolean closeActivity) {
		return getAlertDialogBuilder(context, context.getString(title), message, context.getString(buttonText), closeActivity);
	}

	public static AlertDialog.Builder getAlertDialogBuilder(Activity context, int title, int message, int buttonText, boolean closeActivity) {
		return getAlertDialogBuilder(context, context.getString(title), context.getString(message), context.getString(buttonText), closeActivity);
	}

	/**
	 * The alert's single positive button always dismisses the dialog. Because the builder is
	 * cancelable, pressing back dismisses the dialog without running the click handler, so
	 * closeActivity has no effect on that path. The caller must call show() or create() on the
	 * returned builder.
	 */
	public static AlertDialog.Builder getAlertDialogBuilder(final Activity context, String title, String message, String buttonText, final boolean closeActivity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(title);
		builder.setMessage(message);

		builder.setIcon(android.R.drawable.ic_dialog_alert);

		builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				if (closeActivity) {
					// Uses onBackPressed rather than finish, so the activity's own back handling
					// decides what closing means.
					context.onBackPressed();
				}
			}
		});

		builder.setCancelable(true);

		return builder;
	}

}
