/*
 * Shows the archive of downloaded issues as a grid and lets the user delete them. onCreateView
 * first purges issues older than each ToCancel rule's day limit. It then loads the newspapers from
 * ConfigurationDB, regroups them into national, local and other groups, wires the views and fills
 * the grid for the selected group and edition. Nearly all state is static, so the static helpers
 * depend on onCreateView having run and set the views, the activity and, for a non-empty archive,
 * the adapter. Both delete flows confirm in a dialog, remove DB rows and folders, then reload,
 * regroup and redraw.
 */
package it.milato.repubblica.sfoglio.andr.Archivio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.taldalor.utility.FileUtility;
import it.taldalor.utility.db.ConfigurationDB;
import it.taldalor.utility.db.models.DownloadedIssue;
import it.taldalor.utility.db.models.Newspaper;
import it.taldalor.utility.db.models.ToCancel;
import it.milato.android.sfoglio.smartphone.R;
import it.milato.repubblica.sfoglio.andr.MainActivity;
import it.milato.repubblica.sfoglio.andr.Splash;
import it.milato.caldalin.CaldalinHandler;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

public class Archivio extends Fragment {

	/**
	 * Kept static so the static refresh and delete methods can reach them; they always belong to
	 * the most recently created view.
	 */
	private static GridView grid_archivio;
	private static GridArchivioAdapter adapter;
	private static Activity activity_archivio;
	private static LinkedList<Newspaper> newspapers;
	/**
	 * Index into the regrouped newspapers list and into that group's editions. Set from the
	 * picker's result and reset to 0 whenever they no longer fit.
	 */
	private static int sezione_selezionata = 0, edizione_selezionata = 0;
	private static TextView txt_elimina_issues;
	private static LinearLayout lay_elimina_issue, btn_elimina_tutto,
			btn_elimina_issues, btn_annulla_elimina;
	/**
	 * Issues picked for deletion, matched by object reference when a tap toggles them.
	 */
	static LinkedList<DownloadedIssue> items_to_delete = new LinkedList<DownloadedIssue>();
	/**
	 * True while the delete bar is open, so the next tap toggles an issue instead of opening the
	 * bar.
	 */
	private static boolean showLayDelete;
	private static TextView txtArchivioVuoto;
	private static RelativeLayout lay_griglia, lay_lista;
	private static ProgressBar progress;
	ConfigurationDB db;

	View view;

	@Override
	public void onResume() {
		super.onResume();
		// Expired issues are purged each time the fragment comes back to the foreground, but the
		// grid is not redrawn here.
		svuotaArchivio(getActivity());
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_archivio, container, false);

		CaldalinHandler.apertura_sezione("archivio", Splash.jsonLogin);

		activity_archivio = getActivity();
		db = new ConfigurationDB(getActivity().getApplicationContext());
		// Purging before getNewspapers keeps expired issues out of the list that is shown.
		svuotaArchivio(activity_archivio);
		newspapers = db.getNewspapers();
		// Must run before impostaContenuti, because the selection indexes refer to the regrouped
		// list.
		ordinaNewspaper();
		creaLayout();
		impostaContenuti();
		return view;
	}

	private void creaLayout() {
		// Any earlier selection and edit mode are dropped because the delete bar starts out hidden.
		items_to_delete.clear();
		GridArchivioAdapter.setIsEditActive(false);
		lay_elimina_issue = (LinearLayout) view
				.findViewById(R.id.lay_elimina_issue);
		btn_elimina_tutto = (LinearLayout) view
				.findViewById(R.id.btn_elimina_tutto);
		btn_elimina_issues = (LinearLayout) view
				.findViewById(R.id.btn_elimina_issues);
		txt_elimina_issues = (TextView) view
				.findViewById(R.id.txt_elimina_issues);

		btn_annulla_elimina = (LinearLayout) view
				.findViewById(R.id.btn_annulla);
		btn_annulla_elimina.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling hides the bar, empties the selection and leaves edit mode without
				// deleting anything.
				svuotaCodaDelete();
			}
		});

		btn_elimina_tutto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				eliminaInteraEdizione();
			}
		});

		btn_elimina_issues.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A toast is shown instead of the dialog when nothing is selected.
				if (items_to_delete != null) {
					if (items_to_delete.size() > 0) {
						eliminaIssues(items_to_delete);
					} else {
						Toast.makeText(activity_archivio,
								"Nessuna copia selezionata.", Toast.LENGTH_SHORT)
								.show();
					}

				} else {
					Toast.makeText(activity_archivio,
							"Nessuna copia selezionata.", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		txtArchivioVuoto = (TextView) view.findViewById(R.id.txt_archivio_vuoto);
		lay_griglia = (RelativeLayout) view
				.findViewById(R.id.lay_griglia_archivio);

		progress = (ProgressBar) view.findViewById(R.id.progress_archivio);
		grid_archivio = (GridView) view.findViewById(R.id.gridview_archivio);

		lay_lista = (RelativeLayout) view.findViewById(R.id.lay_lista_archivio);
		lay_lista.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 23 is matched in onActivityResult, which reads the chosen group and
				// edition indexes from the result.
				Intent i = new Intent(getActivity(), ScegliArchivio.class);
				i.putExtra("edizioni", newspapers);
				startActivityForResult(i, 23);
			}
		});

	}

	private static void impostaContenuti() {
		if (newspapers != null && newspapers.size() > 0) {
			txtArchivioVuoto.setVisibility(View.GONE);
			lay_griglia.setVisibility(View.VISIBLE);
			lay_lista.setVisibility(View.VISIBLE);
			// A selection from an earlier, longer list may no longer fit after deletions. With 2
			// groups and sezione_selezionata at 2, both indexes go back to 0.
			if (newspapers.size() <= sezione_selezionata) {
				sezione_selezionata = 0;
				edizione_selezionata = 0;
			}
			// A null group or null edition also falls back to the first edition of the first
			// group.
			if (newspapers.get(sezione_selezionata) != null) {
				if (newspapers.get(sezione_selezionata).getEdition(
						edizione_selezionata) != null) {
				} else {
					sezione_selezionata = 0;
					edizione_selezionata = 0;
				}
			} else {
				sezione_selezionata = 0;
				edizione_selezionata = 0;

			}

			progress.setVisibility(View.VISIBLE);

			// The grid shows only the downloaded issues of the selected edition, and a new adapter
			// replaces the old one on every call.
			adapter = new GridArchivioAdapter(newspapers.get(sezione_selezionata)
					.getEdition(edizione_selezionata).getDownloadedIssues(),
					activity_archivio.getApplicationContext());

			grid_archivio.setAdapter(adapter);
			progress.setVisibility(View.GONE);

			if (newspapers.size() > sezione_selezionata) {
				// Tracking event carrying the code of the shown group, such as "REP".
				CaldalinHandler.archivio_selezione_testata(newspapers
						.get(sezione_selezionata).getNewspaper());
			}

		} else {
			// The empty message replaces both the grid and the picker row.
			txtArchivioVuoto.setVisibility(View.VISIBLE);
			lay_griglia.setVisibility(View.GONE);
			lay_lista.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as a cancelled picker, keeps the current selection.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 23) {

				// A missing extra selects index 0.
				sezione_selezionata = data.getIntExtra("sezione_selezionata", 0);
				edizione_selezionata = data.getIntExtra("edizione_selezionata", 0);

				impostaContenuti();

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("NewApi")
	public static void showLayDeleteIssue(DownloadedIssue issue) {
		// Needs the adapter that impostaContenuti sets for a non-empty archive. Every call
		// switches the grid to edit mode and redraws it.
		adapter.setIsEditActive(true);
		adapter.notifyDataSetChanged();
		// With the bar open, a tap toggles the issue: the same object already in the list is
		// removed, otherwise it is added. Removing the last one leaves the bar open with "Elimina
		// (0)".
		if (showLayDelete) {
			boolean esiste = false;
			for (int i = 0; i < items_to_delete.size(); i++) {
				if (items_to_delete.get(i) == issue) {
					items_to_delete.remove(i);
					txt_elimina_issues.setText("Elimina ("
							+ items_to_delete.size() + ")");
					esiste = true;
				}
			}
			if (!esiste) {

				items_to_delete.add(issue);
				txt_elimina_issues.setText("Elimina (" + items_to_delete.size()
						+ ")");

			}

		} else {

			// The first tap opens the bar with that issue already selected.
			lay_elimina_issue.setVisibility(View.VISIBLE);
			items_to_delete.add(issue);
			txt_elimina_issues.setText("Elimina (" + items_to_delete.size()
					+ ")");
			showLayDelete = true;

		}

	}

	private static void svuotaCodaDelete() {
		lay_elimina_issue.setVisibility(View.GONE);
		items_to_delete.clear();
		showLayDelete = false;
		adapter.setIsEditActive(false);
		adapter.notifyDataSetChanged();
	}

	/**
	 * The caller passes the static list itself, so clearing the parameter after deleting also
	 * empties the shared selection.
	 */
	private static void eliminaIssues(final LinkedList<DownloadedIssue> items_to_delete) {

		activity_archivio.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						activity_archivio);
				builder.setTitle("la Repubblica+");
				builder.setMessage(
						"Sei sicuro di voler eliminare tutte le copie selezionate?");
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setPositiveButton("Conferma",
						new DialogInterface.OnClickListener() {
				        	@SuppressWarnings("static-access")
							@Override
				            public void onClick(DialogInterface dialog, int id) {
				                dialog.dismiss();

				                ConfigurationDB db = new ConfigurationDB(activity_archivio);

				            	for (int i = 0; i < items_to_delete.size(); i++) {
									DownloadedIssue downloadedIssue = items_to_delete
											.get(i);
									// For each issue the DB row is removed, then its folder
									// files/issues/<newspaper>/<issue>/<edition>/ is deleted if
									// present. The memory indicator is updated only when a folder
									// was removed, and a tracking event is sent for each issue.
									db.deleteDownloadedIssue(downloadedIssue);
									String folder = activity_archivio.getFilesDir()
											.toString() + "/issues/";

									String path = folder
											+ downloadedIssue.getNewspaper()
											+ "/"
											+ downloadedIssue.getIssue() + "/"
											+ downloadedIssue.getEdition() + "/";
									File file = new File(path);

									if (file.exists()) {
										FileUtility.deleteFileOrFolder(file);
										MainActivity
												.setMemoria(activity_archivio);
									}
									CaldalinHandler
											.archivio_edizione_delete(
													downloadedIssue
															.getNewspaper(),
													downloadedIssue
															.getEdition(),
													downloadedIssue.getIssue(),
													"1");

								}
            	            	// Reloading from the DB drops the deleted issues, and regrouping
            	            	// must come before impostaContenuti because its indexes refer to
            	            	// the grouped list.
            	            	newspapers.clear();
            	            	newspapers = db.getNewspapers();
            	            	 lay_elimina_issue.setVisibility(View.GONE);
            	            	 items_to_delete.clear();
            	            	showLayDelete = false;
            	            	ordinaNewspaper();
            	            	impostaContenuti();
				            }
				        });
					builder.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();

						}
					});

					// Back or an outside tap closes the dialog without deleting anything.
					builder.setCancelable(true);
					builder.show();

			}
		});

	}

	@SuppressLint("NewApi")
	private static void eliminaInteraEdizione() {

		activity_archivio.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						activity_archivio);
				builder.setTitle("la Repubblica+");
				builder.setMessage(
						"Sei sicuro di voler eliminare tutte le copie salvate di questa edizione?");
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setPositiveButton("Conferma",
						new DialogInterface.OnClickListener() {
				        	@SuppressWarnings("static-access")
							@Override
				            public void onClick(DialogInterface dialog, int id) {
				                dialog.dismiss();

				                ConfigurationDB db = new ConfigurationDB(activity_archivio);

				            	// Walks every downloaded issue of the selected edition, looking
				            	// the list up again from the in-memory model on each turn.
				            	for (int i = 0; i < newspapers.get(sezione_selezionata).getEdition(edizione_selezionata).getDownloadedIssues().size(); i++) {
									DownloadedIssue downloadedIssue = newspapers.get(sezione_selezionata).getEdition(edizione_selezionata).getDownloadedIssues()
											.get(i);
									db.deleteDownloadedIssue(downloadedIssue);
									String folder = activity_archivio.getFilesDir()
											.toString() + "/issues/";

									String path = folder
											+ downloadedIssue.getNewspaper()
											+ "/"
											+ downloadedIssue.getIssue() + "/"
											+ downloadedIssue.getEdition() + "/";
									File file = new File(path);

									if (file.exists()) {
										FileUtility.deleteFileOrFolder(file);
										MainActivity
												.setMemoria(activity_archivio);
									}
									CaldalinHandler
											.archivio_edizione_delete(
													downloadedIssue
															.getNewspaper(),
													downloadedIssue
															.getEdition(),
													downloadedIssue.getIssue(),
													"1");

								}
            	            	// Same reload, regroup and redraw sequence as after deleting the
            	            	// selected issues.
            	            	newspapers.clear();
            	            	newspapers = db.getNewspapers();
            	            	 lay_elimina_issue.setVisibility(View.GONE);
            	            	 items_to_delete.clear();
          	            	showLayDelete = false;
            	            	ordinaNewspaper();
            	            	impostaContenuti();
				            }
				        });
					builder.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();

						}
					});

					builder.setCancelable(true);
					builder.show();

			}
		});

	}



	@Override
	public void onDetach() {

		super.onDetach();
		// Resetting the flag means the next tap after the fragment is reattached opens the bar
		// again.
		showLayDelete = false;
	}

	/**
	 * Merges the editions of every REP entry into an "EDIZIONE NAZIONALE" group and those of every
	 * LOC entry into "EDIZIONI LOCALI". Entries with any other code go into "PRODOTTI". Groups
	 * without editions are left out, so entries REP and XYZ give two groups, with PRODOTTI at
	 * index 1.
	 */
	private static void ordinaNewspaper() {
		int rep = 0, loc = 0, altro = 0;
		Newspaper nazionale, locali, prodotti;

		nazionale = new Newspaper();
		locali = new Newspaper();
		prodotti = new Newspaper();

		// These counts only decide which groups get a code and description; the editions are
		// gathered in the loops below.
		for (int i = 0; i < newspapers.size(); i++) {
			if (newspapers.get(i).getNewspaper().equals("REP")) {
				rep = rep + 1;
			}
		}

		for (int i = 0; i < newspapers.size(); i++) {
			if (newspapers.get(i).getNewspaper().equals("LOC")) {
				loc = loc + 1;
			}
		}
		for (int i = 0; i < newspapers.size(); i++) {
			if (!newspapers.get(i).getNewspaper().equals("REP")
					&& !newspapers.get(i).getNewspaper().equals("REP")) {
				altro = altro + 1;

			}
		}

		if (rep > 0) {
			nazionale.setNewspaper("REP");
			nazionale.setNewspaper_description("EDIZIONE NAZIONALE");

			for (int i = 0; i < newspapers.size(); i++) {
				if (newspapers.get(i).getNewspaper().equals("REP")) {

					for (int j = 0; j < newspapers.get(i).getEditionCount(); j++) {
						nazionale.addEdition(newspapers.get(i).getEdition(j));
					}

				}

			}

		}

		if (loc > 0) {
			locali.setNewspaper("LOC");
			locali.setNewspaper_description("EDIZIONI LOCALI");

			for (int i = 0; i < newspapers.size(); i++) {
				if (newspapers.get(i).getNewspaper().equals("LOC")) {

					for (int j = 0; j < newspapers.get(i).getEditionCount(); j++) {
						locali.addEdition(newspapers.get(i).getEdition(j));

					}

				}

			}

		}

		if (altro > 0) {
			prodotti.setNewspaper("PROD");
			prodotti.setNewspaper_description("PRODOTTI");

			for (int i = 0; i < newspapers.size(); i++) {
				if (!newspapers.get(i).getNewspaper().equals("REP")
						&& !newspapers.get(i).getNewspaper().equals("LOC")) {

					for (int j = 0; j < newspapers.get(i).getEditionCount(); j++) {
						prodotti.addEdition(newspapers.get(i).getEdition(j));

					}
				}

			}

		}
		// The same list object is cleared and refilled, in the order national, local, products.
		newspapers.clear();

		if (nazionale != null && nazionale.getEditionCount() > 0) {
			newspapers.add(nazionale);
		}

		if (locali != null && locali.getEditionCount() > 0) {
			newspapers.add(locali);
		}

		if (prodotti != null && prodotti.getEditionCount() > 0) {
			newspapers.add(prodotti);
		}

	}

	/**
	 * Each ToCancel rule gives a newspaper, an edition and a day limit. Every downloaded issue of
	 * that pair whose age in whole days reaches the limit loses its folder and its DB row, and a
	 * tracking event is sent for it.
	 */
	private static void svuotaArchivio(Context context) {
		LinkedList<ToCancel> listaDaEliminare = new LinkedList<ToCancel>();

		ConfigurationDB db = new ConfigurationDB(context);
		listaDaEliminare = db.loadToCancel();
		if (listaDaEliminare.size() > 0) {
			for (int i = 0; i < listaDaEliminare.size(); i++) {
				// A non-numeric day limit throws here rather than skipping the rule.
				int giorni = Integer.valueOf(listaDaEliminare.get(i)
						.getGiorni());
				LinkedList<DownloadedIssue> list = db.getDownloadedIssues(
						listaDaEliminare.get(i).getNewspaper(), listaDaEliminare
								.get(i).getEdition());

				if (list.size() > 0) {
					for (int j = 0; j < list.size(); j++) {
						// The issue is a yyyyMMdd string rewritten as yyyy-MM-dd for the parser;
						// everything after the sixth character becomes the day.
						String date = list.get(j).getIssue();
						String dataCorretta = date.substring(0, 4) + "-"
								+ date.substring(4, 6) + "-"
								+ date.substring(6, date.length());
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd");
						Date dateCorressa;
						try {
							dateCorressa = formatter.parse(dataCorretta);

							System.out.println(dateCorressa);

							@SuppressWarnings("unused")
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy/MM/dd");

							// Gives the issue date minus now in whole days. An issue 36 hours old
							// gives -1, so a limit of 1 deletes it and a limit of 2 keeps it.
							long differenceDays = getDifferenceDays(new Date(),
									dateCorressa);

							if (Math.abs(differenceDays) >= giorni) {

								String folder = context.getFilesDir()
										.toString() + "/issues/";

								String path = folder
										+ list.get(j).getNewspaper()
										+ "/"
										+ list.get(j).getIssue()
										+ "/"
										+ list.get(j).getEdition()
										+ "/";
								File file = new File(path);

								// The DB row is deleted even when the folder is already gone. The
								// tracking event below is sent either way.
								if (file.exists()) {
									FileUtility.deleteFileOrFolder(file);
								}
								db.deleteDownloadedIssue(list.get(j)
										.getNewspaper(),
										list.get(j).getEdition(),
										list.get(j).getIssue());
								CaldalinHandler.archivio_edizione_delete(list
										.get(j).getNewspaper(), list.get(j)
										.getEdition(),
										list.get(j).getIssue(), "1");

							}

						} catch (ParseException e) {
							// A string that does not parse skips only that issue, and the loop
							// goes on.
							e.printStackTrace();
						}

					}

				}

			}
		}
	}

	/**
	 * Returns d2 minus d1 in days, truncated toward zero by TimeUnit.convert, so -36 hours gives
	 * -1. The result is negative when d2 is earlier than d1.
	 */
	public static long getDifferenceDays(Date d1, Date d2) {
		long diff = d2.getTime() - d1.getTime();
		return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
	}
}
