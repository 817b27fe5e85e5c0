package zenvefen;

import java.util.Comparator;

/**
 * Comparator für Flüge um z.B. Flugliste oder Stundenliste nach Datum und Uhrzeit zu sortieren
 *
 */
public class JFlightDateComparator implements Comparator<JFlight>
{
    /**
     * Vergleicht 2 JFlights nach deren Startdatum und Startzeit miteinander
     * 
     * @param o1	1. Flug
     * @param o2	2. Flug
     * @return		positiv: o1 größer o2
     * 			0: o1 gleich o2
     * 		       negativ: o1 kleiner o2
     * 
     */
    public int compare(JFlight o1, JFlight o2)
    {
    	int vergleich;
    	// Orders by date, and start time only breaks ties. Flights with equal date and time
    	// compare as 0, so a stable sort keeps their input order.
    	vergleich = o1.date.Get().compareTo(o2.date.Get());
        if(vergleich !=0)
        {
            return vergleich;
        }
        else
        {
          return o1.startTime.Get().compareTo(o2.startTime.Get());
        }
    }
}
