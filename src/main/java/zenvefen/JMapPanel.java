/*
 * Draws a Swing map in Mercator coordinates with airspaces, waypoints, task legs, flight tracks,
 * photo positions and a marker at the chart's mouse time. The visible rectangle minx..maxy is set
 * by Fit and the methods that call it. Paint then derives the center and scale from it and stores
 * them together with the size, so ToScreen and the click handler work on the geometry of the last
 * drawing. The photo positions found during painting are kept for mouse hit tests. DrawMap refits
 * the rectangle to the given flights before painting into an outside Graphics2D, which changes
 * this panel's rectangle too.
 */
package zenvefen;

import zenvefen.airspace.JAirspace;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import org.jdesktop.swingx.mapviewer.GeoPosition;

/**
 * Karte (Mercator): Lufträume, Wegpunkte, Tracks, Aufgaben, Fotos
 */
public class JMapPanel extends JPanel {

    /**
     * Six colors, cycled by flight index through TrackColor.
     */
    static final Color[] TrackColors = {new Color(0, 0, 220), new Color(220, 0, 0), new Color(0, 150, 0),
        new Color(200, 0, 200), new Color(230, 130, 0), new Color(0, 160, 160)};
    static final Color Background = new Color(238, 241, 230);
    static final Color AirspaceTrackColor = Color.BLACK;       //Teile des Tracks in Lufträumen
    /**
     * Used only for its LatLonToMercator projection.
     */
    static final JAirspace mercator = new JAirspace();

    double minx = 0, maxx = 0, miny = 0, maxy = 0;              //Ausschnitt (Mercator in m)
    /**
     * Written by each Paint and read by ToScreen; before the first paint scale is 1 and the center
     * is 0.
     */
    double scale = 1, centerx = 0, centery = 0;                 //Abbildung der letzten Zeichnung
    int width = 0, height = 0;
    List<JPhotoPunkt> photopunkte = new ArrayList<>();          //Fotos der letzten Zeichnung
    /**
     * Passed to JView.ShowPhoto on a photo click; null when built with the no-argument
     * constructor.
     */
    JView view = null;

    public JMapPanel() {
        this(null);
    }

    /**
     * The start rectangle falls back in order: the selected flights, then all waypoints, then a
     * fixed box from 44°N 3°E to 52°N 17°E.
     */
    JMapPanel(JView view) {
        this.view = view;
        setBackground(Background);
        if (!FitToFlights(JView.GetSelectedFlights())) {
            List<GeoPosition> points = new ArrayList<>();
            for (JWayPoint wp : Main.WayPointTable.WayPointlist.wplist) {
                points.add(new GeoPosition(wp.latitude, wp.longitude));
            }
            if (!Fit(points)) {
                //Mitteleuropa
                points.add(new GeoPosition(44, 3));
                points.add(new GeoPosition(52, 17));
                Fit(points);
            }
        }
        // Click positions are compared with the photo positions from the last paint.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                JPhotoPunkt punkt = GetPhotoPunkt(e.getX(), e.getY());
                if (punkt != null) {
                    JLogger.log.debug("Map: show photo " + punkt.photonr + " of flight index " + punkt.flightnr);
                    JView.ShowPhoto(punkt.flightnr, punkt.photonr, JMapPanel.this.view);
                }
            }
        });
    }

    /**
     * Farbe des Tracks (und der Datenreihe im Diagramm) des i-ten Fluges
     */
    static Color TrackColor(int i) {
        // The seventh flight (i = 6) gets the first color again.
        return TrackColors[i % TrackColors.length];
    }

    /**
     * Passt den Ausschnitt an die Positionen an
     *
     * @return false, wenn keine Position gegeben ist (Ausschnitt unverändert)
     */
    boolean Fit(List<GeoPosition> points) {
        if (points.isEmpty()) {
            return false;
        }
        // Starting from the extreme values lets the first point set every bound.
        double x0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE, y0 = Double.MAX_VALUE, y1 = -Double.MAX_VALUE;
        for (GeoPosition gp : points) {
            Point2D p = mercator.LatLonToMercator(gp);
            x0 = Math.min(x0, p.getX());
            x1 = Math.max(x1, p.getX());
            y0 = Math.min(y0, p.getY());
            y1 = Math.max(y1, p.getY());
        }
        //10 % Rand auf jeder Seite, mindestens 1 km um die Mitte
        double hx = Math.max((x1 - x0) / 2 * 1.25, 1000);
        double hy = Math.max((y1 - y0) / 2 * 1.25, 1000);
        minx = (x0 + x1) / 2 - hx;
        maxx = (x0 + x1) / 2 + hx;
        miny = (y0 + y1) / 2 - hy;
        maxy = (y0 + y1) / 2 + hy;
        return true;
    }

    /**
     * Passt den Ausschnitt an die Tracks und Aufgaben der Flüge an (ohne Track: Umgebung des Startplatzes)
     *
     * @return false, wenn die Flüge keine Position haben
     */
    boolean FitToFlights(List<JFlight> flights) {
        List<GeoPosition> points = new ArrayList<>();
        for (JFlight flight : flights) {
            for (JLogpoint lp : flight.logpointlist) {
                points.add(new GeoPosition(lp.lattitude, lp.longitude));
            }
            for (JWayPoint wp : flight.tasklist.wplist) {
                points.add(new GeoPosition(wp.latitude, wp.longitude));
            }
            // A flight without loaded logpoints but with stored bounds adds its bounding box
            // corners; bounds of zero height are skipped.
            if (flight.logpointlist.isEmpty() && (flight.logpoint_maxlatitude > flight.logpoint_minlatitude)) {
                points.add(new GeoPosition(flight.logpoint_minlatitude, flight.logpoint_minlongitude));
                points.add(new GeoPosition(flight.logpoint_maxlatitude, flight.logpoint_maxlongitude));
            }
        }
        return Fit(points);
    }

    /**
     * Passt den Ausschnitt an die Wegpunkte an
     *
     * @param waypointnumbers Zeilen in Main.WayPointTable.WayPointlist.wplist
     */
    public void CalcMapPositionFromWayPoints(List<Integer> waypointnumbers) {
        List<GeoPosition> points = new ArrayList<>();
        for (int row : waypointnumbers) {
            // The numbers are row indices; an index outside wplist makes get throw.
            JWayPoint wp = Main.WayPointTable.WayPointlist.wplist.get(row);
            points.add(new GeoPosition(wp.latitude, wp.longitude));
        }
        Fit(points);
    }

    /**
     * Bildschirmposition einer geografischen Position in der letzten Zeichnung
     */
    Point ToScreen(double latitude, double longitude) {
        Point2D p = mercator.LatLonToMercator(new GeoPosition(latitude, longitude));
        // The screen center matches the rectangle's center. y is subtracted, so a larger Mercator
        // y is drawn higher. With width 800 and scale 0.05, a point 1000 m east of the center
        // lands at x = 450.
        return new Point((int) Math.round(width / 2.0 + (p.getX() - centerx) * scale),
                (int) Math.round(height / 2.0 - (p.getY() - centery) * scale));
    }

    /**
     * Das Foto, das dem Punkt am nächsten liegt (höchstens 10 Pixel entfernt), sonst null
     */
    JPhotoPunkt GetPhotoPunkt(int x, int y) {
        JPhotoPunkt found = null;
        // Starting at 10 pixels limits the search radius. Because of <=, a later photo at the same
        // distance replaces an earlier one.
        double best = 10;
        for (JPhotoPunkt punkt : photopunkte) {
            double d = Point.distance(x, y, punkt.x, punkt.y);
            if (d <= best) {
                best = d;
                found = punkt;
            }
        }
        return found;
    }

    /**
     * Index des Logpoints zum x-Wert des Diagramms, -1 außerhalb des Tracks
     */
    static int LogpointAtChartX(JFlight flight, long x) {
        List<JLogpoint> lp = flight.logpointlist;
        // An empty track, or x before the first or after the last logpoint's chart x, gives -1.
        if (lp.isEmpty() || (x < JView.ChartX(flight, lp.get(0))) || (x > JView.ChartX(flight, lp.get(lp.size() - 1)))) {
            return -1;
        }
        // Chart x is in milliseconds: it subtracts the milliseconds of 00:00:00 on Main.refdatum
        // and divides by 1000, rounded. Subtracting the flight's UTC correction gives the logger's
        // time, and GetLogpointFromTime looks that time up.
        JFlightTime t = new JFlightTime(Math.round((x - new JFlightTime(0, 0, 0).GetMillisecond(Main.refdatum)) / 1000.0));
        return flight.GetLogpointFromTime(t.minus(flight.UTCCorrection.Get()));
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // On screen the selected flights are drawn with the mouse marker.
        Paint((Graphics2D) g, getWidth(), getHeight(), JView.GetSelectedFlights(), true);
    }

    /**
     * Zeichnet die Karte der Flüge in g (auch für den PDF-Export)
     */
    public void DrawMap(Graphics2D g, int width, int height, List<JFlight> flights) {
        // Refits this panel's own rectangle, so the next screen paint shows the exported flights'
        // area.
        FitToFlights(flights);
        Paint(g, width, height, flights, false);
    }

    /**
     * Zeichnet den Ausschnitt
     *
     * @param marker die Position zu JFlightlist.selected_logpoint markieren
     */
    void Paint(Graphics2D g, int width, int height, List<JFlight> flights, boolean marker) {
        this.width = width;
        this.height = height;
        centerx = (minx + maxx) / 2;
        centery = (miny + maxy) / 2;
        // The smaller ratio keeps the whole rectangle visible with one scale for both axes:
        // 800x600 pixels over 10000x10000 m gives min(0.08, 0.06) = 0.06.
        scale = Math.min(width / (maxx - minx), height / (maxy - miny));
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Background);
        // Filled explicitly because the export target does not paint the panel background.
        g.fillRect(0, 0, width, height);

        //Lufträume
        for (JAirspace airspace : Main.airspace.list) {
            // Polygons need at least two points.
            if ((airspace.polylist != null) && (airspace.polylist.size() > 1)) {
                Path2D path = new Path2D.Double();
                for (int i = 0; i < airspace.polylist.size(); i++) {
                    Point p = ToScreen(airspace.polylist.get(i).getLatitude(), airspace.polylist.get(i).getLongitude());
                    if (i == 0) {
                        path.moveTo(p.x, p.y);
                    } else {
                        path.lineTo(p.x, p.y);
                    }
                }
                path.closePath();
                // A translucent fill (alpha 30) keeps overlapping airspaces and the ground
                // visible.
                g.setColor(new Color(120, 120, 255, 30));
                g.fill(path);
                g.setColor(new Color(90, 90, 220));
                g.setStroke(new BasicStroke(1));
                g.draw(path);
            }
        }

        //Wegpunkte
        g.setFont(g.getFont().deriveFont(Font.PLAIN, 10f));
        for (JWayPoint wp : Main.WayPointTable.WayPointlist.wplist) {
            Point p = ToScreen(wp.latitude, wp.longitude);
            // Waypoints outside the area plus a 50 by 20 pixel margin are skipped, so points just
            // off the edge still show their icons and labels.
            if ((p.x > -50) && (p.x < width + 50) && (p.y > -20) && (p.y < height + 20)) {
                // A type outside the icon table falls back to icon 0.
                ImageIcon icon = JWaypointsTable.WayPointicon[((wp.type >= 0) && (wp.type < JWaypointsTable.WayPointicon.length)) ? wp.type : 0];
                g.drawImage(icon.getImage(), p.x - icon.getIconWidth() / 2, p.y - icon.getIconHeight() / 2, null);
                g.setColor(Color.DARK_GRAY);
                g.fillOval(p.x - 2, p.y - 2, 5, 5);
                g.drawString(wp.name, p.x + icon.getIconWidth() / 2 + 2, p.y + 4);
            }
        }

        for (int f = 0; f < flights.size(); f++) {
            JFlight flight = flights.get(f);
            //Aufgabe
            List<JWayPoint> task = flight.tasklist.wplist;
            // The task uses a darker shade of the flight's track color, dashed 6 pixels on and 4
            // off.
            g.setColor(TrackColor(f).darker());
            g.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10, new float[]{6, 4}, 0));
            for (int i = 0; i < task.size(); i++) {
                Point p = ToScreen(task.get(i).latitude, task.get(i).longitude);
                g.drawOval(p.x - 5, p.y - 5, 10, 10);
                // Each turnpoint after the first is joined to the one before.
                if (i > 0) {
                    Point q = ToScreen(task.get(i - 1).latitude, task.get(i - 1).longitude);
                    g.drawLine(q.x, q.y, p.x, p.y);
                }
            }
            //Track, die Strecken zwischen Logpoints in Lufträumen (JFlight.CheckForAirspace) extra
            Path2D path = new Path2D.Double();
            Path2D inairspace = new Path2D.Double();
            for (int i = 0; i < flight.logpointlist.size(); i++) {
                Point p = ToScreen(flight.logpointlist.get(i).lattitude, flight.logpointlist.get(i).longitude);
                if (i == 0) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
                // A segment goes into inairspace only when both of its logpoints are in an
                // airspace. An airspace point after a point outside starts a new subpath, so the
                // path always begins with moveTo, as Path2D requires.
                if ((flight.logpointlist.get(i).airspace >= 0) && (i > 0) && (flight.logpointlist.get(i - 1).airspace >= 0)) {
                    inairspace.lineTo(p.x, p.y);
                } else if (flight.logpointlist.get(i).airspace >= 0) {
                    inairspace.moveTo(p.x, p.y);
                }
            }
            g.setColor(TrackColor(f));
            g.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g.draw(path);
            // Drawn after the full track so the airspace parts appear on top in black.
            g.setColor(AirspaceTrackColor);
            g.draw(inairspace);
        }

        //Fotos
        photopunkte.clear();
        for (JFlight flight : flights) {
            for (int i = 0; i < flight.pictureheaderlist.size(); i++) {
                JFlightPictureHeader header = flight.pictureheaderlist.get(i);
                // Only photos with a position from the track are drawn and can be clicked.
                if (header.isTimeGPS()) {
                    Point p = ToScreen(header.timelatitude, header.timelongitude);
                    //Kamera
                    g.setStroke(new BasicStroke(1));
                    g.setColor(Color.DARK_GRAY);
                    g.fillRoundRect(p.x - 7, p.y - 5, 14, 10, 3, 3);
                    g.fillRect(p.x - 3, p.y - 7, 6, 3);
                    g.setColor(Color.WHITE);
                    g.drawOval(p.x - 3, p.y - 3, 6, 6);
                    // Stores the flight's index in JFlightlist.flightlist.list, not in flights;
                    // indexOf gives -1 for a flight not in that list.
                    photopunkte.add(new JPhotoPunkt(i, JFlightlist.flightlist.list.indexOf(flight), p.x, p.y));
                }
            }
        }

        //Position zur Zeit unter der Maus im Diagramm
        if (marker) {
            for (JFlight flight : flights) {
                // Each flight looks up its own logpoint for the same chart x, so every flight gets
                // its own marker.
                int i = LogpointAtChartX(flight, JFlightlist.selected_logpoint);
                if (i >= 0) {
                    Point p = ToScreen(flight.logpointlist.get(i).lattitude, flight.logpointlist.get(i).longitude);
                    g.setStroke(new BasicStroke(2f));
                    g.setColor(Color.YELLOW);
                    g.fillOval(p.x - 6, p.y - 6, 12, 12);
                    g.setColor(Color.BLACK);
                    g.drawOval(p.x - 6, p.y - 6, 12, 12);
                }
            }
        }
    }
}
