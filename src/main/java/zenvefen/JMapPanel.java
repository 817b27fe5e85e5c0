package zenvefen;

import java.awt.Graphics2D;
import java.util.List;

import javax.swing.JPanel;

/**
 * Karte (Mercator): Lufträume, Wegpunkte, Tracks, Aufgaben, Fotos (TODO issue 4)
 */
public class JMapPanel extends JPanel {

    /**
     * Zeichnet die Karte der Flüge in g (auch für den PDF-Export)
     */
    public void DrawMap(Graphics2D g, int width, int height, List<JFlight> flights) {
        // TODO issue 4
    }

    public void CalcMapPositionFromWayPoints(List<Integer> waypointnumbers) {
        // TODO issue 4
    }
}
