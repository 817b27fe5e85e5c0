/*
 * Drives JFlymaster against the python script stubs/flymaster/flymaster.py, which serves a
 * temporary folder as a device on a pseudo-terminal. Start writes two device waypoints, launches
 * the script and reads the terminal path it prints as its first output line. It then saves that
 * path in the device settings and reinitialises Main, so the device under test is built from the
 * saved settings; Stop ends the process after each test. The tests cover identity, waypoint
 * reading and writing against the folder's waypoints.txt, the flight list and flight download
 * against IGC files from WriteIGC, and resending after a corrupt packet. The last test works on
 * hand-built packets and sentences without any process.
 */
package zenvefen.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import zenvefen.JFlight;
import zenvefen.JIGC;
import zenvefen.JLogpoint;
import zenvefen.JWayPoint;
import zenvefen.Main;
import zenvefen.TestData;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * JFlymaster against the stand-in stubs/flymaster/flymaster.py on a pseudo-terminal
 */
public class FlymasterTest {

    /**
     * Stays null in tests that never call Start, such as PacketRulesAndSigns.
     */
    Process standin;
    /**
     * The folder served by the script; tests read its files to see what the device stored.
     */
    File devdir;

    /**
     * Starts the stand-in on a new folder with two waypoints; the program's device settings point to it, saved and read again
     */
    JExternalDevice Start(String... options) throws Exception {
        TestData.InitDataFolder();
        devdir = Files.createTempDirectory("flymaster").toFile();
        // Decimal degrees with a hemisphere letter, height in metres, name, and a last field that
        // WaypointsFromDevice expects to give Type_Landing for 1 and type 4 for 0.
        Files.writeString(new File(devdir, "waypoints.txt").toPath(),
                "047.1234,N,011.5678,E,1200,KOESSEN,1\n012.5000,S,077.0250,W,150,LIMA,0\n");
        // Extra options such as "--corrupt-once" are passed on to the script.
        List<String> cmd = new ArrayList<>(List.of("python3", "stubs/flymaster/flymaster.py", devdir.getPath()));
        cmd.addAll(List.of(options));
        // The script's error stream goes to stderr.txt, which WrongPacketIsSentAgain searches for
        // its log line.
        standin = new ProcessBuilder(cmd).redirectError(new File(devdir, "stderr.txt")).start();
        // Blocks until the script prints the terminal path as its first line of output.
        String tty = new BufferedReader(new InputStreamReader(standin.getInputStream())).readLine();
        Main.DeviceSettings.devicetype = "Flymaster GPS";
        Main.DeviceSettings.serialport = tty;
        // Saving and then calling Main.Init means the device object comes from the stored
        // settings, which also checks that they persist.
        Main.DeviceSettings.SaveDeviceSettings();
        Main.Init();
        return Main.DeviceSettings.device;
    }

    @After
    public void Stop() throws Exception {
        if (standin != null) {
            standin.destroy();
            // Waiting for the process to end releases the terminal before the next test starts its
            // own.
            standin.waitFor();
        }
    }

    /**
     * IGC file of TestData moved to the south-west, with a jump after a pause that needs a new key position
     */
    File WriteIGC(String name, String date, int minutes) throws Exception {
        // The track is flagged to the south and west so the device's sign handling is exercised,
        // and the IGC date is replaced so several flights can have different days.
        File file = TestData.WriteIGC(devdir, name, "Anna", minutes);
        // The regex keeps B, the six time digits and seven latitude digits, and swaps the
        // hemisphere letters: "B1000004710000N01120000E" becomes "B1000004710000S01120000W".
        String igc = Files.readString(file.toPath()).replace("HFDTE150823", "HFDTE" + date)
                .replaceAll("(B\\d{13})N(\\d{8})E", "$1S$2W");
        // Two B records at 11:00:00 and 11:00:05 follow the track; the first has an A and the
        // second a V in the validity position, and each has its own pressure and GPS altitude.
        Files.writeString(file.toPath(), igc + "B1100004710000S01120000WA0150001520\r\nB1100054710010S01120010WV0150201522\r\n");
        return file;
    }

    @Test
    public void IdentityAndSettingsAfterRestart() throws Exception {
        JExternalDevice device = Start();
        assertTrue(device instanceof JFlymaster);
        assertTrue(device.TestConnection());
        assertEquals("GpsSD", device.GetModelID());
        assertEquals("12345", device.GetSerialNr());
        assertEquals("1.23", device.GetFirmwareVersion());
        // The hardware version is empty at this point; FlightDownload expects "2.1" only after a
        // flight has been read.
        assertEquals("", device.GetHardwareVersion());

        // With type "None", Init must leave no device.
        Main.DeviceSettings.devicetype = "None";
        Main.DeviceSettings.SaveDeviceSettings();
        Main.Init();
        assertNull(Main.DeviceSettings.device);

        //a port that does not exist
        assertFalse(new JFlymaster(devdir + "/nottyhere").TestConnection());
        // An unreachable port gives -1 from ReadFlight, unlike -2 for a flight the device lacks
        // and 0 for success.
        assertEquals(-1, new JFlymaster(devdir + "/nottyhere").ReadFlight(new JFlight()));
    }

    @Test
    public void WaypointsFromDevice() throws Exception {
        ArrayList<JWayPoint> list = Start().ReadWayPoints();
        assertEquals(2, list.size());
        JWayPoint wp = list.get(0);
        assertEquals("KOESSEN", wp.name);
        assertEquals(47.1234, wp.latitude, 1e-9);
        assertEquals(11.5678, wp.longitude, 1e-9);
        assertEquals(1200, wp.height, 1e-9);
        assertEquals(JWayPoint.Type_Landing, wp.type);
        wp = list.get(1);
        // S and W hemispheres give negative degrees.
        assertEquals(-12.5, wp.latitude, 1e-9);
        assertEquals(-77.025, wp.longitude, 1e-9);
        assertEquals(4, wp.type);
        // Add with a list inserts every waypoint; the table starts empty because Start set up the
        // data folder.
        Main.WayPointTable.Add(list);
        assertEquals(2, Main.WayPointTable.WayPointlist.wplist.size());
    }

    @Test
    public void WaypointsToDevice() throws Exception {
        JExternalDevice device = Start();
        JWayPoint a = new JWayPoint();
        a.name = "Santiago";
        a.latitude = -33.5;
        a.longitude = -70.2505;
        a.height = 520.4;
        a.type = JWayPoint.Type_Landing;
        JWayPoint b = new JWayPoint();
        b.name = "lima";
        b.latitude = 0.0001;
        b.longitude = 171.99999;
        b.height = 99;
        // "lima" matches the device's "LIMA", so that entry is replaced and moved to the end;
        // 520.4 m is written as 520, 171.99999 as 172.0000, and names in upper case.
        device.SendWayPoints(new ArrayList<>(List.of(a, b)));
        //LIMA replaced; DDMM.MMM has a resolution of 1/1000 minute
        assertEquals("047.1234,N,011.5678,E,1200,KOESSEN,1\n033.5000,S,070.2505,W,520,SANTIAGO,1\n"
                + "000.0001,N,172.0000,E,99,LIMA,0\n",
                Files.readString(new File(devdir, "waypoints.txt").toPath()));
        // The longitude read back must equal the value sent, to four decimals.
        assertEquals(-70.2505, device.ReadWayPoints().get(1).longitude, 1e-9);
    }

    @Test
    public void FlightList() throws Exception {
        Start();
        // b.igc is written first, so the expected order does not come from the order the files
        // were written.
        WriteIGC("b.igc", "160823", 20);
        WriteIGC("a.igc", "150823", 10);
        ArrayList<JFlight> list = Main.DeviceSettings.device.ReadFlightlist();
        assertEquals(2, list.size());
        assertEquals("15.08.2023", list.get(0).date.orginal.toString());
        assertEquals("10:00:00", list.get(0).startTime.orginal.toString());
        // Duration runs from 10:00:00 to the appended record at 11:00:05, not to the end of the
        // 10-minute track.
        assertEquals("01:00:05", list.get(0).duration.orginal.toString());
        assertEquals("16.08.2023", list.get(1).date.orginal.toString());
    }

    /**
     * The device's track against the IGC file it was made from: time, position, GPS height, fix exactly,
     * pressure altitude to 1 m (the pressure goes as 1/10 mbar)
     */
    static void AssertSameTrack(File igc, List<JLogpoint> track) {
        // The IGC file is read independently through JIGC to give the expected points.
        List<JLogpoint> source = new ArrayList<>();
        JIGC.ImportIGCfile(igc.getPath(), null, source);
        assertEquals(source.size(), track.size());
        for (int i = 0; i < source.size(); i++) {
            JLogpoint s = source.get(i);
            JLogpoint p = track.get(i);
            assertEquals(s.time.toString(), p.time.toString());
            assertEquals(s.lattitude, p.lattitude, 1e-9);
            assertEquals(s.longitude, p.longitude, 1e-9);
            assertEquals(s.height, p.height);
            // Pressure altitude may differ by 1 m because the device sends pressure in 1/10 mbar
            // steps.
            assertEquals(s.baroHeight, p.baroHeight, 1);
            assertEquals(s.fixtype, p.fixtype);
        }
    }

    @Test
    public void FlightDownload() throws Exception {
        JExternalDevice device = Start();
        File igc = WriteIGC("a.igc", "150823", 30);
        WriteIGC("b.igc", "160823", 10);
        //the steps of JFlightDataContainer.DownloadFlights below its FlightSelectorBox
        JFlight flight = device.ReadFlightlist().get(0);
        // Defaults are set on the flight before it is downloaded.
        Main.defaultValues.SetDefaultValues(flight);
        assertEquals(0, device.ReadFlight(flight));
        // WriteIGC turned eastern longitudes into western ones, so the first point must be
        // negative.
        assertEquals(-11.0, flight.logpointlist.get(0).longitude, 1e-9);
        AssertSameTrack(igc, flight.logpointlist);
        assertEquals("Anna", flight.pilot.Get());
        assertEquals("Mentor 7", flight.gliderTyp.Get());
        assertEquals("ZF", flight.competitionID.Get());
        // The hardware version becomes known only once a flight has been read.
        assertEquals("2.1", device.GetHardwareVersion());

        // Writing the downloaded flight to IGC and reading it back must keep the track identical
        // to the source file.
        File copy = new File(devdir, "copy.igc");
        JIGC.WriteIGCfile(copy.getPath(), flight);
        List<JLogpoint> reread = new ArrayList<>();
        JIGC.ImportIGCfile(copy.getPath(), null, reread);
        AssertSameTrack(igc, reread);

        //a flight the device does not have
        flight.startTime.SetTime("120000");
        // No flight starts at 12:00:00, so ReadFlight must return -2.
        assertEquals(-2, device.ReadFlight(flight));
    }

    @Test
    public void WrongPacketIsSentAgain() throws Exception {
        // The option makes the script corrupt one packet; ReadFlight must detect it by checksum,
        // get the packet again and still return the full track.
        JExternalDevice device = Start("--corrupt-once");
        File igc = WriteIGC("a.igc", "150823", 5);
        JFlight flight = device.ReadFlightlist().get(0);
        assertEquals(0, device.ReadFlight(flight));
        AssertSameTrack(igc, flight.logpointlist);
        assertTrue(Files.readString(new File(devdir, "stderr.txt").toPath()).contains("packet 1 resent"));
    }

    /**
     * Layout: id low byte, id high byte, data length, data bytes, then one byte holding the length
     * XORed with every data byte; Packet(0x0102, 5) gives 02 01 01 05 04. The length is stored in
     * one byte, so data longer than 255 bytes would wrap.
     */
    static byte[] Packet(int id, int... data) {
        byte[] p = new byte[data.length + 4];
        p[0] = (byte) id;
        p[1] = (byte) (id >> 8);
        p[2] = (byte) data.length;
        int c = data.length;
        for (int i = 0; i < data.length; i++) {
            p[3 + i] = (byte) data[i];
            c ^= data[i] & 0xFF;
        }
        p[p.length - 1] = (byte) c;
        return p;
    }

    /**
     * Drops the three header bytes and the trailing checksum, leaving the payload that ReadPacket
     * takes.
     */
    static byte[] Data(byte[] packet) {
        return Arrays.copyOfRange(packet, 3, packet.length - 1);
    }

    @Test
    public void PacketRulesAndSigns() {
        //A1A1: fix, latitude -600000 (10 S), longitude +300000 (east negative: 5 W), 1000 m, 8987 = 898.7 mbar,
        //time 0x2C6E0920 s since 2000 = 2023-08-15 10:00:00 UTC
        byte[] key = Packet(0xA1A1, 0x80, 0x40, 0xD8, 0xF6, 0xFF, 0xE0, 0x93, 0x04, 0x00, 0xE8, 0x03, 0x1B, 0x23,
                0x20, 0x09, 0x6E, 0x2C);
        //A2A2: two records, the second without fix and 255 s later
        byte[] deltas = Packet(0xA2A2, 0x80, 1, -2, 3, -4, 5, 0x00, -128, 127, 0, 0, 255);
        assertTrue(JFlymaster.CheckPacket(key));
        assertTrue(JFlymaster.CheckPacket(deltas));
        // Flipping one bit of a data byte, and below one bit of the checksum, must make the check
        // fail; each flip is undone so the packets stay valid for ReadPacket.
        key[4] ^= 1;
        assertFalse(JFlymaster.CheckPacket(key));
        key[4] ^= 1;
        deltas[deltas.length - 1] ^= 0x40;
        assertFalse(JFlymaster.CheckPacket(deltas));
        deltas[deltas.length - 1] ^= 0x40;

        // The empty port is never opened; ReadPacket needs no connection.
        JFlymaster fm = new JFlymaster("");
        JFlight flight = new JFlight();
        // Delta records without an earlier key packet have no base position and must add nothing.
        fm.ReadPacket(flight, 0xA2A2, Data(deltas));
        assertTrue(flight.logpointlist.isEmpty());
        fm.ReadPacket(flight, 0xA1A1, Data(key));
        fm.ReadPacket(flight, 0xA2A2, Data(deltas));
        // One key record plus two delta records.
        assertEquals(3, flight.logpointlist.size());
        JLogpoint p = flight.logpointlist.get(0);
        assertEquals("10:00:00", p.time.toString());
        assertEquals(-10.0, p.lattitude, 1e-12);
        assertEquals(-5.0, p.longitude, 1e-12);
        assertEquals(1000, p.height);
        assertEquals(1000, p.baroHeight);
        assertEquals('A', p.fixtype);
        p = flight.logpointlist.get(1);
        assertEquals("10:00:05", p.time.toString());
        // Positions count in 1/60000 degree and deltas add to the raw values; longitude in the
        // packet is positive to the west, so raw 300000 − 2 becomes −299998/60000 degrees.
        assertEquals((-600000 + 1) / 60000.0, p.lattitude, 1e-12);
        assertEquals(-(300000 - 2) / 60000.0, p.longitude, 1e-12);
        // The GPS height delta of 3 adds to the key's 1000 m.
        assertEquals(1003, p.height);
        p = flight.logpointlist.get(2);
        // The second delta record is 255 s after 10:00:05, which gives 10:04:20.
        assertEquals("10:04:20", p.time.toString());
        // Deltas accumulate: the longitude delta of 127 adds to the −2 already applied.
        assertEquals(-(300000 - 2 + 127) / 60000.0, p.longitude, 1e-12);
        assertEquals('V', p.fixtype);
        //east: negative in the packet
        fm.ReadPacket(flight, 0xA1A1, Data(Packet(0xA1A1, 0x80, 0xC0, 0x27, 0x09, 0x00, 0x20, 0x6C, 0xFB,
                0xFF, 0, 0, 0x95, 0x27, 0x20, 0x09, 0x6E, 0x2C)));
        // A later key packet sets an absolute position, not one relative to the previous records.
        assertEquals(10.0, flight.logpointlist.get(3).lattitude, 1e-12);
        assertEquals(5.0, flight.logpointlist.get(3).longitude, 1e-12);
        assertEquals(0, flight.logpointlist.get(3).baroHeight);

        //text sentences: XOR of the body
        assertEquals("PFMWPR,ACK,LIMA", JFlymaster.ParseSentence("$PFMWPR,ACK,LIMA*4E"));
        assertNull(JFlymaster.ParseSentence("$PFMWPR,ACK,LIMB*4E"));
    }
}
