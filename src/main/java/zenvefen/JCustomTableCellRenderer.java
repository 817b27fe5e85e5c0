/*
 * Table cell renderer that shows any Icon value as the cell's icon and, for an ImageIcon, its
 * description as left-aligned text; every other value renders as an empty cell.
 */
package zenvefen;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Tabellenzelle, die ein Icon und dessen Beschreibung zeigt
 */
public class JCustomTableCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // Passing null instead of the value keeps the superclass from using the value's toString
        // as text; only colors, font and border come from it.
        super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
        // Icon and text are set on every call because the single renderer instance is reused for
        // all cells; a plain Icon gets empty text.
        setIcon(value instanceof Icon ? (Icon) value : null);
        setText(value instanceof ImageIcon ? ((ImageIcon) value).getDescription() : "");
        setHorizontalAlignment(LEFT);
        return this;
    }
}
