/*
 * Renders the selected flights of the flight list into a PDF with PDFBox. Each layout entry's
 * label and value go into rectangles measured in points from the top-left corner. Export collects
 * the selected model rows in table display order and opens a new page and content stream every
 * number_of_flights_per_page flights. It calls DrawFlight for each flight, offset by
 * repeat_offset_y per slot on the page. DrawFlight picks per entry a rendered map or chart image,
 * tiled photos, or the table model's cell value, and draws it through DrawImage and DrawText,
 * which flip y with pageheight. The fields document, content, pageheight and model are set by
 * Export and read by all drawing methods, so those methods only work while an Export call is
 * running.
 */
package zenvefen.pdf;

import zenvefen.JFlight;
import zenvefen.JFlightDataContainer;
import zenvefen.JFlightlist;
import zenvefen.JFlightlistTableModel;
import zenvefen.JLocale;
import zenvefen.JLogger;
import zenvefen.JMapPanel;
import zenvefen.JView;
import zenvefen.Main;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.jfree.chart.JFreeChart;
import org.pdfclown.documents.contents.composition.XAlignmentEnum;
import org.simpleframework.xml.core.Persister;

/**
 * PDF-Export der ausgewählten Flüge nach einem Layout (PDFBox).
 * Die Koordinaten des Layouts sind Punkte ab der linken oberen Ecke der Seite, y nach unten.
 */
public class JPDFExport {

    /**
     * Layout used by Export; ReadXMLLayout replaces it on success and leaves it unchanged when
     * reading fails.
     */
    public JPDFLayout layout = new JPDFLayout();

    /**
     * Base names of the default layout files; index i is written by case i of the switch in
     * WriteDefaultLayouts (the last one by default), so the order of names and cases must match.
     */
    static final String[] DefaultLayoutNames = {"A4", "Letter", "A5", "A4_List", "A4_DetailedList"};
    /**
     * The position of an ID in this list is passed to JView.CreateChart as the chart index, so
     * reordering the list changes which chart an entry draws.
     */
    static final List<String> Charts = Arrays.asList("DGR_Height", "DGR_Distance", "DGR_Vario", "DGR_Speed", "DGR_Heading");
    /**
     * Example: a 100 x 60 point rectangle is rasterised as a 300 x 180 pixel image and drawn back
     * into the same 100 x 60 points.
     */
    static final int imagescale = 3;                    //Pixel je Punkt für Karte, Diagramme und Fotos

    /**
     * Document being built; set by Export and used by DrawImage to create image objects in it.
     */
    PDDocument document;
    /**
     * Content stream of the current page; Export replaces it at each page break and sets it to
     * null after closing the last one.
     */
    PDPageContentStream content;
    PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
    /**
     * Page height in points; layout y counts down from the top, PDF y counts up from the bottom,
     * so a layout y maps to pageheight - y.
     */
    float pageheight;
    /**
     * Created anew for each export; DrawFlight reads cell values from it by model row index.
     */
    JFlightlistTableModel model;

    /**
     * Schreibt die Standardlayouts als *.pdf.xml in den Datenordner, wenn dort keines ist
     */
    public static void WriteDefaultLayouts() {
        // listFiles gives null when the folder is missing or cannot be read; then the defaults are
        // written anyway.
        File[] files = new File(Main.SavePath).listFiles();
        if (files != null) {
            for (File f : files) {
                // Any existing layout (extension matched case-insensitively) stops the whole
                // method, so edited layouts are never overwritten, and deleted defaults are not
                // written again while another layout exists.
                if (f.isFile() && f.getName().toLowerCase().endsWith(".pdf.xml")) {
                    return;
                }
            }
        }
        for (int i = 0; i < DefaultLayoutNames.length; i++) {
            JPDFLayout l = new JPDFLayout();
            switch (i) {
                case 0: l.A4DefaultLayout(); break;
                case 1: l.LetterDefaultLayout(); break;
                case 2: l.A5DefaultLayout(); break;
                case 3: l.A4ListLayout(); break;
                default: l.A4DetailedListLayout(); break;
            }
            File file = new File(Main.SavePath, DefaultLayoutNames[i] + ".pdf.xml");
            try {
                // Each layout is written inside its own try, so one failing file is logged and the
                // remaining ones are still written.
                new Persister().write(l, file);
                JLogger.log.info("PDF layout written: " + file);
            } catch (Exception e) {
                JLogger.log.error("### Exception in WriteDefaultLayouts: " + file + " :" + e);
            }
        }
    }

    /**
     * Liest ein Layout (Dateiname im Datenordner)
     */
    public void ReadXMLLayout(String filename) {
        try {
            // The false argument reads non-strictly, so XML elements the layout class does not
            // know do not make the read fail.
            layout = new Persister().read(JPDFLayout.class, new File(Main.SavePath, filename), false);
        } catch (Exception e) {
            JLogger.log.error("### Exception in ReadXMLLayout: " + filename + " :" + e);
        }
    }

    /**
     * Exportiert die ausgewählten Flüge (in der Reihenfolge der Tabelle) mit dem Layout als PDF
     */
    public void Export(String filename) {
        List<Integer> rows = new ArrayList<Integer>();
        // With the table present, its view row count is used, so rows hidden by the search filter
        // are not exported; without a table, every flight is checked in list order.
        int n = (JFlightlist.flightTabelle != null) ? JFlightlist.flightTabelle.getRowCount() : JFlightlist.flightlist.list.size();
        for (int i = 0; i < n; i++) {
            // convertRowIndexToModel turns the sorted or filtered view row into the model row, so
            // flights appear in the PDF in the order shown on screen.
            int row = (JFlightlist.flightTabelle != null) ? JFlightlist.flightTabelle.convertRowIndexToModel(i) : i;
            if (JFlightlist.flightlist.list.get(row).IsSelected()) {
                rows.add(row);
            }
        }
        // With nothing selected no file is written at all, not even an empty PDF.
        if (rows.isEmpty()) {
            JLogger.log.warn("PDF export: no flight selected");
            return;
        }
        model = new JFlightlistTableModel();
        Dimension size = layout.GetPageDimension();
        pageheight = size.height;
        // Zero or a negative value counts as one flight per page, which also keeps k % perpage
        // from dividing by zero.
        int perpage = Math.max(1, layout.number_of_flights_per_page);
        try (PDDocument doc = new PDDocument()) {
            document = doc;
            for (int k = 0; k < rows.size(); k++) {
                // A page starts whenever k is a multiple of perpage; with perpage 3, pages begin
                // at k = 0, 3, 6, and each flight is shifted by its slot, e.g. slot 2 with
                // repeat_offset_y 250 moves 500 points down.
                if (k % perpage == 0) {
                    // The previous page's stream has to be closed before the next one is opened on
                    // a new page.
                    if (content != null) {
                        content.close();
                    }
                    PDPage page = new PDPage(new PDRectangle(size.width, size.height));
                    doc.addPage(page);
                    content = new PDPageContentStream(doc, page);
                }
                //Die Beschriftungen stehen einmal je Seite (bei Listen die Kopfzeile)
                DrawFlight(rows.get(k), (k % perpage) * layout.repeat_offset_y, k % perpage == 0);
            }
            // The last page's stream is closed before saving; setting it to null keeps the next
            // Export from closing it a second time.
            content.close();
            content = null;
            // After saving, try-with-resources closes the document, also when an exception is
            // thrown.
            doc.save(filename);
            JLogger.log.info("PDF export: " + filename + " (" + rows.size() + " flight(s), " + doc.getNumberOfPages() + " page(s))");
        } catch (Exception e) {
            // Exceptions that get here (page setup, labels, debug borders, saving) end the export;
            // errors inside one entry are caught in DrawFlight instead.
            JLogger.log.error("### Exception in PDF Export: " + filename + " :" + e);
        }
    }

    /**
     * Zeichnet alle Einträge des Layouts für einen Flug (Zeile des Tabellenmodells), um offsety nach unten verschoben
     */
    void DrawFlight(int row, double offsety, boolean ids) throws IOException {
        // row is a model index and is used both for the flight list and for the table model.
        JFlight flight = JFlightlist.flightlist.list.get(row);
        for (JPDFXML entry : layout.list) {
            // An ID found in the table headings gives its column; "Photos" is only drawn if it
            // also appears there, because the check below skips every ID that is not a column, a
            // chart or "Map".
            int col = Arrays.asList(JFlightlistTableModel.Heading).indexOf(entry.ID);
            int chart = Charts.indexOf(entry.ID);
            if ((col < 0) && (chart < 0) && !entry.ID.equals("Map")) {
                continue;                               //unbekannte ID (z.B. "leer"): nichts zeichnen
            }
            // Both rectangles are moved down by the slot offset of this flight on the page.
            Rectangle2D.Double idpos = entry.getIDpos();
            idpos.y += offsety;
            Rectangle2D.Double textpos = entry.getTextpos();
            textpos.y += offsety;
            // Debug mode outlines both rectangles in red; DrawBorder skips rectangles without
            // area.
            if (layout.debug) {
                DrawBorder(idpos);
                DrawBorder(textpos);
            }
            // Labels appear only for the first flight on a page; the font size is capped at 80% of
            // the label height, e.g. charsize 12 in a 10-point-high box gives 8 points.
            if (ids && (idpos.width > 0) && (idpos.height > 0)) {
                DrawText(JLocale.International.getString(entry.ID), idpos, new Color(entry.id_color_r, entry.id_color_g, entry.id_color_b),
                        entry.id_align, (float) Math.min(entry.charsize, 0.8 * idpos.height), false);
            }
            // A value rectangle without area means the entry shows only its label.
            if ((textpos.width <= 0) || (textpos.height <= 0)) {
                continue;
            }
            Color textcolor = new Color(entry.text_color_r, entry.text_color_g, entry.text_color_b);
            // Each entry has its own try, so one failing value is logged and the rest of the
            // flight is still drawn.
            try {
                if (entry.ID.equals("Map") || (chart >= 0)) {
                    // Rounded up to whole points; e.g. 100.2 x 60 becomes 101 x 60, an image of
                    // 303 x 180 pixels.
                    int w = (int) Math.ceil(textpos.width);
                    int h = (int) Math.ceil(textpos.height);
                    BufferedImage image = new BufferedImage(w * imagescale, h * imagescale, BufferedImage.TYPE_INT_RGB);
                    Graphics2D g2 = image.createGraphics();
                    // A new TYPE_INT_RGB image starts all black, so the background is filled white
                    // first.
                    g2.setColor(Color.WHITE);
                    g2.fillRect(0, 0, image.getWidth(), image.getHeight());
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    if (chart < 0) {
                        // The map is drawn in point units and scaled up to pixels.
                        g2.scale(imagescale, imagescale);
                        new JMapPanel().DrawMap(g2, w, h, Arrays.asList(flight));
                    } else {
                        //Diagramm in doppelter Größe gezeichnet, damit die Schrift zum kleinen Rechteck passt
                        JFreeChart c = JView.CreateChart(chart, Arrays.asList(flight));
                        // When no chart is created, the white image is still placed in the
                        // rectangle.
                        if (c != null) {
                            // The chart is laid out in a 2w x 2h area and scaled by imagescale / 2
                            // = 1.5, so it still fills the image: w = 100 gives a 200-unit-wide
                            // chart drawn across 300 pixels.
                            g2.scale(imagescale / 2.0, imagescale / 2.0);
                            c.draw(g2, new Rectangle2D.Double(0, 0, 2 * w, 2 * h));
                        }
                    }
                    g2.dispose();
                    // Map and chart images are stored lossless and centred horizontally.
                    DrawImage(image, textpos, XAlignmentEnum.Center, false);
                } else if (entry.ID.equals("Photos")) {
                    DrawPhotos(flight, textpos);
                } else {
                    Object value = model.getValueAt(row, col);
                    if (value instanceof ImageIcon) {
                        ImageIcon icon = (ImageIcon) value;
                        // Icons with zero width or height are skipped, since ToImage divides by
                        // both.
                        if ((icon.getIconWidth() > 0) && (icon.getIconHeight() > 0)) {
                            // The maximum size equals the icon's own size, so ToImage copies it
                            // unscaled and DrawImage fits it into the rectangle.
                            DrawImage(ToImage(icon, icon.getIconWidth(), icon.getIconHeight()), textpos, entry.text_align, false);
                        }
                    } else if ((value instanceof Double) || (value instanceof Float)) {
                        // The default-locale NumberFormat shows at most three fraction digits and
                        // uses the locale's separators, e.g. 52.5 becomes "52,5" in a German
                        // locale.
                        DrawText(NumberFormat.getInstance().format(value), textpos, textcolor, entry.text_align, entry.charsize, false);
                    } else if (value != null) {
                        // Only the Comment entry wraps over several lines; every other text is one
                        // line cut to the rectangle width.
                        DrawText(value.toString(), textpos, textcolor, entry.text_align, entry.charsize, entry.ID.equals("Comment"));
                    }
                }
            } catch (Exception e) {
                JLogger.log.error("### PDF Export: " + entry.ID + " of flight " + flight.flightnumber + " :" + e);
            }
        }
    }

    /**
     * Fotos des Fluges gekachelt im Rechteck; die Spaltenzahl mit den größten Bildern wird gewählt
     */
    void DrawPhotos(JFlight flight, Rectangle2D.Double pos) throws IOException {
        // Pictures that are missing, have no size or are described as "brokenlink" are left out.
        List<ImageIcon> photos = new ArrayList<ImageIcon>();
        for (int i = 0; i < flight.pictureheaderlist.size(); i++) {
            ImageIcon icon = JFlightDataContainer.GetPicture(flight, i, false);
            if ((icon != null) && (icon.getIconWidth() > 0) && (icon.getIconHeight() > 0) && !"brokenlink".equals(icon.getDescription())) {
                photos.add(icon);
            }
        }
        // With no usable photo the rectangle stays empty.
        if (photos.isEmpty()) {
            return;
        }
        int n = photos.size();
        // The first photo's aspect ratio stands for all photos when choosing the grid.
        double aspect = 1.0 * photos.get(0).getIconWidth() / photos.get(0).getIconHeight();
        int columns = 1;
        double best = 0;
        // Each column count c from 1 to n is tried; (n + c - 1) / c is the row count rounded up,
        // and the tile width is limited by both the column width and the row height times the
        // aspect. Example: 4 photos, aspect 1.5, 300 x 200: c=1 gives 75, c=2 gives 150, c=3 gives
        // 100, c=4 gives 75, so 2 columns win.
        for (int c = 1; c <= n; c++) {
            double width = Math.min(pos.width / c, pos.height / ((n + c - 1) / c) * aspect);
            // Strict greater-than keeps the smaller column count on a tie.
            if (width > best) {
                best = width;
                columns = c;
            }
        }
        // For the example above, tiles are 150 x 100 points.
        double tw = pos.width / columns;
        double th = pos.height / ((n + columns - 1) / columns);
        for (int i = 0; i < n; i++) {
            // Column is i % columns and row is i / columns; a 1-point margin is left on each side
            // of every tile.
            Rectangle2D.Double tile = new Rectangle2D.Double(pos.x + (i % columns) * tw + 1, pos.y + (i / columns) * th + 1, tw - 2, th - 2);
            // Photos are shrunk to the tile's pixel size at imagescale and stored as JPEG at
            // quality 0.85.
            DrawImage(ToImage(photos.get(i), tile.width * imagescale, tile.height * imagescale), tile, XAlignmentEnum.Center, true);
        }
    }

    /**
     * Bild des Icons, verkleinert auf höchstens maxwidth x maxheight Pixel
     */
    static BufferedImage ToImage(ImageIcon icon, double maxwidth, double maxheight) {
        // The scale is capped at 1, so images are only shrunk, never enlarged; e.g. 4000 x 3000
        // into 444 x 294 gives min(0.111, 0.098) = 0.098, i.e. 392 x 294 pixels.
        double scale = Math.min(1.0, Math.min(maxwidth / icon.getIconWidth(), maxheight / icon.getIconHeight()));
        // At least one pixel, since BufferedImage rejects a zero width or height.
        int w = Math.max(1, (int) Math.round(icon.getIconWidth() * scale));
        int h = Math.max(1, (int) Math.round(icon.getIconHeight() * scale));
        // ARGB keeps the transparency of the icon.
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = image.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.drawImage(icon.getImage(), 0, 0, w, h, null);
        g2.dispose();
        return image;
    }

    /**
     * Zeichnet ein Bild so groß wie möglich (Seitenverhältnis bleibt) ins Rechteck, vertikal zentriert
     */
    void DrawImage(BufferedImage image, Rectangle2D.Double pos, XAlignmentEnum align, boolean jpeg) throws IOException {
        // One scale for both axes keeps the aspect ratio and may enlarge as well as shrink; e.g.
        // 303 x 180 pixels into 101 x 60 points gives 1/3.
        double scale = Math.min(pos.width / image.getWidth(), pos.height / image.getHeight());
        float w = (float) (image.getWidth() * scale);
        float h = (float) (image.getHeight() * scale);
        PDImageXObject ximage = jpeg ? JPEGFactory.createFromImage(document, image, 0.85f) : LosslessFactory.createFromImage(document, image);
        // The lower edge in PDF terms is pageheight - pos.y - (pos.height + h) / 2; with page 842,
        // pos.y 100, height 60 and h 40 that is 692, so the image spans 692 to 732, centred on
        // 712.
        content.drawImage(ximage, AlignX(pos, w, align), (float) (pageheight - pos.y - (pos.height + h) / 2), w, h);
    }

    /**
     * Text im Rechteck (Helvetica); eine Zeile vertikal zentriert und auf die Breite gekürzt,
     * oder umgebrochen über so viele Zeilen, wie ins Rechteck passen
     */
    void DrawText(String text, Rectangle2D.Double pos, Color color, XAlignmentEnum align, float size, boolean wrap) throws IOException {
        List<String> lines = new ArrayList<String>();
        // Carriage returns are dropped and tabs become spaces before widths are measured.
        text = text.replace("\r", "").replace('\t', ' ');
        if (wrap) {
            // Each line break starts a paragraph; an empty paragraph still yields one empty line
            // from Wrap.
            for (String paragraph : text.split("\n")) {
                Wrap(Encodable(paragraph), size, pos.width, lines);
            }
        } else {
            // Without wrapping, line breaks become spaces and the text is cut to the width.
            lines.add(Fit(Encodable(text.replace('\n', ' ')), size, pos.width));
        }
        // Wrapped lines are 1.2 times the font size apart; a single line gets the whole rectangle
        // height, so it is centred vertically.
        float lineheight = wrap ? size * 1.2f : (float) pos.height;
        // The font descriptor gives cap height in thousandths of the font size; half of it is
        // added to the baseline so capitals sit centred on each line's middle.
        float capheight = font.getFontDescriptor().getCapHeight() / 1000f * size;
        content.setNonStrokingColor(color);
        for (int i = 0; (i < lines.size()) && ((i == 0) || ((i + 1) * lineheight <= pos.height)); i++) {
            float baseline = (float) (pos.y + (i + 0.5f) * lineheight + capheight / 2);
            content.beginText();
            content.setFont(font, size);
            // Each line is aligned by its own width, then its top-down baseline is flipped to PDF
            // y.
            content.newLineAtOffset(AlignX(pos, StringWidth(lines.get(i), size), align), pageheight - baseline);
            content.showText(lines.get(i));
            content.endText();
        }
    }

    /**
     * Right and Center place the given width at the rectangle's right edge or middle; any other
     * value aligns left. Example for Center: x 50, rectangle width 100, text 40 gives 80.
     */
    float AlignX(Rectangle2D.Double pos, float width, XAlignmentEnum align) {
        if (align == XAlignmentEnum.Right) {
            return (float) (pos.x + pos.width - width);
        } else if (align == XAlignmentEnum.Center) {
            return (float) (pos.x + (pos.width - width) / 2);
        }
        return (float) pos.x;
    }

    /**
     * Bricht einen Absatz an Leerzeichen um (zu lange Wörter werden gekürzt)
     */
    void Wrap(String paragraph, float size, double width, List<String> lines) throws IOException {
        // Greedy wrapping: words join the line while it stays within the width; the first word of
        // a line is always taken and cut by Fit if it alone is too wide.
        String line = "";
        for (String word : paragraph.split(" ")) {
            String test = line.isEmpty() ? word : line + " " + word;
            if (line.isEmpty() || (StringWidth(test, size) <= width)) {
                line = test;
            } else {
                lines.add(Fit(line, size, width));
                line = word;
            }
        }
        // The last line is always added, so an empty paragraph produces one empty line.
        lines.add(Fit(line, size, width));
    }

    /**
     * Removes one trailing character at a time until the text fits; returns an empty string if not
     * even one character fits.
     */
    String Fit(String text, float size, double width) throws IOException {
        while (!text.isEmpty() && (StringWidth(text, size) > width)) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    float StringWidth(String text, float size) throws IOException {
        // PDFBox gives widths in thousandths of the font size; e.g. 5000 units at size 10 is 50
        // points.
        return font.getStringWidth(text) / 1000f * size;
    }

    /**
     * Ersetzt Zeichen, die Helvetica (WinAnsi) nicht kodieren kann, durch '?'
     */
    String Encodable(String text) {
        StringBuilder ret = new StringBuilder();
        // Steps by code point, so a surrogate pair is tested as one character and replaced by a
        // single '?'.
        for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
            String c = new String(Character.toChars(text.codePointAt(i)));
            try {
                // Only whether encoding throws matters; the encoded bytes are discarded, and
                // showText later gets only characters that passed.
                font.encode(c);
                ret.append(c);
            } catch (IllegalArgumentException | IOException e) {
                ret.append('?');
            }
        }
        return ret.toString();
    }

    /**
     * Red 0.3-point outline; the rectangle's lower edge in PDF terms is pageheight - y - height.
     */
    void DrawBorder(Rectangle2D.Double pos) throws IOException {
        if ((pos.width > 0) && (pos.height > 0)) {
            content.setStrokingColor(Color.RED);
            content.setLineWidth(0.3f);
            content.addRect((float) pos.x, (float) (pageheight - pos.y - pos.height), (float) pos.width, (float) pos.height);
            content.stroke();
        }
    }
}
