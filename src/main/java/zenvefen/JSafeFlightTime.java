package zenvefen;

import org.simpleframework.xml.Element;

/**
 * Zeit aus der IGC-Datei (orginal) und die Korrektur des Benutzers
 */
public class JSafeFlightTime {

    @Element(name = "orginal", required = false)
    public JFlightTime orginal = new JFlightTime();
    @Element(name = "korrektur", required = false)
    public JFlightTime korrektur = null;

    public JFlightTime Get() {
        // A user correction takes precedence over the time from the file.
        if (korrektur != null) {
            return korrektur;
        }
        return orginal;
    }

    public void Set(JFlightTime t) {
        // Unlike JSafeFlightDate.Set, this reports no change.
        korrektur = t;
    }

    public void SetOriginal(JFlightTime t) {
        orginal = t;
    }

    /**
     * Setzt den Originalwert aus "[+-]hh:mm:ss" oder "hhmmss"
     */
    public void SetTime(String time) {
        // A new object is set, so a time returned earlier by Get is not altered.
        orginal = new JFlightTime();
        orginal.SetTime(time);
    }

    public void Reset() {
        // Get returns the original again afterwards.
        korrektur = null;
    }
}
