/*
 * Handles mouse events on the time charts shown in docked views. Each handler finds the view that
 * owns the event's chart by comparing it with every JView's t_chart. It then converts the
 * pointer's x pixel into a domain-axis value and stores it in the shared
 * JFlightlist.selected_logpoint. A move pushes that value to the crosshair of every view. A right
 * click may instead open a popup that cuts the single selected flight at that time, as a new start
 * or a new landing time.
 */
package zenvefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.ui.RectangleEdge;

public class JCustomChartMouseListener implements ChartMouseListener {

	public void chartMouseClicked(ChartMouseEvent event) {
        // Right click
		if (event.getTrigger().getButton()==MouseEvent.BUTTON3) {
			int mouseX = event.getTrigger().getX();
			int mouseY = event.getTrigger().getY();

        long timeset=-1;
        for (int i=1;i<Main.control.getCDockableCount();i++)
			if (Main.control.getCDockable(i).getClass().equals(JView.class))
				if (event.getChart()==((JView)Main.control.getCDockable(i)).t_chart) {
					Point2D point2d = new Point2D.Double(mouseX ,mouseY);

					XYPlot xyplot = (XYPlot)((JView)Main.control.getCDockable(i)).t_chart.getPlot();
					Rectangle2D rectangle2d = ((ChartPanel)((JView)Main.control.getCDockable(i)).panel).getScreenDataArea();
					ValueAxis valueaxis = xyplot.getDomainAxis();
					RectangleEdge rectangleedge = xyplot.getDomainAxisEdge();
					// java2DToValue maps the pixel x inside the panel's screen data area onto the
					// domain axis. The cast to long drops any fraction.
					timeset = (long)valueaxis.java2DToValue(point2d.getX(), rectangle2d, rectangleedge);
					JFlightlist.selected_logpoint=timeset;
					// The popup is offered only when exactly one flight is selected and its
					// igcinfo is non-negative. The offset from the 00:00:00 reference is then
					// rounded to whole seconds, so 90500 ms gives Math.round(90.5) = 91.
					if (!JFlightlist.flightlist.IsMoreThanOneFlightSelected() && (JFlightlist.flightlist.GetSelected().igcinfo>=0)) {
						// only offer cutting between the first and the last logged point
						JFlightTime t = new JFlightTime(Math.round((JFlightlist.selected_logpoint - new JFlightTime(0,0,0).GetMillisecond(Main.refdatum))/1000.0));
						// The first and last log points are shifted by the UTC correction so they
						// share the chart's time base.
						JFlightTime TakeoffTime = JFlightlist.flightlist.GetSelected().logpointlist.get(0).time.add(JFlightlist.flightlist.GetSelected().UTCCorrection.Get());
						JFlightTime LandingTime = JFlightlist.flightlist.GetSelected().logpointlist.get(JFlightlist.flightlist.GetSelected().logpointlist.size()-1).time.add(JFlightlist.flightlist.GetSelected().UTCCorrection.Get());
						JLogger.log.debug("Chart: = "+TakeoffTime+" "+LandingTime);
						// Both comparisons are strict, so a click exactly on the first or last log
						// point shows no menu.
						if ((t.compareTo(TakeoffTime)>0) && (t.compareTo(LandingTime)<0)) {
							JPopupMenu popupmenu = new JPopupMenu();
							JMenuItem menuItem = new JMenuItem(JLocale.International.getString("SetStartTime"));
							menuItem.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent e) {
									String action = e.getActionCommand();
									if (action.equals(JLocale.International.getString("SetStartTime"))) {
										// This reads selected_logpoint again when the item is
										// chosen instead of reusing the t captured above.
										JFlightTime t = new JFlightTime(Math.round((JFlightlist.selected_logpoint - new JFlightTime(0,0,0).GetMillisecond(Main.refdatum))/1000.0));
										// The new duration is the old corrected end minus t. For
										// example, a start of 10:00, a duration of 2:00 and t =
										// 10:30 give 1:30, so the landing time stays fixed.
										JFlightTime duration = (JFlightlist.flightlist.GetSelected().startTime.Get().add(JFlightlist.flightlist.GetSelected().UTCCorrection.Get())).add(JFlightlist.flightlist.GetSelected().duration.Get()).minus(t);
										JFlightlist.flightlist.GetSelected().CutFlight(t, duration);
									}
								}
							});
							popupmenu.add(menuItem);
							menuItem = new JMenuItem(JLocale.International.getString("SetLandingTime"));
							menuItem.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent e) {
									String action = e.getActionCommand();
									if (action.equals(JLocale.International.getString("SetLandingTime"))) {
										JFlightTime startTime = JFlightlist.flightlist.GetSelected().startTime.Get().add(JFlightlist.flightlist.GetSelected().UTCCorrection.Get());
										// The new duration is the clicked time minus the current
										// corrected start, so the start stays fixed.
										JFlightTime duration = (new JFlightTime(Math.round((JFlightlist.selected_logpoint - new JFlightTime(0,0,0).GetMillisecond(Main.refdatum))/1000.0))).minus(startTime);
										JFlightlist.flightlist.GetSelected().CutFlight(startTime, duration);
									}
								}
							});
							// A landing time before the current start would give a negative
							// duration, so the item is disabled in that case.
							if (t.compareTo(JFlightlist.flightlist.GetSelected().startTime.Get().add(JFlightlist.flightlist.GetSelected().UTCCorrection.Get())) < 0) {
								menuItem.setEnabled(false);
							}
							popupmenu.add(menuItem);
							popupmenu.show(event.getTrigger().getComponent(), mouseX, mouseY);
						}
					}
				}
	    }
	}

	public void chartMouseMoved(ChartMouseEvent event) {
		int mouseX = event.getTrigger().getX();
		int mouseY = event.getTrigger().getY();

		// The value -1 means no view matched, and the crosshair update below is then skipped.
		long timeset=-1;
		for (int i=1;i<Main.control.getCDockableCount();i++)
			if (Main.control.getCDockable(i).getClass().equals(JView.class)) {
				if (event.getChart()==((JView)Main.control.getCDockable(i)).t_chart) {
					Point2D point2d = new Point2D.Double(mouseX ,mouseY);

					XYPlot xyplot = (XYPlot)((JView)Main.control.getCDockable(i)).t_chart.getPlot();
					Rectangle2D rectangle2d = ((ChartPanel)((JView)Main.control.getCDockable(i)).panel).getScreenDataArea();
					ValueAxis valueaxis = xyplot.getDomainAxis();
					RectangleEdge rectangleedge = xyplot.getDomainAxisEdge();
					timeset = (long)valueaxis.java2DToValue(point2d.getX(), rectangle2d, rectangleedge);

					JFlightlist.selected_logpoint=timeset;
				}
			}

		if (timeset!=-1)
			for (int i=1;i<Main.control.getCDockableCount();i++)
				if (Main.control.getCDockable(i).getClass().equals(JView.class)) {
					((JView)Main.control.getCDockable(i)).chart_crosshair.setValue(timeset);
					// Views in mode 5 also repaint their map after the crosshair moves.
					if (((JView)Main.control.getCDockable(i)).viewmode==5)
						((JView)Main.control.getCDockable(i)).repaintMap();
				}
	}
}
