package zenvefen;

import javax.swing.JDialog;

/**
 * Fortschrittsfenster (TODO issue 3)
 */
public class JCustomProgressWindow {

    public JDialog frame = new JDialog(Main.frame);

    public void Show() {
    }

    public void Update(String text, int percent) {
    }

    public void Close() {
    }
}
