/*
 * Keeps the list of flights with their selection state and turns it into values for the flight
 * editing form. Simple XML reads and writes the list, the file format version and the last
 * selected index. The table selection listener sets each flight's selected flag and writes
 * numberofselectedflights and selectedflight directly. GetSelected uses those two fields to return
 * one flight or, when several are selected, the MultiFlight summary that InitMultiFlight builds.
 * The FillComboBox methods gather each field's distinct values from all flights, the waypoint list
 * and the defaults, and preselect the current flight's value.
 */
package zenvefen;

import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class JFlightlistArray {

    /**
     * Count of selected flights as last written by the selection listener or reset here. It has no
     * annotation, so Simple XML leaves it out of the file. GetSelected and NumberOfFlightSelected
     * trust this counter and do not recount the flags.
     */
    public int numberofselectedflights = 0;
    /**
     * The flights themselves. The constructor creates it and New only clears it, so it is never
     * null after construction.
     */
    @ElementList
    public List<JFlight> list;

    /**
     * Optional in the XML, so older files without this element load with 0.0.
     */
    @Element(name = "fileformatversion", required = false)
    public double fileformatversion = 0.0;

    /**
     * Saved as lastselectedflight. It is an index into list, not a flight number, and -1 means no
     * selection. GetSelected reads it only when the count is at least one.
     */
    @Element(name = "lastselectedflight", required = false)
    public int selectedflight = -1; // 0 basiert
    /**
     * Für Mehrfachauswahl von Flügen, um Default werte zu setzen
     */
    public JFlight MultiFlight = null;

    /**
     * Resets both counters and every flag. MultiFlight is left as it is, so callers that change
     * the selection must rebuild or drop it themselves.
     */
    public void ClearSelection() {
        selectedflight = -1;
        numberofselectedflights = 0;
        for (int i = 0; i < list.size(); i++) {
            list.get(i).SetSelected(false);
        }
    }

    /**
     * Simple XML needs the no-argument constructor. The empty list also keeps the loops here
     * working before any file has been read.
     */
    public JFlightlistArray() {
        list = new ArrayList<>();
    }

    /**
     * Empties the list and resets the selection counters. The file format version and MultiFlight
     * keep their values.
     */
    public void New() {
        list.clear();
        selectedflight = -1;
        numberofselectedflights = 0;
    }

    /**
     * With no selection this returns null, and every caller below checks for that. With several
     * flights selected it returns MultiFlight once that exists; until then it falls back to the
     * flight at selectedflight, which the listener sets to the last selected row in table order.
     */
    public JFlight GetSelected() {
        if (numberofselectedflights < 1) {
            return null;
        }
        if (numberofselectedflights > 1 && MultiFlight != null) {
            return MultiFlight;
        } else {
            return list.get(selectedflight);
        }
    }

    /**
     * Returns 0 for an empty list. Flights 3, 7 and 5 give 7.
     */
    public int GetMaxFlightnumber() {
        int nr = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).flightnumber > nr) {
                nr = list.get(i).flightnumber;
            }
        }
        return nr;
    }

    /**
     * Starts from the first flight's number so that negative numbers are found too. An empty list
     * returns 1, so Min can be greater than Max (1 against 0) when there are no flights.
     */
    public int GetMinFlightnumber() {
        int nr = list.isEmpty() ? 1 : list.get(0).flightnumber;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).flightnumber < nr) {
                nr = list.get(i).flightnumber;
            }
        }
        return nr;
    }

    // True: mehr als ein Flug ausgewählt
    public boolean IsMoreThanOneFlightSelected() {
        // Anzahl
        int anz = 0;
        // Counts the flags on the flights instead of reading numberofselectedflights, and stops as
        // soon as it reaches a second selected flight.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).IsSelected()) {
                anz++;
            }
            if (anz > 1) {
                return true;
            }
        }
        return false;
    }

    public int NumberOfFlightSelected() {
        return numberofselectedflights;
    }

    /**
     * After this, GetSelected falls back to list.get(selectedflight) even when several flights are
     * selected.
     */
    public void DeInitMultiFlight() {
        MultiFlight = null;
    }

    public void InitMultiFlight() {
        if (numberofselectedflights > 1) {
            // Must run while MultiFlight is still null, or GetSelected returns the old MultiFlight
            // and the new seed copies the previous summary instead of a real flight.
            JFlight LastSelectedFlight = GetSelected();

            MultiFlight = new JFlight();

            // Copy last selected flight
            MultiFlight.pilot.Set(LastSelectedFlight.pilot.Get());
            MultiFlight.site.Set(LastSelectedFlight.site.Get());
            MultiFlight.competitionClass.Set(LastSelectedFlight.competitionClass.Get());
            MultiFlight.competitionID.Set(LastSelectedFlight.competitionID.Get());
            MultiFlight.gliderID.Set(LastSelectedFlight.gliderID.Get());
            MultiFlight.gliderTyp.Set(LastSelectedFlight.gliderTyp.Get());
            MultiFlight.manufacturerGps.Set(LastSelectedFlight.manufacturerGps.Get());

            // These four fields are plain values, not wrappers with Set and Get, so they are
            // assigned directly.
            MultiFlight.startplatz = LastSelectedFlight.startplatz;
            MultiFlight.starttype = LastSelectedFlight.starttype;
            MultiFlight.landingsite = LastSelectedFlight.landingsite;
            MultiFlight.country = LastSelectedFlight.country;

            // Ist für mehrere Flüge der gleiche String vergeben, kann
            // dieser immer über mehrere Flüge geändert werden.
            for (int i = 0; i < list.size(); i++) {
                // The seed flight is selected too, so it is compared with itself and never causes
                // a mismatch on its own.
                if (list.get(i).IsSelected()) {
                    // Once a field holds the marker, every later comparison fails and the marker
                    // is set again, so one difference is enough to keep the field marked.
                    if (!MultiFlight.pilot.Get().equals(list.get(i).pilot.Get())) {
                        MultiFlight.pilot.Set(Main.StringForMultipleValues);
                    }

                    if (!MultiFlight.site.Get().equals(list.get(i).site.Get())) {
                        MultiFlight.site.Set(Main.StringForMultipleValues);
                    }
                    if (!MultiFlight.competitionClass.Get().equals(list.get(i).competitionClass.Get())) {
                        MultiFlight.competitionClass.Set(Main.StringForMultipleValues);
                    }
                    if (!MultiFlight.competitionID.Get().equals(list.get(i).competitionID.Get())) {
                        MultiFlight.competitionID.Set(Main.StringForMultipleValues);
                    }
                    if (!MultiFlight.gliderID.Get().equals(list.get(i).gliderID.Get())) {
                        MultiFlight.gliderID.Set(Main.StringForMultipleValues);
                    }
                    if (!MultiFlight.gliderTyp.Get().equals(list.get(i).gliderTyp.Get())) {
                        MultiFlight.gliderTyp.Set(Main.StringForMultipleValues);
                    }
                    if (!MultiFlight.manufacturerGps.Get().equals(list.get(i).manufacturerGps.Get())) {
                        MultiFlight.manufacturerGps.Set(Main.StringForMultipleValues);
                    }

                    // starttype is numeric, so -1 is used in place of the marker string.
                    if (MultiFlight.starttype != list.get(i).starttype) {
                        MultiFlight.starttype = -1; // Undefiniert
                    }
                    if (!MultiFlight.startplatz.equals(list.get(i).startplatz)) {
                        MultiFlight.startplatz = Main.StringForMultipleValues; // Undefiniert
                    }
                    if (!MultiFlight.country.equals(list.get(i).country)) {
                        MultiFlight.country = Main.StringForMultipleValues; // Undefiniert
                    }
                    if (!MultiFlight.landingsite.equals(list.get(i).landingsite)) {
                        MultiFlight.landingsite = Main.StringForMultipleValues; // Undefiniert
                    }
                }
            }
        }
    }

    // Flugnummer des Fluges ändern

    public boolean ChangeFlightnumber(int neu) {
        int cur_number;

        // Renumbering is only allowed with exactly one selected flight. With none or several it
        // returns false without a message.
        if (NumberOfFlightSelected() != 1) {
            return false;
        }
        // Flugnummer ändern
        cur_number = GetSelected().flightnumber;

        // Returns false with no dialog and no save when the number stays the same.
        if (neu == cur_number) {
            return false; // Keine Änderung nötig
        }

        // test ob Zielflugnummer schon besetzt ist
        for (int i = 0; i < list.size(); i++) {
            // The selected flight cannot match here because its number differs from neu. So any
            // match is another flight, and the user sees an error dialog.
            if (list.get(i).flightnumber == neu) {
                // Flugnummer schon vergeben
                JOptionPane.showMessageDialog(null, JLocale.International.getString("FlightNumberExist"),
                        JLocale.International.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        // Called with the old number before the entry is renumbered. SaveXML runs only after the
        // list holds the new number.
        JFlightDataContainer.Move(cur_number, neu);
        // Flugnummer in der Flugliste aktualisieren
        GetSelected().flightnumber = neu;
        JLogger.log.info("Flightnumber changed: " + cur_number + " -> " + neu);

        JFlightDataContainer.SaveXML();

        return true;
    }

    // Zurücksetzen der Daten auf Rohdaten
    public void Restore() {
        // Works only on a single selection. With several flights selected, Restore does nothing,
        // so MultiFlight edits cannot be undone here.
        if (NumberOfFlightSelected() == 1) {
            GetSelected().UTCCorrection.Reset();
            GetSelected().competitionClass.Reset();
            GetSelected().competitionID.Reset();
            GetSelected().gliderID.Reset();
            GetSelected().gliderTyp.Reset();
            GetSelected().landingHeight.Reset();
            GetSelected().manufacturerGps.Reset();
            GetSelected().pilot.Reset();
            GetSelected().site.Reset();
            // Datum und Zeit von Nicht korregierten Werten holen
            GetSelected().date.Reset();
            GetSelected().startTime.Reset();
            GetSelected().duration.Reset();

            GetSelected().startHeight.Reset();
            // Min and Max Daten
            GetSelected().maxHeight.Reset();
            GetSelected().landingHeight.Reset();
            GetSelected().avgspeed.Reset();
            GetSelected().heightgain.Reset();
        }
    }

    public void FillComboBoxSite(JComboBox box) {
        // Every listener is detached while the items are rebuilt, so removeAllItems, addItem and
        // setSelectedItem do not fire the form's change handlers. The listeners are attached again
        // at the end in their original order. The other FillComboBox methods follow the same
        // pattern.
        ItemListener[] dummy = box.getItemListeners();
        for (int i = 0; i < dummy.length; i++) // Liste sichern
        {
            box.removeItemListener(dummy[i]);
        }

        box.removeAllItems();

        // TreeSet removes duplicate values and sorts them in natural String order, which is
        // case-sensitive, so "Alps" and "alps" both appear.
        TreeSet<String> set = new TreeSet<String>();
        for (int i = 0; i < list.size(); i++) {
            set.add(list.get(i).site.Get());
        }

        // Waypointlist
        if (Main.WayPointTable.WayPointlist.wplist != null) {
            for (int i = 0; i < Main.WayPointTable.WayPointlist.wplist.size(); i++) {
                if (Main.WayPointTable.WayPointlist.wplist.get(i).type == JWayPoint.Type_Start) {
                    String site = Main.WayPointTable.WayPointlist.wplist.get(i).site;
                    set.add(site);
                }
            }
        }

        // An empty default is not added, so the box does not get a blank entry from the defaults.
        if (!Main.defaultValues.site.equals("")) {
            set.add(Main.defaultValues.site);
        }

        Iterator it = set.iterator();
        while (it.hasNext()) {
            box.addItem(it.next().toString());
        }

        // No selection, or a field that differs across the selected flights, leaves the box with
        // nothing selected instead of showing the marker text.
        if (GetSelected() == null || GetSelected().site.Get().equals(Main.StringForMultipleValues)) {
            box.setSelectedIndex(-1);
        } else {
            box.setSelectedItem(GetSelected().site.Get());
        }

        // Attached again only after the selection is set, so the preselection does not count as a
        // user edit.
        for (int i = 0; i < dummy.length; i++)
        {
            box.addItemListener(dummy[i]);
        }
    }

    /**
     * Same as FillComboBoxSite, but with pilot names and without a waypoint source.
     */
    public void FillComboBoxPilot(JComboBox box) {
        ItemListener[] dummy = box.getItemListeners();
        for (int i = 0; i < dummy.length; i++) // Liste sichern
        {
            box.removeItemListener(dummy[i]);
        }
        box.removeAllItems();
        TreeSet<String> set = new TreeSet<String>();
        for (int i = 0; i < list.size(); i++) {
            set.add(list.get(i).pilot.Get());
        }

        if (!Main.defaultValues.pilotname.equals("")) {
            set.add(Main.defaultValues.pilotname);
        }

        Iterator it = set.iterator();
        while (it.hasNext()) {
            box.addItem(it.next().toString());
        }

        if (GetSelected() == null || GetSelected().pilot.Get().equals(Main.StringForMultipleValues)) {
            box.setSelectedIndex(-1);
        } else {
            box.setSelectedItem(GetSelected().pilot.Get());
        }

        for (int i = 0; i < dummy.length; i++)
        {
            box.addItemListener(dummy[i]);
        }
    }

    /**
     * Gathers glider IDs from the flights and the default, without waypoints.
     */
    public void FillComboBoxGliderID(JComboBox box) {
        ItemListener[] dummy = box.getItemListeners();
        for (int i = 0; i < dummy.length; i++) // Liste sichern
        {
            box.removeItemListener(dummy[i]);
        }
        box.removeAllItems();
        TreeSet<String> set = new TreeSet<String>();
        for (int i = 0; i < list.size(); i++) {
            set.add(list.get(i).gliderID.Get());
        }

        if (!Main.defaultValues.gliderID.equals("")) {
            set.add(Main.defaultValues.gliderID);
        }

        Iterator it = set.iterator();
        while (it.hasNext()) {
            box.addItem(it.next().toString());
        }

        if (GetSelected() == null || GetSelected().gliderID.Get().equals(Main.StringForMultipleValues)) {
            box.setSelectedIndex(-1);
        } else {
            box.setSelectedItem(GetSelected().gliderID.Get());
        }

        for (int i = 0; i < dummy.length; i++)
        {
            box.addItemListener(dummy[i]);
        }
    }

    /**
     * Gathers glider types from the flights and the default.
     */
    public void FillComboBoxGliderType(JComboBox box) {
        ItemListener[] dummy = box.getItemListeners();
        for (int i = 0; i < dummy.length; i++) // Liste sichern
        {
            box.removeItemListener(dummy[i]);
        }
        box.removeAllItems();
        TreeSet<String> set = new TreeSet<String>();
        for (int i = 0; i < list.size(); i++) {
            set.add(list.get(i).gliderTyp.Get());
        }

        if (!Main.defaultValues.gliderTyp.equals("")) {
            set.add(Main.defaultValues.gliderTyp);
        }

        Iterator it = set.iterator();
        while (it.hasNext()) {
            box.addItem(it.next().toString());
        }

        if (GetSelected() == null || GetSelected().gliderTyp.Get().equals(Main.StringForMultipleValues)) {
            box.setSelectedIndex(-1);
        } else {
            box.setSelectedItem(GetSelected().gliderTyp.Get());
        }

        for (int i = 0; i < dummy.length; i++)
        {
            box.addItemListener(dummy[i]);
        }
    }

    /**
     * Gathers competition IDs from the flights and the default.
     */
    public void FillComboBoxCompID(JComboBox box) {
        ItemListener[] dummy = box.getItemListeners();
        for (int i = 0; i < dummy.length; i++) // Liste sichern
        {
            box.removeItemListener(dummy[i]);
        }
        box.removeAllItems();
        TreeSet<String> set = new TreeSet<String>();
        for (int i = 0; i < list.size(); i++) {
            set.add(list.get(i).competitionID.Get());
        }

        if (!Main.defaultValues.competitionID.equals("")) {
            set.add(Main.defaultValues.competitionID);
        }

        Iterator it = set.iterator();
        while (it.hasNext()) {
            box.addItem(it.next().toString());
        }

        if (GetSelected() == null || GetSelected().competitionID.Get().equals(Main.StringForMultipleValues)) {
            box.setSelectedIndex(-1);
        } else {
            box.setSelectedItem(GetSelected().competitionID.Get());
        }

        for (int i = 0; i < dummy.length; i++)
        {
            box.addItemListener(dummy[i]);
        }
    }

    /**
     * Gathers competition classes from the flights and the default.
     */
    public void FillComboBoxCompClass(JComboBox box) {
        ItemListener[] dummy = box.getItemListeners();
        for (int i = 0; i < dummy.length; i++) // Liste sichern
        {
            box.removeItemListener(dummy[i]);
        }
        box.removeAllItems();
        TreeSet<String> set = new TreeSet<String>();
        for (int i = 0; i < list.size(); i++) {
            set.add(list.get(i).competitionClass.Get());
        }

        if (!Main.defaultValues.competitionClass.equals("")) {
            set.add(Main.defaultValues.competitionClass);
        }

        Iterator it = set.iterator();
        while (it.hasNext()) {
            box.addItem(it.next().toString());
        }

        if (GetSelected() == null || GetSelected().competitionClass.Get().equals(Main.StringForMultipleValues)) {
            box.setSelectedIndex(-1);
        } else {
            box.setSelectedItem(GetSelected().competitionClass.Get());
        }

        for (int i = 0; i < dummy.length; i++)
        {
            box.addItemListener(dummy[i]);
        }
    }

    /**
     * Gathers GPS manufacturer values from the flights and the default.
     */
    public void FillComboBoxGPS(JComboBox box) {
        ItemListener[] dummy = box.getItemListeners();
        for (int i = 0; i < dummy.length; i++) // Liste sichern
        {
            box.removeItemListener(dummy[i]);
        }
        box.removeAllItems();
        TreeSet<String> set = new TreeSet<String>();
        for (int i = 0; i < list.size(); i++) {
            set.add(list.get(i).manufacturerGps.Get());
        }

        if (!Main.defaultValues.manufacturerGps.equals("")) {
            set.add(Main.defaultValues.manufacturerGps);
        }

        Iterator it = set.iterator();
        while (it.hasNext()) {
            box.addItem(it.next().toString());
        }

        if (GetSelected() == null || GetSelected().manufacturerGps.Get().equals(Main.StringForMultipleValues)) {
            box.setSelectedIndex(-1);
        } else {
            box.setSelectedItem(GetSelected().manufacturerGps.Get());
        }

        for (int i = 0; i < dummy.length; i++)
        {
            box.addItemListener(dummy[i]);
        }
    }

    /**
     * Fills the launch-point box from the flights' startplatz values. It adds start waypoints
     * whose description contains the given site text, each shown with its coordinates.
     */
    public void FillComboBoxSite2(JComboBox box, String site) {
        ItemListener[] dummy = box.getItemListeners();
        for (int i = 0; i < dummy.length; i++) // Liste sichern
        {
            box.removeItemListener(dummy[i]);
        }
        box.removeAllItems();
        TreeSet<String> set = new TreeSet<String>();
        for (int i = 0; i < list.size(); i++) {
            set.add(list.get(i).startplatz);
        }

        // Waypointlist
        if ((Main.WayPointTable.WayPointlist.wplist != null) && (site != null)) {
            for (int i = 0; i < Main.WayPointTable.WayPointlist.wplist.size(); i++) {
                if ((Main.WayPointTable.WayPointlist.wplist.get(i).description.contains(site))
                        && (Main.WayPointTable.WayPointlist.wplist.get(i).type == JWayPoint.Type_Start)) {
                    // Built as description, then latitude and longitude in parentheses. Such an
                    // entry only matches a stored startplatz if that flight used exactly the same
                    // text.
                    String startplatz = Main.WayPointTable.WayPointlist.wplist.get(i).description + " ("
                            + Main.WayPointTable.WayPointlist.wplist.get(i).latitude + " "
                            + Main.WayPointTable.WayPointlist.wplist.get(i).longitude + ")";
                    set.add(startplatz);
                }
            }
        }

        if (!Main.defaultValues.startplatz.equals("")) {
            set.add(Main.defaultValues.startplatz);
        }

        Iterator it = set.iterator();
        while (it.hasNext()) {
            box.addItem(it.next().toString());
        }

        if (GetSelected() == null || GetSelected().startplatz.equals(Main.StringForMultipleValues)) {
            box.setSelectedIndex(-1);
        } else {
            box.setSelectedItem(GetSelected().startplatz);
        }

        for (int i = 0; i < dummy.length; i++)
        {
            box.addItemListener(dummy[i]);
        }
    }

    /**
     * Fills the landing-site box from the flights' landingsite values. It adds landing waypoints
     * whose description contains the given site text, shown without coordinates.
     */
    public void FillComboBoxLandingSite(JComboBox box, String site) {
        ItemListener[] dummy = box.getItemListeners();
        for (int i = 0; i < dummy.length; i++) // Liste sichern
        {
            box.removeItemListener(dummy[i]);
        }
        box.removeAllItems();
        TreeSet<String> set = new TreeSet<String>();
        for (int i = 0; i < list.size(); i++) {
            set.add(list.get(i).landingsite);
        }

        // Waypointlist
        if ((Main.WayPointTable.WayPointlist.wplist != null) && (site != null)) {
            for (int i = 0; i < Main.WayPointTable.WayPointlist.wplist.size(); i++) {
                if ((Main.WayPointTable.WayPointlist.wplist.get(i).description.contains(site))
                        && (Main.WayPointTable.WayPointlist.wplist.get(i).type == JWayPoint.Type_Landing)) {
                    set.add(Main.WayPointTable.WayPointlist.wplist.get(i).description);
                }
            }
        }

        if (!Main.defaultValues.landingsite.equals("")) {
            set.add(Main.defaultValues.landingsite);
        }

        Iterator it = set.iterator();
        while (it.hasNext()) {
            box.addItem(it.next().toString());
        }

        if (GetSelected() == null || GetSelected().landingsite.equals(Main.StringForMultipleValues)) {
            box.setSelectedIndex(-1);
        } else {
            box.setSelectedItem(GetSelected().landingsite);
        }

        for (int i = 0; i < dummy.length; i++)
        {
            box.addItemListener(dummy[i]);
        }
    }

    /**
     * Gathers country values from the flights and the default only. Waypoints are not used here.
     */
    public void FillComboBoxCountry(JComboBox box) {
        ItemListener[] dummy = box.getItemListeners();
        for (int i = 0; i < dummy.length; i++) // Liste sichern
        {
            box.removeItemListener(dummy[i]);
        }
        box.removeAllItems();

        TreeSet<String> set = new TreeSet<String>();
        for (int i = 0; i < list.size(); i++) {
            set.add(list.get(i).country);
        }

        if (!Main.defaultValues.country.equals("")) {
            set.add(Main.defaultValues.country);
        }

        Iterator it = set.iterator();
        while (it.hasNext()) {
            box.addItem(it.next().toString());
        }

        if (GetSelected() == null || GetSelected().country.equals(Main.StringForMultipleValues)) {
            box.setSelectedIndex(-1);
        } else {
            box.setSelectedItem(GetSelected().country);
        }

        for (int i = 0; i < dummy.length; i++)
        {
            box.addItemListener(dummy[i]);
        }
    }
}
