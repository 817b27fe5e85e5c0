/*
 * Shows the flight table in a dockable panel and narrows it to the flights that match the text in
 * the title's search box. The constructor builds the table, stores the table and its row sorter in
 * static fields and attaches a document listener that calls Filter on every edit of the search
 * text. Filter needs the sorter, so it only works after a JFlightlist has been built. Other code
 * reaches the table through the static fields and TableChanged, which does nothing while no table
 * exists.
 */
package zenvefen;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.text.JTextComponent;

/**
 * Dockable der Flugliste mit dem Suchfeld im Titel
 */
public class JFlightlist extends JCustomSingleDockableWithAddButton {

    /**
     * Flight data behind the table; Filter looks up each model row in its list by index.
     */
    public static JFlightlistArray flightlist = new JFlightlistArray();
    public static JTable flightTabelle = null;
    /**
     * Set from the chart; JMapPanel.Paint uses it to mark each flight's position at this x value.
     */
    public static long selected_logpoint = 0;                       //x-Wert des Diagramms unter der Maus
    public static Color lightlightgray = new Color(240, 240, 240);  //Hintergrund jeder zweiten Zeile
    public JCustomComboBoxButton search = new JCustomComboBoxButton();
    static TableRowSorter<TableModel> sorter;

    public JFlightlist() {
        super("flightlist");
        setTitleText(JLocale.International.getString("Flightlist"));
        setTitleIcon(JCommon.GetImageIcon("/resource/flightlist.gif"));
        JFlightlistTableModel model = new JFlightlistTableModel();
        // Subclass only to stripe the rows: cells of unselected rows get light gray on even view
        // rows and the table background on odd ones.
        flightTabelle = new JTable(model) {
            @Override
            public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
                JComponent c = (JComponent) super.prepareRenderer(renderer, row, col);
                // Selected rows keep the selection color. Renderer components are reused, so the
                // background is set on every unselected cell; otherwise gray would carry over to
                // other rows.
                if (!isRowSelected(row)) {
                    c.setBackground(row % 2 == 0 ? lightlightgray : getBackground());
                }
                return c;
            }
        };
        // Row height follows the font, for example 12 point gives 18 pixel rows.
        flightTabelle.setRowHeight(flightTabelle.getFont().getSize() + 6);
        // Kept static so that the static Filter can replace its row filter.
        sorter = new TableRowSorter<>(model);
        flightTabelle.setRowSorter(sorter);
        model.setColumnIdentifier(flightTabelle);
        flightTabelle.getSelectionModel().addListSelectionListener(new JFlightlistTableListener());
        add(new JScrollPane(flightTabelle));

        addAction(search.ccustomaction);
        ((JTextComponent) search.box.getEditor().getEditorComponent()).getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                // Reads the whole editor text rather than the change in the event, so the result
                // is the same for inserts, deletes and attribute changes.
                Filter(((JTextComponent) search.box.getEditor().getEditorComponent()).getText());
            }

            public void removeUpdate(DocumentEvent e) {
                insertUpdate(e);
            }

            public void changedUpdate(DocumentEvent e) {
                insertUpdate(e);
            }
        });
    }

    /**
     * Zeigt nur die Flüge, die den Suchtext enthalten; leerer Text zeigt alle
     */
    public static void Filter(String text) {
        // Lower-cased once and made final so the filter below can capture it.
        final String searchstring = text.toLowerCase();
        // A null filter removes filtering, so an empty search shows every row.
        sorter.setRowFilter(searchstring.isEmpty() ? null : new RowFilter<TableModel, Integer>() {
            @Override
            public boolean include(Entry<? extends TableModel, ? extends Integer> entry) {
                // getIdentifier is the model row index; this relies on model rows being in the
                // same order as flightlist.list.
                return flightlist.list.get(entry.getIdentifier()).Contains(searchstring);
            }
        });
    }

    /**
     * Die Anzahl der Flüge hat sich geändert
     */
    public static void TableChanged() {
        // Null until the first JFlightlist has been built.
        if (flightTabelle != null) {
            ((JFlightlistTableModel) flightTabelle.getModel()).fireTableDataChanged();
        }
    }
}
