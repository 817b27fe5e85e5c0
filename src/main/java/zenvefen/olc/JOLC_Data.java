package zenvefen.olc;

import zenvefen.Main;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;

/**
 * OLC-Daten eines Fluges: 0 = freie Strecke über Wendepunkte, 1 = freies Dreieck, 2 = FAI-Dreieck
 */
public class JOLC_Data {

    @Element(name = "category", required = false)
    public int category = -1;                                   //-1 = keine Wertung
    @ElementArray(name = "distance", required = false)
    public int[] FlightDistance = new int[3];                   //Strecke in m
    @ElementArray(name = "points", required = false)
    public int[] FlightPoints = new int[3];                     //Punkte x 1000
    @ElementArray(name = "wp", required = false)
    public int[][] FlightWp = new int[3][5];                    //Indizes der Logpoints
    @Element(name = "logpointsize", required = false)
    public int logpointsizeforcalculation = -1;                 //Prüfsumme: Anzahl Logpoints bei der Berechnung

    public JOLC_Data Copy() {
        JOLC_Data neu = new JOLC_Data();
        neu.category = category;
        neu.FlightDistance = FlightDistance.clone();
        neu.FlightPoints = FlightPoints.clone();
        for (int i = 0; i < 3; i++) {
            neu.FlightWp[i] = FlightWp[i].clone();
        }
        neu.logpointsizeforcalculation = logpointsizeforcalculation;
        return neu;
    }

    /**
     * Punkte = Strecke x Faktor (Main.olc_multiplier); die Kategorie mit den meisten Punkten wird gewertet
     */
    public void CalcPoints() {
        category = -1;
        for (int i = 0; i < 3; i++) {
            FlightPoints[i] = (int) Math.round(FlightDistance[i] * Main.olc_multiplier[i]);
            if ((FlightDistance[i] > 0) && ((category < 0) || (FlightPoints[i] > FlightPoints[category]))) {
                category = i;
            }
        }
    }
}
