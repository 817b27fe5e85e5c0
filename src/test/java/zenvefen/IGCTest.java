/*
 * Checks the IGC import on small files built from strings: header lines fill the JFlight's fields,
 * each B record becomes a JLogpoint in the passed list, and the returned info reports which
 * altitudes the records carry. A list passed to several imports ends up holding only the last
 * import's points.
 */
package zenvefen;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class IGCTest {

    /**
     * Writes the text as ISO-8859-1 so that 'ö' is a single byte, and hands the importer a
     * temporary file, since it reads by path.
     */
    static JFlightlistIGCInfo Import(String igc, JFlight flight, List<JLogpoint> list) throws Exception {
        File file = File.createTempFile("test", ".igc");
        Files.write(file.toPath(), igc.getBytes("ISO-8859-1"));
        return JIGC.ImportIGCfile(file.getPath(), flight, list);
    }

    @Test
    public void RecordsAndHeader() throws Exception {
        JFlight flight = new JFlight();
        List<JLogpoint> list = new ArrayList<>();
        JFlightlistIGCInfo info = Import("AFLY01234\r\nHFDTEDATE:311299,01\r\nHFPLTPILOTINCHARGE:Jörg\r\n"
                + "HFGTYGLIDERTYPE:Ozone\r\nHFGIDGLIDERID:\r\nHFCIDCOMPETITIONID:42\r\nHFCCLCOMPETITIONCLASS:Open\r\n"
                + "I023638TAS3941HDM\r\n"
                + "B1200004730000S01115000WA0100001020123270\r\n"
                + "B120010 broken line\r\n"
                + "B1200104730100S01115000WV0099001010124271\r\n", flight, list);
        assertEquals(0, info.igcinfo);
        assertEquals(0x01 | 0x02 | 0x20, info.irecordinfo);
        assertEquals(2, list.size());
        JLogpoint a = list.get(0);
        JLogpoint b = list.get(1);
        assertEquals(-47.5, a.lattitude, 1e-9);
        assertEquals(-11.25, a.longitude, 1e-9);
        assertEquals(1000, a.baroHeight);
        assertEquals(1020, a.height);
        assertEquals(123, a.trueairspeed);
        assertEquals(270, a.heading);
        assertEquals('V', b.fixtype);
        assertEquals("12:00:10", b.time.toString());
        //0.1' Breite in 10 s = 185 m -> 66.7 km/h
        assertEquals(66.7, b.gpsspeed, 0.5);
        //Kurs nach Süden; a liegt von b aus genau im Norden
        assertEquals(180, b.gpsheading, 0.1);
        assertEquals(0, b.CalcHeading(a), 0.1);
        assertEquals("31.12.2099", flight.date.Get().toString());
        assertEquals("Jörg", flight.pilot.Get());
        assertEquals("Ozone", flight.gliderTyp.Get());
        assertEquals("", flight.gliderID.Get());
        assertEquals("42", flight.competitionID.Get());
        assertEquals("Open", flight.competitionClass.Get());
        // The manufacturer text is the A record without its leading 'A'.
        assertEquals("FLY01234", flight.manufacturerGps.Get());
    }

    @Test
    public void GPSOnlyBaroOnlyAndEmpty() throws Exception {
        List<JLogpoint> list = new ArrayList<>();
        // Baro altitude 0 with GPS 1020 gives 1; the next record, with baro 1000 and GPS 0, gives
        // 2.
        assertEquals(1, Import("B1200004730000N01115000EA0000001020\r\n", null, list).igcinfo);
        assertEquals(2, Import("B1200004730000N01115000EA0100000000\r\n", null, list).igcinfo);
        assertEquals(1, list.size());
        // Without GPS altitude the height falls back to the baro 1000.
        assertEquals(1000, list.get(0).GetHeight());
        // A header without any B record gives -1 and empties the list; a null flight is accepted
        // throughout.
        assertEquals(-1, Import("HFDTE150823\r\n", null, list).igcinfo);
        assertEquals(0, list.size());
    }
}
