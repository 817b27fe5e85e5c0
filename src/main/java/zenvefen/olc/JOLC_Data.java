package zenvefen.olc;

import zenvefen.JLogpoint;
import zenvefen.Main;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;

/**
 * OLC-Daten eines Fluges: 0 = freie Strecke über Wendepunkte, 1 = freies Dreieck, 2 = FAI-Dreieck
 */
public class JOLC_Data {

    /**
     * The triangle search is cubic in the point count; 400 points mean about 10.6 million triples.
     */
    static final int MAXPOINTS = 400;                           //höchstens so viele Punkte für die Suche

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
        // Arrays are cloned so the copy can change without touching the original; FlightWp is
        // taken to have three rows.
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
            // Only categories with a distance count. On equal points the lower index wins, and
            // with no distance at all category stays -1.
            if ((FlightDistance[i] > 0) && ((category < 0) || (FlightPoints[i] > FlightPoints[category]))) {
                category = i;
            }
        }
    }

    /**
     * Berechnet die drei Kategorien aus den Logpoints zwischen Start und Landung; ein langer Track wird dafür auf
     * MAXPOINTS Punkte ausgedünnt, gespeichert werden die Indizes der vollen Liste
     *
     * @param list alle Logpoints des Fluges
     * @param start Index des Starts
     * @param end Index der Landung
     */
    public void Calculate(List<JLogpoint> list, int start, int end) {
        // At least 1, so end < start still gives one point, and at most MAXPOINTS.
        int n = Math.max(1, Math.min(end - start + 1, MAXPOINTS));
        int[] index = new int[n];
        for (int i = 0; i < n; i++) {
            // Indices are spread evenly and include both ends; long avoids overflow of i times the
            // span. Example: start 0, end 999, n 400 gives index[399] = 999.
            index[i] = (n == 1) ? start : start + (int) ((long) i * (end - start) / (n - 1));
        }
        double[][] d = new double[n][n];                        //Abstände in km
        for (int i = 0; i < n; i++) {
            for (int j = i + 1; j < n; j++) {
                d[i][j] = list.get(index[i]).CalcDistance(list.get(index[j]));
                d[j][i] = d[i][j];
            }
        }
        FlightDistance = new int[3];
        FlightWp = new int[3][5];
        //0: freie Strecke, beste Summe von 4 Schenkeln bis zum Punkt j
        double[][] best = new double[5][n];
        int[][] from = new int[5][n];
        for (int leg = 1; leg < 5; leg++) {
            for (int j = 0; j < n; j++) {
                for (int i = 0; i <= j; i++) {
                    // i == 0 seeds the maximum. i == j allows a zero leg, so routes with fewer
                    // turnpoints also fit.
                    if ((i == 0) || (best[leg - 1][i] + d[i][j] > best[leg][j])) {
                        best[leg][j] = best[leg - 1][i] + d[i][j];
                        from[leg][j] = i;
                    }
                }
            }
        }
        int[] wp = new int[5];
        for (int j = 0; j < n; j++) {
            if (best[4][j] > best[4][wp[4]]) {
                wp[4] = j;
            }
        }
        // Follows the from links back from the best end point to the start.
        for (int leg = 4; leg > 0; leg--) {
            wp[leg - 1] = from[leg][wp[leg]];
        }
        Store(0, best[4][wp[4]], index, wp);
        //Schliessung: kleinster Abstand von Anfang s <= i zu Ende e >= j
        double[][] close = new double[n][n];
        int[][] cs = new int[n][n];
        int[][] ce = new int[n][n];
        for (int i = 0; i < n; i++) {
            for (int j = n - 1; j >= i; j--) {
                close[i][j] = d[i][j];
                cs[i][j] = i;
                ce[i][j] = j;
                if ((i > 0) && (close[i - 1][j] < close[i][j])) {
                    close[i][j] = close[i - 1][j];
                    cs[i][j] = cs[i - 1][j];
                    ce[i][j] = ce[i - 1][j];
                }
                if ((j < n - 1) && (close[i][j + 1] < close[i][j])) {
                    close[i][j] = close[i][j + 1];
                    cs[i][j] = cs[i][j + 1];
                    ce[i][j] = ce[i][j + 1];
                }
            }
        }
        //1: freies Dreieck, 2: FAI-Dreieck (jeder Schenkel mindestens 28 %); Anfang und Ende innerhalb 20 % des Umfangs
        double[] perimeter = new double[3];
        for (int a = 0; a < n; a++) {
            for (int c = a + 2; c < n; c++) {
                for (int b = a + 1; b < c; b++) {
                    double p = d[a][b] + d[b][c] + d[c][a];
                    // Triangles whose closing gap is more than 20 % of the perimeter are skipped.
                    if (close[a][c] > 0.2 * p) {
                        continue;
                    }
                    if (p > perimeter[1]) {
                        perimeter[1] = p;
                        // The saved turnpoints are start, the three corners, then end.
                        Store(1, p, index, new int[]{cs[a][c], a, b, c, ce[a][c]});
                    }
                    if ((p > perimeter[2]) && (Math.min(d[a][b], Math.min(d[b][c], d[c][a])) >= 0.28 * p)) {
                        perimeter[2] = p;
                        Store(2, p, index, new int[]{cs[a][c], a, b, c, ce[a][c]});
                    }
                }
            }
        }
        logpointsizeforcalculation = list.size();
        CalcPoints();
    }

    /**
     * Speichert Strecke (km) und Wendepunkte (Indizes der ausgedünnten Liste) einer Kategorie
     */
    void Store(int cat, double km, int[] index, int[] wp) {
        FlightDistance[cat] = (int) Math.round(km * 1000);
        for (int i = 0; i < 5; i++) {
            // Maps indices of the thinned list back to the full logpoint list.
            FlightWp[cat][i] = index[wp[i]];
        }
    }
}
