/*
 * Stores an app's offline newspaper data in four SQLite tables: downloaded issues, bookmarks,
 * favorite articles and tocancel entries keyed by newspaper and edition. The tree read starts at
 * getNewspapers, which groups issue rows by newspaper and hands each Newspaper to getEditions;
 * getEditions attaches each edition that getDownloadedIssues finds issues for. Deleting a
 * downloaded issue first removes its bookmark. Most methods get their own handle and close it
 * before returning, so calls can follow one another without the caller managing the database. A
 * version change drops every table and rebuilds it empty.
 */
package it.taldalor.utility.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import it.taldalor.utility.DSLog;
import it.taldalor.utility.db.models.Bookmark;
import it.taldalor.utility.db.models.DownloadedIssue;
import it.taldalor.utility.db.models.Edition;
import it.taldalor.utility.db.models.Favorite;
import it.taldalor.utility.db.models.Newspaper;
import it.taldalor.utility.db.models.ToCancel;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Holds no state beyond what SQLiteOpenHelper keeps; every query names its table through the
 * constants below, and the column names are string literals that must match the CREATE TABLE text
 * in onCreate.
 */
public class ConfigurationDB extends SQLiteOpenHelper {
	
	/**
	 * Number of times the list-building loops add each item; at 1, each newspaper, edition or
	 * issue goes in once, while at 3 the same object would appear three times in the list.
	 */
	private static final int LOREM_IPSUM_TEST = 1;
	
	private static final String TAG = "ConfigurationDB";
	private static final String DATABASE_NAME = "db_configuration";
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open, which drops every
	 * table, so stored issues, bookmarks, favorites and tocancel rows are lost.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String TABLE_ISSUE = "downloaded_issues";
	private static final String TABLE_BOOKMARK = "bookmark";
	/**
	 * Created in onCreate and, if it is absent, again by loadToCancel(String, String) when its
	 * query reports no such table.
	 */
	private static final String TABLE_CANCELLAZIONE = "tocancel";

	private static final String TABLE_FAVORITES = "favorites";

	/**
	 * Nothing is opened here: the helper creates or upgrades the database file on the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	public ConfigurationDB(Context ctx) {
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Ignores oldVersion and newVersion: any version change drops all four tables and rebuilds
	 * them through onCreate, with no data carried over.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ISSUE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKMARK);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CANCELLAZIONE);
		onCreate(db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Favorites use testata and edizione where the other tables use newspaper and edition, so
		// favorite queries must use these names; sezione is declared INTEGER, and by SQLite type
		// affinity text that doesn't look numeric is kept as text.
		db.execSQL("CREATE TABLE " + TABLE_FAVORITES + " ( " + "ID                    INTEGER        PRIMARY KEY AUTOINCREMENT, "
				+ "issue                 TEXT, " + "issue_descrizione     TEXT, " + "testata               TEXT, "
				+ "testata_descrizione   TEXT, " + "edizione              TEXT, " + "edizione_descrizione  TEXT, "
				+ "pagina                TEXT, " + "art_id                TEXT, " + "nitf_id               TEXT, "
				+ "sezione               INTEGER, " + "occhiello             TEXT, "
				+ "titolo                TEXT, " + "sottotitolo           TEXT, " + "firma                 TEXT, "
				+ "testo                 TEXT );");

		// One row per downloaded issue, keyed by the AUTOINCREMENT ID that
		// deleteDownloadedIssue(DownloadedIssue) uses; newspaper, edition and issue are the lookup
		// keys elsewhere and carry no unique constraint, so inserting the same triple twice gives
		// two rows.
		db.execSQL("CREATE TABLE " + TABLE_ISSUE + " ( ID                    INTEGER        PRIMARY KEY AUTOINCREMENT, "
				+ "cover_path            TEXT, " +
					"cover_path_low        TEXT, " +
					"newspaper             TEXT, " +
					"newspaper_description TEXT, " +
					"issue                 TEXT, " +
					"issue_description     TEXT, " +
					"edition               TEXT, " +
					"edition_description   TEXT, " +
					"version" + "               TEXT  );");

		// No uniqueness on newspaper, edition and issue, so when several rows match, loadBookmark
		// returns only the first.
		db.execSQL("CREATE TABLE " + TABLE_BOOKMARK
				+ " ( ID        INTEGER        PRIMARY KEY AUTOINCREMENT, newspaper TEXT, edition   TEXT, issue     TEXT, page      TEXT  );");

		// Both day counts are TEXT; insertToCancel writes "0" into giorni_trascorsi and the
		// caller's string into giorni.
		db.execSQL("CREATE TABLE " + TABLE_CANCELLAZIONE
				+ " ( ID        INTEGER        PRIMARY KEY AUTOINCREMENT, newspaper TEXT, edition   TEXT, giorni_trascorsi   TEXT, giorni    TEXT );");
		DSLog.e(TAG, "CREATED TABLES: " + TABLE_BOOKMARK + " - " + TABLE_ISSUE + " - " + TABLE_FAVORITES);
	}
	
	/**
	 * Removes any bookmark for the same newspaper, issue and edition, then deletes the issue row
	 * by its ID, so the object must carry the row ID, as one built by fillDownloadedIssue does.
	 * Returns true whenever execSQL does not throw.
	 */
	public boolean deleteDownloadedIssue(DownloadedIssue issue)
	{
        // loadBookmark takes its keys in the order newspaper, issue, edition.
        Bookmark bookmark = loadBookmark(issue.getNewspaper(), issue.getIssue(), issue.getEdition());
        if (bookmark != null)
            deleteBookmark(bookmark);
		// loadBookmark and deleteBookmark close the handle they used, so a fresh one is requested
		// here after the bookmark step.
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "DELETE FROM " + TABLE_ISSUE + " WHERE ID = ?";
		Object[] selectionArgs = {issue.getID()};
		db.execSQL(selectQuery, selectionArgs);
		DSLog.d(TAG, "deleteDownloadedIssue: " + issue);
		return true;
	}

	/**
	 * Deletes by the key triple rather than by ID, so every row with this newspaper, edition and
	 * issue goes, duplicates included; the argument order newspaper, edition, issue differs from
	 * getDownloadedIssue and loadBookmark.
	 */
	public boolean deleteDownloadedIssue(String newspaper, String edition, String issue) {
        Bookmark bookmark = loadBookmark(newspaper, issue, edition);
        if (bookmark != null)
            deleteBookmark(bookmark);
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "DELETE FROM " + TABLE_ISSUE + " WHERE newspaper = ? AND edition = ? AND issue = ?";
		Object[] selectionArgs = {newspaper, edition, issue};
		db.execSQL(selectQuery, selectionArgs);
		DSLog.d(TAG, "deleteDownloadedIssue: " + newspaper + " - " + edition + " - " + issue);
		return true;
	}
	
	/**
	 * One Newspaper per distinct newspaper value, each filled by getEditions with its editions and
	 * their issues. A newspaper is added only when getEditions counts at least one edition row; an
	 * empty issues table gives an empty list.
	 */
	public LinkedList<Newspaper> getNewspapers ()
	{
		LinkedList<Newspaper> newspapers = new LinkedList<Newspaper>();
		SQLiteDatabase db = this.getReadableDatabase();
		
		// GROUP BY newspaper yields one row per newspaper; SQLite takes newspaper_description from
		// some row of the group, so differing descriptions for one newspaper collapse to one.
		String query = "SELECT newspaper, newspaper_description FROM " + TABLE_ISSUE + " GROUP BY newspaper";
		Cursor cursor = db.rawQuery(query, null);
		if (cursor != null && cursor.moveToFirst())
		{
			do
			{
				Newspaper newspaper = new Newspaper();
				newspaper.setNewspaper(cursor.getString(cursor.getColumnIndex("newspaper")));
				newspaper.setNewspaper_description(cursor.getString(cursor.getColumnIndex("newspaper_description")));
				// getEditions adds editions to this newspaper as a side effect, and its result
				// counts every grouped edition row, including editions that end up with no issues.
				if(getEditions(newspaper)>0) {
					for (int i = 0; i < LOREM_IPSUM_TEST; i++)
						newspapers.add(newspaper);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return newspapers;
	}
	
	/**
	 * Attaches to newspaper each edition that has at least one downloaded issue, with its issues
	 * in descending issue order. The result counts every distinct edition and description pair
	 * found, attached or not, so two pairs where one yields no issues return 2 yet add one
	 * edition.
	 */
	public int getEditions (Newspaper newspaper)
	{
		int count = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		// Grouping on both edition and edition_description means one edition code stored with two
		// descriptions shows up twice.
		String query = "SELECT edition, edition_description FROM " + TABLE_ISSUE + " WHERE newspaper = ? GROUP BY edition, edition_description ORDER BY edition";
		String[] args = { newspaper.getNewspaper() };
		Cursor cursor = db.rawQuery(query, args);
		if (cursor != null && cursor.moveToFirst())
		{
			do
			{
				Edition edition = new Edition();
				edition.setEdition(cursor.getString(cursor.getColumnIndex("edition")));
				edition.setEdition_description(cursor.getString(cursor.getColumnIndex("edition_description")));
				// Issues are matched by newspaper and edition only, so both description variants
				// of one edition receive the same issue list.
				LinkedList<DownloadedIssue> issues = getDownloadedIssues(newspaper, edition);
				if(issues.size()>0) {
					edition.setDownloadedIssues(issues);
					for (int i = 0; i < LOREM_IPSUM_TEST; i++)
						newspaper.addEdition(edition);
				}
				// Counted before the issue check, so editions without issues still raise the
				// result.
				count++;
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return count;
		
	}
	
	/**
	 * Reads only getNewspaper() and getEdition() from its arguments; each row becomes a
	 * DownloadedIssue through fillDownloadedIssue, and no matching row gives an empty list.
	 */
	public LinkedList<DownloadedIssue> getDownloadedIssues(Newspaper newspaper, Edition edition)
	{
		LinkedList<DownloadedIssue> downloaded_issues = new LinkedList<DownloadedIssue>();
		SQLiteDatabase db = this.getReadableDatabase();
		// ORDER BY issue DESC compares the TEXT values character by character, so descending text
		// order puts "9" ahead of "10"; newest-first holds only when issue strings share a fixed
		// width.
		String query = "SELECT * FROM " + TABLE_ISSUE + " WHERE newspaper = ? AND edition = ? ORDER BY issue DESC";
		String[] args = { newspaper.getNewspaper(), edition.getEdition() };
		Cursor cursor = db.rawQuery(query, args);
		if (cursor != null && cursor.moveToFirst())
		{
			do
			{
				DownloadedIssue issue = fillDownloadedIssue(cursor);
				DSLog.d(TAG, "getDownloadedIssue: " + issue);
				for (int i = 0; i < LOREM_IPSUM_TEST; i++)
					downloaded_issues.add(issue);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return downloaded_issues;
	}
	
	/**
	 * Same query and ordering as the object overload, taking the newspaper and edition strings
	 * directly.
	 */
	public LinkedList<DownloadedIssue> getDownloadedIssues(String newspaper, String edition)
	{
		LinkedList<DownloadedIssue> downloaded_issues = new LinkedList<DownloadedIssue>();
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT * FROM " + TABLE_ISSUE + " WHERE newspaper = ? AND edition = ? ORDER BY issue DESC";
		String[] args = { newspaper, edition };
		Cursor cursor = db.rawQuery(query, args);
		if (cursor != null && cursor.moveToFirst())
		{
			do
			{
				DownloadedIssue issue = fillDownloadedIssue(cursor);
				DSLog.d(TAG, "getDownloadedIssue: " + issue);
				for (int i = 0; i < LOREM_IPSUM_TEST; i++)
					downloaded_issues.add(issue);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return downloaded_issues;
	}
	
	/**
	 * Returns the row at the cursor's first position, or null when no row matches; the argument
	 * order is newspaper, issue, edition.
	 */
	public DownloadedIssue getDownloadedIssue(String newspaper, String issue, String edition)
	{
		DownloadedIssue issueDownloaded = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT * FROM " + TABLE_ISSUE + " WHERE newspaper = ? AND issue = ? AND edition = ?";
		String[] args = {newspaper, issue, edition};
		Cursor cursor = db.rawQuery(query, args);
		if (cursor != null && cursor.moveToFirst())
		{
			issueDownloaded = fillDownloadedIssue(cursor);
		}
		cursor.close();
		db.close();
		DSLog.d(TAG, "getDownloadedIssue: " + issueDownloaded);
		return issueDownloaded;
	}

	/**
	 * The ID is assigned by AUTOINCREMENT and not written back into issue, so the object passed in
	 * keeps whatever ID it had; getDownloadedIssue reads it back with its ID.
	 */
	public boolean insertDownloadedIssue(DownloadedIssue issue)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues initialValues = new ContentValues();
		initialValues.put("cover_path_low", issue.getCover_path_low());
		initialValues.put("cover_path", issue.getCover_path());
		initialValues.put("newspaper", issue.getNewspaper());
		initialValues.put("newspaper_description", issue.getNewspaper_description());
		initialValues.put("edition", issue.getEdition());
		initialValues.put("edition_description", issue.getEdition_description());
		initialValues.put("issue", issue.getIssue());
		initialValues.put("issue_description", issue.getIssue_description());
		initialValues.put("version", issue.getVersion());
		db.insert(TABLE_ISSUE, null, initialValues);
		db.close();
		DSLog.d(TAG, "insertDownloadedIssue: " + issue);
		return true;
	}
	
	/**
	 * Reads the row at the cursor's current position by column name, so it works with any SELECT *
	 * on the issues table; it never moves the cursor, and the caller drives the loop.
	 */
	private DownloadedIssue fillDownloadedIssue (Cursor cursor)
	{
		DownloadedIssue issueDownloaded = new DownloadedIssue();
		issueDownloaded.setID(cursor.getInt(cursor.getColumnIndex("ID")));
		issueDownloaded.setNewspaper(cursor.getString(cursor.getColumnIndex("newspaper")));
		issueDownloaded.setNewspaper_description(cursor.getString(cursor.getColumnIndex("newspaper_description")));
		issueDownloaded.setEdition(cursor.getString(cursor.getColumnIndex("edition")));
		issueDownloaded.setEdition_description(cursor.getString(cursor.getColumnIndex("edition_description")));
		issueDownloaded.setIssue(cursor.getString(cursor.getColumnIndex("issue")));
		issueDownloaded.setIssue_description(cursor.getString(cursor.getColumnIndex("issue_description")));
		issueDownloaded.setVersion(cursor.getString(cursor.getColumnIndex("version")));
		issueDownloaded.setCover_path(cursor.getString(cursor.getColumnIndex("cover_path")));
		issueDownloaded.setCover_path_low(cursor.getString(cursor.getColumnIndex("cover_path_low")));
		return issueDownloaded;
	}

	/**
	 * Deletes by ID only, so bookmark must carry the row ID that loadBookmark or insertBookmark
	 * set. Any exception yields false, and the finally block closes the handle on both paths.
	 */
	public boolean deleteBookmark(Bookmark bookmark)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		try
		{
			String selectQuery = "DELETE FROM " + TABLE_BOOKMARK + " WHERE ID = ?";
			String[] selectionArgs = {String.valueOf(bookmark.getID())};
			db.execSQL(selectQuery, selectionArgs);
			return true;
		} catch (Exception e)
		{
			return false;
		} finally
		{
			db.close();
		}
	}
	
	/**
	 * Returns the first bookmark matching all three keys, with its row ID set, or null when none
	 * matches.
	 */
	public Bookmark loadBookmark(String newspaper, String issue,	String edition) {
		Bookmark bookmark = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM " + TABLE_BOOKMARK
				+ " WHERE newspaper = ? AND issue = ? AND edition = ?";
		String[] selectionArgs = { newspaper, issue, edition };
		Cursor cursor = db.rawQuery(selectQuery, selectionArgs);
		if (cursor != null && cursor.moveToFirst()) {
			bookmark = new Bookmark();
			bookmark.setEdition(cursor.getString(cursor.getColumnIndex("edition")));
			bookmark.setPage(cursor.getString(cursor.getColumnIndex("page")));
			bookmark.setNewspaper(cursor.getString(cursor.getColumnIndex("newspaper")));
			bookmark.setIssue(cursor.getString(cursor.getColumnIndex("issue")));
			bookmark.setID(cursor.getInt(cursor.getColumnIndex("ID")));
		}
		cursor.close();
		db.close();
		DSLog.d(TAG, "Loaded: " + bookmark);
		return bookmark;
	}
	
	/**
	 * Writes the new row ID back into bookmark, so a later deleteBookmark on the same object finds
	 * the row; the cast narrows the long from insert, and a failed insert leaves the ID at -1.
	 */
	public boolean insertBookmark(Bookmark bookmark)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("newspaper", bookmark.getNewspaper());
		values.put("edition", bookmark.getEdition());
		values.put("issue", bookmark.getIssue());
		values.put("page", bookmark.getPage());
		bookmark.setID(((int)db.insert(TABLE_BOOKMARK, null, values)));
		db.close();
		DSLog.d(TAG, "insertBookmark: newspaper: " + bookmark.getNewspaper() + " edition: " + bookmark.getEdition() + " issue: " + bookmark.getIssue() + " page: " + bookmark.getPage());
		return true;
	}
	
	/**
	 * Every new entry starts with giorni_trascorsi at "0"; there is no check for an existing row
	 * with the same newspaper and edition, so repeated calls add more rows.
	 */
	public boolean insertToCancel(String newspaper, String edition, String giorni)	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("newspaper", newspaper);
		values.put("edition", edition);
		values.put("giorni_trascorsi", "0");
		values.put("giorni", giorni);
		db.insert(TABLE_CANCELLAZIONE, null, values);
		db.close();
		DSLog.d(TAG, "insertToCancel: newspaper: " + newspaper + " edition: " + edition + " giorni: " + giorni);
		return true;
	}
	
	/**
	 * Updates every row matching newspaper and edition, not only the first.
	 */
	public boolean updateToCancel(String newspaper, String edition, String trascorsi)	{
		SQLiteDatabase db = this.getWritableDatabase();
		String query = "UPDATE " + TABLE_CANCELLAZIONE + " SET giorni = ? "
				+ "WHERE newspaper = ? "
				+ "AND edition = ?";
		db.execSQL(query, new Object[]{trascorsi, newspaper, edition});
		db.close();
		DSLog.d(TAG, "updateToCancel: newspaper: " + newspaper + " edition: " + edition + " giorni_trascorsi: " + trascorsi);
		return true;
	}
	
	/**
	 * Removes all rows for the newspaper and edition pair; an exception gives false, and the
	 * handle is closed on both paths.
	 */
	public boolean deleteToCancel(String newspaper, String edition)	{
		SQLiteDatabase db = this.getWritableDatabase();
		try
		{
			String selectQuery = "DELETE FROM " + TABLE_CANCELLAZIONE + " WHERE newspaper = ? AND edition = ? ";
			String[] selectionArgs = { newspaper, edition };
			db.execSQL(selectQuery, selectionArgs);
			return true;
		} catch (Exception e)
		{
			return false;
		} finally
		{
			db.close();
		}
	}
	
	/**
	 * Returns every tocancel row with all four values as strings, in the order the cursor yields
	 * them; an empty table gives an empty list.
	 */
	public LinkedList<ToCancel> loadToCancel() {
		LinkedList<ToCancel> toCancel = new LinkedList<ToCancel>();
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM " + TABLE_CANCELLAZIONE + " ";
		Cursor cursor = db.rawQuery(selectQuery, new String[]{});
		if (cursor != null && cursor.moveToFirst()) {
			do {
				toCancel.add(new ToCancel(	
						cursor.getString(cursor.getColumnIndex("newspaper")), 
						cursor.getString(cursor.getColumnIndex("edition")), 
						cursor.getString(cursor.getColumnIndex("giorni_trascorsi")), 
						cursor.getString(cursor.getColumnIndex("giorni"))));
			} while (cursor.moveToNext());
		}
		db.close();
		cursor.close();
		return toCancel;
	}
	
	/**
	 * Returns the rows for one newspaper and edition. Any SQLiteException is caught and the list
	 * read so far is returned; when the message says no such table, the table is first created
	 * with the same schema as onCreate, so the first call after that returns an empty list.
	 */
	public LinkedList<ToCancel> loadToCancel(String newspaper, String edition) {
		LinkedList<ToCancel> toCancel = new LinkedList<ToCancel>();
		SQLiteDatabase db = this.getReadableDatabase();
		
		try {		
			String selectQuery = "SELECT * FROM " + TABLE_CANCELLAZIONE + " WHERE newspaper = ? AND edition = ?";
			Cursor cursor = db.rawQuery(selectQuery, new String[]{newspaper, edition});
			if (cursor != null && cursor.moveToFirst()) {
				do {
					toCancel.add(new ToCancel(	
							cursor.getString(cursor.getColumnIndex("newspaper")), 
							cursor.getString(cursor.getColumnIndex("edition")), 
							cursor.getString(cursor.getColumnIndex("giorni_trascorsi")), 
							cursor.getString(cursor.getColumnIndex("giorni"))));
				} while (cursor.moveToNext());
			}
			db.close();
			cursor.close();
		}
		catch (SQLiteException e)
	    {
	        // Recovery rests on matching SQLite's error text, so it depends on that wording.
	        if (e.getMessage().contains("no such table"))
	        {
	            // db is still open at this point because the close calls in the try block are
	            // skipped when the query throws.
	            db.execSQL("CREATE TABLE " + TABLE_CANCELLAZIONE
							+ " ( " +
							"ID        INTEGER        PRIMARY KEY AUTOINCREMENT, " +
							"newspaper TEXT, " +
							"edition   TEXT, " +
							"giorni_trascorsi   TEXT, " +
							"giorni    TEXT );");
	            Log.e(TAG, "Creating table " + TABLE_CANCELLAZIONE + "because it doesn't exist!");
	        }
	    }
		return toCancel;
	}

	/**
	 * Maps getters to favorites columns: getHeadline to titolo, getSubheading to sezione and
	 * getSubhead to occhiello; pagina, nitf_id and sottotitolo are not written and stay NULL.
	 * Returns true when insert gives a row ID and false when it reports -1.
	 */
	public boolean insertFavorite(Favorite favorite)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues initialValues = new ContentValues();
		initialValues.put("testata", favorite.getNewspaper());				//STRING
		initialValues.put("testata_descrizione", favorite.getNewspaper_description());//STRING
		initialValues.put("edizione", favorite.getEdition());					//STRING
		initialValues.put("edizione_descrizione", favorite.getEdition_description()); //STRING
		initialValues.put("issue", favorite.getIssue());						//STRING
		initialValues.put("issue_descrizione", favorite.getIssue_description()); //STRING
		initialValues.put("art_id", favorite.getArticle_id());
		initialValues.put("testo", favorite.getText());							//STRING
		initialValues.put("titolo", favorite.getHeadline());					//STRING
		initialValues.put("sezione", favorite.getSubheading());				//STRING
		initialValues.put("occhiello", favorite.getSubhead());					//STRING
		initialValues.put("firma", favorite.getSignature());				//STRING
		
		long id = db.insert(TABLE_FAVORITES, null, initialValues);
		db.close();
		DSLog.d(TAG, "insertFavorite: " + favorite);
		return id != -1;
	}

	/**
	 * A row is removed only when all four fields match. The method returns false if the delete
	 * throws.
	 */
	public boolean deleteFavorite(Favorite favorite)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		try
		{
			String selectQuery = "DELETE FROM " + TABLE_FAVORITES 
					+ " WHERE art_id = ? AND testata = ? AND edizione = ? AND issue = ?";
			String[] selectionArgs = { String.valueOf(favorite.getArticle_id()), favorite.getNewspaper(), favorite.getEdition(), favorite.getIssue() };
			db.execSQL(selectQuery, selectionArgs);
			return true;
		} catch (Exception e)
		{
			return false;
		} finally
		{
			db.close();
		}
	}
	
	/**
	 * Matches the three arguments against testata, edizione and issue; because the WHERE fixes
	 * issue, the ORDER BY leaves row order unchanged. occhiello is not read back, so getSubhead
	 * stays unset on loaded favorites.
	 */
	public LinkedList<Favorite> loadFavorites(String newspaper, String edition, String issue) {
		LinkedList<Favorite> articles = new LinkedList<Favorite>();
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM " + TABLE_FAVORITES 
				+ " WHERE testata = ? AND edizione = ? AND issue = ? ORDER BY issue DESC";
		String[] selectionArgs = {newspaper, edition, issue};
		Cursor cursor = db.rawQuery(selectQuery, selectionArgs);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				Favorite favorite = new Favorite();
				// art_id is a TEXT column read with getInt; a stored value that doesn't parse as
				// an integer reads as 0.
				favorite.setArticle_id(cursor.getInt(cursor.getColumnIndex("art_id")));
				favorite.setNewspaper(cursor.getString(cursor.getColumnIndex("testata")));
				favorite.setNewspaper_description(cursor.getString(cursor.getColumnIndex("testata_descrizione")));
				favorite.setEdition(cursor.getString(cursor.getColumnIndex("edizione")));
				favorite.setEdition_description(cursor.getString(cursor.getColumnIndex("edizione_descrizione")));
				favorite.setIssue(cursor.getString(cursor.getColumnIndex("issue")));
				favorite.setIssue_description(cursor.getString(cursor.getColumnIndex("issue_descrizione")));
				favorite.setText(cursor.getString(cursor.getColumnIndex("testo")));
				favorite.setHeadline(cursor.getString(cursor.getColumnIndex("titolo")));
				favorite.setSubheading(cursor.getString(cursor.getColumnIndex("sezione")));
				favorite.setSignature(cursor.getString(cursor.getColumnIndex("firma")));
				articles.add(favorite);
			} while (cursor.moveToNext());
		}
		db.close();
		cursor.close();
		return articles;
	}

	/**
	 * Every favorite across all issues, issue values in descending text order, with the same field
	 * mapping as the filtered overload.
	 */
	public LinkedList<Favorite> loadFavorites() {
		LinkedList<Favorite> articles = new LinkedList<Favorite>();
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM " + TABLE_FAVORITES + " ORDER BY issue DESC";
		Cursor cursor = db.rawQuery(selectQuery, new String[] {});
		if (cursor != null && cursor.moveToFirst()) {
			do {
				Favorite favorite = new Favorite();
				favorite.setArticle_id(cursor.getInt(cursor.getColumnIndex("art_id")));
				favorite.setNewspaper(cursor.getString(cursor.getColumnIndex("testata")));
				favorite.setNewspaper_description(cursor.getString(cursor.getColumnIndex("testata_descrizione")));
				favorite.setEdition(cursor.getString(cursor.getColumnIndex("edizione")));
				favorite.setEdition_description(cursor.getString(cursor.getColumnIndex("edizione_descrizione")));
				favorite.setIssue(cursor.getString(cursor.getColumnIndex("issue")));
				favorite.setIssue_description(cursor.getString(cursor.getColumnIndex("issue_descrizione")));
				favorite.setText(cursor.getString(cursor.getColumnIndex("testo")));
				favorite.setHeadline(cursor.getString(cursor.getColumnIndex("titolo")));
				favorite.setSubheading(cursor.getString(cursor.getColumnIndex("sezione")));
				favorite.setSignature(cursor.getString(cursor.getColumnIndex("firma")));
				articles.add(favorite);
			} while (cursor.moveToNext());
		}
		db.close();
		cursor.close();
		return articles;
	}
	
	/**
	 * COUNT(*) yields one row even when nothing matches, so moveToFirst succeeds and the result is
	 * whether any row matches all four keys; the finally block closes the handle despite the early
	 * return. Argument order is issue, newspaper, edition, artId.
	 */
	public boolean isPreferito(String issue, String newspaper, String edition, String artId) {
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			String selectQuery = "SELECT COUNT(*) as " + "Conteggio"
					+ " FROM " + TABLE_FAVORITES
					+ " WHERE issue = ? AND testata = ? AND edizione = ? AND art_id = ?";
			String[] selectionArgs = {issue, newspaper, edition, artId};
			Cursor cursor = db.rawQuery(selectQuery, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getInt(cursor.getColumnIndex("Conteggio")) > 0;
			}
			return false;
		} finally {
			db.close();
		}
	}

	/**
	 * Deletes every favorite matching all four keys; argument order is issue, newspaper, edition,
	 * artId.
	 */
	public void deletePreferito(String issue, String newspaper, String edition, String artId) {
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "DELETE FROM " + TABLE_FAVORITES
				+ " WHERE issue = ? AND testata = ? AND edizione = ? AND art_id = ?";
		String[] selectionArgs = {issue, newspaper, edition, artId};
		db.execSQL(selectQuery, selectionArgs);
	}

	/**
	 * Copies one article from another open database, issueBody, whose articolo table must have the
	 * columns read below, into favorites together with the given keys. Nothing is inserted when no
	 * articolo row has this id. String.valueOf turns a null argument or column into the text
	 * "null", not SQL NULL.
	 */
	public void inserisciPreferito(SQLiteDatabase issueBody, String artId, String issue, String issueDescr,
								   String newspaper, String newspaperDescr, String edition, String editionDescr,
								   String pagina, String nitfId) {
		SQLiteDatabase db = this.getReadableDatabase();
		// Only the first row is copied, so when several articolo rows share the id, the one with
		// the lowest pagina wins.
		String selectQuery = "SELECT * FROM articolo WHERE id = ? ORDER BY pagina ASC";
		Cursor cursor = issueBody.rawQuery(selectQuery, new String[]{String.valueOf(artId)});
		if (cursor != null && cursor.moveToFirst()) {
			String insertQuery = "INSERT INTO " + TABLE_FAVORITES
					+ " (issue, issue_descrizione, testata, testata_descrizione, edizione, edizione_descrizione, pagina, art_id, nitf_id, sezione, occhiello, titolo, sottotitolo, firma, testo) "
					+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
			String[] values = new String[]{
					String.valueOf(issue),
					String.valueOf(issueDescr),
					String.valueOf(newspaper),
					String.valueOf(newspaperDescr),
					String.valueOf(edition),
					String.valueOf(editionDescr),
					String.valueOf(pagina),
					String.valueOf(artId),
					String.valueOf(nitfId),
					String.valueOf(cursor.getString(cursor.getColumnIndex("sezione_descr"))),
					String.valueOf(cursor.getString(cursor.getColumnIndex("occhiello"))),
					String.valueOf(cursor.getString(cursor.getColumnIndex("titolo"))),
					String.valueOf(cursor.getString(cursor.getColumnIndex("sottotitolo"))),
					String.valueOf(cursor.getString(cursor.getColumnIndex("firma"))),
					String.valueOf(cursor.getString(cursor.getColumnIndex("testo")))};
			db.execSQL(insertQuery, values);
		}
	}

	/**
	 * Returns each favorite as a map from column name to value, in pagina order. All values come
	 * through getString, so numeric columns arrive as text and NULL columns as null entries.
	 */
	public Vector<HashMap<String, String>> scaricaPreferiti() {
		SQLiteDatabase db = this.getReadableDatabase(); // Get the database
		// Prepare the query
		String selectQuery = "SELECT * FROM " + TABLE_FAVORITES + " ORDER BY pagina ASC";
		String[] selectionArgs = {};
		// Execute the query and get results
		Cursor cursor = db.rawQuery(selectQuery, selectionArgs);
		// Initialize the return value
		Vector<HashMap<String, String>> articles = new Vector<HashMap<String, String>>();
		// Process the data
		if (cursor != null && cursor.moveToFirst()) {
			do {
				HashMap<String, String> article = new HashMap<String, String>();
				article.put("issue", cursor.getString(cursor.getColumnIndex("issue")));
				article.put("issue_descrizione", cursor.getString(cursor.getColumnIndex("issue_descrizione")));
				article.put("testata", cursor.getString(cursor.getColumnIndex("testata")));
				article.put("testata_descrizione",cursor.getString(cursor.getColumnIndex("testata_descrizione")));
				article.put("edizione", cursor.getString(cursor.getColumnIndex("edizione")));
				article.put("edizione_descrizione",cursor.getString(cursor.getColumnIndex("edizione_descrizione")));
				article.put("art_id", cursor.getString(cursor.getColumnIndex("art_id")));
				article.put("nitf_id", cursor.getString(cursor.getColumnIndex("nitf_id")));
				article.put("pagina", cursor.getString(cursor.getColumnIndex("pagina")));
				article.put("sezione", cursor.getString(cursor.getColumnIndex("sezione")));
				article.put("occhiello", cursor.getString(cursor.getColumnIndex("occhiello")));
				article.put("titolo", cursor.getString(cursor.getColumnIndex("titolo")));
				article.put("sottotitolo", cursor.getString(cursor.getColumnIndex("sottotitolo")));
				article.put("firma", cursor.getString(cursor.getColumnIndex("firma")));
				article.put("testo", cursor.getString(cursor.getColumnIndex("testo")));
				articles.add(article); // Add the hashmap to the vector
			} while (cursor.moveToNext()); // Move on to the next element
		}
		return articles;
	}
	
	/**
	 * True as soon as any row matches all four fields.
	 */
	public boolean isFavoriteInArchive(Favorite favorite) {
		SQLiteDatabase db = this.getReadableDatabase(); // Get the database
		// Prepare the query
		String selectQuery = "SELECT ID FROM " + TABLE_FAVORITES 
				+ " WHERE art_id = ? AND testata = ? AND edizione = ? AND issue = ?";
		// art_id is compared as the text of getArticle_id(), so the stored value must match that
		// exact form: 42 matches "42" but not "042".
		String[] selectionArgs = { String.valueOf(favorite.getArticle_id()), favorite.getNewspaper(),
				favorite.getEdition(), favorite.getIssue() };
		// Execute the query and get results
		Cursor cursor = db.rawQuery(selectQuery, selectionArgs);
		if (cursor != null && cursor.moveToFirst()) return true;
		db.close();
		cursor.close();
		return false;
	}
}
