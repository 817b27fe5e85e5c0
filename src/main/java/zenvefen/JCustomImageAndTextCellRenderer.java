/*
 * List cell renderer that shows an ImageIcon value as the cell's icon with the icon's description
 * as its text, optionally framed by a gray line with a 2-pixel inner margin.
 */
package zenvefen;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;

/**
 * Listenzelle mit Icon und dessen Beschreibung
 */
public class JCustomImageAndTextCellRenderer extends DefaultListCellRenderer {

    /**
     * true: Rahmen um jede Zelle
     */
    public boolean border = false;

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The superclass sets colors, font, border and a text taken from the value; for icons the
        // next lines override icon and text.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof ImageIcon) {
            setIcon((ImageIcon) value);
            setText(((ImageIcon) value).getDescription());
        }
        // Set after the superclass call, which otherwise installs its own focus or no-focus
        // border.
        if (border) {
            setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
                    BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        }
        // The same instance is returned for every cell, so each call must set everything it shows.
        return this;
    }
}
