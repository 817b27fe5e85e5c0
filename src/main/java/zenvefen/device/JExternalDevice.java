package zenvefen.device;

import zenvefen.JFlight;
import zenvefen.JWayPoint;
import zenvefen.airspace.JAirspaceArray;

import java.util.ArrayList;

/**
 * Abstract Superclass for all external devices (Flymaster, ...)
 * To add a new device override the methods here.
 *
 */
public abstract class JExternalDevice 
{
	/**
	 * Check connection to the device
	 */
	abstract public boolean TestConnection();
	
	/**
	 * Sets the name of the serial port used to talk to the device, such as a name from the jssc
	 * SerialPortList. JDeviceSettings passes the port to the JFlymaster constructor instead of
	 * calling this method.
	 */
	abstract public void SetComPort(String comport);
	
	/**
	 * Reads all Waypoints from the External Device.
	 */
	abstract public ArrayList<JWayPoint> ReadWayPoints();
	
	/**
	 * Send all waypoints to the External Device. 
	 */
	abstract public void SendWayPoints(ArrayList<JWayPoint> wayPoints);
	
	/**
	 * Reads the Flight-Memory from the External Device and returns a list of flights.  
	 */
	abstract public ArrayList<JFlight> ReadFlightlist();
	
	/**
	 * Downloads a complete Flight to the given flight-object. Returns an error-code.
	 */
	abstract public int ReadFlight(JFlight flight);
	
	/**
	 * Remove all airspace from the device
	 */
	abstract public boolean ClearAirspace();
	
	/**
	 * Send all Airspaces to the device
	 */
	abstract public boolean SendAirspace(JAirspaceArray airspace);

	
	/**
	 * Get Software-Version
	 * @return firmware version as String
	 */
	abstract public String GetFirmwareVersion();	
	
	/**
	 * Get Hardware-Version
	 */
	abstract public String GetHardwareVersion();	

	/**
	 * Get ModelIdentifier
	 */
	abstract public String GetModelID();
	
	/**
	 * Get Serial-Number of GPS device
	 */
	abstract public String GetSerialNr();
}
