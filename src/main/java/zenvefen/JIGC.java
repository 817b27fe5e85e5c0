/*
 * Reads and writes IGC flight logs. ImportIGCfile reads the file line by line: B-records become
 * logpoints with speed and heading computed against the previous one, an I-record sets the columns
 * of optional B-record extensions, and the other lines go to ReadHeader to fill the flight's
 * original values. An I-record only affects the B-records that come after it. The result sorts the
 * file by which altitudes were found. WriteIGCfile writes the header fields as H-records and the
 * logpoints as B-records, using the same column layout that the reader parses.
 */
package zenvefen;

import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;
import de.schlichtherle.truezip.file.TFileOutputStream;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.List;

/**
 * Einlesen von IGC-Dateien
 */
public class JIGC {

    /**
     * Liest die IGC-Datei ein
     *
     * @param file IGC-Datei
     * @param flight Flug, dessen Kopfdaten (Datum, Pilot, Gleiter, Logger, Wettbewerb) gefüllt werden, oder null
     * @param logpointlist Liste, in die die Logpoints (B-Records) eingelesen werden
     * @return igcinfo: -1 Fehler, 0 GPS und Baro, 1 nur GPS, 2 nur Baro; irecordinfo bitkodiert
     */
    public static JFlightlistIGCInfo ImportIGCfile(String file, JFlight flight, List<JLogpoint> logpointlist) {
        // igcinfo starts at -1 and is only set to a real value after the whole file has been read.
        JFlightlistIGCInfo info = new JFlightlistIGCInfo();
        // The caller's list is emptied, so its old content is replaced even if the file then fails
        // to open.
        logpointlist.clear();
        //Erweiterungen der B-Records aus dem I-Record: Code -> Anfang, Ende (1-basiert)
        String[] codes = {"TAS", "IAS", "WSP", "WDI", "HDM"};
        // pos[i] stays null until an I-record names codes[i]; it then holds the 1-based first and
        // last column of that value in each B-record.
        int[][] pos = new int[codes.length][];
        boolean gps = false;
        boolean baro = false;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new TFileInputStream(file), JCommon.DetectCharSet(file)));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    line = line.trim();
                    // Errors are caught per line, so a bad line is logged and skipped. Errors
                    // while opening or reading go to the outer catch.
                    try {
                        // 35 characters cover the fixed part: time in columns 1-6, latitude in
                        // 7-14, longitude in 15-23, fix type at 24, baro altitude in 25-29 and GPS
                        // altitude in 30-34 (0-based).
                        if (line.startsWith("B") && (line.length() >= 35)) {
                            // Degrees plus minutes times 1000: "4730123N" gives 47 + 30123/60000 =
                            // 47.50205.
                            double lat = Integer.parseInt(line.substring(7, 9)) + Integer.parseInt(line.substring(9, 14)) / 60000.0;
                            // Longitude has three degree digits, so its minutes start one column
                            // later than latitude's.
                            double lon = Integer.parseInt(line.substring(15, 18)) + Integer.parseInt(line.substring(18, 23)) / 60000.0;
                            if (line.charAt(14) == 'S') {
                                lat = -lat;
                            }
                            if (line.charAt(23) == 'W') {
                                lon = -lon;
                            }
                            int baroHeight = Integer.parseInt(line.substring(25, 30));
                            int height = Integer.parseInt(line.substring(30, 35));
                            // Extension values are parsed before the point is added, so a bad
                            // extension value drops the whole line, including its position.
                            JLogpoint lp = new JLogpoint(line.substring(1, 7), lat, lon, height, baroHeight, line.charAt(24));
                            for (int i = 0; i < codes.length; i++) {
                                // Extensions that lie past the end of this line are left out.
                                // Columns are 1-based and inclusive: 36-38 gives substring(35,
                                // 38).
                                if ((pos[i] != null) && (line.length() >= pos[i][1])) {
                                    int value = Integer.parseInt(line.substring(pos[i][0] - 1, pos[i][1]).trim());
                                    switch (i) {
                                        case 0: lp.trueairspeed = value; break;
                                        case 1: lp.indicatedairspeed = value; break;
                                        case 2: lp.windspeed = value; break;
                                        case 3: lp.winddirection = value; break;
                                        default: lp.heading = value;
                                    }
                                }
                            }
                            // The first logpoint has no predecessor and keeps its default speed
                            // and heading.
                            if (!logpointlist.isEmpty()) {
                                JLogpoint before = logpointlist.get(logpointlist.size() - 1);
                                lp.gpsspeed = lp.CalcSpeed(before);
                                lp.gpsheading = before.CalcHeading(lp);
                            }
                            // A single logpoint with a nonzero altitude is enough to count the
                            // file as having GPS (or baro) data.
                            gps |= (height != 0);
                            baro |= (baroHeight != 0);
                            logpointlist.add(lp);
                        } else if (line.startsWith("I") && (line.length() >= 3)) {
                            // Bit 0 marks that there is an I-record. Each found code sets bit i+1:
                            // TAS 0x02, IAS 0x04, WSP 0x08, WDI 0x10, HDM 0x20.
                            info.irecordinfo |= 0x01;
                            // Two digits give the count, then 7 characters per extension (start,
                            // end, code): "I013638TAS" sets TAS to columns 36-38.
                            int n = Integer.parseInt(line.substring(1, 3));
                            for (int j = 0; j < n; j++) {
                                // If the line is shorter than the count claims, substring throws;
                                // extensions already read from this line are kept and the rest are
                                // skipped.
                                String ext = line.substring(3 + 7 * j, 10 + 7 * j);
                                for (int i = 0; i < codes.length; i++) {
                                    if (ext.substring(4).equals(codes[i])) {
                                        pos[i] = new int[]{Integer.parseInt(ext.substring(0, 2)), Integer.parseInt(ext.substring(2, 4))};
                                        info.irecordinfo |= (0x02 << i);
                                    }
                                }
                            }
                        } else if (flight != null) {
                            // Header lines are only read when a flight was passed in; otherwise
                            // they are ignored.
                            ReadHeader(line, flight);
                        }
                    } catch (Exception e) {
                        // Logs the line and goes on with the next one.
                        JLogger.log.warn("IGC: Skip wrong line in " + file + ": " + line);
                    }
                }
            } finally {
                // Closed in finally, so the file is released even when reading stops with an
                // exception.
                in.close();
            }
        } catch (Exception e) {
            JLogger.log.error("### Exception in ImportIGCfile: " + file + " :" + e);
            // Logpoints read before the failure stay in the list, but the result reports an error.
            info.igcinfo = -1;
            return info;
        }
        // A file whose points all have zero altitudes has neither flag set and still ends up as 2.
        if (logpointlist.isEmpty()) {
            info.igcinfo = -1;
        } else if (gps && baro) {
            info.igcinfo = 0;
        } else if (gps) {
            info.igcinfo = 1;
        } else {
            info.igcinfo = 2;
        }
        return info;
    }

    /**
     * Kopfdaten (A- und H-Records) in den Flug übernehmen
     */
    static void ReadHeader(String line, JFlight flight) {
        // The value is the text after the first colon: "HFPLTPILOT:Name" gives "Name". The key is
        // characters 2-4, skipping 'H' and the source letter: "HFPLT" gives "PLT".
        String value = line.indexOf(':') >= 0 ? line.substring(line.indexOf(':') + 1).trim() : "";
        String key = line.length() >= 5 ? line.substring(2, 5) : "";
        // Both the A-record and HFFTY write manufacturerGps, so whichever comes later in the file
        // wins.
        if (line.startsWith("A") && (line.length() > 1)) {
            flight.manufacturerGps.SetOriginal(line.substring(1).trim());
        } else if (!line.startsWith("H") || (value.isEmpty() && !key.equals("DTE"))) {
            return;
        } else if (key.equals("DTE")) {
            // Only the digits are kept, so both "HFDTEddmmyy" and "HFDTEDATE:ddmmyy,nn" yield day,
            // month and year as the first six digits.
            String d = line.replaceAll("[^0-9]", "");
            // A two-digit year is always placed in 2000-2099.
            flight.date.SetOriginal(new JFlightDate(2000 + Integer.parseInt(d.substring(4, 6)),
                    Integer.parseInt(d.substring(2, 4)), Integer.parseInt(d.substring(0, 2))));
        } else if (key.equals("PLT")) {
            flight.pilot.SetOriginal(value);
        } else if (key.equals("GTY")) {
            flight.gliderTyp.SetOriginal(value);
        } else if (key.equals("GID")) {
            flight.gliderID.SetOriginal(value);
        } else if (key.equals("FTY")) {
            flight.manufacturerGps.SetOriginal(value);
        } else if (key.equals("CID")) {
            flight.competitionID.SetOriginal(value);
        } else if (key.equals("CCL")) {
            flight.competitionClass.SetOriginal(value);
        }
    }

    /**
     * Schreibt die Kopfdaten und die Logpoints des Fluges als IGC-Datei
     */
    public static void WriteIGCfile(String file, JFlight flight) {
        try {
            // Parent folders are created first so the output stream can be opened in a new folder.
            new TFile(file).getParentFile().mkdirs();
            PrintWriter out = new PrintWriter(new TFileOutputStream(file));
            try {
                JFlightDate d = flight.date.Get();
                // Written in the colon-less DTE form that ReadHeader reads back; the year is
                // reduced to two digits.
                out.print(String.format("HFDTE%02d%02d%02d\r\n", d.day, d.month, d.year % 100));
                // Each field has a colon before its value, so ReadHeader finds the key at
                // characters 2-4 and the value after the colon.
                out.print("HFPLTPILOT:" + flight.pilot.Get() + "\r\n");
                out.print("HFGTYGLIDERTYPE:" + flight.gliderTyp.Get() + "\r\n");
                out.print("HFGIDGLIDERID:" + flight.gliderID.Get() + "\r\n");
                out.print("HFFTYFRTYPE:" + flight.manufacturerGps.Get() + "\r\n");
                out.print("HFCIDCOMPETITIONID:" + flight.competitionID.Get() + "\r\n");
                out.print("HFCCLCOMPETITIONCLASS:" + flight.competitionClass.Get() + "\r\n");
                for (JLogpoint lp : flight.logpointlist) {
                    // Inverse of the reader: 47.50205 becomes 2850123, written as 47 degrees and
                    // 30123, with the hemisphere taken from the sign.
                    long lat = Math.round(Math.abs(lp.lattitude) * 60000);
                    long lon = Math.round(Math.abs(lp.longitude) * 60000);
                    // A blank fix type is written as 'A'. Baro altitude comes before GPS altitude,
                    // as the reader expects.
                    out.print(String.format("B%s%02d%05d%c%03d%05d%c%c%05d%05d\r\n", lp.time.IGCString(),
                            lat / 60000, lat % 60000, lp.lattitude < 0 ? 'S' : 'N', lon / 60000, lon % 60000,
                            lp.longitude < 0 ? 'W' : 'E', lp.fixtype == ' ' ? 'A' : lp.fixtype, lp.baroHeight, lp.height));
                }
            } finally {
                // Closing in finally flushes the PrintWriter and releases the file even after an
                // error.
                out.close();
            }
        } catch (Exception e) {
            // Failures are only logged; the caller gets no result.
            JLogger.log.error("### Exception in WriteIGCfile: " + file + " :" + e);
        }
    }
}
