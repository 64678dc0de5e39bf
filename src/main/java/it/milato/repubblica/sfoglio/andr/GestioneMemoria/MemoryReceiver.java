/*
 * Deletes downloaded issues that are older than a retention period set per newspaper and edition.
 * On each broadcast it loads the ToCancel rules from ConfigurationDB and, for each rule, that
 * edition's downloaded issues. Each issue string is read as year, month and day, and the issue is
 * compared with the current time. When the day gap reaches the rule's limit, the issue's folder
 * under the app files directory is deleted along with its database row.
 */
package it.milato.repubblica.sfoglio.andr.GestioneMemoria;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import it.taldalor.utility.FileUtility;
import it.taldalor.utility.db.ConfigurationDB;
import it.taldalor.utility.db.models.DownloadedIssue;
import it.taldalor.utility.db.models.ToCancel;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MemoryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        List<ToCancel> tocanceledition = new LinkedList<ToCancel>();
        ConfigurationDB db = new ConfigurationDB(context);

        tocanceledition = db.loadToCancel();
        if (tocanceledition.size() > 0) {
            for (int index = 0; index < tocanceledition.size(); index++) {
                // The retention is stored as text and parsed here; text that is not a number
                // throws NumberFormatException, which is not caught.
                int days = Integer.valueOf(tocanceledition.get(index).getGiorni());
                LinkedList<DownloadedIssue> items = db.getDownloadedIssues(tocanceledition.get(index).getNewspaper(),
                        tocanceledition.get(index).getEdition());
                if (items.size() > 0) {
                    for (int i = 0; i < items.size(); i++) {
                        String date_String = items.get(i).getIssue();
                        // The issue string is split by position: four year digits, two month
                        // digits, then the rest as the day; a string shorter than six characters
                        // throws.
                        String year = date_String.substring(0, 4);
                        String month = date_String.substring(4, 6);
                        String day = date_String.substring(6, date_String.length());
                        date_String = year + "-" + month + "-" + day;

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            Date date = sdf.parse(date_String);
                            System.out.println(date);
                            sdf = new SimpleDateFormat("yyyy/MM/dd");

                            // Passing now first makes the difference negative for past issues, so
                            // the absolute value is taken below.
                            long differenceDays = getDifferenceDays(new Date(), date);

                            // The absolute value means an issue dated the same number of days
                            // ahead also qualifies; with a limit of 0 every issue qualifies.
                            if (Math.abs(differenceDays) >= days) {
                                // The folder path is issues/newspaper/issue/edition under the
                                // files directory, matching where issues are stored.
                                String folder = context.getFilesDir().toString() + "/issues/"
                                        + items.get(i).getNewspaper() + "/"
                                        + items.get(i).getIssue() + "/"
                                        + items.get(i).getEdition() + "/";
                                File file_folder = new File(folder);

                                // The database row is removed only when the folder exists, so a
                                // row whose folder is already gone stays in the database.
                                if (file_folder.exists()) {
                                    FileUtility.deleteFileOrFolder(file_folder);//Elimino cartella
                                    // Elimino dal DB
                                    db.deleteDownloadedIssue(items.get(i).getNewspaper(),
                                            items.get(i).getEdition(),
                                            items.get(i).getIssue());
                                }
                            }

                        } catch (ParseException e) {
                            // An unparsable issue date skips only that issue; the loop continues
                            // with the next one.
                            e.printStackTrace();
                        }

                    }
                }

            }

        }
        Log.e("Alarm", "Cancel Edition");
    }

    public static long getDifferenceDays(Date d1, Date d2) {
        // Milliseconds from d1 to d2, positive when d2 is later.
        long diff = d2.getTime() - d1.getTime();
        // TimeUnit.convert truncates toward zero, so a gap of -36 hours becomes -1 day.
        return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
    }
}
