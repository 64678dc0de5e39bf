/*
 * Plays the first item URL of an enrichment in a full-screen VideoView with media controls, behind
 * a progress dialog that cannot be cancelled. onCreate shows the dialog, binds the views, stores
 * the URL and starts a thread on this activity's run. run hands the player setup back to the UI
 * thread, or, without a URL, only dismisses the dialog. The dialog goes once the player is
 * prepared; on a player error an alert is shown and the screen closes when the user confirms.
 * chiudiMaschera interrupts the thread, dismisses the dialog and finishes with a slide-out
 * animation.
 */
package it.taldalor.flipper.enrichments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import it.taldalor.models.enrichments.Enrichment;
import it.taldalor.sfogliatore.R;
import it.taldalor.utility.DSLog;

/**
 * Classe che gestisce l'apertura di arricchimenti di tipo Video
 */
public class EVideo extends Activity implements Runnable {

	private static final String TAG = "ELink";

	/**
	 * Dismissed from several places (prepared, error, no URL, closing), which is why each dismiss
	 * is guarded by a null check.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Written in onCreate before the thread starts and read from run; stays null when the
	 * enrichment has no items.
	 */
	private String url;
	private VideoView media_video;
	private ImageView btn_close;
	/**
	 * Kept so that chiudiMaschera can interrupt it.
	 */
	private Thread videoThread;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The dialog is shown before the layout is inflated; since it cannot be cancelled, it only
		// goes through the dismiss calls.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Video");
		progressDialog.setMessage("Caricamento..");
		progressDialog.setCancelable(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				chiudiMaschera();
			}
		});
		progressDialog.show();

		Enrichment enrichment = (Enrichment)getIntent().getSerializableExtra("enrichment");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_evideo);

		media_video = (VideoView)findViewById(R.id.media_video);
		btn_close = (ImageView)findViewById(R.id.btn_close);

		// With no items, finish is called but onCreate goes on: the close listener is set and the
		// thread starts with url still null.
		if(enrichment.getItemCount() == 0) {
			progressDialog.dismiss();
			finish();
		}
		else
			url = enrichment.getItem(0).getUrl();
		
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.abc_fade_in));
				chiudiMaschera();
			}
		});

		// The thread is started after url is assigned, so run sees the assigned value.
		videoThread = new Thread(this);
		videoThread.start();
		
		overridePendingTransition(R.anim.move_in_bottom, R.anim.move_in_bottom);
	}

	@Override
	public void onBackPressed()
	{
		chiudiMaschera();
	}

	/**
	 * Chiude l'activity corrente
	 */
	private void chiudiMaschera()
	{
		// Interrupting only sets the flag; run checks it once at its start, so a thread past that
		// check still posts the player setup.
		if(videoThread != null)
			videoThread.interrupt();
		if(progressDialog != null)
			progressDialog.dismiss();
		this.finish();

		overridePendingTransition(R.anim.move_out_left, R.anim.move_out_left);
	}

	@Override
	public void run() {
		if(url != null && !url.equals("") && !Thread.interrupted())
		{
			// The VideoView and the dialogs must be used on the UI thread, so all player setup is
			// posted there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// VIDEOPLAYER
					MediaController media_controller = new MediaController(EVideo.this);
					media_controller.setAnchorView(media_video);
					media_video.setMediaController(media_controller);
					media_video.setVideoURI(Uri.parse(url));
					media_video.requestFocus();
					media_video.start();

					media_video.setOnErrorListener(new MediaPlayer.OnErrorListener(){
						public boolean onError(MediaPlayer player, int what, int extra)
						{
							DSLog.e(TAG, "Error Listener Media Video");
							EVideo.this.runOnUiThread(new Runnable(){
								public void run(){
									if(progressDialog != null)
										progressDialog.dismiss();

									AlertDialog.Builder builder = new AlertDialog.Builder(EVideo.this);
									builder.setMessage("Errore nel caricamento del video.");
									builder.setCancelable(false);
									builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											// Confirming the error closes the whole screen, not
											// only the alert.
											chiudiMaschera();
										}
									});
									builder.show();
								}
							});
							
							// Returning true marks the error as handled, so the VideoView shows no
							// error dialog of its own and the completion listener is not called.
							return true;
						}
					});

					media_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							// Playback is ready, so the loading dialog can go; the video stays on
							// screen.
							runOnUiThread(new Runnable(){
								public void run(){
									if(progressDialog != null)
										progressDialog.dismiss();
								}
							});
						}
					});

					DSLog.e(TAG, "URL: " + url);
				}
			});
		}
		else
		{
			// Nothing to play: the dialog goes, so that the screen can be closed.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(progressDialog != null)
						progressDialog.dismiss();
				}
			});
		}
	}
}
