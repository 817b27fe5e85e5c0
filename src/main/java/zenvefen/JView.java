package zenvefen;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import bibliothek.gui.dock.common.intern.CDockable;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.Layer;

/**
 * Ansicht: 0 Höhe, 1 Entfernung vom Start, 2 Vario, 3 Geschwindigkeit, 4 Kurs über die Zeit; 5 Karte; 6 Fotos
 */
public class JView extends JCustomMultipleDockableWithAddButton {

    public int viewmode = 0;
    public JFreeChart t_chart = null;
    public JComponent panel;
    public ValueMarker chart_crosshair = new ValueMarker(0);
    int photoflight = -1;                                   //Fotoansicht: Flug (Index in der Flugliste)
    int photonumber = 0;                                    //Fotoansicht: Nummer des Fotos

    static final String[] AxisKeys = {"ChartHeight", "ChartDistance", "ChartVario", "ChartSpeed", "ChartHeading"};

    public JView(JSettingsfile settings, int viewmode) {
        super(settings);
        this.viewmode = viewmode;
        setTitleText(JLocale.International.getString("View" + Math.min(viewmode, 6)));
        setCloseable(true);
        setRemoveOnClose(true);
        setLayout(new BorderLayout());
        if (viewmode < 5) {
            chart_crosshair.setPaint(Color.BLACK);
            chart_crosshair.setValue(JFlightlist.selected_logpoint);
            t_chart = CreateChart(viewmode, GetSelectedFlights());
            t_chart.getXYPlot().addDomainMarker(chart_crosshair);
            ChartPanel chartpanel = new ChartPanel(t_chart);
            chartpanel.setPopupMenu(null);                  //Rechtsklick: Start-/Landezeit (JCustomChartMouseListener)
            chartpanel.setMinimumDrawWidth(10);
            chartpanel.setMinimumDrawHeight(10);
            chartpanel.setMaximumDrawWidth(4000);
            chartpanel.setMaximumDrawHeight(3000);
            chartpanel.addChartMouseListener(new JCustomChartMouseListener());
            panel = chartpanel;
        } else if (viewmode == 5) {
            setTitleIcon(JCommon.GetImageIcon("/resource/map.gif"));
            panel = new JMapPanel(this);
        } else {
            setTitleIcon(JCommon.GetImageIcon("/resource/photos.gif"));
            panel = new JPhotoPanel();
        }
        add(panel, BorderLayout.CENTER);
    }

    /**
     * Die ausgewählten Flüge (ihre Logpoints sind geladen)
     */
    public static List<JFlight> GetSelectedFlights() {
        List<JFlight> flights = new ArrayList<>();
        for (JFlight flight : JFlightlist.flightlist.list) {
            if (flight.IsSelected()) {
                flights.add(flight);
            }
        }
        return flights;
    }

    /**
     * x-Wert eines Logpoints im Diagramm: lokale Zeit am Referenzdatum
     */
    static long ChartX(JFlight flight, JLogpoint lp) {
        return lp.time.add(flight.UTCCorrection.Get()).GetMillisecond(Main.refdatum);
    }

    /**
     * Diagramm der Flüge im Ansichtsmodus 0-4 (auch für den PDF-Export)
     */
    public static JFreeChart CreateChart(int viewmode, List<JFlight> flights) {
        XYSeriesCollection dataset = new XYSeriesCollection();
        for (JFlight flight : flights) {
            dataset.addSeries(CreateSeries(viewmode, flight));
        }
        JFreeChart chart = ChartFactory.createTimeSeriesChart(null, JLocale.International.getString("localtime.text"),
                JLocale.International.getString(AxisKeys[viewmode]), dataset, flights.size() > 1, false, false);
        XYPlot plot = chart.getXYPlot();
        plot.setBackgroundPaint(Color.WHITE);
        plot.setDomainGridlinePaint(Color.LIGHT_GRAY);
        plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
        for (int i = 0; i < flights.size(); i++) {
            Color color = JMapPanel.TrackColor(i);
            plot.getRenderer().setSeriesPaint(i, color);
            //Flugzeit (Start bis Landung) hinterlegen
            JFlight flight = flights.get(i);
            if (!flight.logpointlist.isEmpty()) {
                JFlightTime start = flight.startTime.Get().add(flight.UTCCorrection.Get());
                long from = start.GetMillisecond(Main.refdatum);
                long to = start.add(flight.duration.Get()).GetMillisecond(Main.refdatum);
                if (to > from) {
                    IntervalMarker flighttime = new IntervalMarker(from, to);
                    flighttime.setPaint(new Color(color.getRed(), color.getGreen(), color.getBlue(), 30));
                    plot.addDomainMarker(flighttime, Layer.BACKGROUND);
                }
            }
        }
        return chart;
    }

    /**
     * Datenreihe eines Fluges
     */
    static XYSeries CreateSeries(int viewmode, JFlight flight) {
        XYSeries series = new XYSeries(flight.flightnumber + " " + flight.date.Get(), false, true);
        List<JLogpoint> lp = flight.logpointlist;
        int takeoff = lp.isEmpty() ? 0 : flight.GetLogpointFromTime(flight.startTime.Get());
        boolean baro = (flight.igcinfo == 0) || (flight.igcinfo == 2);
        for (int i = 0; i < lp.size(); i++) {
            double y;
            switch (viewmode) {
                case 0:
                    y = baro ? lp.get(i).baroHeight : lp.get(i).height;
                    break;
                case 1:
                    y = lp.get(i).CalcDistance(lp.get(takeoff));
                    break;
                case 2:
                    y = flight.GetVario(i, 5);
                    break;
                case 3:
                    y = lp.get(i).gpsspeed;
                    break;
                default:
                    y = lp.get(i).gpsheading;
            }
            //Vario am Ende bzw. Geschwindigkeit bei gleicher Zeit nicht bestimmbar
            if (!Double.isNaN(y) && !Double.isInfinite(y) && ((viewmode != 3) || (y >= 0))) {
                series.add(ChartX(flight, lp.get(i)), y, false);
            }
        }
        return series;
    }

    public void ReDraw() {
        if (viewmode < 5) {
            t_chart.getXYPlot().removeDomainMarker(chart_crosshair);
            t_chart = CreateChart(viewmode, GetSelectedFlights());
            t_chart.getXYPlot().addDomainMarker(chart_crosshair);
            ((ChartPanel) panel).setChart(t_chart);
        } else if (viewmode == 5) {
            if (Main.MapRepositioning) {
                ((JMapPanel) panel).FitToFlights(GetSelectedFlights());
            }
            panel.repaint();
        } else {
            List<JFlight> list = JFlightlist.flightlist.list;
            if ((photoflight < 0) || (photoflight >= list.size()) || !list.get(photoflight).IsSelected()) {
                photoflight = JFlightlist.flightlist.selectedflight;
                photonumber = 0;
            }
            JPhotoPanel photopanel = (JPhotoPanel) panel;
            if ((photoflight >= 0) && (photoflight < list.size())
                    && (photonumber < list.get(photoflight).pictureheaderlist.size())) {
                JFlightPictureHeader header = list.get(photoflight).pictureheaderlist.get(photonumber);
                setTitleText(JLocale.International.getString("View6") + ": " + header.filename);
                //Uhrzeit-Symbol: das Foto liegt nicht im Track
                photopanel.SetImageIcon(true, false, !header.isTimeGPS(), false, false);
                photopanel.GetPictureThread(list.get(photoflight), photonumber);
            } else {
                setTitleText(JLocale.International.getString("View6"));
                photopanel.SetImageIcon(false, false, false, false, false);
                photopanel.repaint();
            }
        }
    }

    public void repaintMap() {
        panel.repaint();
    }

    /**
     * Zeigt ein Foto in allen Fotoansichten; gibt es keine, wird eine neben source geöffnet
     *
     * @param flightindex Index des Fluges in der Flugliste
     * @param number Nummer des Fotos
     */
    static void ShowPhoto(int flightindex, int number, CDockable source) {
        boolean shown = false;
        for (int i = 1; i < Main.control.getCDockableCount(); i++) {
            if ((Main.control.getCDockable(i) instanceof JView) && (((JView) Main.control.getCDockable(i)).viewmode == 6)) {
                JView view = (JView) Main.control.getCDockable(i);
                view.photoflight = flightindex;
                view.photonumber = number;
                view.ReDraw();
                shown = true;
            }
        }
        if (!shown) {
            //das Foto vor dem ersten ReDraw setzen: nur dieses wird geladen
            JView view = new JView(Main.settingsfile, 6);
            view.photoflight = flightindex;
            view.photonumber = number;
            Main.AddView(view, null, true, source);
        }
    }
}
