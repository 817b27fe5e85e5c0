/*
 * Drives a Flymaster GPS over a serial port: each public operation opens the port, sends one
 * checksummed text command, reads the reply and closes the port again. Text replies pass through
 * ReadSentence, which pulls bytes into the shared buffer field via Fill, cuts lines off with Take
 * and validates them with ParseSentence. ReadFlight reads binary packets from the same buffer
 * instead, acknowledges each one and hands good ones to ReadPacket. ReadPacket keeps the last
 * absolute position in instance fields so that later delta packets can add to it. Open resets the
 * buffer, so leftover bytes never carry over between operations.
 */
package zenvefen.device;

import zenvefen.JFlight;
import zenvefen.JFlightDate;
import zenvefen.JFlightTime;
import zenvefen.JLogger;
import zenvefen.JLogpoint;
import zenvefen.JWayPoint;
import zenvefen.airspace.JAirspaceArray;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Flymaster GPS über die serielle Schnittstelle (Protokoll: shared/flymaster-protocol.md).<br>
 * Befehle und Textantworten sind Sätze "$Body*XX" mit CR LF, XX = XOR aller Bytes von Body;
 * der Track kommt als Binärpakete, jedes wird mit 0xB1 (empfangen) oder 0xB2 (Prüfsumme falsch) beantwortet.<br>
 * Die Schnittstelle wird für jeden Vorgang geöffnet und danach geschlossen.<br>
 * Die Hardware-Version liefert nur das Flug-Informationspaket (A0A0) eines Track-Downloads:
 * GetHardwareVersion gibt die des zuletzt mit ReadFlight geladenen Fluges zurück, vorher einen leeren String.
 */
public class JFlymaster extends JExternalDevice {

    static final int TIMEOUT = 3000;                //ms ohne neue Daten, bis eine Antwort als ausgeblieben gilt
    static final int WPL_TIMEOUT = 1000;            //ms Ruhe nach dem letzten Wegpunkt (PFMWPL hat kein Ende-Kennzeichen)
    static final int MAX_ERRORS = 10;               //fehlerhafte Pakete, nach denen der Download abbricht
    static final int TYPE_WAYPOINT = 4;             //JWaypointsTable.WayPointicon: Wegpunkt
    static final long SECONDS_2000 = 946684800L;    //2000-01-01 00:00:00 UTC in Sekunden seit 1970

    String comport;
    String model = "", serialnr = "", firmware = "", hardware = "";
    byte[] buffer = new byte[0];                    //empfangene, noch nicht verarbeitete Bytes

    //Position des Track-Downloads, auf die sich die Deltas beziehen
    boolean keyposition = false;
    /**
     * Absolute values from the last A1A1 packet, then running totals after each A2A2 delta;
     * AddLogpoint divides latitude and longitude by 60000 to get degrees, and treats pressure as
     * tenths of mbar.
     */
    int fix, latitude, longitude, altitude, pressure;
    /**
     * Seconds; only the remainder modulo 86400 is used, as time of day.
     */
    long time;

    public JFlymaster(String serialport) {
        comport = serialport;
    }

    public void SetComPort(String comport) {
        this.comport = comport;
    }

    /**
     * Öffnet die Schnittstelle, null wenn das nicht geht
     */
    JSerialPort Open() {
        JSerialPort port = new JSerialPort();
        try {
            // An exception from connect is only logged; the isOpened check below decides whether
            // the port is usable.
            port.connect(comport);
        } catch (Exception e) {
            JLogger.log.error("### Flymaster: " + e);
        }
        if ((port.serialPort == null) || !port.serialPort.isOpened()) {
            JLogger.log.error("### Flymaster: cannot open serial port " + comport);
            return null;
        }
        // Dropping stale serial input and the byte buffer keeps replies left over from an earlier
        // operation from being parsed as the answer to the next command.
        port.ClearInputbuffer();
        buffer = new byte[0];
        return port;
    }

    static int Checksum(byte[] body) {
        // XOR of the unsigned byte values, so the result is 0..255; an empty body gives 0.
        // Example: "AB" gives 0x41 ^ 0x42 = 0x03.
        int c = 0;
        for (byte b : body) {
            c ^= b & 0xFF;
        }
        return c;
    }

    /**
     * Befehl als Satz "$Body*XX" mit CR LF senden
     */
    static void Send(JSerialPort port, String body) {
        // The checksum is written as two uppercase hex digits. Example: body "PFMSNP," XORs to
        // 0x3A, so the line sent is "$PFMSNP,*3A" followed by CR LF.
        port.write("$" + body + "*" + String.format(Locale.ROOT, "%02X", Checksum(body.getBytes(StandardCharsets.UTF_8))) + "\r\n");
    }

    /**
     * Body eines empfangenen Satzes, null wenn die Zeile kein Satz ist oder die Prüfsumme nicht stimmt
     */
    static String ParseSentence(String line) {
        int start = line.indexOf('$');
        // The last '*' is taken as the checksum separator, and two characters must follow it;
        // anything after those two hex digits is ignored.
        int star = line.lastIndexOf('*');
        if ((start < 0) || (star < start) || (line.length() < star + 3)) {
            return null;
        }
        String body = line.substring(start + 1, star);
        // The line was decoded as ISO-8859-1, so re-encoding it the same way gives back the
        // received bytes one-to-one; the hex digits are compared case-insensitively.
        if (!line.substring(star + 1, star + 3).equalsIgnoreCase(
                String.format(Locale.ROOT, "%02X", Checksum(body.getBytes(StandardCharsets.ISO_8859_1))))) {
            JLogger.log.error("### Flymaster: wrong checksum: " + line);
            return null;
        }
        return body;
    }

    /**
     * Liest, bis mindestens n Bytes im Puffer sind; false, wenn timeoutms lang nichts Neues kommt
     */
    boolean Fill(JSerialPort port, int n, int timeoutms) {
        // The timeout restarts whenever a chunk arrives, so a slow but continuous stream never
        // times out; only timeoutms of silence does. A null from readBytes is treated as no data
        // yet.
        long start = System.currentTimeMillis();
        while (buffer.length < n) {
            byte[] data = port.readBytes(0);
            if (data != null) {
                byte[] b = Arrays.copyOf(buffer, buffer.length + data.length);
                System.arraycopy(data, 0, b, buffer.length, data.length);
                buffer = b;
                start = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - start > timeoutms) {
                return false;
            } else {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Nimmt die ersten n Bytes aus dem Puffer
     */
    byte[] Take(int n) {
        // Callers make sure n is at most buffer.length (through Fill); otherwise copyOfRange
        // throws.
        byte[] b = Arrays.copyOf(buffer, n);
        buffer = Arrays.copyOfRange(buffer, n, buffer.length);
        return b;
    }

    /**
     * Nächster Satz (Body), null wenn timeoutms lang keine vollständige Zeile kommt
     */
    String ReadSentence(JSerialPort port, int timeoutms) {
        while (true) {
            int end = 0;
            // Looks for LF; CR and surrounding blanks are removed by trim below.
            while ((end < buffer.length) && (buffer[end] != '\n')) {
                end++;
            }
            if (end < buffer.length) {
                String line = new String(Take(end + 1), StandardCharsets.ISO_8859_1).trim();
                JLogger.log.debug("% Flymaster: " + line);
                // Lines that are not valid sentences (noise, bad checksum) are dropped and the
                // loop goes on, so the timeout only applies to each wait for new bytes, not to the
                // whole call.
                String body = ParseSentence(line);
                if (body != null) {
                    return body;
                }
            } else if (!Fill(port, buffer.length + 1, timeoutms)) {
                return null;
            }
        }
    }

    /**
     * Fragt Modell, Seriennummer und Firmware ab (PFMSNP)
     */
    boolean ReadIdentity() {
        JSerialPort port = Open();
        if (port == null) {
            return false;
        }
        try {
            Send(port, "PFMSNP,");
            String body;
            while ((body = ReadSentence(port, TIMEOUT)) != null) {
                String[] f = body.split(",", -1);
                // Field 1 is the model, 3 the serial number and 4 the firmware; other sentences
                // are skipped until one matches or TIMEOUT passes without data.
                if (f[0].equals("PFMSNP") && (f.length >= 5)) {
                    model = f[1].trim();
                    serialnr = f[3].trim();
                    firmware = f[4].trim();
                    JLogger.log.info("Flymaster: " + model + " " + serialnr + " firmware " + firmware);
                    return true;
                }
            }
            JLogger.log.error("### Flymaster: no answer on " + comport);
            return false;
        } finally {
            port.disconnect();
        }
    }

    public boolean TestConnection() {
        return ReadIdentity();
    }

    public String GetFirmwareVersion() {
        // Each getter does a full open, query and close; if that fails the field keeps its
        // previous value, initially an empty string.
        ReadIdentity();
        return firmware;
    }

    public String GetHardwareVersion() {
        // Only ReadPacket sets hardware, from an A0A0 packet.
        if (hardware.isEmpty()) {
            JLogger.log.info("Flymaster: the hardware version is known after a flight download");
        }
        return hardware;
    }

    public String GetModelID() {
        ReadIdentity();
        return model;
    }

    public String GetSerialNr() {
        ReadIdentity();
        return serialnr;
    }

    /**
     * Liest die Wegpunkte (PFMWPL); das Gerät sendet einen Satz je Wegpunkt und schweigt danach
     */
    public ArrayList<JWayPoint> ReadWayPoints() {
        ArrayList<JWayPoint> list = new ArrayList<>();
        JSerialPort port = Open();
        if (port == null) {
            return list;
        }
        try {
            Send(port, "PFMWPL,");
            String body;
            // The short WPL_TIMEOUT doubles as the end of the list: the first WPL_TIMEOUT of
            // silence ends the loop.
            while ((body = ReadSentence(port, WPL_TIMEOUT)) != null) {
                String[] f = body.split(",", -1);
                if (!f[0].equals("PFMWPL") || (f.length < 8)) {
                    continue;
                }
                try {
                    JWayPoint wp = new JWayPoint();
                    // An "S" or "W" hemisphere field negates the value; a malformed number only
                    // drops this waypoint.
                    wp.latitude = Double.parseDouble(f[1]) * (f[2].equals("S") ? -1 : 1);
                    wp.longitude = Double.parseDouble(f[3]) * (f[4].equals("W") ? -1 : 1);
                    wp.height = Double.parseDouble(f[5]);
                    wp.name = f[6].trim();
                    // Type "1" becomes a landing field, anything else the plain waypoint icon.
                    wp.type = f[7].trim().equals("1") ? JWayPoint.Type_Landing : TYPE_WAYPOINT;
                    list.add(wp);
                } catch (NumberFormatException e) {
                    JLogger.log.error("### Flymaster: wrong waypoint: " + body);
                }
            }
        } finally {
            port.disconnect();
        }
        JLogger.log.info("Flymaster: " + list.size() + " waypoints read");
        return list;
    }

    /**
     * Grad als [D]DDMM.MMM
     */
    static String DegreesToDDMM(double degrees, int degreedigits) {
        // Works in thousandths of a minute and drops the sign, which the caller sends as the
        // hemisphere letter. Example: 47.5 with 2 digits gives t = 2850000, so 47, 30 and 0, i.e.
        // "4730.000"; 8.25 with 3 digits gives "00815.000".
        long t = Math.round(Math.abs(degrees) * 60000);
        return String.format(Locale.ROOT, "%0" + degreedigits + "d%02d.%03d", t / 60000, t % 60000 / 1000, t % 1000);
    }

    /**
     * Sendet jeden Wegpunkt mit PFMWPR und wartet auf das ACK
     */
    public void SendWayPoints(ArrayList<JWayPoint> wayPoints) {
        JSerialPort port = Open();
        if (port == null) {
            return;
        }
        try {
            int sent = 0;
            for (JWayPoint wp : wayPoints) {
                // Falls back to the site when the name is empty; ',', '*' and '$' would break the
                // sentence framing, so they become blanks.
                String name = (wp.name.isEmpty() ? wp.site : wp.name).toUpperCase(Locale.ROOT).replaceAll("[,*$]", " ");
                // Pads or cuts the name to exactly 16 characters.
                name = String.format(Locale.ROOT, "%-16.16s", name);
                Send(port, "PFMWPR," + DegreesToDDMM(wp.latitude, 2) + "," + (wp.latitude < 0 ? "S" : "N") + ","
                        + DegreesToDDMM(wp.longitude, 3) + "," + (wp.longitude < 0 ? "W" : "E") + ",," + name + ","
                        + String.format(Locale.ROOT, "%04d", Math.round(wp.height)) + "," + (wp.type == JWayPoint.Type_Landing ? 1 : 0));
                String body;
                // Other sentences are skipped until the ACK arrives; on a timeout the next
                // waypoint is sent anyway and this one is not counted.
                while (((body = ReadSentence(port, TIMEOUT)) != null) && !body.startsWith("PFMWPR,ACK")) {
                    JLogger.log.debug("% Flymaster: skipped " + body);
                }
                if (body == null) {
                    JLogger.log.error("### Flymaster: no ACK for waypoint " + name);
                } else {
                    sent++;
                }
            }
            JLogger.log.info("Flymaster: " + sent + " of " + wayPoints.size() + " waypoints sent");
        } finally {
            port.disconnect();
        }
    }

    /**
     * Liest die Flugliste (PFMDNL,LST): Datum, Startzeit (UTC) und Dauer je Flug
     */
    public ArrayList<JFlight> ReadFlightlist() {
        ArrayList<JFlight> list = new ArrayList<>();
        JSerialPort port = Open();
        if (port == null) {
            return list;
        }
        try {
            Send(port, "PFMDNL,LST,");
            String body;
            while ((body = ReadSentence(port, TIMEOUT)) != null) {
                String[] f = body.split(",", -1);
                // Fields: 1 number of flights, 2 index of this entry, 3 date as dd.mm.yy, 4 start
                // time, 5 duration.
                if (!f[0].equals("PFMLST") || (f.length < 6)) {
                    continue;
                }
                try {
                    String[] d = f[3].split("\\.");
                    JFlight flight = new JFlight();
                    flight.date.SetOriginal(new JFlightDate(2000 + Integer.parseInt(d[2]), Integer.parseInt(d[1]),
                            Integer.parseInt(d[0])));
                    flight.startTime.SetTime(f[4]);
                    flight.duration.SetTime(f[5]);
                    list.add(flight);
                    // Stops as soon as the entry with index count - 1 has arrived, so a complete
                    // list never has to wait for TIMEOUT; otherwise silence ends the loop.
                    if (Integer.parseInt(f[2]) >= Integer.parseInt(f[1]) - 1) {
                        break;
                    }
                } catch (Exception e) {
                    JLogger.log.error("### Flymaster: wrong flight list entry: " + body);
                }
            }
        } finally {
            port.disconnect();
        }
        JLogger.log.info("Flymaster: " + list.size() + " flights on the device");
        return list;
    }

    /**
     * Prüfsumme eines Pakets (id, Länge n, n Datenbytes, Prüfsumme): n XOR alle Datenbytes
     */
    static boolean CheckPacket(byte[] packet) {
        // Layout: two id bytes, length n, n data bytes, checksum. The XOR starts with n itself.
        // Example: n = 2 with data 0x01, 0x02 needs checksum 2 ^ 1 ^ 2 = 1.
        int n = packet[2] & 0xFF;
        return (packet.length == n + 4) && ((n ^ Checksum(Arrays.copyOfRange(packet, 3, 3 + n))) == (packet[3 + n] & 0xFF));
    }

    static String ZeroTerminated(ByteBuffer data, int length) {
        // Always consumes exactly length bytes, even past the terminating 0, so the following
        // fields stay aligned.
        byte[] b = new byte[length];
        data.get(b);
        int n = 0;
        while ((n < length) && (b[n] != 0)) {
            n++;
        }
        return new String(b, 0, n, StandardCharsets.ISO_8859_1).trim();
    }

    /**
     * Druckhöhe in m aus dem Druck in Zehntel mbar
     */
    static int PressureAltitude(int pressure) {
        // Barometric formula with 1013.25 mbar at sea level. Example: 10133 (1013.3 mbar) gives
        // -0.4, rounded to 0 m; 8988 (898.8 mbar) gives roughly 1000 m.
        return (int) Math.round((1 - Math.pow(pressure / 10.0 / 1013.25, 0.190284)) * 44307.69);
    }

    /**
     * Logpoint aus der aktuellen Position; Länge im Paket nach Osten negativ
     */
    void AddLogpoint(JFlight flight) {
        long s = time % 86400;
        // Example: time 3725 gives s = 3725 and "010205".
        String t = String.format(Locale.ROOT, "%02d%02d%02d", s / 3600, s / 60 % 60, s % 60);
        flight.logpointlist.add(new JLogpoint(t, latitude / 60000.0, -longitude / 60000.0, altitude,
                PressureAltitude(pressure), (fix & 0x80) != 0 ? 'A' : 'V'));
    }

    /**
     * Wertet ein Paket mit richtiger Prüfsumme aus
     *
     * @param data die Datenbytes
     */
    void ReadPacket(JFlight flight, int id, byte[] data) {
        // All multi-byte values in packets are little-endian.
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        // Info packet: bytes 2 and 3 hold the hardware major and minor number; from offset 8 come
        // an 8-byte competition id, a 15-byte pilot and two 15-byte glider fields, so 8 + 8 + 15 +
        // 15 + 15 = 61 bytes are needed. Empty strings leave the flight's values unchanged.
        if ((id == 0xA0A0) && (data.length >= 61)) {
            hardware = (b.get(2) & 0xFF) + "." + (b.get(3) & 0xFF);
            b.position(8);
            String competitionid = ZeroTerminated(b, 8);
            String pilot = ZeroTerminated(b, 15);
            String glider = (ZeroTerminated(b, 15) + " " + ZeroTerminated(b, 15)).trim();
            if (!competitionid.isEmpty()) {
                flight.competitionID.SetOriginal(competitionid);
            }
            if (!pilot.isEmpty()) {
                flight.pilot.SetOriginal(pilot);
            }
            if (!glider.isEmpty()) {
                flight.gliderTyp.SetOriginal(glider);
            }
        } else if ((id == 0xA1A1) && (data.length >= 17)) {
            // Key position: 1 + 4 + 4 + 2 + 2 + 4 = 17 bytes; altitude and pressure are signed
            // shorts, time is an unsigned 32-bit value.
            fix = b.get() & 0xFF;
            latitude = b.getInt();
            longitude = b.getInt();
            altitude = b.getShort();
            pressure = b.getShort();
            time = b.getInt() & 0xFFFFFFFFL;
            keyposition = true;
            AddLogpoint(flight);
        } else if ((id == 0xA2A2) && keyposition) {
            // Each 6-byte record holds a new fix byte, signed one-byte deltas for position,
            // altitude and pressure, and an unsigned time step of 0..255 s. Leftover bytes shorter
            // than a record are ignored.
            while (b.remaining() >= 6) {
                fix = b.get() & 0xFF;
                latitude += b.get();
                longitude += b.get();
                altitude += b.get();
                pressure += b.get();
                time += b.get() & 0xFF;
                AddLogpoint(flight);
            }
        } else {
            JLogger.log.error("### Flymaster: packet " + Integer.toHexString(id) + " ignored");
        }
    }

    /**
     * Lädt den Track des Fluges (PFMDNL,yymmddhhmmss) in flight.logpointlist, dazu Pilot, Gleiter und Wettbewerbs-ID
     *
     * @return 0 OK, -1 Schnittstelle nicht offen, -2 keine Antwort, -3 zu viele fehlerhafte Pakete
     */
    public int ReadFlight(JFlight flight) {
        JSerialPort port = Open();
        if (port == null) {
            return -1;
        }
        try {
            JFlightDate d = flight.date.Get();
            JFlightTime t = flight.startTime.Get();
            // The date goes out as yymmdd followed by the start time string; the device answers
            // with binary packets instead of text.
            Send(port, String.format(Locale.ROOT, "PFMDNL,%02d%02d%02d%s,", d.year % 100, d.month, d.day, t.IGCString()));
            flight.logpointlist.clear();
            // Without this reset, deltas could build on the last position of an earlier download.
            keyposition = false;
            int errors = 0;
            while (true) {
                if (!Fill(port, 2, TIMEOUT)) {
                    JLogger.log.error("### Flymaster: no answer to the download of " + d + " " + t);
                    return -2;
                }
                // The id is a little-endian 16-bit value from the first two bytes; the end marker
                // A3A3 is only these two bytes, with no length or checksum.
                int id = (buffer[0] & 0xFF) | ((buffer[1] & 0xFF) << 8);
                if (id == 0xA3A3) {
                    Take(2);
                    break;
                }
                byte[] packet = null;
                // The third byte is the data length n, and a whole packet has 4 + n bytes; for
                // example a key position with n = 17 is 21 bytes.
                if (Fill(port, 3, TIMEOUT) && Fill(port, 4 + (buffer[2] & 0xFF), TIMEOUT)) {
                    packet = Take(4 + (buffer[2] & 0xFF));
                }
                // errors counts bad packets over the whole download, not in a row; the eleventh
                // one ends it with -3.
                if ((packet == null) || !CheckPacket(packet)) {
                    //Rest des fehlerhaften Pakets verwerfen und es noch einmal anfordern
                    buffer = new byte[0];
                    port.ClearInputbuffer();
                    if (++errors > MAX_ERRORS) {
                        JLogger.log.error("### Flymaster: too many wrong packets");
                        return -3;
                    }
                    JLogger.log.info("Flymaster: wrong packet, sent again");
                    port.write((byte) 0xB2);
                    continue;
                }
                // Only the data bytes are passed on, without id, length and checksum.
                ReadPacket(flight, id, Arrays.copyOfRange(packet, 3, packet.length - 1));
                // The 0xB1 acknowledgement goes out only after the packet has been processed, and
                // the device then sends the next one.
                port.write((byte) 0xB1);
            }
            JLogger.log.info("Flymaster: flight " + d + " " + t + " with " + flight.logpointlist.size() + " points read");
            return 0;
        } finally {
            port.disconnect();
        }
    }

    /**
     * Das Protokoll kennt keinen Luftraum-Befehl
     */
    public boolean ClearAirspace() {
        JLogger.log.error("### Flymaster: the protocol has no airspace command");
        return false;
    }

    public boolean SendAirspace(JAirspaceArray airspace) {
        // Like ClearAirspace, this always returns false without opening the port.
        JLogger.log.error("### Flymaster: the protocol has no airspace command");
        return false;
    }
}
