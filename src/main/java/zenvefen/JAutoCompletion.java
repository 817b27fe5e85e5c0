package zenvefen;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

/**
 * Autovervollständigung für editierbare Comboboxen: ein getippter Text wird mit dem ersten Eintrag ergänzt,
 * der mit ihm beginnt; der ergänzte Teil ist markiert und wird vom nächsten Zeichen ersetzt
 */
public class JAutoCompletion {

    public static void enable(final JComboBox box) {
        final JTextComponent editor = (JTextComponent) box.getEditor().getEditorComponent();
        editor.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                char c = e.getKeyChar();
                // Control characters, undefined key chars and Ctrl or Alt shortcuts are left to
                // the editor's own handling. Only printable input is completed.
                if (Character.isISOControl(c) || c == KeyEvent.CHAR_UNDEFINED || e.isControlDown() || e.isAltDown()) {
                    return;
                }
                // The event is consumed so the editor does not insert the character a second time.
                // replaceSelection overwrites a previously completed, selected tail.
                e.consume();
                editor.replaceSelection(String.valueOf(c));
                String text = editor.getText();
                if (editor.getCaretPosition() != text.length()) {
                    return; // nur beim Tippen am Ende ergänzen
                }
                for (int i = 0; i < box.getItemCount(); i++) {
                    String item = String.valueOf(box.getItemAt(i));
                    if (item.toLowerCase().startsWith(text.toLowerCase())) {
                        editor.setText(item);
                        // Only the appended tail is selected, so the next typed character replaces
                        // it. For example, "ab" against "Abend" shows "Abend" with "end" selected.
                        // The item's case replaces the typed case.
                        editor.select(text.length(), item.length());
                        return;
                    }
                }
            }
        });
    }
}
