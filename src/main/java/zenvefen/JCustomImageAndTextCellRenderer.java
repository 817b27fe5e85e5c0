package zenvefen;

import javax.swing.DefaultListCellRenderer;

/**
 * Listenzelle mit Icon und dessen Beschreibung (TODO issue 3)
 */
public class JCustomImageAndTextCellRenderer extends DefaultListCellRenderer {

    public boolean border = false;
}
