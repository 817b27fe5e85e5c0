/*
 * Drives the chart, map and photo views against flights imported from synthetic IGC files into a
 * new data folder. Book sets up the global state every test shares (Main's data folder and
 * CControl, the flight list and its selection), so each test calls it first. Views come from
 * Main.AddView and are checked by painting them into off-screen images and reading pixels or
 * dataset values, by feeding chart and mouse events, and by looking through Main's dockables.
 * Where work runs on other threads, tests poll with sleeps and flush the Swing event queue before
 * checking.
 */
package zenvefen;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import bibliothek.gui.dock.common.CControl;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYDataset;
import org.junit.Assume;
import org.junit.Test;

public class ViewsTest {

    /** A new data folder with the given IGC flights imported (UTC+2), a CControl for the views, the given flights selected */
    static List<JFlight> Book(int[] minutes, int... selected) throws Exception {
        // A new folder and a new Main.control for each call, so the dockable counts the tests read
        // start from this test's views.
        File dir = TestData.InitDataFolder();
        Main.control = new CControl();
        Main.control.addMultipleDockableFactory("view", Main.settingsfile);
        Main.control.setDefaultLocation(Main.control.createGridArea("area").getStationLocation());  //headless
        Main.control.addDockable(new JFlightlist());                     //the first dockable, as in CreateWindow
        for (int i = 0; i < minutes.length; i++) {
            // File i.igc has pilot Pi and minutes[i] minutes of flight; the import is expected to
            // append it to JFlightlist.flightlist.list, which Book returns.
            JFlight f = JFlightDataContainer.ImportIGC(TestData.WriteIGC(dir, i + ".igc", "P" + i, minutes[i]).getPath());
            // Local time is UTC plus 2 h, so the logger's 10:00:00 shows as 12:00:00 in charts and
            // photo times.
            f.UTCCorrection.Set(new JFlightTime(2, 0, 0));
        }
        // With no indices given nothing is selected.
        Select(selected);
        return JFlightlist.flightlist.list;
    }

    static void Select(int... selected) {
        JFlightlist.flightlist.ClearSelection();
        for (int i : selected) {
            JFlightlist.flightlist.list.get(i).SetSelected(true);
            // After the loop selectedflight holds the last index given.
            JFlightlist.flightlist.selectedflight = i;
        }
        // The count is set directly, not derived from the selection flags.
        JFlightlist.flightlist.numberofselectedflights = selected.length;
    }

    static BufferedImage Paint(javax.swing.JComponent c, int w, int h) {
        // Painting into an RGB image lets tests read pixel colours without showing the component;
        // setSize gives it the size no layout would.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        c.setSize(w, h);
        c.paint(img.getGraphics());
        return img;
    }

    static long Local(int h, int m, int s) {
        // Converts a local wall time into the millisecond x value the charts plot, relative to
        // Main.refdatum, so it can be compared with dataset x values.
        return new JFlightTime(h, m, s).GetMillisecond(Main.refdatum);
    }

    @Test
    public void ChartsShowSelectedFlightAndMoveMapMarker() throws Exception {
        JFlight f = Book(new int[]{10}, 0).get(0);
        JView height = Main.AddView(0, null, true, null);
        JView map = Main.AddView(5, null, true, height);
        XYDataset ds = height.t_chart.getXYPlot().getDataset();
        assertEquals(1, ds.getSeriesCount());
        assertEquals(f.logpointlist.size(), ds.getItemCount(0));
        assertEquals(Local(12, 0, 0), ds.getXValue(0, 0), 1000);         //local time (UTC+2)
        double max = 0;
        for (int i = 0; i < ds.getItemCount(0); i++) {
            max = Math.max(max, ds.getYValue(0, i));
        }
        // The climb lasts 60 steps of +10 m from 1000 m, so GPS altitude peaks at 1600 m and the
        // plotted pressure altitude at 1600 - 20 = 1580.
        assertEquals(1580, max, 0);                                        //barogram: pressure altitude
        int climbing = 40;                                                 //10:03:20 UTC, climbing north-east
        JLogpoint takeoff = f.logpointlist.get(f.GetLogpointFromTime(f.startTime.Get()));
        // Expected y at index 40 by mode: distance from take-off for 1; 10 m per 5 s = 2.0 for 2;
        // each step of 0.019' north and 0.028' east is about 35 m each way, about 50 m in 5 s = 36
        // km/h on a course of 45° for 3 and 4; index 0 is unused.
        double[] expected = {0, f.logpointlist.get(climbing).CalcDistance(takeoff), 2.0, 36, 45};
        for (int mode = 1; mode <= 4; mode++) {
            XYDataset d = JView.CreateChart(mode, Arrays.asList(f)).getXYPlot().getDataset();
            assertEquals("mode " + mode, expected[mode], d.getYValue(0, climbing), mode > 2 ? 2 : 0.01);
        }
        //the mouse over the chart moves every crosshair and the map's marker
        ChartPanel panel = (ChartPanel) height.panel;
        // Painting lays the chart out so that getScreenDataArea has a size.
        Paint(panel, 800, 400);
        Rectangle2D area = panel.getScreenDataArea();
        // The series runs from 10:00:00 to 10:13:55 UTC (168 records 5 s apart), so the centre of
        // the data area is near 10:06:58, i.e. 12:06:58 local.
        MouseEvent move = new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0, (int) area.getCenterX(), 200, 0, false);
        new JCustomChartMouseListener().chartMouseMoved(new ChartMouseEvent(height.t_chart, move, null));
        long x = JFlightlist.selected_logpoint;
        assertEquals(Local(12, 6, 58), x, 10000);
        // The same x goes into the crosshair of the height view and of the map view.
        assertEquals(x, height.chart_crosshair.getValue(), 0);
        assertEquals(x, map.chart_crosshair.getValue(), 0);
        int lp = JMapPanel.LogpointAtChartX(f, x);
        // LogpointAtChartX returns the index of the logpoint at or before x whose successor lies
        // after x.
        assertTrue(JView.ChartX(f, f.logpointlist.get(lp)) <= x && x < JView.ChartX(f, f.logpointlist.get(lp + 1)));
        JMapPanel mappanel = (JMapPanel) map.panel;
        BufferedImage img = Paint(mappanel, 400, 300);
        Point p = mappanel.ToScreen(f.logpointlist.get(lp).lattitude, f.logpointlist.get(lp).longitude);
        // The map marks that logpoint in yellow at its screen position.
        assertEquals(Color.YELLOW.getRGB(), img.getRGB(p.x, p.y));
        // 11:00 local lies before the first record, which the method reports as -1.
        assertEquals(-1, JMapPanel.LogpointAtChartX(f, Local(11, 0, 0)));  //before the track: no marker
    }

    @Test
    public void ViewsAreAddedClosedAndRedrawn() throws Exception {
        List<JFlight> list = Book(new int[]{10, 20}, 0);
        JSettingsfile factory = new JSettingsfile();
        JView height = Main.AddView(0, null, true, null);
        JView map = Main.AddView(5, null, true, height);
        JView added = Main.AddView(0, null, true, map);                  //tab's add button
        assertTrue(added.isCloseable() && added.isVisible() && map.isCloseable());
        //the factory stores the mode
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Writes the map view's layout to bytes and reads it back into a new layout; reading it
        // must restore mode 5.
        factory.write(map).writeStream(new DataOutputStream(bytes));
        JSettingsfile.Layout layout = factory.create();
        layout.readStream(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(5, factory.read(layout).viewmode);
        //a new selection: charts show both, the map fits them once
        map.panel.setSize(400, 300);
        Select(0, 1);
        Main.SetMapRepositioning();
        Main.Redraw(true, true, true, true, false);
        // The redraw performs the requested refit and clears the flag.
        assertFalse(Main.MapRepositioning);
        assertEquals(2, added.t_chart.getXYPlot().getDataset().getSeriesCount());
        JMapPanel mappanel = (JMapPanel) map.panel;
        Paint(mappanel, 400, 300);
        // Both tracks start at 47N 11E and run north-east, so the 20-minute flight's last point is
        // the farthest one the fitted map has to hold.
        JLogpoint far = list.get(1).logpointlist.get(list.get(1).logpointlist.size() - 1);
        Point p = mappanel.ToScreen(far.lattitude, far.longitude);
        assertTrue(p.x > 0 && p.x < 400 && p.y > 0 && p.y < 300);
        //closed views are removed
        added.setVisible(false);
        for (int i = 0; i < Main.control.getCDockableCount(); i++) {
            assertNotSame(added, Main.control.getCDockable(i));
        }
    }

    @Test
    public void MapFitsTracksWaypointsAndShowsPhotos() throws Exception {
        JFlight f = Book(new int[]{20}, 0).get(0);
        //the PDF's map: fitted to the track by itself
        JMapPanel pdfmap = new JMapPanel();
        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        pdfmap.DrawMap(img.createGraphics(), 400, 300, Arrays.asList(f));
        Point a = pdfmap.ToScreen(f.logpointlist.get(0).lattitude, f.logpointlist.get(0).longitude);
        JLogpoint end = f.logpointlist.get(f.logpointlist.size() - 1);
        Point b = pdfmap.ToScreen(end.lattitude, end.longitude);
        // Start lower left, end upper right, as the track runs north-east.
        assertTrue(a.x >= 0 && a.y < 300 && b.x < 400 && b.y >= 0);
        // With a 10 % margin on each side the track spans 80 % of one dimension, 320 of 400 px or
        // 240 of 300 px, above the thresholds of 300 and 220.
        assertTrue(b.x - a.x > 300 || a.y - b.y > 220);                    //fills the image (10 % margin)
        // The pixel midway between start and end lies on the straight track, so it must not be
        // background.
        assertNotEquals(JMapPanel.Background.getRGB(), img.getRGB((a.x + b.x) / 2, (a.y + b.y) / 2));   //the track
        //Show in map: two waypoints
        JWayPoint w1 = new JWayPoint(), w2 = new JWayPoint();
        w1.latitude = 48.0;
        w1.longitude = 12.0;
        w2.latitude = 48.1;
        w2.longitude = 12.3;
        // Both waypoints are appended to the global list; the indices below select positions in
        // that list.
        Main.WayPointTable.WayPointlist.wplist.addAll(Arrays.asList(w1, w2));
        pdfmap.CalcMapPositionFromWayPoints(Arrays.asList(0, 1));
        pdfmap.Paint(img.createGraphics(), 400, 300, Arrays.asList(f), false);
        a = pdfmap.ToScreen(48.0, 12.0);
        b = pdfmap.ToScreen(48.1, 12.3);
        // Now the map frames the waypoints, the 0.3° of longitude between them spanning more than
        // 300 px.
        assertTrue(a.x > 0 && a.y < 300 && b.x < 400 && b.y > 0 && b.x - a.x > 300);
        //a photo on the track: a click on it shows it in a (new) photo view
        JFlightPictureHeader photo = new JFlightPictureHeader();
        photo.filename = "p.jpg";
        photo.timelatitude = end.lattitude;
        photo.timelongitude = end.longitude;
        // An empty header goes first so the photo sits at index 1, which the photo view must
        // report.
        f.pictureheaderlist.add(new JFlightPictureHeader());
        f.pictureheaderlist.add(photo);
        JView map = Main.AddView(5, null, true, null);
        Paint(map.panel, 400, 300);
        Point p = ((JMapPanel) map.panel).ToScreen(end.lattitude, end.longitude);
        // 20 px right of the photo's point is outside its hit area, while the click 3 px right and
        // 2 px up below lands inside it.
        assertNull(((JMapPanel) map.panel).GetPhotoPunkt(p.x + 20, p.y));
        map.panel.dispatchEvent(new MouseEvent(map.panel, MouseEvent.MOUSE_CLICKED, 0, 0, p.x + 3, p.y - 2, 1, false, MouseEvent.BUTTON1));
        // The photo view is expected to be the newest dockable.
        JView photos = (JView) Main.control.getCDockable(Main.control.getCDockableCount() - 1);
        assertEquals(6, photos.viewmode);
        assertEquals(1, photos.photonumber);
        assertTrue(photos.getTitleText().endsWith("p.jpg"));
    }

    /** true if a pixel at most 1 from p has the colour */
    static boolean Near(BufferedImage img, Point p, Color c) {
        // Checks the 3 × 3 pixels around p; p must lie at least 1 px inside the image, or getRGB
        // throws.
        for (int x = p.x - 1; x <= p.x + 1; x++) {
            for (int y = p.y - 1; y <= p.y + 1; y++) {
                if (img.getRGB(x, y) == c.getRGB()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void TrackInAirspaceHasItsColour() throws Exception {
        // No flight is selected yet, so the airspace check happens at the Select below, after the
        // file has been read.
        JFlight f = Book(new int[]{10}).get(0);
        //a box across the middle of the track (11.000 E to 11.056 E)
        Files.write(new File(Main.SavePath, "test.openair.txt").toPath(), Arrays.asList("AC D", "AN BOX", "AL GND",
                "AH FL100", "DP 46:54 N 11:01.2 E", "DP 47:06 N 11:01.2 E", "DP 47:06 N 11:02.4 E", "DP 46:54 N 11:02.4 E"));
        Main.airspace.ScanDir(Main.SavePath);
        Select(0);                                                           //selecting checks the airspaces
        JMapPanel map = new JMapPanel();
        BufferedImage img = Paint(map, 400, 300);
        // Index 74 is 50 steps into the flight: 11° + 50 × 0.028' = 11°01.4' E, inside the box
        // from 01.2' to 02.4'; index 30 is 6 steps in, at 11°00.168' E, west of the box.
        JLogpoint inside = f.logpointlist.get(74), outside = f.logpointlist.get(30);
        Point p = map.ToScreen(inside.lattitude, inside.longitude);
        assertTrue(Near(img, p, JMapPanel.AirspaceTrackColor));
        p = map.ToScreen(outside.lattitude, outside.longitude);
        assertTrue(Near(img, p, JMapPanel.TrackColor(0)));
        assertFalse(Near(img, p, JMapPanel.AirspaceTrackColor));
    }

    /**
     * Writes a black image of w × 3w/4 px, always in JPEG format whatever the extension, into the
     * flight's folder and sets its modification time, which the photo import is expected to read
     * as the local picture time.
     */
    static File Photo(JFlight f, String name, int w, LocalDateTime time) throws Exception {
        File file = new File(JFlightDataContainer.GetFlightDir(f.flightnumber), name);
        ImageIO.write(new BufferedImage(w, w * 3 / 4, BufferedImage.TYPE_INT_RGB), "jpg", file);
        file.setLastModified(time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        return file;
    }

    @Test
    public void PhotosGetTimeAndTrackPosition() throws Exception {
        JFlight f = Book(new int[]{10}).get(0);
        // 12:05 local is 10:05 UTC, 300 s after the first record at 10:00:00, so with records 5 s
        // apart it matches index 60.
        Photo(f, "a.jpg", 800, LocalDateTime.of(2023, 8, 15, 12, 5, 0));      //inside: 10:05 UTC
        Photo(f, "b.JPG", 40, LocalDateTime.of(2023, 8, 15, 12, 10, 2));
        Photo(f, "c.png", 40, LocalDateTime.of(2023, 8, 15, 8, 0, 0));        //before the track
        Photo(f, "d.jpeg", 40, LocalDateTime.of(2023, 8, 16, 12, 5, 0));      //next day
        // A text file in the folder is not a photo: only the four images count.
        new File(JFlightDataContainer.GetFlightDir(f.flightnumber), "e.txt").createNewFile();
        JFlightlistTableModel model = new JFlightlistTableModel();
        // The table's column 18 value before any photo is loaded; it has to change once photos
        // exist.
        Object noicon = model.getValueAt(0, 18);
        // Saving first means HasChanges afterwards reflects only the photo load.
        JFlightDataContainer.SaveXML();
        Select(0);                                                           //selecting loads the photos
        assertEquals(4, f.pictureheaderlist.size());
        assertTrue(JFlightDataContainer.HasChanges());
        assertNotSame(noicon, model.getValueAt(0, 18));
        JFlightPictureHeader a = f.pictureheaderlist.get(0), b = f.pictureheaderlist.get(1);
        assertEquals("12:05:00", a.pictureTime.toString());
        assertEquals(f.logpointlist.get(60).lattitude, a.timelatitude, 0);
        assertEquals(f.logpointlist.get(60).longitude, a.timelongitude, 0);
        assertEquals(f.logpointlist.get(120).lattitude, b.timelatitude, 0);   //10:10:02 between 10:10:00 and 10:10:05
        assertTrue(a.isTime() && a.isTimeGPS() && b.isTimeGPS());
        // Photos before the track or on the next day get no GPS position.
        assertFalse(f.pictureheaderlist.get(2).isTimeGPS());
        assertFalse(f.pictureheaderlist.get(3).isTimeGPS());
        //unchanged folder: no change counted
        JFlightDataContainer.SaveXML();
        // Loading again from an unchanged folder must not mark the data as changed.
        JFlightDataContainer.LoadPictureHeader(f);
        assertFalse(JFlightDataContainer.HasChanges());
        assertEquals(800, JFlightDataContainer.GetPicture(f, 0, true).getIconWidth());
        // The full image keeps its 800 px width; the other form comes back 400 px wide.
        assertEquals(400, JFlightDataContainer.GetPicture(f, 0, false).getIconWidth());
        new File(JFlightDataContainer.GetFlightDir(f.flightnumber), "a.jpg").delete();
        // A missing file yields a placeholder described as brokenlink rather than an exception.
        assertEquals("brokenlink", JFlightDataContainer.GetPicture(f, 0, true).getDescription());
    }

    @Test
    public void MarkOpensItsOwnPhoto() throws Exception {
        JFlight f = Book(new int[]{10}).get(0);
        Photo(f, "a.jpg", 4000, LocalDateTime.of(2023, 8, 15, 12, 5, 0));     //large: its load ends last
        Photo(f, "b.jpg", 40, LocalDateTime.of(2023, 8, 15, 12, 10, 2));
        Select(0);
        JView map = Main.AddView(5, null, true, null);
        Paint(map.panel, 400, 300);
        JFlightPictureHeader b = f.pictureheaderlist.get(1);
        Point p = ((JMapPanel) map.panel).ToScreen(b.timelatitude, b.timelongitude);
        // Clicking b's mark opens a photo view that loads b.
        map.panel.dispatchEvent(new MouseEvent(map.panel, MouseEvent.MOUSE_CLICKED, 0, 0, p.x, p.y, 1, false, MouseEvent.BUTTON1));
        JView photos = (JView) Main.control.getCDockable(Main.control.getCDockableCount() - 1);
        //wait for the second photo, then as long as a load of the first one would take
        for (int i = 0; i < 100 && !"b.jpg".equals(((JPhotoPanel) photos.panel).bild.getDescription()); i++) {
            Thread.sleep(100);
        }
        JFlightDataContainer.GetPicture(f, 0, true);
        Thread.sleep(300);
        EventQueue.invokeAndWait(() -> { });
        assertTrue(photos.getTitleText().endsWith("b.jpg"));
        assertEquals("b.jpg", ((JPhotoPanel) photos.panel).bild.getDescription());
        //zwei Fotos schnell nacheinander gewählt: das erste lädt länger, gezeigt bleibt das zweite
        JPhotoPanel panel = (JPhotoPanel) photos.panel;
        // Both requests are made within one event, so the second starts before the slow first load
        // can finish.
        EventQueue.invokeAndWait(() -> { panel.GetPictureThread(f, 0); panel.GetPictureThread(f, 1); });
        for (int i = 0; i < 100 && !"b.jpg".equals(panel.bild.getDescription()); i++) {
            Thread.sleep(100);
        }
        JFlightDataContainer.GetPicture(f, 0, true);
        Thread.sleep(300);
        EventQueue.invokeAndWait(() -> { });
        assertEquals("b.jpg", panel.bild.getDescription());
    }

    /** Answers the next confirm dialog with the given option */
    static void Answer(final int option) {
        // Polls every 100 ms for up to 10 s; it needs its own thread because the confirm dialog
        // blocks the calling thread, so it must be started before the call that opens it.
        new Thread(() -> {
            for (int i = 0; i < 100; i++) {
                for (Window w : Window.getWindows()) {
                    if ((w instanceof JDialog) && w.isShowing()) {
                        ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).setValue(option);
                        return;
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }).start();
    }

    @Test
    public void CutFlightWhenConfirmed() throws Exception {
        // Without a display the confirm dialog cannot open.
        Assume.assumeFalse("the cut asks in a dialog", GraphicsEnvironment.isHeadless());
        JFlight f = Book(new int[]{20}, 0).get(0);
        JFlightTime start = f.startTime.Get(), duration = f.duration.Get();
        int gain = f.heightgain.Get();
        Answer(JOptionPane.CANCEL_OPTION);
        // Cancelling leaves start and duration as they were.
        f.CutFlight(new JFlightTime(12, 10, 0), new JFlightTime(0, 5, 0));
        assertEquals(start.toString(), f.startTime.Get().toString());
        assertEquals(duration.toString(), f.duration.Get().toString());
        //Set start time at 12:10:00 local: the new duration runs to the old landing
        JFlightTime t = new JFlightTime(12, 10, 0);
        Answer(JOptionPane.OK_OPTION);
        // UTC start plus UTC correction plus duration gives the old landing in local time; minus t
        // gives the remaining duration.
        f.CutFlight(t, start.add(f.UTCCorrection.Get()).add(duration).minus(t));
        // The new start is stored in UTC, 2 h before the local 12:10.
        assertEquals("10:10:00", f.startTime.Get().toString());
        assertEquals(start.add(duration).toString(), f.startTime.Get().add(f.duration.Get()).toString());
        // The climb fills the flight's first half, so a later start drops part of it and the gain
        // shrinks.
        assertTrue(f.heightgain.Get() < gain);
        assertTrue(JFlightDataContainer.HasChanges());
    }
}
