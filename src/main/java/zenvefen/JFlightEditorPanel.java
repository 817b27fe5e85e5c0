package zenvefen;

import javax.swing.JPanel;

/**
 * Editor des ausgewählten Fluges (TODO issue 3)
 */
public class JFlightEditorPanel extends JPanel {

    public void SetData() {
        // TODO issue 3
    }
}
