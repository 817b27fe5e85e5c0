package zenvefen;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.ValueMarker;

/**
 * Ansicht: 0 Höhe, 1 Entfernung vom Start, 2 Vario, 3 Geschwindigkeit, 4 Kurs über die Zeit; 5 Karte; 6 Fotos
 * (TODO issue 4)
 */
public class JView extends JCustomMultipleDockableWithAddButton {

    public int viewmode = 0;
    public JFreeChart t_chart = null;
    public JComponent panel = new JPanel();
    public ValueMarker chart_crosshair = new ValueMarker(0);

    public JView(JSettingsfile settings, int viewmode) {
        super(settings);
        this.viewmode = viewmode;
    }

    /**
     * Diagramm der Flüge im Ansichtsmodus 0-4 (auch für den PDF-Export)
     */
    public static JFreeChart CreateChart(int viewmode, List<JFlight> flights) {
        // TODO issue 4
        return null;
    }

    public void ReDraw() {
        // TODO issue 4
    }

    public void repaintMap() {
        panel.repaint();
    }
}
