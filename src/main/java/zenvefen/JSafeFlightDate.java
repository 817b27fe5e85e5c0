package zenvefen;

import org.simpleframework.xml.Element;

/**
 * Flugdatum aus der IGC-Datei (orginal) und die Korrektur des Benutzers
 */
public class JSafeFlightDate {

    @Element(name = "orginal", required = false)
    public JFlightDate orginal = new JFlightDate();
    @Element(name = "korrektur", required = false)
    public JFlightDate korrektur = null;

    public JFlightDate Get() {
        // A user correction takes precedence over the date from the file.
        if (korrektur != null) {
            return korrektur;
        }
        return orginal;
    }

    /**
     * @return true, wenn sich das Datum geändert hat
     */
    public boolean Set(JFlightDate d) {
        // This compares against the effective date before the change. The correction is stored
        // even when the date is equal.
        boolean changed = !Get().equals(d);
        korrektur = d;
        return changed;
    }

    public void SetOriginal(JFlightDate d) {
        orginal = d;
    }

    public void Reset() {
        // Get returns the original again afterwards.
        korrektur = null;
    }
}
