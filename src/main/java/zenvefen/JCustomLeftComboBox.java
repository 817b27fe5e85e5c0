package zenvefen;

import javax.swing.JComboBox;

/**
 * Combobox (TODO issue 3)
 */
public class JCustomLeftComboBox extends JComboBox {
}
