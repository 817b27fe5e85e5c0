package zenvefen;

import org.simpleframework.xml.Element;

/**
 * Wert aus der IGC-Datei (orginal) und die Korrektur des Benutzers
 */
public class JSafeString {

    @Element(name = "orginal", required = false)
    public String orginal = "";
    @Element(name = "korrektur", required = false)
    public String korrektur = null;

    public JSafeString() {
    }

    public JSafeString(String s) {
        orginal = s;
    }

    public String Get() {
        if (korrektur != null) {
            return korrektur;
        }
        return orginal == null ? "" : orginal;
    }

    public void Set(String s) {
        korrektur = s;
    }

    public void SetOriginal(String s) {
        orginal = s;
    }

    public void Reset() {
        korrektur = null;
    }
}
