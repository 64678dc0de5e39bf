/*
 * Describes one page of an issue. parse fills it from a JSON object, and the path methods build
 * local file paths for its images, PDF and geometry XML from a folder plus a hashed name or the
 * page number. LeggiGeometrieXML loads the page's Geometria elements from a file into
 * geometry_xml, keeping only those above a minimum size; Timone reads that list later. The class
 * is Serializable so that pages can travel inside a serialized Timone.
 */
package it.taldalor.models;

import android.util.Log;

import it.taldalor.models.geometry.Geometry;
import it.taldalor.utility.Utility;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Page implements Serializable{

	private static final String TAG = "PAGE";

	private String pgnum;
	private String secret;
	private String section;
	private String section_description;
	private double page_width;
	private double page_height;
	private String pdf;
	private String thumb;
	private String thumb_2x;
	private String xml_geometrie;
	/**
	 * Only setReady changes this flag; parse leaves it false.
	 */
	private boolean ready=false;
	/**
	 * Stays null until LeggiGeometrieXML or setGeometry_xml runs.
	 */
	private LinkedList<Geometry> geometry_xml;

	@Override
	public String toString() {
		return "Page{pgnum='" + pgnum + "', secret='" + secret + "', section='" + section + "', section_description='"
				+ section_description + "', page_width=" + page_width + ", page_height=" + page_height + ", pdf='" + pdf
				+ "', thumb='" + thumb + "', thumb_2x='" + thumb_2x + "', xml_geometrie='" + xml_geometrie + "', ready="
				+ ready + "}";
	}

	public LinkedList<Geometry> getGeometry_xml() {
		return geometry_xml;
	}

	public void setGeometry_xml(LinkedList<Geometry> geometry_xml) {
		this.geometry_xml = geometry_xml;
	}

	/**
	 * The low-resolution image is named from Utility.MD5 of the pdf string, with _low added and
	 * always a .jpg extension, so the same pdf value always gives the same local name.
	 */
	public String getPathLow(String pathFolder){
		return pathFolder+Utility.MD5(getPdf())+"_low"+".jpg";
	}
	
	/**
	 * Thumbnail and PDF names keep the extension of their source string. pathFolder must end with
	 * a separator, as the one from Timone.getPathFolderVersion does.
	 */
	public String getPathThumbnail(String pathFolder){
		return pathFolder+Utility.MD5(getThumb())+Utility.getExtension(getThumb());
	}

	public String getPathPDF(String pathFolder){
		return pathFolder+Utility.MD5(getPdf())+Utility.getExtension(getPdf());
	}
	
	
	/**
	 * Unlike the other paths, the XML file is named by the page number, not by a hash.
	 */
	public String getPathXML(String pathFolder){
		return pathFolder+getPgnum()+Utility.getExtension(getXml_geometrie());
	}

	public String getPgnum() {
		return pgnum;
	}
	
	/**
	 * Every key is required: a missing key makes getString throw JSONException, and a non-numeric
	 * width or height makes parseDouble throw NumberFormatException. Timone.parse catches both.
	 * Width and height are read as strings and then converted, and geometry_xml is left null.
	 */
	public static Page parse(JSONObject jsonObject) throws JSONException {
		Page page=new Page();
		page.pgnum=jsonObject.getString("page");
		page.secret=jsonObject.getString("secret");
		page.page_width=Double.parseDouble(jsonObject.getString("width"));
		page.page_height=Double.parseDouble(jsonObject.getString("height"));
		page.section=jsonObject.getString("section");
		page.section_description=jsonObject.getString("section_description");
		page.pdf=jsonObject.getString("pdf");
		page.thumb=jsonObject.getString("thumb");
		page.thumb_2x=jsonObject.getString("thumb_2x");
		page.xml_geometrie=jsonObject.getString("xml");
		return page;
	}
	
	
	public void print() {
		Log.d(TAG, String.format("        PGNUM: %s", getPgnum()));
		Log.d(TAG, String.format("        PAGE WIDTH: %s", getPage_width()));
		Log.d(TAG, String.format("        PAGE HEIGHT: %s", getPage_height()));
		Log.d(TAG, String.format("        PDF: %s", getPdf()));
		Log.d(TAG, String.format("        XML: %s", getXml_geometrie()));
		// the secret itself is not written to the log
		Log.d(TAG, String.format("        SECRET: %s", getSecret()!=null?"***":null));
		Log.d(TAG, String.format("        THUMB: %s",getThumb()));
	}
	
	public void setPgnum(String pgnum) {
		this.pgnum = pgnum;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public double getPage_width() {
		return page_width;
	}

	public void setPage_width(double page_width) {
		this.page_width = page_width;
	}

	public double getPage_height() {
		return page_height;
	}

	public void setPage_height(double page_height) {
		this.page_height = page_height;
	}

	public String getPdf() {
		return pdf;
	}

	public void setPdf(String pdf) {
		this.pdf = pdf;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public String getSection_description() {
		return section_description;
	}

	public void setSection_description(String section_description) {
		this.section_description = section_description;
	}

	public String getThumb_2x() {
		return thumb_2x;
	}

	public void setThumb_2x(String thumb_2x) {
		this.thumb_2x = thumb_2x;
	}
	
	public String getXml_geometrie() {
		return xml_geometrie;
	}

	public void setXml_geometrie(String xml_geometrie) {
		this.xml_geometrie = xml_geometrie;
	}
	
	public void setReady(boolean ready){
		this.ready=ready;
	}
	
	public boolean isReady(){
		return ready;
	}
	
	/**
	 * geometry_xml is always replaced with a new list first. So a null file, a parse error or an
	 * I/O error leaves an empty list, not the earlier one; such errors are printed and not
	 * rethrown.
	 */
	public void LeggiGeometrieXML(File file, int pagina){
		
		geometry_xml=new LinkedList<Geometry>();
		
        if(file!=null){

        	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        	// external entities are not resolved; parsers without these features go on as before
        	try {
        		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        	} catch (ParserConfigurationException e) {
        		e.printStackTrace();
        	}
            
            try
            {
                DocumentBuilder builder = factory.newDocumentBuilder();

                org.w3c.dom.Document document = builder.parse(file);
                

                NodeList nodeLst = document.getElementsByTagName("Geometria");
                for (int k = 0; k < nodeLst.getLength(); k++) {
                   
                    Element element = (Element)nodeLst.item(k);
                    
                    // pagina is passed to Geometry.ParseGeometria for every element.
                    Geometry g=Geometry.ParseGeometria(element,pagina);
                    // A geometry is kept only when its height and its width, each times 100, are
                    // above 2; for example, width 0.05 and height 0.01 is dropped because 0.01*100
                    // = 1.
                    if(g.getHeight()*100>2){
                    	if(g.getWidth()*100>2)
                    		geometry_xml.add(g);

                    }
                    
                }


            }
            catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e1) {
                e1.printStackTrace();
            }
        
        }
		
	}

}
