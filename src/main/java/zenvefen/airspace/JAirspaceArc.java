package zenvefen.airspace;

import org.jdesktop.swingx.mapviewer.GeoPosition;

/**
 * Kreisbogen eines Luftraums: Mittelpunkt, Anfangs- und Endpunkt
 */
public class JAirspaceArc {

    public GeoPosition[] kreisbogen = new GeoPosition[3];   //0 = Mittelpunkt, 1 = Start, 2 = Ende
    public boolean uhrzeigersinn = true;                    //false bei "V D=-"
    public double radius = 0;                               //nur bei DA (Seemeilen)
    public double angle_start = 0;                          //nur bei DA (Grad)
    /**
     * End angle in degrees; like radius and angle_start it only has meaning for DA.
     */
    public double angle_end = 0;
}
