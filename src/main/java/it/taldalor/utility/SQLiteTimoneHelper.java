/*
 * Reads a read-only SQLite database file, whose path every method takes, and turns its rows into
 * model objects. It returns full-text search hits as Favorite previews, one Article with its
 * ordered elements, signature and images, and the page layout as a list of Geometry boxes. Each
 * method opens its own connection from the path, so loadArticle keeps its connection open while
 * loadSignature and loadArticleImages each open another on the same file. No state is kept between
 * calls.
 */
package it.taldalor.utility;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import it.taldalor.models.Article;
import it.taldalor.models.geometry.Geometry;
import it.taldalor.models.geometry.GeometryElement;
import it.taldalor.models.geometry.GeometryJump;
import it.taldalor.utility.db.models.Favorite;

import java.util.LinkedList;

public class SQLiteTimoneHelper {

    private static final String TAG = "SQLiteTimoneHelper";

    /**
     * Full-text search on articoloFTS, ordered by page. searchString is the MATCH expression, so
     * FTS query syntax applies to it. No match gives an empty list, malformed syntax null.
     */
    public static LinkedList<Favorite> searchArticles(String queryDB, String searchString){
        LinkedList<Favorite> articoli = new LinkedList<Favorite>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(queryDB, null, SQLiteDatabase.OPEN_READONLY);
        // String.valueOf turns a null searchString into the text "null", so a non-null argument is
        // always bound.
        Cursor c = db.rawQuery("SELECT * FROM articoloFTS WHERE articoloFTS MATCH(?) ORDER BY pagina ASC;", new String[]{String.valueOf(searchString)});
        boolean found;
        try {
            // Errors in the MATCH expression are raised when rows are first fetched, which is why
            // only this call is guarded.
            found = c.moveToFirst();
        } catch (SQLiteException ex) {
            // Text that is no valid MATCH expression yet (an open quote, a lone AND) gives null.
            c.close();
            db.close();
            return null;
        }
        if(found){
            do {
                // A row that fails to read is logged and skipped while the remaining rows are
                // still read; add comes after every getter, so a half-filled Favorite never
                // reaches the list.
                try {
                    Favorite preview = new Favorite();
                    int id = c.getInt(c.getColumnIndex("id"));
                    preview.setArticle_id(id);
                    String titolo = c.getString(c.getColumnIndex("titolo"));
                    preview.setHeadline(titolo);
                    String occhiello = c.getString(c.getColumnIndex("occhiello"));
                    preview.setSubhead(occhiello);
                    String sezione = c.getString(c.getColumnIndex("sezione_descr"));
                    preview.setSubheading(sezione);
                    String testo = c.getString(c.getColumnIndex("testo"));
                    preview.setText(testo);
                    String firma = c.getString(c.getColumnIndex("firma"));
                    preview.setSignature(firma);
                    int pagina = c.getInt(c.getColumnIndex("pagina"));
                    preview.setPage_number(pagina);

                    articoli.add(preview);
                    // The object is already in the list, so setting the empty image path after add
                    // still shows in the result.
                    preview.setPathImage("");

                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }while (c.moveToNext());
        }
        db.close();
        c.close();

        return articoli;
    }

    /**
     * Builds an Article for articleId from element joined to element_type, then fills its
     * signature and images through helpers that reopen the database by path. An id with no element
     * rows still returns an Article, with no elements added.
     */
    public static Article loadArticle(String queryDB, int articleId){
        Article article = new Article();
        article.setId(articleId);

        SQLiteDatabase db = SQLiteDatabase.openDatabase(queryDB, null, SQLiteDatabase.OPEN_READONLY);

        Cursor c = db.rawQuery("SELECT element.content as content, " +
                "element.priority as priority, " +
                "element.type_id as type_id, " +
                "element_type.name as type FROM element " +
                "INNER JOIN element_type ON element_type.id = element.type_id " +
                "WHERE article_id = ? " +
                "ORDER BY priority ASC", new String[]{String.valueOf(articleId)});

        if(c.moveToFirst()){
            do{
                String content = c.getString(c.getColumnIndex("content"));
                int type = c.getInt(c.getColumnIndex("type_id"));
                // Rows come ordered by priority, so addElement receives the elements in ascending
                // priority.
                article.addElement(type, content);
            }while (c.moveToNext());
        }

        loadSignature(queryDB, article);

        loadArticleImages(queryDB, article);

        db.close();
        c.close();

        return article;
    }

    /**
     * Sets the signature from the lowest-priority signature row only; with no row the article's
     * signature is left as it was.
     */
    private static void loadSignature(String queryDB, Article article){
        SQLiteDatabase db = SQLiteDatabase.openDatabase(queryDB, null, SQLiteDatabase.OPEN_READONLY);

        Cursor c = db.rawQuery("SELECT content FROM signature WHERE article_id = ? ORDER BY priority ASC;", new String[]{String.valueOf(article.getId())});
        if(c.moveToFirst()){
            String content = c.getString(c.getColumnIndex("content"));
            article.setSignature(content);
        }

        db.close();
        c.close();
    }

    /**
     * Returns the path of the article's lowest-priority image, or null when the article has none.
     */
    private static String getFirstImage(String queryDB, int article_id){
        SQLiteDatabase db = SQLiteDatabase.openDatabase(queryDB, null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT path FROM image WHERE article_id = ? ORDER BY priority ASC;", new String[]{String.valueOf(article_id)});
        if(c.moveToFirst()){
            return c.getString(c.getColumnIndex("path"));
        }
        db.close();
        c.close();
        return null;
    }

    /**
     * Adds every image row of the article, with its priority, path and caption, in ascending
     * priority.
     */
    private static void loadArticleImages(String queryDB, Article article){
        SQLiteDatabase db = SQLiteDatabase.openDatabase(queryDB, null, SQLiteDatabase.OPEN_READONLY);

        Cursor c = db.rawQuery("SELECT path, caption, priority FROM image WHERE article_id = ? ORDER BY priority ASC;", new String[]{String.valueOf(article.getId())});
        if(c.moveToFirst()){
            do{
                String path = c.getString(c.getColumnIndex("path"));
                String caption = c.getString(c.getColumnIndex("caption"));
                int priority = c.getInt(c.getColumnIndex("priority"));
                article.addImage(priority, path, caption);
            }while(c.moveToNext());
        }

        db.close();
        c.close();
    }

    /**
     * Builds one Geometry per layout box from a single query. An SQLiteException, such as a
     * missing table or an unopenable file, gives null; any other exception is logged and the boxes
     * read so far are returned.
     */
    public static LinkedList<Geometry> loadGeometry(String queryDB){
        LinkedList<Geometry> geometry_list = new LinkedList<Geometry>();
        try{
            SQLiteDatabase db = SQLiteDatabase.openDatabase(queryDB, null, SQLiteDatabase.OPEN_READONLY);
            // Element, signature and image boxes are merged and joined to element for their
            // article_id with jump 0, then jump rows are appended with jump 1. A UNION takes its
            // column names from its first SELECT and matches later ones by position, so jump
            // values are read below under the element column names.
            Cursor cursor = db.rawQuery("SELECT * FROM ( " +
                    "SELECT TBL_ELEMENT.*, element.article_id, 0 AS 'jump' " +
                    "FROM (" +
                    "SELECT geometry_element.* FROM geometry_element " +
                    "UNION ALL " +
                    "SELECT geometry_signature.* FROM geometry_signature " +
                    "UNION ALL " +
                    "SELECT geometry_image.* FROM geometry_image" +
                    ") " +
                    "AS TBL_ELEMENT " +
                    "INNER JOIN element ON element.id = TBL_ELEMENT.element_id " +
                    "UNION ALL " +
                    "SELECT jump.*, '', 1 as priority, 1 as 'jump' FROM jump" +
                    ") AS TBL_GEOMETRY " +
                    "ORDER BY TBL_GEOMETRY.priority ASC", null);

            if(cursor.moveToFirst()){
                do{
                    // The jump flag picks the subclass: 1 gives a GeometryJump, any other value a
                    // GeometryElement.
                    boolean isJump = cursor.getInt(cursor.getColumnIndex("jump"))==1;
                    Geometry g;
                    if(isJump){
                        g = new GeometryJump();
                        GeometryJump gj = (GeometryJump) g;
                        // In a jump row, the value under element_id is stored as the page and the
                        // value under page as the target page.
                        gj.setPage(cursor.getInt(cursor.getColumnIndex("element_id")));
                        gj.setTo_page(cursor.getInt(cursor.getColumnIndex("page")));
                    }else {
                        g = new GeometryElement();
                        GeometryElement gae = (GeometryElement) g;
                        gae.setArticle_id(cursor.getInt(cursor.getColumnIndex("article_id")));
                        gae.setElement(cursor.getInt(cursor.getColumnIndex("element_id")));
                        gae.setPage(cursor.getInt(cursor.getColumnIndex("page")));
                    }

                    // Fields shared by both kinds are read after the branch; x, y, width and
                    // height are read as doubles.
                    g.setJump(isJump);
                    g.setPriority(cursor.getInt(cursor.getColumnIndex("priority")));
                    g.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    g.setX(cursor.getDouble(cursor.getColumnIndex("x")));
                    g.setY(cursor.getDouble(cursor.getColumnIndex("y")));
                    g.setWidth(cursor.getDouble(cursor.getColumnIndex("width")));
                    g.setHeight(cursor.getDouble(cursor.getColumnIndex("height")));

                    geometry_list.add(g);

                }while(cursor.moveToNext());
            }
            db.close();
            cursor.close();

        }catch (SQLiteException ex){
            ex.printStackTrace();
            return null;
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return geometry_list;
    }

}
