package zenvefen;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Test data: a new data folder and synthetic IGC files
 */
public class TestData {

    /**
     * Main.Init on a new temporary data folder
     */
    public static File InitDataFolder() throws IOException {
        // SavePath must be set before Init, which works on that folder.
        File dir = Files.createTempDirectory("zenvefen").toFile();
        Main.SavePath = dir.getPath();
        Main.Init();
        return dir;
    }

    /**
     * Writes an IGC file dated 15.08.2023 with a B record every 5 s from 10:00:00 UTC: 2 min standing at
     * 47N 11E at 1000 m, then 'minutes' of flight north-east at about 36 km/h climbing 2 m/s for the first
     * half and sinking for the second, then 2 min standing. Pressure altitude is GPS altitude - 20 m.
     */
    public static File WriteIGC(File dir, String name, String pilot, int minutes) throws IOException {
        File file = new File(dir, name);
        PrintWriter out = new PrintWriter(file);
        out.print("AXXX001 test logger\r\nHFDTE150823\r\nHFPLTPILOTINCHARGE:" + pilot + "\r\nHFGTYGLIDERTYPE:Mentor 7\r\n"
                + "HFGIDGLIDERID:D-1234\r\nHFCIDCOMPETITIONID:ZF\r\nHFCCLCOMPETITIONCLASS:Sport\r\n");
        // Coordinates are in thousandths of a minute: 47 * 60000 is 47°00.000'.
        int lat = 47 * 60000;
        int lon = 11 * 60000;
        int alt = 1000;
        // 24 records of 5 s are the 2 min standing, and 12 records make one minute.
        int steps = 24 + minutes * 12 + 24;
        for (int i = 0; i < steps; i++) {
            int t = 10 * 3600 + i * 5;
            int flying = i - 24;
            if ((flying >= 0) && (flying < minutes * 12)) {
                // 0.019' north is 35.2 m and 0.028' east at 47° is 35.4 m. That is about 50 m per
                // 5 s, i.e. 10 m/s or 36 km/h.
                lat += 19;
                lon += 28;
                // Plus or minus 10 m per 5 s is 2 m/s. The sign turns after minutes * 6 records,
                // half the flight.
                alt += (flying < minutes * 6) ? 10 : -10;
            }
            BRecord(out, t, lat, lon, alt);
        }
        out.close();
        return file;
    }

    static void BRecord(PrintWriter out, int t, long lat, long lon, int alt) {
        // The hemisphere letters are fixed at N and E, so lat and lon must not be negative.
        out.print(String.format("B%02d%02d%02d%02d%05dN%03d%05dEA%05d%05d\r\n", t / 3600, t / 60 % 60, t % 60,
                lat / 60000, lat % 60000, lon / 60000, lon % 60000, alt - 20, alt));
    }

    /**
     * Logpoints a second apart, every 'step' km along the lines through the corners (km north and east of 47N 11E)
     */
    public static List<JLogpoint> Track(double step, double... corners) {
        List<JLogpoint> list = new ArrayList<>();
        // Kilometres per degree of latitude: 6376.5 * π / 180 ≈ 111.29.
        double km = 6376.5 * Math.PI / 180;
        for (int k = 0; k + 2 <= corners.length; k += 2) {
            // The last corner has no next corner, so it gets a single point.
            double dn = (k + 3 < corners.length) ? corners[k + 2] - corners[k] : 0;
            double de = (k + 3 < corners.length) ? corners[k + 3] - corners[k + 1] : 0;
            // The end of each leg is not added; it is the first point of the next leg. A 1 km leg
            // at step 0.05 gives 20 points.
            int steps = Math.max(1, (int) Math.round(Math.hypot(dn, de) / step));
            for (int i = 0; i < steps; i++) {
                // Times count one second per point from 10:00:00.
                int t = 10 * 3600 + list.size();
                list.add(new JLogpoint(String.format("%02d:%02d:%02d", t / 3600, t / 60 % 60, t % 60),
                        47 + (corners[k] + dn * i / steps) / km,
                        11 + (corners[k + 1] + de * i / steps) / km / Math.cos(Math.toRadians(47)), 1000, 980));
            }
        }
        return list;
    }

    /**
     * Writes an IGC file dated 15.08.2023 of a flight at 36 km/h (a B record every 5 s) along the lines through
     * the corners, with 2 min standing before and after
     */
    public static File WriteIGCTrack(File dir, String name, double... corners) throws IOException {
        // 50 m per record every 5 s is 36 km/h.
        List<JLogpoint> track = Track(0.05, corners);
        File file = new File(dir, name);
        PrintWriter out = new PrintWriter(file);
        out.print("AXXX001 test logger\r\nHFDTE150823\r\n");
        for (int i = -24; i < track.size() + 24; i++) {
            // Clamping to the first and last point repeats them for 24 records, the standing
            // before and after.
            JLogpoint p = track.get(Math.max(0, Math.min(track.size() - 1, i)));
            BRecord(out, 10 * 3600 + (i + 24) * 5, Math.round(p.lattitude * 60000), Math.round(p.longitude * 60000), 1000);
        }
        out.close();
        return file;
    }
}
