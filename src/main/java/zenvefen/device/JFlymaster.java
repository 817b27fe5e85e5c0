package zenvefen.device;

import zenvefen.JFlight;
import zenvefen.JWayPoint;
import zenvefen.airspace.JAirspaceArray;

import java.util.ArrayList;

/**
 * Flymaster GPS über die serielle Schnittstelle (TODO issue 6)
 */
public class JFlymaster extends JExternalDevice {

    String comport;

    public JFlymaster(String serialport) {
        comport = serialport;
    }

    public boolean TestConnection() {
        return false;
    }

    public void SetComPort(String comport) {
        this.comport = comport;
    }

    public ArrayList<JWayPoint> ReadWayPoints() {
        return new ArrayList<>();
    }

    public void SendWayPoints(ArrayList<JWayPoint> wayPoints) {
    }

    public ArrayList<JFlight> ReadFlightlist() {
        return new ArrayList<>();
    }

    public int ReadFlight(JFlight flight) {
        return -1;
    }

    public boolean ClearAirspace() {
        return false;
    }

    public boolean SendAirspace(JAirspaceArray airspace) {
        return false;
    }

    public String GetFirmwareVersion() {
        return "";
    }

    public String GetHardwareVersion() {
        return "";
    }

    public String GetModelID() {
        return "";
    }

    public String GetSerialNr() {
        return "";
    }
}
