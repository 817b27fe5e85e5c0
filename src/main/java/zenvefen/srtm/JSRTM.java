package zenvefen.srtm;

import zenvefen.JLogger;
import zenvefen.Main;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * Höhen aus SRTM-Kacheln (*.hgt) im Ordner srtm/ des Datenordners
 */
public class JSRTM {

    /**
     * Höhe aus der Kachel, die den Punkt enthält: benannt nach ihrer Südwestecke (z.B. N47E011.hgt, S/W negativ),
     * 1201 oder 3601 Werte je Seite (aus der Dateigröße), big-endian int16, Zeile 0 = Nordrand.
     * Es wird der nächstgelegene Wert genommen (keine Interpolation).
     *
     * @return Höhe in Meter; 0 ohne Kachel, -32768 bei einer Lücke der Kachel
     */
    public static double getHeight(double lon, double lat) {
        int latsw = (int) Math.floor(lat);
        int lonsw = (int) Math.floor(lon);
        String name = String.format("%s%02d%s%03d.hgt", latsw < 0 ? "S" : "N", Math.abs(latsw),
                lonsw < 0 ? "W" : "E", Math.abs(lonsw));
        File file = new File(Main.SavePath + "/srtm/" + name);
        if (!file.isFile()) {
            JLogger.log.info("No SRTM tile " + file);
            return 0;
        }
        // Side length from the file size at 2 bytes a value: 1201 x 1201 x 2 = 2,884,802 bytes
        // gives 1201.
        int samples = (int) Math.round(Math.sqrt(file.length() / 2.0));
        if (samples != 1201 && samples != 3601) {
            JLogger.log.error("### Wrong size of SRTM tile " + file);
            return 0;
        }
        // Rows count down from the north edge: lat 47.25 in N47 with 1201 samples gives row 900;
        // lon 11.5 in E011 gives col 600.
        int row = (int) Math.round((latsw + 1 - lat) * (samples - 1));
        int col = (int) Math.round((lon - lonsw) * (samples - 1));
        try {
            RandomAccessFile in = new RandomAccessFile(file, "r");
            try {
                // Row-major, 2 bytes a value; readShort reads big-endian as the tile stores it.
                in.seek(2L * ((long) row * samples + col));
                return in.readShort();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            JLogger.log.error("### Exception in JSRTM.getHeight " + file + ": " + e);
            return 0;
        }
    }
}
