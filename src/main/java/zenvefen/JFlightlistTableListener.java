/*
 * Mirrors the flight table's row selection onto the flight list's selected flags, counter and last
 * selected index, then counts the change and redraws the map. A small selection change is handled
 * at once on the calling thread. When more than 20 rows are newly selected, SelectionThread copies
 * the view-to-model mapping and the flags at construction, does the same update in the background
 * with a modal progress window, and redraws in done().
 */
package zenvefen;

import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JFlightlistTableListener implements ListSelectionListener {

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Events are ignored while the user is still dragging or extending the selection, so the
        // list is updated once per finished change.
        if (e.getValueIsAdjusting()) {
            return;
        }

        if (e != null) {
            JLogger.log.debug("JFlightlistTable: Refresh selection");
            ListSelectionModel row = (ListSelectionModel) e.getSource();
            // Viele neu ausgewählte Flüge: im Hintergrund mit Fortschrittsfenster
            int nanz = 0;
            // Loops over the model size but tests view rows. The table holds one row per flight,
            // so both ranges have the same length.
            for (int i = 0; i < JFlightlist.flightlist.list.size(); i++) {
                if (row.isSelectedIndex(i)) {
                    nanz++;
                }
            }
            // Only an increase of more than 20 goes to the background. Example: 5 flights selected
            // before and 30 now gives 25, so the worker runs. Deselecting many rows stays on this
            // path.
            if (nanz - JFlightlist.flightlist.numberofselectedflights > 20) {
                new SelectionThread(e).execute();
                return;
            }
            // The flags are reset first, so rows outside the min–max range below stay unselected.
            JFlightlist.flightlist.ClearSelection();

            int anz = 0;
            int number = -1;
            // Flüge selektieren
            if (!row.isSelectionEmpty()) {
                // View rows are turned into model indices because sorting changes the row order.
                // number ends as the model index of the last selected row in view order, which is
                // what GetSelected then returns.
                for (int i = row.getMinSelectionIndex(); i <= row.getMaxSelectionIndex(); i++) {
                    JLogger.log.info("JFlightlisttable.valueChanged: " + i);
                    int flugnr = JFlightlist.flightTabelle.getRowSorter().convertRowIndexToModel(i);
                    JFlightlist.flightlist.list.get(flugnr).SetSelected(row.isSelectedIndex(i));
                    if (row.isSelectedIndex(i)) {
                        anz++;
                        number = flugnr;
                    }
                }
            }

            JFlightlist.flightlist.numberofselectedflights = anz;
            JFlightlist.flightlist.selectedflight = number;
            // Records the new selection as a change in the data container.
            JFlightDataContainer.AddChanges(1);

            // Schaltet auf Zoom window um
            Main.SetMapRepositioning();
            Main.Redraw(true, true, true, true, false);
        }
    }

    public class SelectionThread extends SwingWorker<Integer, Void> {

        JCustomProgressWindow progress = new JCustomProgressWindow();
        ListSelectionEvent e;
        int[] modelrow;      // Tabelle und Sortierung werden im EDT gelesen: Modellzeile jeder Tabellenzeile
        boolean[] selected;  // und ob sie ausgewählt ist

        /**
         * Runs in the listener, on the thread that delivered the event, before execute(). It
         * copies the sorter mapping and the selected flags, so doInBackground does not read the
         * table or the selection model.
         */
        public SelectionThread(ListSelectionEvent event) {
            e = event;
            // A modal progress window blocks input to other windows while the flags are rewritten.
            progress.frame.setModal(true);
            ListSelectionModel row = (ListSelectionModel) e.getSource();
            modelrow = new int[JFlightlist.flightTabelle.getRowCount()];
            selected = new boolean[modelrow.length];
            for (int i = 0; i < modelrow.length; i++) {
                modelrow[i] = JFlightlist.flightTabelle.getRowSorter().convertRowIndexToModel(i);
                selected[i] = row.isSelectedIndex(i);
            }
        }

        @Override
        protected Integer doInBackground() throws Exception {

            int nanz = 0;

            for (int i = 0; i < selected.length; i++) {
                if (selected[i]) {
                    nanz++;
                }
            }

            // Same difference as in valueChanged. It is recomputed here from the copied flags.
            nanz = nanz - JFlightlist.flightlist.numberofselectedflights;

            boolean showprogressbar = (nanz > 20);
            if (showprogressbar) {
                progress.Show();
            }

            JFlightlist.flightlist.ClearSelection();
            int anz = 0;
            int number = -1;
            for (int i = 0; i < modelrow.length; i++) {
                if (showprogressbar) {
                    // Percent of rows done. With 200 rows, i = 99 gives 100 * 100.0 / 200 = 50.
                    progress.Update(JLocale.International.getString("Wait"), (int) ((i + 1) * 100.0 / modelrow.length));
                }
                int flugnr = modelrow[i];
                // Goes through every row rather than the min–max range, using the mapping copied
                // in the constructor.
                JFlightlist.flightlist.list.get(flugnr).SetSelected(selected[i]);
                if (selected[i]) {
                    anz++;
                    number = flugnr;
                }
            }

            JFlightlist.flightlist.numberofselectedflights = anz;
            JFlightlist.flightlist.selectedflight = number;

            JFlightDataContainer.AddChanges(1);

            if (showprogressbar) {
                progress.Update(JLocale.International.getString("Wait") + ": " + JLocale.International.getString("Redraw"), 100);
            }

            if (showprogressbar) {
                progress.Close();
            }

            return 0;
        }

        /**
         * SwingWorker runs done() on the event dispatch thread after doInBackground returns, so
         * the map is repositioned and redrawn there rather than on the worker thread.
         */
        @Override
        protected void done() {
            JLogger.log.debug("JFlightlistTable: Refresh selection finished");
            // Schaltet auf Zoom window um
            Main.SetMapRepositioning();
            Main.Redraw(true, true, true, true, false);
        }
    }
}
