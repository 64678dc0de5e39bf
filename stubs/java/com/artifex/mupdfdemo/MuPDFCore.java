// Stand-in for the MuPDF library (not served): hands the rendering on to PDFBox.
// Pages are numbered as PDFUtility passes them: 1 is the first page.
package com.artifex.mupdfdemo;

import android.graphics.Bitmap;
import android.graphics.PointF;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

public class MuPDFCore {
	private final File file;
	private PDDocument document;

	public MuPDFCore(String path) throws IOException {
		file = new File(path);
		try {
			document = PDDocument.load(file);
		} catch (InvalidPasswordException e) {
			// protetto: si apre con authenticatePassword
		}
	}

	public boolean authenticatePassword(String password) {
		if (document != null)
			return true;
		try {
			document = PDDocument.load(file, password);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public int countPages() {
		return document.getNumberOfPages();
	}

	// dimensioni della pagina in punti PDF
	public PointF getPageSize(int page) {
		PDRectangle box = document.getPage(page - 1).getCropBox();
		return new PointF(box.getWidth(), box.getHeight());
	}

	// disegna nella bitmap la patch (patchX, patchY, patchW, patchH) della pagina scalata a pageW x pageH
	public void drawPage(Bitmap bitmap, int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH) throws IOException {
		PDRectangle box = document.getPage(page - 1).getCropBox();
		BufferedImage image = new BufferedImage(patchW, patchH, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		// PDFBox pulisce la pagina con il colore di sfondo
		g.setBackground(Color.WHITE);
		g.clearRect(0, 0, patchW, patchH);
		g.translate(-patchX, -patchY);
		new PDFRenderer(document).renderPageToGraphics(page - 1, g, pageW / box.getWidth(), pageH / box.getHeight());
		g.dispose();
		int[] pixels = image.getRGB(0, 0, patchW, patchH, null, 0, patchW);
		bitmap.setPixels(pixels, 0, patchW, 0, 0, patchW, patchH);
	}

	public void onDestroy() {
		try {
			if (document != null)
				document.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		document = null;
	}
}
