package zenvefen;

import org.simpleframework.xml.Element;

/**
 * Wegpunkt
 */
public class JWayPoint {

    public static final int Type_Start = 1;
    public static final int Type_Landing = 2;
    public static final int WayPointType_max = 5;

    @Element(name = "type", required = false)
    public int type = 0;                    //Index in JWaypointsTable.WayPointicon: 0 unbekannt, 1 Start, 2 Landung, 3 Sonstiges, 4 Wegpunkt, 5 Thermik
    @Element(name = "name", required = false)
    public String name = "";                //Kurzname
    @Element(name = "site", required = false)
    public String site = "";
    @Element(name = "description", required = false)
    public String description = "";
    @Element(name = "country", required = false)
    public String country = "";
    @Element(name = "latitude", required = false)
    public double latitude = 0;
    @Element(name = "longitude", required = false)
    public double longitude = 0;
    @Element(name = "height", required = false)
    public double height = 0;
}
