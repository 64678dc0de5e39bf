// Makes the binary part of the stand-in server's data (stubs/data/editions and stubs/data/site/img):
// for every issue its issue.json and cover.jpg; for the full issue also the issue SQLite, and per
// page the PDF (encrypted with the password PDFUtility.getPassword computes), the thumbnail and the
// geometry XML; the plain pictures of the feed and of the gallery. The text files of the data
// (lists, feed, web pages, enrichments.json) are written by hand. Run once from the project folder:
//   R=~/.m2/repository; java -cp $R/org/apache/pdfbox/pdfbox/2.0.32/pdfbox-2.0.32.jar:$R/org/apache/pdfbox/fontbox/2.0.32/fontbox-2.0.32.jar:$R/commons-logging/commons-logging/1.2/commons-logging-1.2.jar stubs/MakeData.java
// The SQLite file is written by python3 (sqlite3 module).
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.rendering.PDFRenderer;

public class MakeData {

	static final Path DATA = Path.of("stubs/data");
	static final float W = 600, H = 800;

	// newspaper, edition, newspaper description, edition description, issues (newest first; the first of REP/nazionale is the full one)
	static final String[][] EDITIONS = {
			{"REP", "nazionale", "Il Quotidiano", "Nazionale", "20240312 20240311 20240310"},
			{"LOC", "MI", "Il Quotidiano", "Milano", "20240312 20240311"},
			{"LOC", "RM", "Il Quotidiano", "Roma", "20240312 20240311"},
			{"SET", "SET", "Il Settimanale", "Settimanale", "20240308 20240301 20240223"}};

	// per page: section, section description, secret; then two articles: id, occhiello, titolo, sottotitolo, firma, testo
	static final String[][][] PAGES = {
			{{"PRIMA", "Prima pagina", "9f2c41d07ab3"},
					{"101", "Il voto in consiglio", "Trasporti, approvato il nuovo piano", "Più corse serali e tram fino all'una di notte", "Marco Rossi",
							"Il consiglio ha approvato ieri sera il nuovo piano dei trasporti. Dal mese prossimo le linee principali avranno corse più frequenti la sera e i tram circoleranno fino all'una di notte. Il costo sarà coperto in parte dalla regione."},
					{"102", "Meteo", "Allerta per pioggia e vento fino a domenica", "Scuole aperte, chiusi i parchi", "Laura Bianchi",
							"La protezione civile ha diramato un'allerta gialla per pioggia e vento forte. I parchi cittadini resteranno chiusi fino a domenica, mentre le scuole restano aperte. Sulla costa è attesa una mareggiata."}},
			{{"CRONACA", "Cronaca", "4be817c5d290"},
					{"201", "Il lungomare", "La mareggiata divora la spiaggia", "Danni agli stabilimenti, si contano i metri persi", "Paolo Verdi",
							"Le onde alte fino a quattro metri hanno eroso un lungo tratto di spiaggia. I gestori degli stabilimenti chiedono interventi rapidi prima dell'estate. Il comune ha convocato un tavolo per giovedì."},
					{"202", "Il quartiere", "Riapre la biblioteca di via Roma", "Dopo due anni di lavori, orari più lunghi", "Anna Neri",
							"La biblioteca di via Roma riapre sabato dopo due anni di lavori. Le sale di lettura saranno aperte anche la domenica mattina e ci sarà uno spazio nuovo dedicato ai ragazzi."}},
			{{"SPORT", "Sport", "d06a3f1e8c57"},
					{"301", "Calcio", "Derby, la vittoria arriva al novantesimo", "Decide un colpo di testa nel recupero", "Luca Gialli",
							"Una partita chiusa fino all'ultimo minuto si decide con un colpo di testa nel recupero. La squadra sale al terzo posto in classifica e domenica affronta la capolista in trasferta."},
					{"302", "Basket", "Playoff, la serie torna in parità", "Trenta punti del capitano in gara due", "Sara Blu",
							"Con trenta punti del capitano la squadra vince gara due e riporta la serie in parità. Gara tre si gioca mercoledì in casa, davanti a un palazzetto già esaurito."}}};

	// fractions of the page of the two articles' boxes: x, y, width, height
	static final double[][] BOXES = {{0.05, 0.10, 0.90, 0.40}, {0.05, 0.54, 0.90, 0.40}};

	public static void main(String[] args) throws Exception {
		for (String[] e : EDITIONS) {
			Path ed = DATA.resolve("editions/" + e[0] + "/" + e[1]);
			write(ed.resolve("edition.json"), "{\"newspaper_description\":" + q(e[2]) + ",\"edition_description\":" + q(e[3]) + "}\n");
			for (String issue : e[4].split(" ")) {
				Path dir = ed.resolve(issue);
				Files.createDirectories(dir);
				boolean full = e[1].equals("nazionale") && issue.equals("20240312");
				BufferedImage cover = full ? fullIssue(dir, e, issue) : render(coverSheet(e, issue), 1 / 3f);
				ImageIO.write(cover, "jpg", dir.resolve("cover.jpg").toFile());
				StringBuilder json = new StringBuilder("{\"version\":" + q(full ? "2" : "1") + ",\"description\":" + q(description(issue))
						+ ",\"dttm\":" + q(LocalDate.parse(issue, DateTimeFormatter.BASIC_ISO_DATE) + " 06:00:00")
						+ ",\"cover_width\":\"" + cover.getWidth() + "\",\"cover_height\":\"" + cover.getHeight() + "\"");
				if (full) {
					json.append(",\"pages\":[");
					for (int p = 0; p < PAGES.length; p++)
						json.append(p > 0 ? "," : "").append("{\"page\":\"" + (p + 1) + "\",\"secret\":" + q(PAGES[p][0][2]) + ",\"width\":\"" + (int) W
								+ "\",\"height\":\"" + (int) H + "\",\"section\":" + q(PAGES[p][0][0]) + ",\"section_description\":" + q(PAGES[p][0][1]) + "}");
					json.append("]");
				}
				write(dir.resolve("issue.json"), json.append("}\n").toString());
			}
		}
		String[][] pictures = {{"feed1", "Il nuovo piano dei trasporti"}, {"feed2", "Allerta meteo"}, {"gallery1", "La mareggiata, 1"},
				{"gallery2", "La mareggiata, 2"}, {"video1", "Video: la mareggiata"}};
		Files.createDirectories(DATA.resolve("site/img"));
		for (int i = 0; i < pictures.length; i++) {
			PDDocument doc = new PDDocument();
			PDPage page = new PDPage(new PDRectangle(320, 200));
			doc.addPage(page);
			try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
				cs.setNonStrokingColor(60 + 40 * i, 110, 200 - 30 * i);
				cs.addRect(0, 0, 320, 200);
				cs.fill();
				cs.setNonStrokingColor(255, 255, 255);
				text(cs, PDType1Font.HELVETICA_BOLD, 20, 20, 95, pictures[i][1]);
			}
			ImageIO.write(render(doc, 0.5f), "jpg", DATA.resolve("site/img/" + pictures[i][0] + ".jpg").toFile());
		}
	}

	// PDFs, thumbnails, geometry XML and SQLite of the full issue; returns its cover (page 1)
	static BufferedImage fullIssue(Path dir, String[] e, String issue) throws Exception {
		Files.createDirectories(dir.resolve("pages"));
		StringBuilder rows = new StringBuilder();
		BufferedImage cover = null;
		for (int p = 0; p < PAGES.length; p++) {
			String[][] pg = PAGES[p];
			PDDocument doc = new PDDocument();
			PDPage page = new PDPage(new PDRectangle(W, H));
			doc.addPage(page);
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Pagina numero=\"" + (p + 1) + "\">\n");
			try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
				cs.setNonStrokingColor(20, 40, 90);
				cs.addRect(0, H - 60, W, 60);
				cs.fill();
				cs.setNonStrokingColor(255, 255, 255);
				text(cs, PDType1Font.TIMES_BOLD, 30, 30, H - 42, e[2].toUpperCase());
				text(cs, PDType1Font.HELVETICA, 10, 400, H - 38, description(issue) + " - pagina " + (p + 1));
				for (int a = 0; a < 2; a++) {
					String[] art = pg[a + 1];
					double[] b = BOXES[a];
					float x = (float) (b[0] * W), top = (float) (H - b[1] * H), w = (float) (b[2] * W), h = (float) (b[3] * H);
					cs.setStrokingColor(150, 150, 150);
					cs.addRect(x, top - h, w, h);
					cs.stroke();
					cs.setNonStrokingColor(180, 20, 20);
					float y = top - 22;
					text(cs, PDType1Font.HELVETICA_BOLD, 10, x + 10, y, art[1].toUpperCase());
					cs.setNonStrokingColor(0, 0, 0);
					y = lines(cs, PDType1Font.TIMES_BOLD, 24, x + 10, y - 30, w - 20, art[2]);
					y = lines(cs, PDType1Font.TIMES_ITALIC, 14, x + 10, y - 4, w - 20, art[3]);
					y = lines(cs, PDType1Font.TIMES_ROMAN, 12, x + 10, y - 8, w - 20, art[5]);
					text(cs, PDType1Font.HELVETICA_OBLIQUE, 10, x + 10, y - 8, art[4]);
					xml.append("  <Geometria id=\"" + art[0] + "\" x=\"" + b[0] + "\" y=\"" + b[1] + "\" width=\"" + b[2] + "\" height=\"" + b[3] + "\"/>\n");
					rows.append(rows.length() > 0 ? "," : "").append("[" + art[0] + "," + q(issue) + "," + (p + 1) + "," + q(pg[0][1]) + "," + q(art[1]) + ","
							+ q(art[2]) + "," + q(art[3]) + "," + q(art[4]) + "," + q(art[5]) + "," + q("nitf-" + art[0]) + "," + q(e[0]) + "," + q(e[1]) + "]");
				}
			}
			write(dir.resolve("pages/" + (p + 1) + ".xml"), xml.append("</Pagina>\n").toString());
			ImageIO.write(new PDFRenderer(doc).renderImage(0, 0.2f), "jpg", dir.resolve("pages/" + (p + 1) + ".jpg").toFile());
			if (p == 0)
				cover = new PDFRenderer(doc).renderImage(0, 1 / 3f);
			String password = md5(pg[0][2] + "_PDF_PASSWORD_SALT");
			StandardProtectionPolicy policy = new StandardProtectionPolicy(password, password, new AccessPermission());
			policy.setEncryptionKeyLength(128);
			doc.protect(policy);
			doc.save(dir.resolve("pages/" + (p + 1) + ".pdf").toFile());
			doc.close();
		}
		File db = dir.resolve("issue.sqlite").toFile();
		db.delete();
		Process py = new ProcessBuilder("python3", "-c", String.join("\n",
				"import sys, json, sqlite3",
				"a = json.load(sys.stdin)",
				"c = sqlite3.connect(a['file'])",
				"c.execute('CREATE TABLE articolo (id INTEGER PRIMARY KEY, issue TEXT, pagina INTEGER, sezione_descr TEXT, occhiello TEXT, titolo TEXT, sottotitolo TEXT, firma TEXT, testo TEXT, nitfid TEXT, testata TEXT, edizione TEXT)')",
				"c.execute('CREATE VIRTUAL TABLE articoloFTS USING fts3(id, titolo, occhiello, sezione_descr, testo, firma, pagina)')",
				"for r in a['rows']:",
				"    c.execute('INSERT INTO articolo VALUES (?,?,?,?,?,?,?,?,?,?,?,?)', r)",
				"    c.execute('INSERT INTO articoloFTS VALUES (?,?,?,?,?,?,?)', [r[0], r[5], r[4], r[3], r[8], r[7], r[2]])",
				"c.commit()")).inheritIO().redirectInput(ProcessBuilder.Redirect.PIPE).start();
		try (OutputStream os = py.getOutputStream()) {
			os.write(("{\"file\":" + q(db.getPath()) + ",\"rows\":[" + rows + "]}").getBytes(StandardCharsets.UTF_8));
		}
		if (py.waitFor() != 0)
			throw new IllegalStateException("python3 failed");
		return cover;
	}

	// a cover with masthead, edition and date, for the issues that have only a cover
	static PDDocument coverSheet(String[] e, String issue) throws Exception {
		PDDocument doc = new PDDocument();
		PDPage page = new PDPage(new PDRectangle(W, H));
		doc.addPage(page);
		try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
			cs.setNonStrokingColor(20, 40, 90);
			cs.addRect(0, H - 110, W, 110);
			cs.fill();
			cs.setNonStrokingColor(230, 230, 230);
			cs.addRect(40, 60, W - 80, H - 220);
			cs.fill();
			cs.setNonStrokingColor(255, 255, 255);
			text(cs, PDType1Font.TIMES_BOLD, 56, 40, H - 80, e[2].toUpperCase());
			cs.setNonStrokingColor(0, 0, 0);
			text(cs, PDType1Font.HELVETICA_BOLD, 40, 70, H - 250, e[3]);
			text(cs, PDType1Font.HELVETICA, 30, 70, H - 320, description(issue));
		}
		return doc;
	}

	static BufferedImage render(PDDocument doc, float scale) throws Exception {
		BufferedImage image = new PDFRenderer(doc).renderImage(0, scale);
		doc.close();
		return image;
	}

	static void text(PDPageContentStream cs, PDFont font, float size, float x, float y, String s) throws Exception {
		cs.beginText();
		cs.setFont(font, size);
		cs.newLineAtOffset(x, y);
		cs.showText(s);
		cs.endText();
	}

	// writes s wrapped to width; returns the baseline below the last line
	static float lines(PDPageContentStream cs, PDFont font, float size, float x, float y, float width, String s) throws Exception {
		List<String> out = new ArrayList<>();
		String line = "";
		for (String word : s.split(" ")) {
			String next = line.isEmpty() ? word : line + " " + word;
			if (font.getStringWidth(next) / 1000 * size > width) {
				out.add(line);
				next = word;
			}
			line = next;
		}
		out.add(line);
		for (String l : out) {
			text(cs, font, size, x, y, l);
			y -= size * 1.25f;
		}
		return y;
	}

	static String description(String issue) {
		String d = LocalDate.parse(issue, DateTimeFormatter.BASIC_ISO_DATE).format(DateTimeFormatter.ofPattern("EEEE d MMMM yyyy", Locale.ITALIAN));
		return Character.toUpperCase(d.charAt(0)) + d.substring(1);
	}

	static String md5(String s) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
	}

	static String q(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static void write(Path p, String s) throws Exception {
		Files.createDirectories(p.getParent());
		Files.writeString(p, s);
	}
}
