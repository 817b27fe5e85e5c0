package zenvefen;

import org.simpleframework.xml.Element;

/**
 * Kopfdaten eines Fotos des Fluges (Datei, Aufnahmezeit, Position)
 */
public class JFlightPictureHeader {

    @Element(name = "filename")
    public String filename = "";
    @Element(name = "picturetime", required = false)
    public JFlightTime pictureTime = null;                  //Aufnahmezeit (lokal)
    @Element(name = "timeshift", required = false)
    public JFlightTime timeshift = new JFlightTime();        //Korrektur der Kamerauhr
    @Element(name = "timelatitude", required = false)
    public double timelatitude = 0;                         //Position aus dem Track über die Zeit
    @Element(name = "timelongitude", required = false)
    public double timelongitude = 0;

    /**
     * A null pictureTime means the photo has no known capture time.
     */
    public boolean isTime() {
        return pictureTime != null;
    }

    /**
     * The position 0/0 is the "no position" marker, so a photo lying exactly there counts as
     * unplaced; 0 in just one coordinate still counts as placed.
     */
    public boolean isTimeGPS() {
        return (timelatitude != 0) || (timelongitude != 0);
    }
}
