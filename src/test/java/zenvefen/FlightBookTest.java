/*
 * Tests the flight book. Imported IGC flights come back after SaveXML and Main.Init with both
 * corrected and original values, and selecting a flight loads and unloads its track. Flights
 * without IGC and training days get separate numbering, and broken or missing IGC files are
 * rejected. The JSafe value types keep original and corrected values apart. Every test that
 * touches files begins with TestData.InitDataFolder.
 */
package zenvefen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.Test;

public class FlightBookTest {

    @Test
    public void ImportedFlightsComeBackAfterRestart() throws Exception {
        File dir = TestData.InitDataFolder();
        // Flight numbers are given in import order, and each IGC file is copied into
        // flights/<number>/.
        JFlight f1 = JFlightDataContainer.ImportIGC(TestData.WriteIGC(dir, "a.igc", "Anna", 10).getPath());
        JFlight f2 = JFlightDataContainer.ImportIGC(TestData.WriteIGC(dir, "b.igc", "Bert", 20).getPath());
        assertEquals(1, f1.flightnumber);
        assertEquals(2, f2.flightnumber);
        assertTrue(new File(dir, "flights/2/b.igc").isFile());
        // Set changes only the shown value; orginal keeps the IGC pilot, as checked after the
        // restart.
        f1.pilot.Set("Anne");
        JFlightDataContainer.SaveXML();

        // Init reloads everything from the data folder, as on a restart.
        Main.Init();
        assertEquals(2, JFlightlist.flightlist.list.size());
        JFlight f = JFlightlist.flightlist.list.get(0);
        assertEquals("15.08.2023", f.date.Get().toString());
        assertEquals("Anne", f.pilot.Get());
        assertEquals("Anna", f.pilot.orginal);
        //Start 5 Punkte vor der 5. schnellen Sekunde, Landung beim ersten stehenden Punkt
        assertEquals("10:01:55", f.startTime.Get().toString());
        assertEquals("00:10:05", f.duration.Get().toString());
        // The original start time is the first IGC time, while Get returns the detected start;
        // height gain is max minus start, 1600 - 1000 = 600.
        assertEquals("10:00:00", f.startTime.orginal.toString());
        assertEquals(1000, f.startHeight.Get());
        assertEquals(1600, f.maxHeight.Get());
        assertEquals(1000, f.landingHeight.Get());
        assertEquals(600, f.heightgain.Get());
        assertEquals(0, f.igcinfo);
        assertEquals("00:20:05", JFlightlist.flightlist.list.get(1).duration.Get().toString());

        //ein unlesbares Flugbuch wird beiseitegelegt, nicht beim nächsten Speichern überschrieben
        Path book = new File(dir, "flightbook.xml").toPath();
        // Cutting the saved book to half its bytes makes it unreadable XML.
        byte[] half = Arrays.copyOf(Files.readAllBytes(book), (int) Files.size(book) / 2);
        Files.write(book, half);
        Main.Init();
        JFlightDataContainer.SaveXML();
        // Loading the broken book and saving again must leave its bytes unchanged in
        // flightbook.xml.broken.
        assertArrayEquals(half, Files.readAllBytes(new File(dir, "flightbook.xml.broken").toPath()));
    }

    @Test
    public void SelectingLoadsTrackAndParameters() throws Exception {
        File dir = TestData.InitDataFolder();
        JFlight f = JFlightDataContainer.ImportIGC(TestData.WriteIGC(dir, "a.igc", "Anna", 10).getPath());
        // Track points are only loaded when the flight is selected and are cleared again on
        // deselection.
        assertTrue(f.logpointlist.isEmpty());
        f.SetSelected(true);
        assertEquals(24 + 120 + 24, f.logpointlist.size());
        assertEquals(47.0, f.logpointlist.get(0).lattitude, 1e-9);
        assertEquals(980, f.minHeight);
        assertTrue(f.maxDistance >= 6);
        // The mean speed is checked with a tolerance of 1.5.
        assertEquals(36, f.meanSpeed, 1.5);
        f.SetSelected(false);
        assertTrue(f.logpointlist.isEmpty());
    }

    @Test
    public void FlightWithoutIGCAndTrainingDays() throws Exception {
        TestData.InitDataFolder();
        // The default pilot name goes into flights added without IGC.
        Main.defaultValues.pilotname = "Default pilot";
        JFlight flight = JFlightDataContainer.AddFlightWithoutIGC(false);
        JFlight day1 = JFlightDataContainer.AddFlightWithoutIGC(true);
        JFlight day2 = JFlightDataContainer.AddFlightWithoutIGC(true);
        assertEquals(1, flight.flightnumber);
        assertEquals("Default pilot", flight.pilot.Get());
        // igcinfo is -1 for a flight without IGC, against 0 for an imported one.
        assertEquals(-1, flight.igcinfo);
        JFlightlistTableModel model = new JFlightlistTableModel();
        // Training days are shown as G1, G2 and stored as -1, -2, counted apart from normal flight
        // numbers.
        assertEquals("1", model.getValueAt(0, 0));
        assertEquals("G1", model.getValueAt(1, 0));
        assertEquals("G2", model.getValueAt(2, 0));
        assertEquals(-2, day2.flightnumber);
        assertEquals(-1, day1.flightnumber);
    }

    @Test
    public void BrokenIGCIsNotImported() throws Exception {
        File dir = TestData.InitDataFolder();
        File broken = new File(dir, "broken.igc");
        java.nio.file.Files.write(broken.toPath(), "AXXX\r\nHFDTE150823\r\nBnonsense\r\n".getBytes());
        // A broken and a missing file both return null, leave the list empty and create no flight
        // folder.
        assertNull(JFlightDataContainer.ImportIGC(broken.getPath()));
        assertNull(JFlightDataContainer.ImportIGC(new File(dir, "missing.igc").getPath()));
        assertTrue(JFlightlist.flightlist.list.isEmpty());
        assertFalse(new File(dir, "flights/1").exists());
    }

    @Test
    public void SafeValuesKeepOriginalAndCorrection() {
        // Set overrides the value, SetOriginal does not replace a user value, and Reset goes back
        // to the latest original.
        JSafeString s = new JSafeString("igc");
        s.Set("user");
        assertEquals("user", s.Get());
        s.SetOriginal("igc2");
        assertEquals("user", s.Get());
        s.Reset();
        assertEquals("igc2", s.Get());

        JSafeInt i = new JSafeInt();
        i.SetOriginal(5);
        // Setting 0 still counts as a correction until Reset.
        i.Set(0);
        assertEquals(0, i.Get());
        i.Reset();
        assertEquals(5, i.Get());

        JSafeFlightDate d = new JSafeFlightDate();
        d.SetOriginal(new JFlightDate(2023, 8, 15));
        // Set returns false when the value does not change and true when it does.
        assertFalse(d.Set(new JFlightDate(2023, 8, 15)));
        assertTrue(d.Set(new JFlightDate(2023, 8, 16)));
        d.Reset();
        assertEquals(15, d.Get().day);

        JSafeFlightTime t = new JSafeFlightTime();
        // Reset returns to the value given by SetTime, so SetTime sets the original; negative
        // times are accepted.
        t.SetTime("-02:30:00");
        t.Set(new JFlightTime(1, 0, 0));
        assertEquals("01:00:00", t.Get().toString());
        t.Reset();
        assertEquals("-02:30:00", t.Get().toString());
    }
}
