/*
 * Exports the selected flights to PDF with layouts that WriteDefaultLayouts places in the data
 * folder, then reads the result back with PDFBox text extraction. A second test covers the layout
 * chooser's list, a layout's round trip through its XML file and the page dimensions. It also
 * checks that writing the default layouts leaves a folder that already holds a layout file
 * unchanged.
 */
package zenvefen.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import zenvefen.JFlight;
import zenvefen.JFlightDataContainer;
import zenvefen.JFlightlist;
import zenvefen.TestData;

import java.awt.Dimension;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ImageIcon;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

public class PDFExportTest {

    /**
     * Sorting by position makes the extracted text follow the placement on the page rather than
     * the order of drawing.
     */
    static String Text(PDDocument doc, int page) throws Exception {
        PDFTextStripper stripper = new PDFTextStripper();
        stripper.setSortByPosition(true);
        stripper.setStartPage(page);
        stripper.setEndPage(page);
        return stripper.getText(doc);
    }

    /**
     * Die zwei ausgewählten Flüge: A4-Layout eine Seite je Flug, Listenlayout beide auf einer Seite
     */
    @Test
    public void ExportSelectedFlights() throws Exception {
        File dir = TestData.InitDataFolder();
        JFlightDataContainer.ImportIGC(TestData.WriteIGC(dir, "a.igc", "Anna", 10).getPath());
        JFlightDataContainer.ImportIGC(TestData.WriteIGC(dir, "b.igc", "Bert \u0141uk", 20).getPath());
        // Forty words and then "Zugspitze" make a long comment; finding "Zugspitze" on page 1
        // shows that its end is not cut off.
        String comment = "";
        for (int i = 0; i < 40; i++) {
            comment += "word" + i + " ";
        }
        JFlightlist.flightlist.list.get(0).comment = comment + "Zugspitze";
        // Export only takes selected flights.
        for (JFlight flight : JFlightlist.flightlist.list) {
            flight.SetSelected(true);
        }
        JPDFExport.WriteDefaultLayouts();
        JPDFExport pdf = new JPDFExport();
        pdf.ReadXMLLayout("A4.pdf.xml");
        File file = new File(dir, "a4.pdf");
        pdf.Export(file.getPath());
        try (PDDocument doc = Loader.loadPDF(file)) {
            assertEquals(2, doc.getNumberOfPages());
            String page1 = Text(doc, 1);
            String page2 = Text(doc, 2);
            assertTrue(page1, page1.contains("Pilot Anna"));
            assertTrue(page1, page1.contains("Zugspitze"));
            assertFalse(page1.contains("Bert"));
            assertTrue(page2, page2.contains("Pilot Bert ?uk"));
            assertTrue(page2.contains("Glider type Mentor 7"));
            // The first page must carry at least one XObject, such as an embedded image.
            assertTrue(doc.getPage(0).getResources().getXObjectNames().iterator().hasNext());
        }
        pdf.ReadXMLLayout("A4_List.pdf.xml");
        pdf.Export(file.getPath());
        try (PDDocument doc = Loader.loadPDF(file)) {
            assertEquals(1, doc.getNumberOfPages());
            String page = Text(doc, 1);
            // In the list layout the label row comes before the values, and the second flight
            // follows the first.
            assertTrue(page, page.indexOf("Anna") > page.indexOf("Pilot"));
            assertTrue(page.indexOf("Bert") > page.indexOf("Anna"));
        }
    }

    /**
     * Standardlayouts: Auswahlliste mit Seitenformat, XML hin und zurück, Seitengröße, vorhandenes Layout bleibt allein
     */
    @Test
    public void LayoutFiles() throws Exception {
        TestData.InitDataFolder();
        JPDFExport.WriteDefaultLayouts();
        JPDFChooseLayoutDialog chooser = new JPDFChooseLayoutDialog();
        Set<String> names = new HashSet<String>();
        for (int i = 0; i < chooser.list.getModel().getSize(); i++) {
            names.add(((ImageIcon) chooser.list.getModel().getElementAt(i)).getDescription());
        }
        // Each entry reads "name (page,orientation)", and there are five distinct ones.
        assertEquals(5, names.size());
        assertTrue(names.toString(), names.contains("A4 (A4,Portrait)"));
        assertTrue(names.contains("Letter (Letter,Portrait)"));
        assertTrue(names.contains("A5 (A5,Portrait)"));
        assertTrue(names.contains("A4_List (A4,Landscape)"));

        JPDFLayout orig = new JPDFLayout();
        orig.A4DetailedListLayout();
        JPDFXML tags = orig.list.get(orig.list.size() - 2);     // second row: its own widths
        assertEquals("Tags", tags.ID);
        assertEquals(150, tags.getTextpos().getWidth(), 0);
        JPDFExport pdf = new JPDFExport();
        // Reading the XML written by WriteDefaultLayouts must give the same layout as building it
        // in code.
        pdf.ReadXMLLayout("A4_DetailedList.pdf.xml");
        JPDFLayout read = pdf.layout;
        assertEquals(orig.number_of_flights_per_page, read.number_of_flights_per_page);
        assertEquals(orig.repeat_offset_y, read.repeat_offset_y);
        assertEquals(orig.list.size(), read.list.size());
        for (int i = 0; i < orig.list.size(); i++) {
            JPDFXML a = orig.list.get(i);
            JPDFXML b = read.list.get(i);
            assertEquals(a.ID, b.ID);
            assertEquals(a.getIDpos(), b.getIDpos());
            assertEquals(a.getTextpos(), b.getTextpos());
            assertEquals(a.charsize, b.charsize);
            assertEquals(a.id_color_r, b.id_color_r);
            assertEquals(a.text_align, b.text_align);
        }

        // Sizes are in PDF points of 1/72 inch: A4 landscape is 842 × 595, Letter portrait 612 ×
        // 792 and A5 landscape 595 × 420.
        assertEquals(new Dimension(842, 595), read.GetPageDimension());
        read.page = "Letter";
        read.page_orientation = "Portrait";
        assertEquals(new Dimension(612, 792), read.GetPageDimension());
        read.page = "A5";
        read.page_orientation = "Landscape";
        assertEquals(new Dimension(595, 420), read.GetPageDimension());
        read.page = "B7";
        // An unknown page name gives A4 portrait, even though the orientation is still set to
        // Landscape.
        assertEquals(new Dimension(595, 842), read.GetPageDimension());

        // Each layout file is replaced by a single empty custom one, and then none of the defaults
        // may be written.
        File dir = TestData.InitDataFolder();
        new File(dir, "A4.pdf.xml").delete();
        assertTrue(new File(dir, "my.pdf.xml").createNewFile());
        JPDFExport.WriteDefaultLayouts();
        assertEquals(1, dir.list((d, name) -> name.endsWith(".pdf.xml")).length);
    }
}
