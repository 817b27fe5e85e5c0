package zenvefen.srtm;

/**
 * Höhen aus SRTM-Kacheln (*.hgt) im Ordner srtm/ des Datenordners
 */
public class JSRTM {

    public static double getHeight(double lon, double lat) {
        // TODO issue 5
        return 0;
    }
}
