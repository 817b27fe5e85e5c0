/*
 * Checks the scoring in JOLC_Data on tracks that TestData builds from corner points given in km
 * north and east. The tests expect category 0 with its distance in FlightDistance[0] for an open
 * track, 1 with index 1 for a triangle that is not FAI, and 2 with index 2 for an FAI triangle.
 * One test goes through IGC import and the flight list table model, the others call Calculate
 * directly. The last checks that a long track is scored within 10 s and that the waypoint indices
 * refer to the full list.
 */
package zenvefen.olc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import zenvefen.JFlight;
import zenvefen.JFlightDataContainer;
import zenvefen.JFlightlistTableModel;
import zenvefen.JIGC;
import zenvefen.JLogpoint;
import zenvefen.TestData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import org.junit.Test;

public class OLCTest {

    //Dreiecke in km nach Norden und Osten: gleichseitig mit 10 km, 10/10/3 km
    static final double[] FAI = {0, 0, 10, 0, 5, 8.66, 0, 0};
    static final double[] THIN = {0, 0, 9.887, 1.5, 0, 3, 0, 0};

    @Test
    public void ImportedFlightsGetCategoryDistanceAndPoints() throws Exception {
        File dir = TestData.InitDataFolder();
        // A diagonal of 8.84 km north and east is √2 × 8.84 ≈ 12.5 km, the expected 12500 m.
        JFlight straight = JFlightDataContainer.ImportIGC(TestData.WriteIGCTrack(dir, "s.igc", 0, 0, 8.84, 8.84).getPath());
        JFlight fai = JFlightDataContainer.ImportIGC(TestData.WriteIGCTrack(dir, "f.igc", FAI).getPath());
        JFlight free = JFlightDataContainer.ImportIGC(TestData.WriteIGCTrack(dir, "t.igc", THIN).getPath());
        assertEquals(0, straight.olc.category);
        assertEquals(12500, straight.olc.FlightDistance[0], 100);
        assertEquals(0, straight.olc.FlightDistance[1]);
        assertEquals(0, straight.olc.FlightDistance[2]);
        // Straight distance scores 1.5 points per metre of FlightDistance, and the thin triangle
        // 1.75 below.
        assertEquals(1.5 * straight.olc.FlightDistance[0], straight.olc.FlightPoints[0], 1);
        assertEquals(2, fai.olc.category);
        // Three 10 km sides give 30000 m.
        assertEquals(30000, fai.olc.FlightDistance[2], 200);
        assertEquals(1, free.olc.category);
        assertEquals(23000, free.olc.FlightDistance[1], 200);
        assertEquals(1.75 * free.olc.FlightDistance[1], free.olc.FlightPoints[1], 1);

        JFlightlistTableModel model = new JFlightlistTableModel();
        // Row 1 is the FAI flight, the second one imported; columns 25 and 26 are expected to hold
        // 60 and 30 for it.
        assertTrue(((ImageIcon) model.getValueAt(1, 24)).getDescription().endsWith("icon_triangle_fai.gif"));
        assertEquals(60.0, (Double) model.getValueAt(1, 25), 0.5);
        assertEquals(30.0, (Double) model.getValueAt(1, 26), 0.25);
        //Prüfsumme: so viele Logpoints, wie beim Auswählen geladen werden
        List<JLogpoint> list = new ArrayList<>();
        JIGC.ImportIGCfile(JFlightDataContainer.GetIGCfilename(fai), null, list);
        // The size stored with the result must equal the logpoint count read from the flight's IGC
        // file.
        assertEquals(list.size(), fai.olc.logpointsizeforcalculation);
    }

    /**
     * Scores the whole list, from index 0 to the last point.
     */
    static JOLC_Data Calculate(List<JLogpoint> list) {
        JOLC_Data olc = new JOLC_Data();
        olc.Calculate(list, 0, list.size() - 1);
        return olc;
    }

    @Test
    public void TriangleRules() {
        //28 %: der 3-km-Schenkel ist zu kurz für FAI
        JOLC_Data olc = Calculate(TestData.Track(0.05, THIN));
        assertEquals(1, olc.category);
        assertTrue(olc.FlightDistance[2] < olc.FlightDistance[1] * 0.6);
        //20 %: Ende 5 km vor dem Anfang schliesst das 30-km-Dreieck, 7 km vor dem Anfang nicht mehr
        olc = Calculate(TestData.Track(0.05, 0, 0, 10, 0, 5, 8.66, 2.5, 4.33));
        assertEquals(2, olc.category);
        assertEquals(30000, olc.FlightDistance[2], 100);
        olc = Calculate(TestData.Track(0.05, 0, 0, 10, 0, 5, 8.66, 3.5, 6.06));
        assertTrue(olc.FlightDistance[1] < 28000);
        //ohne Schliessung kein Dreieck
        olc = Calculate(TestData.Track(0.05, 0, 0, 10, 0, 10, 10));
        assertEquals(0, olc.category);
        assertEquals(20000, olc.FlightDistance[0], 100);
        assertEquals(0, olc.FlightDistance[1] + olc.FlightDistance[2]);
    }

    @Test(timeout = 10000)
    public void LongTrackIsThinnedToIndicesOfFullTrack() {
        //5 h mit 1-s-Punkten: 90 km in 18000 Punkten
        List<JLogpoint> list = TestData.Track(0.005, 0, 0, 30, 0, 15, 25.98, 0, 0);
        assertEquals(18000, list.size(), 1);
        JOLC_Data olc = Calculate(list);
        assertEquals(2, olc.category);
        assertEquals(90000, olc.FlightDistance[2], 500);
        assertEquals(list.size(), olc.logpointsizeforcalculation);
        // FlightWp[2] holds five indices in track order: start, three corners and end.
        int[] wp = olc.FlightWp[2];
        for (int i = 1; i < 5; i++) {
            assertTrue(wp[i - 1] <= wp[i]);
        }
        // The sum of the three corner-to-corner distances, in km, must equal the stored distance
        // in metres divided by 1000 to within 10 m.
        assertEquals(olc.FlightDistance[2] / 1000.0, list.get(wp[1]).CalcDistance(list.get(wp[2]))
                + list.get(wp[2]).CalcDistance(list.get(wp[3])) + list.get(wp[3]).CalcDistance(list.get(wp[1])), 0.01);
        // Start and end may be at most 18 km apart, 20 % of the 90 km triangle.
        assertTrue(list.get(wp[0]).CalcDistance(list.get(wp[4])) <= 18);
    }
}
