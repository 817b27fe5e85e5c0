/*
 * Drives the Swing main window, flight editor, default-values dialog, search box and progress
 * window from the test thread, so it needs a display. Open imports n flights and creates the
 * window, UI actions run on the event dispatch thread through Edt, and the checks read flights,
 * files and table rows. Close disposes the frame after each test and clears Main.frame and
 * Main.control. Modal dialogs are answered from a background thread by CloseNextDialog, and waits
 * for background work poll with Thread.sleep, bounded by the test timeouts.
 */
package zenvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;

/**
 * Editor, default values, search box and progress window. Needs a display (Xvfb)
 */
public class FlightEditorTest {

    /**
     * Data folder of the current test, set by Open or by the test itself.
     */
    File dir;

    /**
     * Data folder with n imported flights (pilots Anna, Bert, Carla, ...) and the main window; returns its editor
     */
    JFlightEditorPanel Open(int n) throws Exception {
        dir = TestData.InitDataFolder();
        String[] pilots = {"Anna", "Bert", "Carla"};
        for (int i = 0; i < n; i++) {
            // Pilots cycle through Anna, Bert, Carla by index; files are named 0.igc, 1.igc and so
            // on.
            JFlightDataContainer.ImportIGC(TestData.WriteIGC(dir, i + ".igc", pilots[i % 3], 2).getPath());
        }
        SwingUtilities.invokeAndWait(Main::CreateWindow);
        // The editor is looked up among the dockables; null is returned when none is found.
        for (int i = 0; i < Main.control.getCDockableCount(); i++) {
            if (Main.control.getCDockable(i) instanceof JFlightEditor) {
                return ((JFlightEditor) Main.control.getCDockable(i)).panel;
            }
        }
        return null;
    }

    /**
     * invokeAndWait waits for r, so the checks after it see its effect; an exception thrown by r
     * comes back as InvocationTargetException and fails the test.
     */
    void Edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    @After
    public void Close() throws Exception {
        // Tests that never open the window leave Main.frame null.
        if (Main.frame != null) {
            Edt(Main.frame::dispose);
        }
        // The static fields are cleared so the next test creates a fresh window.
        Main.frame = null;
        Main.control = null;
    }

    @Test
    public void EditorEditsRestoresAndKeepsTheFlight() throws Exception {
        JFlightEditorPanel p = Open(3);
        JFlight f = JFlightlist.flightlist.list.get(0);
        Edt(() -> {
            // Selecting row 0 loads that flight into the editor.
            JFlightlist.flightTabelle.setRowSelectionInterval(0, 0);
            // With UTC correction +02:00, a shown start of 12:30 is stored as 10:30 UTC while the
            // field keeps showing local time.
            p.utc.setText("+02:00");
            p.utc.postActionEvent();
            p.starttime.setText("12:30");
            p.starttime.postActionEvent();
            p.duration.setText("25:00");        // wrong: stays
            p.duration.postActionEvent();
        });
        assertEquals("02:00:00", f.UTCCorrection.Get().toString());
        assertEquals("10:30:00", f.startTime.Get().toString());
        assertEquals("12:30:00", p.starttime.getText());
        // The rejected duration leaves both the flight and the field unchanged.
        assertEquals(f.duration.Get().toString(), p.duration.getText());

        Edt(() -> {
            p.pilot.setSelectedItem("Zoe");
            // Restore sets all corrections back to the IGC values, including the newly typed
            // pilot.
            p.restore.doClick();
        });
        assertEquals("Anna", f.pilot.Get());
        assertEquals("Anna", p.pilot.getSelectedItem());
        assertEquals("00:00:00", f.UTCCorrection.Get().toString());
        assertEquals("10:00:00", f.startTime.Get().toString());

        // Saving here makes HasChanges report only the edits that follow.
        JFlightDataContainer.SaveXML();
        Edt(() -> {
            p.pilot.setSelectedItem("Zoe");
            p.site.setSelectedItem("Wasserkuppe");
            p.comment.setText("Nice");
        });
        assertTrue(JFlightDataContainer.HasChanges());
        // The table shows the new pilot at once, before saving.
        assertEquals("Zoe", JFlightlist.flightTabelle.getValueAt(0, 2));
        JFlightDataContainer.SaveXML();
        // Close disposes the window; LoadXML then reads the book back to show the edits were
        // saved.
        Close();
        JFlightDataContainer.LoadXML();
        f = JFlightlist.flightlist.list.get(0);
        assertEquals("Zoe Wasserkuppe Nice", f.pilot.Get() + " " + f.site.Get() + " " + f.comment);
    }

    @Test
    public void SeveralFlightsAreEditedTogether() throws Exception {
        JFlightEditorPanel p = Open(3);
        // With two rows selected, differing pilots show the multiple-values marker, the common
        // glider type is shown, and the number field is disabled.
        Edt(() -> JFlightlist.flightTabelle.setRowSelectionInterval(0, 1));
        assertEquals(Main.StringForMultipleValues, p.pilot.getSelectedItem());
        assertEquals("Mentor 7", p.glidertype.getSelectedItem());
        assertFalse(p.number.isEnabled());
        Edt(() -> {
            // Glider type and the first tag go to both selected flights only; the third flight
            // keeps its values.
            p.glidertype.setSelectedItem("Ventus");
            p.tags[0].doClick();
        });
        String s = "";
        for (JFlight f : JFlightlist.flightlist.list) {
            s += f.pilot.Get() + " " + f.gliderTyp.Get() + " " + f.taglist + ";";
        }
        assertEquals("Anna Ventus [Favourite];Bert Ventus [Favourite];Carla Mentor 7 [];", s);
    }

    /**
     * Closes the next dialog; returns its message
     */
    Future<String> CloseNextDialog() {
        // Polls every 50 ms for a showing dialog, reads the message of the option pane in its
        // content pane and disposes the dialog on the event thread; it has to run on its own
        // thread because a modal dialog keeps the Edt call from returning.
        return Executors.newSingleThreadExecutor().submit(() -> {
            while (true) {
                for (Window w : Window.getWindows()) {
                    if ((w instanceof JDialog) && w.isShowing()) {
                        Object message = ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage();
                        SwingUtilities.invokeLater(w::dispose);
                        return String.valueOf(message);
                    }
                }
                Thread.sleep(50);
            }
        });
    }

    @Test
    public void FlightNumberMovesFolderAndRefusesExistingNumber() throws Exception {
        JFlightEditorPanel p = Open(3);
        Edt(() -> {
            JFlightlist.flightTabelle.setRowSelectionInterval(1, 1);
            // Changing the number moves flights/2 to flights/7 and writes the new number into the
            // saved book.
            p.number.setText("7");
            p.number.postActionEvent();
        });
        assertTrue(new File(dir, "flights/7/1.igc").exists());
        assertFalse(new File(dir, "flights/2").exists());
        assertTrue(new String(Files.readAllBytes(new File(dir, "flightbook.xml").toPath())).contains("<number>7</number>"));

        // Started before the action, since the refusal dialog blocks the Edt call until closed.
        Future<String> message = CloseNextDialog();
        Edt(() -> {
            p.number.setText("3");
            p.number.postActionEvent();
        });
        assertEquals(JLocale.International.getString("FlightNumberExist"), message.get());
        // The refused number 3 leaves the flight at 7, the field at "7" and both folders in place.
        assertEquals(7, JFlightlist.flightlist.list.get(1).flightnumber);
        assertEquals("7", p.number.getText());
        assertTrue(new File(dir, "flights/3").exists() && new File(dir, "flights/7").exists());
    }

    @Test
    public void CompletionAndIconRenderer() throws Exception {
        TestData.InitDataFolder();
        JCustomLeftComboBox box = new JCustomLeftComboBox();
        box.setEditable(true);
        box.addItem("Hohe Wand");
        box.addItem("Wasserkuppe");
        JAutoCompletion.enable(box);
        JTextComponent editor = (JTextComponent) box.getEditor().getEditorComponent();
        final StringBuilder s = new StringBuilder();
        Edt(() -> {
            // Selecting all text first makes the first typed character replace it.
            editor.selectAll();
            // Each character goes straight to the key listeners: "w" completes to Wasserkuppe with
            // the rest selected, "a" narrows the selection, and "X" matches nothing, so "WaX"
            // stays with no selection.
            for (char c : "waX".toCharArray()) {
                for (KeyListener l : editor.getKeyListeners()) {
                    l.keyTyped(new KeyEvent(editor, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
                }
                s.append(editor.getText() + "|" + editor.getSelectedText() + ";");
            }
        });
        assertEquals("Wasserkuppe|asserkuppe;Wasserkuppe|sserkuppe;WaX|null;", s.toString());

        JCustomImageAndTextCellRenderer renderer = new JCustomImageAndTextCellRenderer();
        // The renderer shows the localized name and the icon for an entry of Main.icon_start.
        JLabel cell = (JLabel) renderer.getListCellRendererComponent(new JList(), Main.icon_start[1], 1, false, false);
        assertEquals(JLocale.International.getString("Winch"), cell.getText());
        assertEquals(Main.icon_start[1], cell.getIcon());
    }

    @Test(timeout = 30000)
    public void DefaultValuesOnEmptyBookGoToNewFlights() throws Exception {
        dir = TestData.InitDataFolder();
        final JDefaultValues d = Main.defaultValues;
        // invokeLater keeps the test thread free while the dialog is open; the loop waits until it
        // shows, bounded by the 30-second timeout.
        SwingUtilities.invokeLater(d::JDefaultValuesDialog);
        while ((d.dialog == null) || !d.dialog.isShowing()) {
            Thread.sleep(50);
        }
        Edt(() -> {
            d.jComboBox_pilot.setSelectedItem("Dora");
            d.jComboBox_site.setSelectedItem("Koessen");
            d.button.doClick();
        });
        // Init reloads the saved defaults, as after a restart.
        Main.Init();
        assertEquals("Dora", Main.defaultValues.pilotname);
        JFlight f = JFlightDataContainer.AddFlightWithoutIGC(false);
        JFlight g = JFlightDataContainer.ImportIGC(TestData.WriteIGC(dir, "a.igc", "Anna", 2).getPath());
        // Both a manual flight and an IGC import get the default site; the imported flight keeps
        // the pilot from its file.
        assertEquals("Dora Koessen Anna Koessen", f.pilot.Get() + " " + f.site.Get() + " " + g.pilot.Get() + " " + g.site.Get());
    }

    @Test
    public void SearchBoxFiltersRows() throws Exception {
        Open(3);
        JFlightlist.flightlist.list.get(1).site.Set("Wasserkuppe");
        JTextComponent search = (JTextComponent) ((JFlightlist) Main.control.getCDockable(0)).search.box.getEditor().getEditorComponent();
        // The filter matches substrings regardless of case, so "KUPP" finds Wasserkuppe; view row
        // 0 is model row 1.
        Edt(() -> search.setText("KUPP"));
        assertEquals(1, JFlightlist.flightTabelle.getRowCount());
        assertEquals(1, JFlightlist.flightTabelle.convertRowIndexToModel(0));
        // All three test flights have the same date, so the date matches every row; "wand" matches
        // none and an empty text shows all.
        Edt(() -> search.setText("15.08.2023"));
        assertEquals(3, JFlightlist.flightTabelle.getRowCount());
        Edt(() -> search.setText("wand"));
        assertEquals(0, JFlightlist.flightTabelle.getRowCount());
        Edt(() -> search.setText(""));
        assertEquals(3, JFlightlist.flightTabelle.getRowCount());
        //Flüge werden im Flugeditor bearbeitet, nicht in den Zellen der Tabelle
        Edt(() -> assertFalse(JFlightlist.flightTabelle.editCellAt(0, 2)));
    }

    /**
     * Value of the progress bar of the last progress window (-1: none)
     */
    static int Progress() {
        // The last matching window wins; a progress window is taken to be a dialog holding a panel
        // of exactly two components whose second is a JProgressBar.
        int progress = -1;
        for (Window w : Window.getWindows()) {
            for (Component c : (w instanceof JDialog) ? ((JDialog) w).getContentPane().getComponents() : new Component[0]) {
                if ((c instanceof JPanel) && (((JPanel) c).getComponentCount() == 2) && (((JPanel) c).getComponent(1) instanceof JProgressBar)) {
                    progress = ((JProgressBar) ((JPanel) c).getComponent(1)).getValue();
                }
            }
        }
        return progress;
    }

    @Test(timeout = 60000)
    public void ManyFlightsAreSelectedWithProgressWindow() throws Exception {
        Open(25);
        // Selecting 25 rows shows the progress window; the loop waits until the bar reaches 100
        // and all 25 flights count as selected.
        Edt(() -> JFlightlist.flightTabelle.setRowSelectionInterval(0, 24));
        while ((Progress() != 100) || (JFlightlist.flightlist.numberofselectedflights != 25)) {
            Thread.sleep(50);
        }
        for (JFlight f : JFlightlist.flightlist.list) {
            assertTrue(f.IsSelected());
        }
    }

    @Test(timeout = 60000)
    public void ManyFilteredFlightsAreSelected() throws Exception {
        JFlightEditorPanel p = Open(28);
        for (int i = 0; i < 25; i++) {
            JFlightlist.flightlist.list.get(i).site.Set("Koessen");
        }
        JTextComponent search = (JTextComponent) ((JFlightlist) Main.control.getCDockable(0)).search.box.getEditor().getEditorComponent();
        Edt(() -> search.setText("koessen"));
        assertEquals(25, JFlightlist.flightTabelle.getRowCount());
        // Flight 27 is selected but hidden by the filter; selecting the 25 visible rows must
        // deselect it.
        JFlightlist.flightlist.list.get(27).SetSelected(true);                //earlier selection, hidden by the filter
        Edt(() -> JFlightlist.flightTabelle.setRowSelectionInterval(0, 24));
        // The multiple-values marker in the editor shows that the new selection has been
        // processed.
        while (!Main.StringForMultipleValues.equals(p.pilot.getSelectedItem())) {
            Thread.sleep(50);
        }
        // An empty Edt call lets events already queued on the event thread run before the checks.
        Edt(() -> { });
        assertEquals(25, JFlightlist.flightlist.numberofselectedflights);
        for (int i = 0; i < 28; i++) {
            assertEquals(i < 25, JFlightlist.flightlist.list.get(i).IsSelected());
        }
        // After the selection no dialog, such as the progress window, may stay open.
        for (Window w : Window.getWindows()) {
            assertFalse((w instanceof JDialog) && w.isShowing());
        }
    }
}
