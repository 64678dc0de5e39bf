/*
 * Holds one newspaper issue parsed from JSON. It keeps codes and descriptions for the newspaper,
 * edition and issue, along with a version, cover and sqlite references and the ordered list of
 * Pages. It builds the local folder layout that Page path methods use as their base. It also looks
 * up pages by a wrapping index, enrichments by page index and geometries by page or article id. It
 * is Serializable so it can be passed in an Intent.
 */
package it.taldalor.models;

import android.content.Context;
import android.util.Log;

import it.taldalor.models.enrichments.Enrichment;
import it.taldalor.models.geometry.Geometry;
import it.taldalor.utility.Utility;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Timone implements Serializable{

	public static final String TAG="Timone";

	private String url_enrichments;
	/**
	 * Keyed by page index and empty at first, so getPageEnrichments returns null for a page with
	 * no entry.
	 */
	private HashMap<Integer, Vector<Enrichment>> enrichments=new HashMap<Integer, Vector<Enrichment>>();
	private String newspaper;
	private String newspaper_description;
	private String issue;
	private String issue_description;
	private String edition;
	private String edition_description;
	private String version;
	private String cover_high;
	private String cover_low;
	private String sqllite;
	private Vector<Page> pages = new Vector<Page>();

	/**
	 * Kept apart from each Page's geometry_xml; getGeometries reads only this list, which is set
	 * through setGeometries.
	 */
	private LinkedList<Geometry> geometries;

	public HashMap<Integer, Vector<Enrichment>> getEnrichments() {
		return enrichments;
	}
	
	public Vector<Enrichment> getPageEnrichments(int page_index) {
		return enrichments.get(page_index);
	}
	

	public void setEnrichments(HashMap<Integer, Vector<Enrichment>> enrichments) {
		this.enrichments = enrichments;
	}

	public String getUrl_enrichments() {
		return url_enrichments;
	}

	public void setUrl_enrichments(String url_enrichments) {
		this.url_enrichments = url_enrichments;
	}

	/**
	 * The index wraps by the page count; for example, with 8 pages, getPage(9) returns the page at
	 * index 1.
	 */
	public Page getPage(int page){
		return getPages().get(page%getPages().size());
	}

	/**
	 * Reads the nested timone object, in which every listed key is required. Pages are added in
	 * array order, and that order fixes their indexes. Malformed JSON, a missing key or a
	 * non-numeric page size is printed and makes the method return null, so callers have to check
	 * the result.
	 */
	public static Timone parse(String stringJSON){
		Timone timone=new Timone();
		JSONObject jobj;

		try {
			jobj = new JSONObject(stringJSON);


			JSONObject jsonObjectTimone= jobj.getJSONObject("timone");

			JSONObject jsonObjectNewspaper=jsonObjectTimone.getJSONObject("newspaper");
			timone.newspaper=jsonObjectNewspaper.getString("code");
			timone.newspaper_description=jsonObjectNewspaper.getString("description");
			JSONObject jsonObjectEdition=jsonObjectTimone.getJSONObject("edition");
			timone.edition=jsonObjectEdition.getString("code");
			timone.edition_description=jsonObjectEdition.getString("description");
			JSONObject jsonObjectIssue=jsonObjectTimone.getJSONObject("issue");
			timone.issue=jsonObjectIssue.getString("code");
			timone.issue_description=jsonObjectIssue.getString("description");
			timone.version=jsonObjectTimone.getString("version");
			timone.sqllite=jsonObjectTimone.getString("sqlite");
			JSONObject jsonObjectCover=jsonObjectTimone.getJSONObject("cover");
			timone.cover_high=jsonObjectCover.getString("cover_high");
			timone.cover_low=jsonObjectCover.getString("cover_low");
			JSONArray jsonArrayPages=jsonObjectTimone.getJSONArray("pages");

			for(int i=0; i<jsonArrayPages.length(); i++){
				JSONObject jsonObjectPage= jsonArrayPages.getJSONObject(i);
				timone.getPages().add(Page.parse(jsonObjectPage));
			}

			timone.print();
			return timone;


		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void print() {
		Log.d(TAG, "TIMONE");
		Log.d(TAG, String.format("NEWSPAPER: %s EDITION: %s ISSUE: %s VERSION: %s NUM PAGES: %s", getNewspaper(),getEdition(),getIssue(),getVersion(),getNpagine()));
	}

	public String getPathFolderTimone(Context context){
		return context.getFilesDir().toString()+"/issues/"+getNewspaper()+"/"+getIssue()+"/"+getEdition()+"/";
	}
	
	public String getPathFolderVersion(Context context){
		return getPathFolderTimone(context)+getVersion()+"/";
	}
	
	public String getFolderCover(String pathFolderTimone){
		return pathFolderTimone+"/COVER/";
	}

	/*
	 * PATH DELLA COVER
	 */
	public String getPathCover(String pathFolderTimone){
		// The cover file is named from Utility.MD5 of the cover_high string plus that string's
		// extension, inside the COVER folder.
		return getFolderCover(pathFolderTimone)+Utility.MD5(getCover_high())+Utility.getExtension(getCover_high());
	}
	
	public String getPathCoverLow(String pathFolderTimone){
		return getFolderCover(pathFolderTimone)+Utility.MD5(getCover_low())+Utility.getExtension(getCover_low());
	}

	public Vector<Page> getPages() {
		return pages;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getEdition() {
		return edition;
	}

	public void setEdition(String edition) {
		this.edition = edition;
	}

	public String getIssue() {
		return issue;
	}

	public void setIssue(String issue) {
		this.issue = issue;
	}

	public String getNewspaper() {
		return newspaper;
	}

	public void setNewspaper(String newspaper) {
		this.newspaper = newspaper;
	}    

	public String getCover_high() {
		return cover_high;
	}

	public String getSqllite() {
		return sqllite;
	}

	public void setSqllite(String sqllite) {
		this.sqllite = sqllite;
	}

	/**
	 * Returns 0 when pages is null.
	 */
	public int getNpagine() {
		return pages!=null?pages.size():0;
	}	

	/**
	 * Returns a new list holding only the geometries from setGeometries whose page equals page. It
	 * is empty when that list was never set or nothing matches.
	 */
	public LinkedList<Geometry> getGeometries(int page) {
		LinkedList<Geometry> geometries2=new LinkedList<Geometry>();
		if(geometries!=null){		
			for(Geometry g:geometries){
				if(g.getPage()==page)
					geometries2.add(g);
			}
		}
		return geometries2;
	}

	/**
	 * Gathers the geometry_xml lists of all pages in page order and returns the first geometry
	 * whose id equals art_id read as an integer, or null if none does. Pages whose geometries were
	 * never loaded are skipped. art_id is parsed only when a geometry is compared, so a
	 * non-numeric id throws NumberFormatException only if some page has geometries.
	 */
	public Geometry getGeometryFromArt_id(String art_id){
		LinkedList<Geometry> geometries = new LinkedList<Geometry>();

		int p=0;

		while(p<this.getNpagine()){

			LinkedList<Geometry> tmpGeoms=new LinkedList<Geometry>();

			tmpGeoms=this.getPage(p).getGeometry_xml();

			if(tmpGeoms!=null) {

				for(int i=0; i<tmpGeoms.size(); i++){
					// setPage writes into the Geometry objects the page holds, so each keeps its
					// page index after this call.
					tmpGeoms.get(i).setPage(p);
				}
				if(tmpGeoms.size()>0) {
					geometries.addAll(tmpGeoms);
				}           
			}

			p++;
		}

		if(geometries!=null){		
			for(Geometry g:geometries){
				if(g.getId()==Integer.valueOf(art_id).intValue()) {
					Log.e("Geometry ", "Page Geometry");
					return g;
				}       
			}
		}
		return null;
	}

	public void setGeometries(LinkedList<Geometry> geometries) {
		this.geometries = geometries;
	}


	/**
	 * Path to file sqllite timone
	 */
	public String getPathSQLite(String pathFolderTimone) {
		return pathFolderTimone+"/"+"sqlite.db";
	}

	/**
	 * @return the newspaper_description
	 */
	public String getNewspaper_description() {
		return newspaper_description;
	}

	/**
	 * @return the issue_description
	 */
	public String getIssue_description() {
		return issue_description;
	}

	/**
	 * @return the edition_description
	 */
	public String getEdition_description() {
		return edition_description;
	}

	/**
	 * @return the cover_low
	 */
	public String getCover_low() {
		return cover_low;
	}

}
