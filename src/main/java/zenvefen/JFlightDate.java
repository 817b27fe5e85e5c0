/*
 * Calendar date stored as three XML attributes, ordered, compared and hashed by the packed number
 * year*10000+month*100+day, and shown as dd.mm.yyyy.
 */
package zenvefen;

import java.text.DecimalFormat;

import org.simpleframework.xml.Attribute;

/**
 * Flugdatum (Jahr, Monat, Tag)
 */
public class JFlightDate implements Comparable<JFlightDate> {

    @Attribute(name = "year")
    public int year;
    @Attribute(name = "month")
    public int month;
    @Attribute(name = "day")
    public int day;

    /**
     * The no-argument form is what the XML reader creates before it fills in the attributes.
     */
    public JFlightDate() {
        this(2000, 1, 1);
    }

    public JFlightDate(int y, int m, int d) {
        year = y;
        month = m;
        day = d;
    }

    public int compareTo(JFlightDate o) {
        // Packing orders dates correctly while month and day stay below 100: year 12, month 3, day
        // 4 gives 120304.
        return (year * 10000 + month * 100 + day) - (o.year * 10000 + o.month * 100 + o.day);
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof JFlightDate) && (compareTo((JFlightDate) o) == 0);
    }

    @Override
    public int hashCode() {
        // The same packed value as compareTo, so dates that are equal also hash equal.
        return year * 10000 + month * 100 + day;
    }

    public String toString() {
        DecimalFormat df = new DecimalFormat("00");
        // Day and month are padded to two digits and the year is not: day 3, month 7 gives
        // 03.07.<year>.
        return df.format(day) + "." + df.format(month) + "." + year;
    }
}
