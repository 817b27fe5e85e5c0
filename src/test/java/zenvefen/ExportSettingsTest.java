/*
 * Tests three user-visible settings: CSV export of the flight book, OLC points recomputed after
 * changing the multipliers, and a font size that is kept across Main.Init. Each test starts from
 * TestData.InitDataFolder. The OLC and font tests change static settings in Main and put the
 * previous values back in finally, so later tests see the usual values.
 */
package zenvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.UIManager;

import org.junit.Test;

public class ExportSettingsTest {

    /**
     * File > Export CSV: Kopfzeile und eine Zeile je Flug wie in der Tabelle
     */
    @Test
    public void ExportCSV() throws Exception {
        File dir = TestData.InitDataFolder();
        JFlightDataContainer.ImportIGC(TestData.WriteIGC(dir, "a.igc", "Anna", 10).getPath());
        JFlightDataContainer.ImportIGC(TestData.WriteIGC(dir, "b.igc", "Bert", 20).getPath());
        // A comment with quotes checks CSV quoting: the field is enclosed in quotes and inner
        // quotes are doubled, as asserted on fields[13].
        JFlightlist.flightlist.list.get(0).comment = "a \"b\"";
        File csv = new File(dir, "book.csv");
        JFlightDataContainer.ExportCSV(csv.getPath());
        List<String> lines = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
        assertEquals(3, lines.size());
        assertTrue(lines.get(0), lines.get(0).startsWith("No.;Date;Start time (UTC);Pilot;"));
        JFlightlistTableModel model = new JFlightlistTableModel();
        for (int row = 0; row < 2; row++) {
            // The limit -1 keeps trailing empty fields, so the count of 27 includes them.
            String[] fields = lines.get(row + 1).split(";", -1);
            assertEquals(27, fields.length);
            assertEquals("0", fields[24]);
            assertEquals(row == 0 ? "\"a \"\"b\"\"\"" : "\"\"", fields[13]);
            assertEquals(model.getValueAt(row, 0), fields[0]);
            assertEquals(model.getValueAt(row, 1).toString(), fields[1]);
            assertEquals(model.getValueAt(row, 2), fields[3]);
            // fields[9] holds only the first five characters of column 6's text.
            assertEquals(model.getValueAt(row, 6).toString().substring(0, 5), fields[9]);
        }
    }

    /**
     * OLC: Punkte = Strecke x Faktor, gewertet wird die Kategorie mit den meisten Punkten
     */
    @Test
    public void OLCMultiplier() throws Exception {
        TestData.InitDataFolder();
        JFlight flight = JFlightDataContainer.AddFlightWithoutIGC(false);
        JFlightlistTableModel model = new JFlightlistTableModel();
        try {
            // With multipliers 1.5, 1.75, 2.0 (the values restored in finally) the points are 75,
            // 52.5 and 40 km, so category 0 wins with 75.0.
            flight.olc.FlightDistance = new int[]{50000, 30000, 20000};
            flight.olc.CalcPoints();
            assertEquals(0, flight.olc.category);
            assertEquals(75.0, model.getValueAt(0, 25));
            //Was Main.OLCMultiplier nach OK tut
            Main.olc_multiplier = new double[]{1.0, 1.75, 2.0};
            for (JFlight f : JFlightlist.flightlist.list) {
                f.olc.CalcPoints();
            }
            assertEquals(50000, flight.olc.FlightPoints[0]);
            assertEquals(1, flight.olc.category);
            assertEquals(52.5, model.getValueAt(0, 25));
            assertEquals(30.0, model.getValueAt(0, 26));
            // All distances zero leaves no category, reported as -1.
            flight.olc.FlightDistance = new int[3];
            flight.olc.CalcPoints();
            assertEquals(-1, flight.olc.category);
        } finally {
            Main.olc_multiplier = new double[]{1.5, 1.75, 2.0};
        }
    }

    /**
     * Settings > Font size: gespeichert und beim nächsten Start benutzt
     */
    @Test
    public void FontSizeAfterRestart() throws Exception {
        TestData.InitDataFolder();
        int before = Main.fontsize.fontsize;
        try {
            // Saving and then calling Main.Init stands for a restart; the size must reach both the
            // setting and the UIManager label font.
            Main.fontsize.Save_UserSelectedFontSize(16);
            Main.Init();
            assertEquals(16, Main.fontsize.fontsize);
            assertEquals(16, UIManager.getFont("Label.font").getSize());
        } finally {
            Main.fontsize.SetFontSize(before);
        }
    }
}
