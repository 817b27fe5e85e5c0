/*
 * Shows an editable Swing table of waypoints whose anonymous model reads and writes the fields of
 * the entries in WayPointlist.wplist directly, one model row per list index. Every change path
 * writes the whole list back through SaveToFile to the file named at construction, and most also
 * call Main.Redraw. A row sorter can reorder and filter the view, so every action converts
 * selected view rows to model indices before touching the list. Right-click actions record the
 * clicked view cell, and the multi-edit action relies on a one-shot editor listener plus a
 * deferred copy to spread one edited value over all selected rows. Several menu actions go through
 * the static Main.WayPointTable rather than this, so they act on whichever table that field holds.
 */
package zenvefen;

import zenvefen.srtm.JSRTM;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.RowFilter;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class JWaypointsTable extends JTable {

    /**
     * Target path for SaveToFile and ReadfromFile; it is set once by the constructor.
     */
    String filename = "";
    /**
     * Backing store of the table model. The model reads this field on every call, so replacing the
     * instance in ReadfromFile is picked up without rebuilding the model.
     */
    public JWaypointList WayPointlist = new JWaypointList();
    /**
     * The array index of each icon is the waypoint type value: the combo box is filled in this
     * order, getValueAt picks an item by type, and setValueBoolean maps an icon back to its index
     * by comparing descriptions, so reordering entries changes the meaning of stored types.
     */
    public static ImageIcon[] WayPointicon = {
        JCommon.GetImageIconWithText("/resource/unknown.gif", ""), // 0
        JCommon.GetImageIconWithText("/resource/wp2.gif", "LaunchSite"), // 1
        JCommon.GetImageIconWithText("/resource/wp1.gif", "LandingSite"), // 2
        JCommon.GetImageIconWithText("/resource/wp3.gif", "Other"), // 3
        JCommon.GetImageIconWithText("/resource/wp4.gif", "Waypoint"), // 4
        JCommon.GetImageIconWithText("/resource/wpthermal.gif", "Thermal")}; // 5
    /**
     * Model row indices of the rows chosen for a multi-edit, filled by the edit action and read
     * later by the deferred propagation.
     */
    List<Integer> MultiEditWaypointnumber = new ArrayList<Integer>();
    JPopupMenu RightClickMenu = new JPopupMenu(JLocale.International.getString("Waypoints"));
    /**
     * View coordinates of the last right-click, set by the mouse listener and used by the
     * multi-edit action to open the editor.
     */
    int rightclick_row = 0;
    int rightclick_column = 0;

    /**
     * Renders longitude and latitude with at least three integer digits and exactly six decimals,
     * so 8.5 shows as 008.500000; the cell value must be a non-null Number.
     */
    static class DecimalFormatRenderer1 extends DefaultTableCellRenderer {
        private static final DecimalFormat formatter = new DecimalFormat("000.000000", JCommon.PointSymbols);

        public Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {

            // The number is swapped for its formatted string before delegating, so the inherited
            // renderer just displays that text.
            value = formatter.format((Number) value);
            setAlignmentX(RIGHT_ALIGNMENT);
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }

    /**
     * Renders the height with one decimal and no grouping, so 1234.56 shows as 1234.6 and 0 as
     * 0.0.
     */
    static class DecimalFormatRenderer2 extends DefaultTableCellRenderer {
        private static final DecimalFormat formatter = new DecimalFormat("####0.0", JCommon.PointSymbols);

        public Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {

            value = formatter.format((Number) value);
            setAlignmentX(RIGHT_ALIGNMENT);
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }

    public JWaypointsTable(String filename) {
        this.filename = filename;
        // This combo box does double duty: the model's getValueAt returns its items for column 0,
        // and it serves as the editor for that column; it is filled further down, before the table
        // is shown.
        JComboBox IconTypeBox = new JComboBox();

        setModel(new AbstractTableModel() {

            Object columnNames[] = {JLocale.International.getString("WpType"),
                JLocale.International.getString("WpShortName"),
                JLocale.International.getString("WpSite"),
                JLocale.International.getString("WpDescription"),
                JLocale.International.getString("Longitude"),
                JLocale.International.getString("Latitude"),
                JLocale.International.getString("Height"),
                JLocale.International.getString("Country")};

            @Override
            public String getColumnName(int col) {
                return columnNames[col].toString();
            }

            public int getRowCount() {
                return WayPointlist.wplist.size();
            }

            public int getColumnCount() {
                return columnNames.length;
            }

            public Object getValueAt(int row, int col) {

                switch (col) {
                    case 0: // Typ
                        // Types from 0 to JWayPoint.WayPointType_max return the combo item at that
                        // index; anything outside shows an empty icon instead of throwing.
                        if (WayPointlist.wplist.get(row).type >= 0 && WayPointlist.wplist.get(row).type <= JWayPoint.WayPointType_max) {
                            return IconTypeBox.getItemAt(WayPointlist.wplist.get(row).type);
                        } else {
                            return new ImageIcon();
                        }

                    case 1: // Name
                        return WayPointlist.wplist.get(row).name;
                    case 2: // Site
                        return WayPointlist.wplist.get(row).site;
                    case 3: // Description
                        return WayPointlist.wplist.get(row).description;
                    case 4: // Longitude
                        return WayPointlist.wplist.get(row).longitude;
                    case 5: // Latitude
                        return WayPointlist.wplist.get(row).latitude;
                    case 6: // Height
                        return WayPointlist.wplist.get(row).height;
                    default: // Country
                        // 7
                        return WayPointlist.wplist.get(row).country;
                }
            }

            // Every column accepts edits, including the icon column, which uses the combo editor.
            public boolean isCellEditable(int row, int col) {
                return true;
            }

            public void setValueAt(Object value, int row, int col) {
                // Edits made through the table always redraw and save; only the multi-edit
                // propagation calls setValueBoolean with redraw off.
                setValueBoolean(value, row, col, true);
            }

            // The declared classes choose the default editors and the sorter's comparison: the
            // Double columns get JTable's number editor and sort numerically, while the String
            // columns sort with the sorter's collator.
            public Class<?> getColumnClass(int column) {
                switch (column) {
                    case 0:
                        return Icon.class;
                    case 1:
                        return String.class;
                    case 2:
                        return String.class;
                    case 3:
                        return String.class;
                    case 4:
                        return Double.class;
                    case 5:
                        return Double.class;
                    case 6:
                        return Double.class;
                    default:
                        return String.class;
                }
            }
        });

        getColumnModel().getColumn(1).setMaxWidth(80);
        getColumnModel().getColumn(1).setPreferredWidth(80);

        // Items are added in array order, which keeps the combo index equal to the waypoint type
        // used by getValueAt.
        for (int i = 0; i < WayPointicon.length; i++) {
            IconTypeBox.addItem(WayPointicon[i]);
        }

        JCustomImageAndTextCellRenderer renderer = new JCustomImageAndTextCellRenderer();
        IconTypeBox.setRenderer(renderer);
        getColumnModel().getColumn(0).setCellRenderer(new JCustomTableCellRenderer());
        getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(IconTypeBox));

        // A single renderer instance is shared by the longitude and latitude columns; it is
        // stateless apart from the formatter, so sharing is enough.
        DefaultTableCellRenderer zahlenrenderer1 = new DecimalFormatRenderer1();
        zahlenrenderer1.setHorizontalAlignment(SwingConstants.RIGHT);
        getColumnModel().getColumn(0).setMaxWidth(100);
        getColumnModel().getColumn(0).setPreferredWidth(100);
        getColumnModel().getColumn(4).setCellRenderer(zahlenrenderer1);
        getColumnModel().getColumn(4).setMaxWidth(100);
        getColumnModel().getColumn(4).setPreferredWidth(100);
        getColumnModel().getColumn(5).setCellRenderer(zahlenrenderer1);
        getColumnModel().getColumn(5).setMaxWidth(100);
        getColumnModel().getColumn(5).setPreferredWidth(100);
        DefaultTableCellRenderer zahlenrenderer2 = new DecimalFormatRenderer2();
        zahlenrenderer2.setHorizontalAlignment(SwingConstants.RIGHT);
        getColumnModel().getColumn(6).setCellRenderer(zahlenrenderer2);
        getColumnModel().getColumn(6).setMaxWidth(50);
        getColumnModel().getColumn(6).setPreferredWidth(50);
        getColumnModel().getColumn(7).setPreferredWidth(100);
        getColumnModel().getColumn(7).setMaxWidth(100);


        // Set some paramaters for the table
        setRowHeight(getFont().getSize() + 6);
        // Together with the row height set above, this keeps rows a little taller than the font.
        setGridColor(Color.LIGHT_GRAY);

        // Enable Sorter
        final TableRowSorter<TableModel> rowSorter = new TableRowSorter<TableModel>(getModel());
        // Only one sort key is kept, so clicking a new header replaces the previous sort instead
        // of adding a secondary key.
        rowSorter.setMaxSortKeys(1);
        // From here on view row numbers differ from list indices whenever the user sorts or
        // filters, so every action below goes through convertRowIndexToModel.
        setRowSorter(rowSorter);

        // Fill Rightclick-Menu with entries
        RightClickMenu.add(new JMenuItem(new AbstractAction(JLocale.International.getString("ShowInMap"), JCommon.GetImageIcon("/resource/map.gif")) {

            // Collects the model indices of the selected rows and hands them to every dockable
            // JView whose viewmode is 5, which recalculates its map position from them and
            // redraws; the dockable loop starts at index 1, so index 0 is never examined.
            public void actionPerformed(ActionEvent e) {
                List<Integer> Waypointnumber = new ArrayList<Integer>();
                for (int i = 0; i < Main.WayPointTable.getSelectedRowCount(); i++) {
                    int row = Main.WayPointTable.getRowSorter().convertRowIndexToModel(Main.WayPointTable.getSelectedRows()[i]);
                    Waypointnumber.add(row);
                    JLogger.log.debug("Show waypoint on map: " + WayPointlist.wplist.get(row).site + " (" + row + ")");
                }
                for (int i = 1; i < Main.control.getCDockableCount(); i++) {
                    if (Main.control.getCDockable(i).getClass().equals(JView.class)) {
                        if (((JView) Main.control.getCDockable(i)).viewmode == 5) {
                            ((JMapPanel) ((JView) Main.control.getCDockable(i)).panel).CalcMapPositionFromWayPoints(Waypointnumber);
                            ((JView) Main.control.getCDockable(i)).ReDraw();
                        }
                    }
                }
            }
        }));
        RightClickMenu.add(new JMenuItem(new AbstractAction(JLocale.International.getString("EditSelectedEntries")) {

            // Starts a multi-edit: the selection is stored as model indices, an editor is opened
            // on one of the selected cells, and a listener later copies the committed value to all
            // stored rows.
            public void actionPerformed(ActionEvent e) {
                MultiEditWaypointnumber.clear();
                for (int i = 0; i < Main.WayPointTable.getSelectedRowCount(); i++) {
                    int row = Main.WayPointTable.getRowSorter().convertRowIndexToModel(Main.WayPointTable.getSelectedRows()[i]);
                    MultiEditWaypointnumber.add(row); // Prepare multi edit
                }
                if (MultiEditWaypointnumber.isEmpty()) {
                    return; // nothing selected, nothing to edit
                }
                // The right-clicked row may lie outside the selection; then the editor opens on
                // the first selected view row instead, keeping the edited cell one of the rows
                // that will receive the value.
                if (!MultiEditWaypointnumber.contains(Main.WayPointTable.getRowSorter().convertRowIndexToModel(rightclick_row))) {
                    rightclick_row = Main.WayPointTable.getSelectedRow();
                } // Prepare the editors, as we dont have clicked there, but in the rightclick menue
                // Opening the editor programmatically puts the user's next input into this cell,
                // whose committed value is the one propagated.
                Main.WayPointTable.editCellAt(rightclick_row, rightclick_column);

                // This is needed to afterwards propagate the value of the edit box to the other rows
                // to Catch every value change of the editbox of the cell (especially the combobox) we need a cellEditorListener for THIS cell only
                CellEditorListener l = new CellEditorListener() {

                    // AbstractCellEditor notifies listeners last-added first, so this runs before
                    // the table itself has written the editor value into the cell; that is why the
                    // copy is deferred. Removing the listener first keeps it one-shot, so later
                    // ordinary edits do not propagate.
                    public void editingStopped(ChangeEvent e) {
                        ((AbstractCellEditor) e.getSource()).removeCellEditorListener(this);
                        propagateEditedValue(rightclick_row, rightclick_column);
                    }
                    // A cancelled edit only unregisters the listener; no row is changed.
                    public void editingCanceled(ChangeEvent e) {
                        ((AbstractCellEditor) e.getSource()).removeCellEditorListener(this);
                    }
                };

                // Register the listener on the active cell editor
                Main.WayPointTable.getCellEditor().addCellEditorListener(l);
            }
        }));
        RightClickMenu.add(new JMenuItem(new AbstractAction(JLocale.International.getString("DetermineHeightfromSRTM"), null) {

            public void actionPerformed(ActionEvent e) {
                // Looks up the SRTM height at each selected waypoint's longitude and latitude and
                // keeps it only when it is above zero, so a zero or negative result leaves the
                // stored height unchanged. The table is repainted and the list saved, without
                // firing a model change or calling Main.Redraw.
                int[] list = getSelectedRows();
                for (int i = 0; i < list.length; i++) {
                    int number = getRowSorter().convertRowIndexToModel(list[i]);
                    double height = JSRTM.getHeight(WayPointlist.wplist.get(number).longitude, WayPointlist.wplist.get(number).latitude);
                    if (height > 0) {
                        WayPointlist.wplist.get(number).height = height;
                    }
                }
                repaint();
                SaveToFile();
            }
        }));
        RightClickMenu.add(new JMenuItem(new AbstractAction(JLocale.International.getString("AutoRenumbering") + " " + JLocale.International.getString("WpShortName"), null) {

            public void actionPerformed(ActionEvent e) {
                // Passes the action's enabled flag, which is true while the menu item is enabled,
                // so RenameWP renumbers the current selection.
                Main.WayPointTable.RenameWP(enabled);
            }
        }));
        RightClickMenu.addSeparator();  // ------------------------------------
        RightClickMenu.add(new JMenuItem(new AbstractAction(JLocale.International.getString("WpDescription") + "<->" + JLocale.International.getString("WpShortName"), null) {

            public void actionPerformed(ActionEvent e) {
                // This and the two following entries swap a pair of text fields within each
                // selected row.
                Main.WayPointTable.SwitchDescriptionShortname();
            }
        }));
        RightClickMenu.add(new JMenuItem(new AbstractAction(JLocale.International.getString("WpDescription") + "<->" + JLocale.International.getString("WpSite"), null) {

            public void actionPerformed(ActionEvent e) {
                Main.WayPointTable.SwitchDescriptionSite();
            }
        }));
        RightClickMenu.add(new JMenuItem(new AbstractAction(JLocale.International.getString("WpShortName") + "<->" + JLocale.International.getString("WpSite"), null) {

            public void actionPerformed(ActionEvent e) {
                Main.WayPointTable.SwitchShortNameSite();
            }
        }));
        RightClickMenu.addSeparator();  // ------------------------------------
        RightClickMenu.add(new JMenuItem(new AbstractAction(JLocale.International.getString("ExportSelectedWaypoints"), JCommon.GetImageIcon("/resource/exportwp.gif")) {

            public void actionPerformed(ActionEvent e) {
                // Opens a save dialog and writes only the selected waypoints.
                Main.WayPointTable.Export(true);
            }
        }));

        // Mouse listener for click and right click
        addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // A single right-click records the view row and column under the pointer before
                // showing the menu; rowAtPoint gives -1 when the click falls below the last row.
                if (e.getButton() == MouseEvent.BUTTON3 && e.getClickCount() == 1) {
                    rightclick_row = rowAtPoint(e.getPoint());
                    rightclick_column = columnAtPoint(e.getPoint());
                    JLogger.log.debug("Row: " + rightclick_row + " Col: " + rightclick_column);
                    RightClickMenu.show(e.getComponent(), e.getX(), e.getY());

                }
                if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1) {
                }
            }
        });

        // Add Keyboard
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(
                KeyEvent.VK_DELETE, 0), "DELETE");
        // Delete removes the selected waypoints; the binding on WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
        // fires while the table or a component inside it has focus.
        getActionMap().put("DELETE", new AbstractAction() {

            public void actionPerformed(ActionEvent ae) {
                DeleteSelected();
            }
        });
    }

    /**
     * Set Value in Table
     */
    private void setValueBoolean(Object value, int row, int col, boolean redraw) {
        // Row and column are model indices. Each column casts the value to that column's type, so
        // an editor must deliver ImageIcon, String or Double accordingly; redraw controls whether
        // the change is drawn and saved right away.
        String selected = "";
        switch (col) {
            case 0: // WayPoint type
                // The type is reset to 0 and then set to the index of any icon whose description
                // equals the chosen one, so choosing the Thermal icon stores 5, and an unmatched
                // description falls back to 0.
                selected = ((ImageIcon) value).getDescription();
                WayPointlist.wplist.get(row).type = 0;
                for (int i = 0; i < WayPointicon.length; i++) {
                    if (WayPointicon[i].getDescription().equals(selected)) {
                        WayPointlist.wplist.get(row).type = i;
                    }
                }
                break;
            case 1: // Name
                WayPointlist.wplist.get(row).name = (String) value;
                break;
            case 2: // Site
                WayPointlist.wplist.get(row).site = (String) value;
                break;
            case 3: // Description
                WayPointlist.wplist.get(row).description = (String) value;
                break;
            case 4: // Longitude
                WayPointlist.wplist.get(row).longitude = (Double) value;
                break;
            case 5: // Latitude
                WayPointlist.wplist.get(row).latitude = (Double) value;
                break;
            case 6: // Height
                WayPointlist.wplist.get(row).height = (Double) value;
                break;
            case 7: // Country
                WayPointlist.wplist.get(row).country = (String) value;
                break;
        }
        if (redraw) {
            Main.Redraw(false, true, false, false, false);
            SaveToFile();
        }
    }

    /**
     * This is called to put the edited value from one cell to all other "selected" cells
     */
    private void propagateEditedValue(final int row, final int column) {
        // Runs after the listener call returns, by which time the table has stored the edited
        // value into its cell and getValueAt returns the new value.
        SwingUtilities.invokeLater(new Runnable() { // We need to be outside of the Listener for change

            public void run() {
                for (int i = 0; i < MultiEditWaypointnumber.size(); i++) {
                    // The source is read with view coordinates through JTable.getValueAt, while
                    // targets are model rows with the model column; saving is skipped per row and
                    // done once after the loop. The edited row itself is in the list and simply
                    // gets its own value again.
                    setValueBoolean(Main.WayPointTable.getValueAt(row, column), MultiEditWaypointnumber.get(i), convertColumnIndexToModel(column), false);
                }
                ((AbstractTableModel) Main.WayPointTable.getModel()).fireTableDataChanged();
                Main.Redraw(false, true, false, false, false);
                Main.WayPointTable.SaveToFile();
            }
        });
    }

    /**
     * Filter Table for Filtertext
     * @param text Filtertext
     */
    public void Filter(String text) {
        // Applies a case-insensitive regex filter that shows a row when any column's value
        // contains a match, so an empty text shows every row.
        RowFilter<TableModel, Object> rf;
        try {
            //If current expression doesn't parse, don't update.
            rf = RowFilter.regexFilter("(?i)" + text);
        } catch (PatternSyntaxException e) {
            // An incomplete or invalid pattern keeps the previous filter, so typing a
            // half-finished expression does not blank the table.
            return;
        }
        ((TableRowSorter<TableModel>) this.getRowSorter()).setRowFilter(rf);
    }

    /**
     * Colors selected cells and alternates the background of the other rows
     */
    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
        // Row is a view index, so the stripes follow the displayed order after sorting or
        // filtering: even rows 0, 2, 4 get the light gray background and the others the table
        // background.
        JComponent c = (JComponent) super.prepareRenderer(renderer, row, col);
        if (isCellSelected(row, col)) {
            c.setBackground(getSelectionBackground());
        } else {
            if (row % 2 == 0) {
                c.setBackground(JFlightlist.lightlightgray);  // Alternate Colors
            } else {
                c.setBackground(getBackground());
            }
        }
        return c;
    }

    /**
     * Add Waypoint
     * @param wp Waypoint to add
     */
    public void Add(JWayPoint wp) {
        // Appends the waypoint, refreshes all rows, redraws and saves the full list.
        WayPointlist.wplist.add(wp);
        ((AbstractTableModel) getModel()).fireTableDataChanged();
        Main.Redraw(false, true, false, false, false);
        SaveToFile();
    }

    /**
     * Add Waypoints
     * @param wp ArrayList with (multiple) Waypoints to add
     */
    public void Add(ArrayList<JWayPoint> wp) {
        // Same as the single add, with one refresh and one save for the whole batch.
        WayPointlist.wplist.addAll(wp);
        ((AbstractTableModel) getModel()).fireTableDataChanged();
        Main.Redraw(false, true, false, false, false);
        SaveToFile();
        JLogger.log.info("Added " + wp.size() + " waypoints");
    }

    /**
     * Import from a file chosen in a file dialog
     */
    public void Import() {
        // The dialog offers three file types; an IOException from resolving the canonical path is
        // logged and nothing is imported.
        Main.filechooser.setDialogTitle(JLocale.International.getString("SelectWaypointFile"));
        final JExtensionFileFilter filter = new JExtensionFileFilter(new String[]{".wpt", ".gpx", ".cup"});
        Main.filechooser.setFileFilter(filter);
        int returnVal = Main.filechooser.showOpenDialog(null);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            try {
                Import(Main.filechooser.getSelectedFile().getCanonicalPath());
            } catch (IOException ex) {
                JLogger.log.error("### Exception: " + ex);
            }
        } else {
            JLogger.log.info("No waypoint file selected to load.");
        }
    }

    /**
     * Export to a file chosen in a file dialog
     * @param OnlySelected
     *     Boolean for selected export or all points
     */
    public void Export(Boolean OnlySelected) {
        // Same dialog flow as Import, offering only .wpt and handing the path to the path-based
        // Export.
        Main.filechooser.setDialogTitle(JLocale.International.getString("SelectWaypointFile"));
        final JExtensionFileFilter filter = new JExtensionFileFilter(new String[]{".wpt"});
        Main.filechooser.setFileFilter(filter);
        int returnVal = Main.filechooser.showSaveDialog(null);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            try {
                Export(Main.filechooser.getSelectedFile().getCanonicalPath(), OnlySelected);
            } catch (IOException ex) {
                JLogger.log.error("### Exception: " + ex);
            }
        } else {
            JLogger.log.info("No waypoint file selected to export.");
        }
    }

    /**
     * Import from given HDD file
     * @param filename File to import
     */
    public void Import(String filename) {
        // The extension check ignores case, so "Flights.GPX" is read by ImportGPX. Any other
        // extension imports nothing, yet the table is still refreshed, redrawn and saved.
        if (filename.toLowerCase().endsWith(".wpt")) {
            WayPointlist.ImportWPT(filename);
        }
        if (filename.toLowerCase().endsWith(".gpx")) {
            WayPointlist.ImportGPX(filename);
        }
        if (filename.toLowerCase().endsWith(".cup")) {
            WayPointlist.ImportCUP(filename);
        }
        ((AbstractTableModel) getModel()).fireTableDataChanged();
        Main.Redraw(false, true, false, false, false);
        SaveToFile();
    }

    /**
     * Export to given HDD file
     * @param filename File to export to
     * @param OnlySelected
     *     Boolean for selected export or all points
     */
    public void Export(String filename, Boolean OnlySelected) {
        // With OnlySelected the list is rebuilt in displayed order from the selection; otherwise
        // the live wplist itself is passed to the writer.
        ArrayList<JWayPoint> exportlist = new ArrayList<JWayPoint>();

        if (OnlySelected) {
            int[] list = getSelectedRows();
            for (int i = 0; i < list.length; i++) {
                exportlist.add(WayPointlist.wplist.get(getRowSorter().convertRowIndexToModel(list[i])));
            }
        } else {
            exportlist = WayPointlist.wplist;
        }

        // A missing .wpt extension is appended, so "points" becomes "points.wpt" and "points.gpx"
        // becomes "points.gpx.wpt".
        if (filename.toLowerCase().endsWith(".wpt")) {
            WayPointlist.ExportWPT(filename, exportlist);
        } else {
            WayPointlist.ExportWPT(filename + ".wpt", exportlist);
        }
    }

    /**
     * Export to GPS Device
     * @param OnlySelected
     *     Boolean for selected export or all points
     */
    public void ExportDevice(Boolean OnlySelected) {
        // Builds the same selected-or-all list as Export and sends it to the device through
        // Main.DeviceSettings.
        ArrayList<JWayPoint> exportlist = new ArrayList<JWayPoint>();

        if (OnlySelected) {
            int[] list = getSelectedRows();
            for (int i = 0; i < list.length; i++) {
                exportlist.add(WayPointlist.wplist.get(getRowSorter().convertRowIndexToModel(list[i])));
            }
        } else {
            exportlist = WayPointlist.wplist;
        }

        Main.DeviceSettings.SendWPToDevice(exportlist);
    }

    /**
     * Rename Waypoints with a prefix and a running number
     * @param OnlySelected
     *     only the selected points are renumbered; otherwise nothing is changed
     */
    public void RenameWP(Boolean OnlySelected) {
        // Cancelling the dialog returns null and leaves every name unchanged; an empty prefix is
        // accepted and yields bare numbers.
        String s = (String) JOptionPane.showInputDialog(null,
                "Prefix:", JLocale.International.getString("AutoRenumbering") + " " + JLocale.International.getString("WpShortName"), JOptionPane.PLAIN_MESSAGE, null, null, "");
        if (s == null) {
            return;
        }
        // Numbers are at least three digits and follow the displayed order of the selection: with
        // prefix "WP" and three rows the names become WP001, WP002, WP003, and a thousandth row
        // gets WP1000.
        DecimalFormat formatter = new DecimalFormat("000");

        // When OnlySelected is false the dialog is still shown but nothing is renamed or saved.
        if (OnlySelected) {
            int[] list = getSelectedRows();
            for (int i = 0; i < list.length; i++) {
                WayPointlist.wplist.get(getRowSorter().convertRowIndexToModel(list[i])).name = s + formatter.format(i + 1);
            }
            repaint();
            SaveToFile();
        }
    }

    /**
     * Switch Description and Shortname
     */
    public void SwitchDescriptionShortname() {
        // Exchanges description and name in each selected row, converting every view index to its
        // model index, then redraws, repaints and saves.
        int[] list = getSelectedRows();
        for (int i = 0; i < list.length; i++) {
            String dummy = WayPointlist.wplist.get(getRowSorter().convertRowIndexToModel(list[i])).description;
            WayPointlist.wplist.get(getRowSorter().convertRowIndexToModel(list[i])).description = WayPointlist.wplist.get(getRowSorter().convertRowIndexToModel(list[i])).name;
            WayPointlist.wplist.get(getRowSorter().convertRowIndexToModel(list[i])).name = dummy;
        }
        Main.Redraw(false, false, true, false, false);
        repaint();
        SaveToFile();
    }

    /**
     * Switch Description and Site
     */
    public void SwitchDescriptionSite() {
        // Exchanges description and site in each selected row, then redraws, repaints and saves
        // like the other swaps.
        int[] list = getSelectedRows();

        for (int i = 0; i < list.length; i++) {
            String dummy = WayPointlist.wplist.get(getRowSorter().convertRowIndexToModel(list[i])).description;
            WayPointlist.wplist.get(getRowSorter().convertRowIndexToModel(list[i])).description = WayPointlist.wplist.get(getRowSorter().convertRowIndexToModel(list[i])).site;
            WayPointlist.wplist.get(getRowSorter().convertRowIndexToModel(list[i])).site = dummy;
        }
        Main.Redraw(false, false, true, false, false);
        repaint();
        SaveToFile();
    }

    /**
     * Switch Shortname and Site
     */
    public void SwitchShortNameSite() {
        // Exchanges name and site in each selected row, then redraws, repaints and saves like the
        // other swaps.
        int[] list = getSelectedRows();
        for (int i = 0; i < list.length; i++) {
            String dummy = WayPointlist.wplist.get(getRowSorter().convertRowIndexToModel(list[i])).name;
            WayPointlist.wplist.get(getRowSorter().convertRowIndexToModel(list[i])).name = WayPointlist.wplist.get(getRowSorter().convertRowIndexToModel(list[i])).site;
            WayPointlist.wplist.get(getRowSorter().convertRowIndexToModel(list[i])).site = dummy;
        }
        Main.Redraw(false, false, true, false, false);
        repaint();
        SaveToFile();
    }

    /**
     * The waypoint objects are gathered before anything is removed, because removing by index
     * would shift the positions of later selected rows. List.remove(Object) then drops the first
     * element equal to each gathered waypoint.
     */
    public void DeleteSelected() {
        int[] list = getSelectedRows();
        ArrayList<JWayPoint> deletelist = new ArrayList<JWayPoint>();
        for (int i = 0; i < list.length; i++) {
            deletelist.add(WayPointlist.wplist.get(getRowSorter().convertRowIndexToModel(list[i])));
        }
        for (int i = 0; i < deletelist.size(); i++) {
            JLogger.log.debug("Delete Waypoint: " + deletelist.get(i).name);
            WayPointlist.wplist.remove(deletelist.get(i));
        }
        ((AbstractTableModel) getModel()).fireTableDataChanged();
        Main.Redraw(false, true, false, false, false);
        SaveToFile();
    }

    /**
     * Save current waypointlist to file
     */
    public void SaveToFile() {
        // Writes the whole list, not just changed rows, to the path given at construction.
        WayPointlist.SaveToFile(filename);
    }

    /**
     * Read waypointlist from file
     */
    public void ReadfromFile() {
        // Replaces the backing list with the instance read from the file and fires a full data
        // change so the view rebuilds its rows from it.
        WayPointlist = WayPointlist.ReadFromFile(filename);
        ((AbstractTableModel) getModel()).fireTableDataChanged();
    }
}
