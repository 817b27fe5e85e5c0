/*
 * Exercises the waypoint table in Main.WayPointTable and the airspace list in Main.airspace
 * against files in the data folder that each test first sets up with TestData.InitDataFolder.
 * Waypoints enter as CUP, GPX and OziExplorer WPT text written by Write. They are then checked
 * after Main.Init reloads the saved state, after WPT export and re-import, after cell edits, menu
 * actions and deletes, and after an SRTM height lookup from a synthetic tile. AssertWP and
 * AssertSame compare waypoints field by field within tolerances. The last two tests read an
 * OpenAir text and check which logpoints fall in an airspace and which way arcs turn.
 */
package zenvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import zenvefen.airspace.JAirspace;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JMenuItem;

import org.jdesktop.swingx.mapviewer.GeoPosition;
import org.junit.Test;

public class WaypointsTest {

    /**
     * Coordinates are DDMM.MMM with a hemisphere letter, the second waypoint uses S, W and feet,
     * and the lines after "-----Related Tasks-----" must yield no waypoints, since the first test
     * expects six rows from 2 CUP + 2 GPX + 2 WPT records.
     */
    static final String CUP = "name,code,country,lat,lon,elev,style,rwdir,rwlen,freq,desc\r\n"
            + "\"Lenggries, Landeplatz\",LEN,DE,4740.500N,01134.250E,679.0m,21,,,,\"grass\"\r\n"
            + "\"Wank\",WNK,DE,4731.200S,01106.500W,3281ft,20,,,,\r\n"
            + "-----Related Tasks-----\r\n\"Task\",\"LEN\",\"WNK\"\r\n";
    /**
     * Decimal degrees in attributes; the first test expects the sym "Launch" to give type 1 and
     * "Airport" type 2.
     */
    static final String GPX = "<?xml version=\"1.0\"?><gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\">"
            + "<wpt lat=\"47.5\" lon=\"11.25\"><ele>1550.5</ele><name>BRA</name><desc>Brauneck</desc><sym>Launch</sym></wpt>"
            + "<wpt lat=\"-33.25\" lon=\"-70.125\"><ele>800</ele><name>SCL</name><desc>Santiago</desc><sym>Airport</sym></wpt></gpx>";
    /**
     * Four header lines precede the records; names are padded with spaces, and the altitude field
     * holds 5000 (feet) in the first record and -777 in the second, which the first test expects
     * to be read as no altitude.
     */
    static final String WPT = "OziExplorer Waypoint File Version 1.1\r\nWGS 84\r\nReserved 2\r\nReserved 3\r\n"
            + "   1,HOC     ,  47.300000,  11.400000,,0,1,3,0,65535,Hochfelln   ,0,0,0,  5000,6,0,17\r\n"
            + "   2,XY,46.0,10.0,,0,1,3,0,65535,no alt,0,0,0,-777,6,0,17\r\n";

    /**
     * PrintWriter(File, String) creates or truncates the file, so writing the same name twice
     * leaves only the second text; the file is returned so callers can chain getPath().
     */
    static File Write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        PrintWriter out = new PrintWriter(f, "UTF-8");
        out.print(text);
        out.close();
        return f;
    }

    /**
     * Positions are compared to 1e-6 degree but heights to 1e-9, so every unit conversion must
     * produce the exact expected metre value.
     */
    static void AssertWP(JWayPoint wp, int type, String name, String desc, double lat, double lon, double height) {
        assertEquals(name, wp.name);
        assertEquals(desc, wp.description);
        assertEquals(type, wp.type);
        assertEquals(lat, wp.latitude, 1e-6);
        assertEquals(lon, wp.longitude, 1e-6);
        assertEquals(height, wp.height, 1e-9);
    }

    /**
     * Pairs are matched by index, and b's own type is passed as the expected type, so the type
     * field is never actually compared.
     */
    static void AssertSame(List<JWayPoint> a, List<JWayPoint> b) {
        assertEquals(a.size(), b.size());
        for (int i = 0; i < a.size(); i++) {
            AssertWP(b.get(i), b.get(i).type, a.get(i).name, a.get(i).description, a.get(i).latitude,
                    a.get(i).longitude, a.get(i).height);
        }
    }

    /** The three formats import into the table, which survives a restart; a flight's task is kept */
    @Test
    public void ImportFormatsSurviveRestart() throws Exception {
        // The three imports append in this order, which fixes the indices used by the assertions
        // below.
        File dir = TestData.InitDataFolder();
        Main.WayPointTable.Import(Write(dir, "a.cup", CUP).getPath());
        Main.WayPointTable.Import(Write(dir, "a.gpx", GPX).getPath());
        Main.WayPointTable.Import(Write(dir, "a.wpt", WPT).getPath());
        JFlight flight = JFlightDataContainer.ImportIGC(TestData.WriteIGC(dir, "a.igc", "Anna", 10).getPath());
        // The flight's task list is taken from the table's list through Copy, and SaveXML writes
        // the flight list so it can be reloaded.
        flight.tasklist = Main.WayPointTable.WayPointlist.Copy();
        JFlightDataContainer.SaveXML();

        // Main.Init rebuilds the program state from the data folder, so the assertions below see
        // what was saved rather than what is in memory.
        Main.Init();
        List<JWayPoint> l = Main.WayPointTable.WayPointlist.wplist;
        assertEquals(6, Main.WayPointTable.getRowCount());
        // 4740.500N gives 47 + 40.5/60 = 47.675 and 01134.250E gives 11 + 34.25/60 = 11.5708333.
        AssertWP(l.get(0), 2, "LEN", "Lenggries, Landeplatz", 47.675, 11 + 34.25 / 60, 679);
        assertEquals("DE", l.get(0).country);
        // S and W turn both coordinates negative, and 3281 ft must come out as exactly 1000.0 m.
        AssertWP(l.get(1), 1, "WNK", "Wank", -47.52, -(11 + 6.5 / 60), 1000.0);
        AssertWP(l.get(2), 1, "BRA", "Brauneck", 47.5, 11.25, 1550.5);
        AssertWP(l.get(3), 2, "SCL", "Santiago", -33.25, -70.125, 800);
        // 5000 ft × 0.3048 = 1524.0 m.
        AssertWP(l.get(4), 4, "HOC", "Hochfelln", 47.3, 11.4, 1524.0);
        AssertWP(l.get(5), 4, "XY", "no alt", 46, 10, 0);
        // The saved task of the reloaded flight must match the table row for row.
        AssertSame(l, JFlightlist.flightlist.list.get(0).tasklist.wplist);
    }

    /** WPT round trip through Export all and Export selected (of a filtered table); broken waypoints.xml */
    @Test
    public void ExportWPTImportsBack() throws Exception {
        File dir = TestData.InitDataFolder();
        Main.WayPointTable.Import(Write(dir, "a.cup", CUP).getPath());
        Main.WayPointTable.Import(Write(dir, "a.gpx", GPX).getPath());
        // A fractional height on the third row, BRA, checks that WPT export keeps decimals rather
        // than whole metres.
        Main.WayPointTable.WayPointlist.wplist.get(2).height = 1234.5;

        // false exports every row of the table.
        Main.WayPointTable.Export(dir + "/all.wpt", false);
        JWaypointList all = new JWaypointList();
        all.ImportWPT(dir + "/all.wpt");
        AssertSame(Main.WayPointTable.WayPointlist.wplist, all.wplist);

        // "santiago" matches the description "Santiago", so one row remains; that row is SCL,
        // which sits at index 3 of the full list after the two CUP records and BRA, hence
        // subList(3, 4).
        Main.WayPointTable.Filter("santiago");
        Main.WayPointTable.setRowSelectionInterval(0, 0);
        // The path is given without an extension and read back from sel.wpt, so export with true
        // must append ".wpt".
        Main.WayPointTable.Export(dir + "/sel", true);
        JWaypointList sel = new JWaypointList();
        sel.ImportWPT(dir + "/sel.wpt");
        AssertSame(Main.WayPointTable.WayPointlist.wplist.subList(3, 4), sel.wplist);

        // A truncated file and a file that does not exist must both give an empty list rather than
        // an exception.
        Write(dir, "waypoints.xml", "<broken");
        assertEquals(0, new JWaypointList().ReadFromFile(dir + "/waypoints.xml").wplist.size());
        assertEquals(0, new JWaypointList().ReadFromFile(dir + "/missing.xml").wplist.size());
    }

    /** The filter narrows the rows; cell edits, switches and deletes are saved to waypoints.xml */
    @Test
    public void TableChangesAreSaved() throws Exception {
        File dir = TestData.InitDataFolder();
        JWaypointsTable t = Main.WayPointTable;
        t.Import(Write(dir, "a.gpx", GPX).getPath());
        // Only "Brauneck" contains "brau"; the empty filter below brings both GPX rows back.
        t.Filter("brau");
        assertEquals(1, t.getRowCount());
        t.Filter("");
        assertEquals(2, t.getRowCount());

        // Column 1 holds the name, column 0 the icon (setting WayPointicon[5] must set type 5) and
        // column 6 the height; each edit is expected in waypoints.xml immediately, without an
        // explicit save.
        t.setValueAt("NEW", 1, 1);
        t.setValueAt(JWaypointsTable.WayPointicon[5], 1, 0);
        t.setValueAt(99.5, 1, 6);
        List<JWayPoint> saved = new JWaypointList().ReadFromFile(dir + "/waypoints.xml").wplist;
        assertEquals("NEW", saved.get(1).name);
        assertEquals(5, saved.get(1).type);
        assertEquals(99.5, saved.get(1).height, 0);

        //Mehrfachbearbeitung: ohne Auswahl nichts; nach verschobenen Spalten in das Feld der geklickten Spalte
        t.clearSelection();
        ((JMenuItem) t.RightClickMenu.getComponent(1)).doClick();
        // Moving the height column to view position 0 makes view and model column indices differ,
        // so rightclick_column 0 only reaches the height if the multi-edit converts it to the
        // model column.
        t.moveColumn(6, 0);
        t.setRowSelectionInterval(0, 1);
        // Row 1 carries the height 99.5 set above, which the edit started from this cell is
        // expected to copy into every selected row.
        t.rightclick_row = 1;
        t.rightclick_column = 0;
        ((JMenuItem) t.RightClickMenu.getComponent(1)).doClick();
        // Committing the editor applies the value to the selection.
        t.getCellEditor().stopCellEditing();
        // Waits until all events queued so far on the Swing event thread have run, so any save
        // queued by the edit happens before the file is read.
        EventQueue.invokeAndWait(() -> { });
        // Restoring the column order keeps later column indices in model order.
        t.moveColumn(0, 6);
        assertEquals(99.5, new JWaypointList().ReadFromFile(dir + "/waypoints.xml").wplist.get(0).height, 0);

        t.setRowSelectionInterval(0, 0);
        // The switch on row 0 must move the short name "BRA" into site and leave the name empty.
        t.SwitchShortNameSite();
        saved = new JWaypointList().ReadFromFile(dir + "/waypoints.xml").wplist;
        assertEquals("", saved.get(0).name);
        assertEquals("BRA", saved.get(0).site);

        // Removes row 0, the one just switched, so only the row renamed "NEW" is left.
        t.DeleteSelected();
        saved = new JWaypointList().ReadFromFile(dir + "/waypoints.xml").wplist;
        assertEquals(1, saved.size());
        assertEquals("NEW", saved.get(0).name);
    }

    /** SRTM height from the right-click menu (inside a tile, without a tile); file filter; icon cell */
    @Test
    public void SRTMHeightFromTile() throws Exception {
        File dir = TestData.InitDataFolder();
        new File(dir, "srtm").mkdirs();
        // An SRTM tile is 1201 × 1201 big-endian 16-bit samples, ByteBuffer's default order, and
        // each sample holds row × 10 + col % 10, so a height names its row and the last digit of
        // its column.
        ByteBuffer tile = ByteBuffer.allocate(1201 * 1201 * 2);
        for (int row = 0; row < 1201; row++) {
            for (int col = 0; col < 1201; col++) {
                tile.putShort((short) (row * 10 + col % 10));
            }
        }
        // N47E011 covers 47° to 48° north and 11° to 12° east, with 1200 sample steps per degree.
        FileOutputStream out = new FileOutputStream(new File(dir, "srtm/N47E011.hgt"));
        out.write(tile.array());
        out.close();

        JWayPoint in = new JWayPoint();
        // 48 − 47.7503 = 0.2497° gives row 299.64 from the north edge, and 11.2522 − 11 = 0.2522°
        // gives column 302.64, so the expected 3003 needs the nearest sample, row 300 and column
        // 303, rather than a truncated index.
        in.latitude = 47.75 + 0.0003;
        in.longitude = 11.2525 - 0.0003;
        JWayPoint outside = new JWayPoint();
        // 46.5° north has no tile in the srtm folder, so its height 5 must stay unchanged.
        outside.latitude = 46.5;
        outside.longitude = 11.5;
        outside.height = 5;
        outside.type = 5;
        Main.WayPointTable.Add(in);
        Main.WayPointTable.Add(outside);
        // Both rows are selected because the menu item acts on the selection.
        Main.WayPointTable.setRowSelectionInterval(0, 1);
        ((JMenuItem) Main.WayPointTable.RightClickMenu.getComponent(2)).doClick();
        List<JWayPoint> saved = new JWaypointList().ReadFromFile(dir + "/waypoints.xml").wplist;
        assertEquals(300 * 10 + 3, saved.get(0).height, 0);   // row 300 from the north edge, column 303
        assertEquals(5, saved.get(1).height, 0);

        // The filter must match extensions without regard to case: "a.CUP" passes.
        JExtensionFileFilter filter = new JExtensionFileFilter(new String[]{".wpt", ".cup"});
        assertTrue(filter.accept(new File("a.CUP")));
        assertFalse(filter.accept(new File("a.gpx")));
        // Row 1 is "outside", whose type 5 must be shown through the same icon object in column 0.
        JLabel cell = (JLabel) Main.WayPointTable.prepareRenderer(Main.WayPointTable.getCellRenderer(1, 0), 1, 0);
        assertSame(JWaypointsTable.WayPointicon[5], cell.getIcon());
    }

    /**
     * Four airspaces in order: a polygon of DP points, a DB arc between two points around V X with
     * V D=- set, a DA arc of radius 10 from 270° to 90°, and a DC circle of radius 0.5 around
     * 47:01:12 N 011:01:48 E.
     */
    static final String OPENAIR = "* test\r\nAC D\r\nAN POLY\r\nAL GND\r\nAH FL100\r\n"
            + "DP 46:00:00 N 010:00:00 E\r\nDP 46:10:00 N 010:00:00 E\r\nDP 46:10:00 N 010:10:00 E\r\nDP 46:00:00 N 010:10:00 E\r\n"
            + "AC C\r\nAN DBARC\r\nAL 1500m\r\nAH FL100\r\nV D=-\r\nV X=45:40:00 N 010:00:00 E\r\n"
            + "DB 45:50:00 N 010:00:00 E, 45:30:00 N 010:00:00 E\r\n"
            + "AC R\r\nAN DAARC\r\nAL 1000ft\r\nAH 3000ft\r\nV X=45:00:00 N 012:00:00 E\r\nDA 10,270,90\r\n"
            + "AC Q\r\nAN CIRCLE\r\nAL GND\r\nAH 2000m\r\nV X=47:01:12 N 011:01:48 E\r\nDC 0.5\r\n";

    /** An OpenAir file gives four airspaces at start; the track crossing the circle gets it */
    @Test
    public void TrackCrossesAirspace() throws Exception {
        File dir = TestData.InitDataFolder();
        Write(dir, "test.openair.txt", OPENAIR);
        // Main.Init reads the OpenAir file it finds in the data folder.
        Main.Init();
        assertEquals(4, Main.airspace.list.size());
        // Airspaces are listed in file order, so the circle is at index 3.
        assertEquals("CIRCLE", Main.airspace.list.get(3).Name);
        JFlight flight = JFlightDataContainer.ImportIGC(TestData.WriteIGC(dir, "a.igc", "Anna", 10).getPath());
        // Selecting the flight is expected to fill each logpoint's airspace field.
        flight.SetSelected(true);
        List<JLogpoint> lp = flight.logpointlist;
        int inside = 0;
        for (JLogpoint p : lp) {
            double km = JAirspace.CalcDistance(Main.airspace.list.get(3).center, new GeoPosition(p.lattitude, p.longitude));
            // Points in the band from 0.9 to 0.95 km lie on the boundary, where the circle test
            // and CalcDistance could disagree, so they are skipped.
            if (km < 0.9 || km > 0.95) {    // radius 0.5 NM = 0.926 km
                // A point inside must carry the circle's index 3 and any point outside must carry
                // -1.
                assertEquals(km < 0.9 ? 3 : -1, p.airspace);
                inside += (km < 0.9) ? 1 : 0;
            }
        }
        // More than 10 inside points but fewer than half of all points means the track enters the
        // circle and also leaves it.
        assertTrue(inside > 10 && inside < lp.size() / 2);
    }

    /** Arc direction: "V D=-" counter-clockwise, clockwise by default */
    @Test
    public void ArcDirection() throws Exception {
        File dir = TestData.InitDataFolder();
        // The inserted "DC x" has no valid radius; the airspaces after it must still be read.
        Write(dir, "test.openair.txt", OPENAIR.replace("AC R", "DC x\r\nAC R"));    // a wrong line: the rest is read
        // ScanDir reads the folder directly without Main.Init.
        Main.airspace.ScanDir(dir.getPath());
        // Indices 1 and 2 are the DB and DA airspaces in file order, despite the bad line.
        JAirspace db = Main.airspace.list.get(1);
        JAirspace da = Main.airspace.list.get(2);
        assertFalse(db.arclist.get(0).uhrzeigersinn);
        assertTrue(da.arclist.get(0).uhrzeigersinn);
        assertEquals(10, da.arclist.get(0).radius, 0);
        // drawradius is a position on the arc's circle, and 10 NM is about 18.52 km from
        // drawcenter.
        assertEquals(18.5, JAirspace.CalcDistance(da.drawcenter, da.drawradius), 0.5);   // 10 NM, no circle of radius 0
        // north to south anticlockwise passes west of the centre; west to east clockwise passes north
        assertTrue(db.polylist.get(30).getLongitude() < 9.8);
        // Both arcs have a radius of 10 NM, about 0.167° of latitude; the DB arc reaches west to
        // about 9.76° east and the DA arc north to about 45.17°, so the bounds 9.8 and 45.1 hold
        // only on the side the direction rule gives.
        assertTrue(da.polylist.get(30).getLatitude() > 45.1);
    }
}
