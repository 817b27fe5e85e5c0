package zenvefen;

import org.simpleframework.xml.Element;

/**
 * Zahlenwert aus der IGC-Datei (orginal) und die Korrektur des Benutzers
 */
public class JSafeInt {

    @Element(name = "orginal", required = false)
    public int orginal = 0;
    @Element(name = "korrektur", required = false)
    public Integer korrektur = null;

    public int Get() {
        if (korrektur != null) {
            return korrektur;
        }
        return orginal;
    }

    public void Set(int i) {
        korrektur = i;
    }

    public void SetOriginal(int i) {
        orginal = i;
    }

    public void Reset() {
        korrektur = null;
    }
}
