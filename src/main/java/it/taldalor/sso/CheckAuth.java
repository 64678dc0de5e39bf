/*
 * Checks on a background thread whether the device may open a given testata, edizione and issue.
 * While the check runs, the screen orientation is locked and a progress dialog that cannot be
 * cancelled is shown. check fills one shared instance and starts a thread on it. run calls
 * SSOHandler.auth, then posts back to the UI thread to dismiss the dialog and then either notify
 * the listener set through setOnAuthListener or show the server message.
 */
package it.taldalor.sso;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import it.taldalor.sso.response.ResponseAuth;
import it.taldalor.utility.Utility;

public class CheckAuth implements Runnable {
	/**
	 * This is the only instance. Each call to check overwrites its fields, and the listener stays
	 * set from one check to the next.
	 */
	private static CheckAuth checkAuth;
	
	private Activity activity;
	private String testata,edizione,issue;
	private Thread threadAuth;
	private OnAuth onAuthListener;
	private ProgressDialog progressDialog;
	private int startingOrientation;

	private CheckAuth() {
		
	}
	
	public static CheckAuth getInstance() {
		if(checkAuth==null) {
			checkAuth = new CheckAuth();
		}
		return checkAuth;
	}
	
	public static void check(Activity activity,String testata,String edizione,String issue) {
		CheckAuth checkAuth = getInstance();
		// The orientation is recorded before Utility.lockOrientation changes it, so run can put it
		// back afterwards.
		checkAuth.startingOrientation = activity.getRequestedOrientation();
		checkAuth.activity = activity;
		Utility.lockOrientation(activity);
		
		checkAuth.progressDialog = new ProgressDialog(activity); 
		checkAuth.progressDialog.setMessage("Caricamento...");
		checkAuth.progressDialog.setIcon(R.drawable.ic_launcher);
		checkAuth.progressDialog.setTitle(activity.getString(R.string.app_name));
		checkAuth.progressDialog.setCancelable(false);
		checkAuth.progressDialog.show();
		
		checkAuth.testata = testata;
		checkAuth.edizione = edizione;
		checkAuth.issue = issue;
		checkAuth.threadAuth = new Thread(checkAuth);
		checkAuth.threadAuth.start();
	}
	
	public static void setOnAuthListener(OnAuth onAuthListener) {
		getInstance().onAuthListener = onAuthListener;
	}
	
	@Override
	public void run() {
		
		final SSOHandler.Response response = SSOHandler.auth(activity,testata,edizione,issue);
		
		// This is computed on the worker thread so the UI runnable only reads final locals.
		final boolean showMessage = !response.status;
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog.dismiss();
				
				// An OK reply calls successfull or failed according to the auth flag. A non-OK
				// reply calls neither callback and only shows the message below.
				if(response.status) {
					// SSOHandler.auth leaves status true only when a ResponseAuth was parsed, so
					// the cast holds in this branch.
					ResponseAuth responseSubscription = (ResponseAuth)response.response;
					if(responseSubscription.isAuth()) {
						if(checkAuth.onAuthListener!=null) {
							checkAuth.onAuthListener.successfull();
						}
					}else{
						if(checkAuth.onAuthListener!=null) {
							checkAuth.onAuthListener.failed();
						}
					}
				}
				
				if(showMessage) {
					alert(activity, response.message);
				}
			}
		});
		
		// This restores the orientation recorded by check once the auth call has returned.
		activity.setRequestedOrientation(startingOrientation);
	}
	
	/**
	 * Builds a dialog that cannot be cancelled and is closed only by its Continua button. run uses
	 * it for non-OK replies.
	 */
	public void alert(Activity activity,String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(text);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(activity.getString(R.string.app_name));
		builder.setCancelable(false);
		builder.setPositiveButton("Continua", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	/**
	 * Callback for a check that got an OK reply: successfull when the data says auth is true,
	 * failed when it says false.
	 */
	public interface OnAuth {
		public void successfull();
		public void failed();
	}
}
