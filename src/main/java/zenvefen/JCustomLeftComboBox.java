/*
 * Combo box with left-aligned list entries whose text editor is scrolled back to the beginning
 * each time an item is put into it.
 */
package zenvefen;

import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

/**
 * Combobox mit linksbündigen Einträgen; das Eingabefeld zeigt den Anfang langer Texte
 */
public class JCustomLeftComboBox extends JComboBox {

    public JCustomLeftComboBox() {
        // Only a label renderer can be aligned; any other renderer is left as it is.
        if (getRenderer() instanceof JLabel) {
            ((JLabel) getRenderer()).setHorizontalAlignment(JLabel.LEFT);
        }
    }

    @Override
    public void configureEditor(ComboBoxEditor anEditor, Object anItem) {
        // After the superclass has put the item's text into the editor, moving the caret to 0
        // makes a long entry show its start.
        super.configureEditor(anEditor, anItem);
        if (anEditor.getEditorComponent() instanceof JTextComponent) {
            ((JTextComponent) anEditor.getEditorComponent()).setCaretPosition(0);
        }
    }
}
