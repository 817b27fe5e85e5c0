package zenvefen;

import javax.swing.JComboBox;

/**
 * Autovervollständigung für editierbare Comboboxen (TODO issue 3)
 */
public class JAutoCompletion {

    public static void enable(JComboBox box) {
        // TODO issue 3
    }
}
