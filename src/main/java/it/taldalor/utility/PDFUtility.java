/*
 * Renders a page of a password-protected PDF with MuPDFCore. The result is either an in-memory
 * bitmap of a zoomed region or a JPEG file on disk. Both methods open the file, authenticate with
 * a password that getPassword derives from the Page's secret, draw page index 1, and release the
 * core with onDestroy. Errors are caught and printed, not thrown.
 */
package it.taldalor.utility;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;

import com.artifex.mupdfdemo.MuPDFCore;

import it.taldalor.models.Page;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PDFUtility {
	public static final String TAG = "PDFUtility";

	// ritorno la patch della pagna data nome pdf e dati pagina
	public static Bitmap getPatch(Page page, String pdf, Rect pageRect, Rect zoom, float scale) throws OutOfMemoryError {
		String password = getPassword(page);
		// limita l'altezza renderizzata a 4096 pixel
		scale = (pageRect.height() * scale > 4096) ? 4096f / pageRect.height() : scale;
		Bitmap patch = null;
		try{
			MuPDFCore mCore = new MuPDFCore(pdf);
			mCore.authenticatePassword(password);
			mCore.countPages();
			mCore.getPageSize(1);
			// The full page and the zoom rectangle are scaled by the same factor. drawPage lays
			// out the page at maxWidth×maxHeight and copies only the window starting at
			// patchViewLeft/Top into patch.
			int maxHeight = (int)(pageRect.height()*scale);
			int maxWidth = (int)(pageRect.width()*scale);
			int patchViewLeft = (int) ((zoom.left * scale));
			int patchViewTop = (int) ((zoom.top * scale));
			int patchViewWidth = (int) ((zoom.width() * scale));
			int patchViewHeight = (int) ((zoom.height() * scale));			
			
			// If any size truncates to zero, rendering is skipped and patch is returned as null.
			if (maxHeight > 0 && maxWidth > 0 && patchViewWidth > 0 && patchViewHeight > 0 ) {
				patch = Bitmap.createBitmap(patchViewWidth, patchViewHeight, Bitmap.Config.ARGB_8888);
				
				mCore.drawPage(patch, 1, maxWidth, maxHeight, 
						patchViewLeft, patchViewTop, 
						patchViewWidth, patchViewHeight);	

			}			

			DSLog.i(TAG, String.format("RENDER PAGE %s COMPLETED", page.getPgnum()));
			mCore.onDestroy();

		}catch (Exception e){
			e.printStackTrace();
		}

		return patch;	
	}

	public static void saveImage(String tempFile,Page page,String pdfPath,String imagePath) throws IOException {
		Log.d(TAG, "PDF: "+pdfPath + " FILE: " + imagePath);
		MuPDFCore mCore;	
		String password = getPassword(page);

		try{
			mCore = new MuPDFCore(pdfPath); 

			mCore.authenticatePassword(password);
			mCore.countPages();	

			PointF size = mCore.getPageSize(1);

			// The JPEG is written to tempFile first and renamed to imagePath only after the stream
			// is flushed and closed.
			FileOutputStream out = new FileOutputStream(tempFile);	 

			int maxHeight = 1024;
			int quality = 70;

			// altezza e qualità in base alla memoria disponibile
			if (Runtime.getRuntime().maxMemory() < 100000000){
				maxHeight = 650;
			}else if (Runtime.getRuntime().maxMemory() > 100000000){
				maxHeight = 1280;
				quality = 100;
			}
			// This keeps the page's aspect ratio. For example, a page of 600×800 points with
			// maxHeight 1280 gives 1280/(800/600) = 960 px wide.
			int maxWidth = (int)(maxHeight/(double)(size.y/size.x));

			DSLog.e(TAG,"PAGE NUM: "+page.getPgnum()+" SIZE: "+page.getPage_width()+" "+page.getPage_height());
			DSLog.e(TAG,"PAGE NUM: "+page.getPgnum()+" SIZE CONVERTED: "+maxWidth+" "+maxHeight);

			Bitmap bm = Bitmap.createBitmap(maxWidth,maxHeight, Bitmap.Config.ARGB_8888);

			mCore.drawPage(bm, 1, maxWidth, maxHeight, 0, 0, maxWidth, maxHeight); 
			bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
			out.close();

			// rinomino file
			File from = new File(tempFile);
			from.renameTo(new File(imagePath));

			bm.recycle();
			Log.i(TAG, String.format("RENDER PAGE %s COMPLETED", page.getPgnum()));
			mCore.onDestroy();

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static String getPassword(Page p) {
		// The password is a hash of the page secret joined with a fixed suffix, so the same secret
		// always yields the same password.
		return Utility.MD5(p.getSecret()+"_PDF_PASSWORD_SALT");
	}

}
