/*
 * Builds a form of text fields, editable combo boxes, a start-type box, tag check boxes, a comment
 * area and a restore button for the flights selected in the flight list. SetData reloads every
 * control from the selection while the filling flag is set, which stops the listeners from writing
 * the shown values back into the flights. Text fields, comment and restore work only when one
 * flight is shown, while combo boxes, start type and tags apply to every shown flight. Each
 * accepted edit goes through Changed, which raises the unsaved-change counter and has Main redraw
 * the list and, for time edits, the other views.
 */
package zenvefen;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Editor des ausgewählten Fluges; bei mehreren ausgewählten Flügen (JFlightlistArray.InitMultiFlight) gilt eine
 * Änderung für alle, ein Feld mit Main.StringForMultipleValues ändert keinen
 */
public class JFlightEditorPanel extends JPanel {

    JPanel fields = new JPanel(new GridBagLayout());
    // Textfelder (nur bei einem Flug) mit der Anzeige ihres Wertes
    Map<JTextField, Function<JFlight, String>> textfields = new LinkedHashMap<>();
    // Comboboxen mit ihrer Füllroutine aus JFlightlistArray
    Map<JComboBox, Consumer<JComboBox>> boxes = new LinkedHashMap<>();
    JTextField number, date, starttime, duration, utc, startheight, maxheight, landingheight;
    JComboBox pilot, glidertype, gliderid, gps, compid, compclass, country, site, site2, landingsite;
    JComboBox starttype = new JCustomLeftComboBox();
    JCheckBox[] tags = new JCheckBox[Main.taglist.length];
    JTextArea comment = new JTextArea(3, 20);
    JButton restore = new JButton(JLocale.International.getString("RestoreFlight"));
    List<JFlight> flights = new ArrayList<>();      // die angezeigten Flüge
    boolean filling = false;                        // SetData füllt die Felder

    public JFlightEditorPanel() {
        super(new BorderLayout());
        JScrollPane scroll = new JScrollPane(fields);
        scroll.getVerticalScrollBar().setUnitIncrement(16);
        add(scroll, BorderLayout.CENTER);

        // Renumbering goes through the flight list and ignores f; its boolean result decides
        // whether Changed runs.
        number = AddField(0, 0, "Flightnumber.text", f -> String.valueOf(f.flightnumber),
                (f, s) -> JFlightlist.flightlist.ChangeFlightnumber(Integer.parseInt(s.trim())), false);
        // Input is d.m.yyyy; missing parts or impossible dates such as day 31 in month 4 throw,
        // and AddField's commit catches that and restores the field.
        date = AddField(0, 1, "Date", f -> f.GetDateUTCCorrected().toString(), (f, s) -> {
            String[] d = s.trim().split("\\.");
            LocalDate l = LocalDate.of(Integer.parseInt(d[2]), Integer.parseInt(d[1]), Integer.parseInt(d[0]));
            return f.SetDateUTCCorrected(new JFlightDate(l.getYear(), l.getMonthValue(), l.getDayOfMonth()));
        }, false);
        // The field shows local time, the stored start plus the UTC correction, and input is
        // turned back by subtracting it: a stored 10:00 with +2:00 shows 12:00. views is true for
        // the three time fields, so they also redraw maps and charts.
        starttime = AddField(0, 2, "LocalStartTime", f -> f.startTime.Get().add(f.UTCCorrection.Get()).toString(), (f, s) -> {
            f.startTime.Set(ParseTime(s, false).minus(f.UTCCorrection.Get()));
            return true;
        }, true);
        duration = AddField(0, 3, "Duration", f -> f.duration.Get().toString(), (f, s) -> {
            f.duration.Set(ParseTime(s, false));
            return true;
        }, true);
        utc = AddField(0, 4, "UTCorr", f -> f.UTCCorrection.Get().toString(), (f, s) -> {
            f.UTCCorrection.Set(ParseTime(s, true));
            return true;
        }, true);
        startheight = AddField(0, 6, "StartHeight", f -> String.valueOf(f.startHeight.Get()), (f, s) -> {
            f.startHeight.Set(Integer.parseInt(s.trim()));
            return true;
        }, false);
        maxheight = AddField(0, 7, "MaxHeight", f -> String.valueOf(f.maxHeight.Get()), (f, s) -> {
            f.maxHeight.Set(Integer.parseInt(s.trim()));
            return true;
        }, false);
        landingheight = AddField(0, 8, "LandingHeight", f -> String.valueOf(f.landingHeight.Get()), (f, s) -> {
            f.landingHeight.Set(Integer.parseInt(s.trim()));
            return true;
        }, false);

        // Each box is refilled from values found in the flight list; country, launch site and
        // landing site are assigned directly, the others through Set.
        pilot = AddBox(1, 0, "Pilot", b -> JFlightlist.flightlist.FillComboBoxPilot(b), (f, s) -> f.pilot.Set(s));
        glidertype = AddBox(1, 1, "GliderType", b -> JFlightlist.flightlist.FillComboBoxGliderType(b), (f, s) -> f.gliderTyp.Set(s));
        gliderid = AddBox(1, 2, "GliderID", b -> JFlightlist.flightlist.FillComboBoxGliderID(b), (f, s) -> f.gliderID.Set(s));
        gps = AddBox(1, 3, "GPSID", b -> JFlightlist.flightlist.FillComboBoxGPS(b), (f, s) -> f.manufacturerGps.Set(s));
        compid = AddBox(1, 4, "compID", b -> JFlightlist.flightlist.FillComboBoxCompID(b), (f, s) -> f.competitionID.Set(s));
        compclass = AddBox(1, 5, "compClass", b -> JFlightlist.flightlist.FillComboBoxCompClass(b), (f, s) -> f.competitionClass.Set(s));
        country = AddBox(1, 6, "Country", b -> JFlightlist.flightlist.FillComboBoxCountry(b), (f, s) -> f.country = s);
        site = AddBox(1, 7, "Site", b -> JFlightlist.flightlist.FillComboBoxSite(b), (f, s) -> f.site.Set(s));
        // The launch and landing site lists depend on the shown flight's site, so they are rebuilt
        // on every SetData; with nothing selected SetData does not call fill.
        site2 = AddBox(1, 8, "LaunchSite", b -> JFlightlist.flightlist.FillComboBoxSite2(b, JFlightlist.flightlist.GetSelected().site.Get()),
                (f, s) -> f.startplatz = s);
        landingsite = AddBox(1, 9, "LandingSite",
                b -> JFlightlist.flightlist.FillComboBoxLandingSite(b, JFlightlist.flightlist.GetSelected().site.Get()), (f, s) -> f.landingsite = s);

        // Startart
        starttype.setRenderer(new JCustomImageAndTextCellRenderer());
        // The items are the start icons, so the selected index is the start type stored in each
        // flight.
        for (int i = 0; i < Main.icon_start.length; i++) {
            starttype.addItem(Main.icon_start[i]);
        }
        starttype.addItemListener(e -> {
            // filling ignores the SELECTED event that setSelectedIndex fires inside SetData.
            if ((e.getStateChange() == ItemEvent.SELECTED) && !filling) {
                for (JFlight f : flights) {
                    f.starttype = starttype.getSelectedIndex();
                }
                Changed(false);
            }
        });
        Add(0, 5, "StartType", starttype);

        // Tags
        JPanel tagpanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
        for (int i = 0; i < tags.length; i++) {
            final JCheckBox tag = tags[i] = new JCheckBox(JLocale.International.getString(Main.taglist[i]));
            final String name = Main.taglist[i];
            tag.addActionListener(e -> {
                for (JFlight f : flights) {
                    // Removing before adding keeps a checked tag from being added again to flights
                    // that already have it, and unchecking removes it from every shown flight.
                    f.taglist.remove(name);
                    if (tag.isSelected()) {
                        f.taglist.add(name);
                    }
                }
                Changed(false);
            });
            tagpanel.add(tag);
        }
        // Add returns the component's constraints; they are widened to three columns and applied
        // again because GridBagLayout keeps its own copy.
        GridBagConstraints c = Add(0, 10, "Tags", tagpanel);
        c.gridwidth = 3;
        ((GridBagLayout) fields.getLayout()).setConstraints(tagpanel, c);

        // Kommentar
        comment.setLineWrap(true);
        comment.setWrapStyleWord(true);
        // Every document change writes the whole text into the one shown flight; with several
        // flights the area is disabled and nothing is stored.
        comment.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                if (!filling && (flights.size() == 1)) {
                    flights.get(0).comment = comment.getText();
                    Changed(false);
                }
            }

            public void removeUpdate(DocumentEvent e) {
                insertUpdate(e);
            }

            public void changedUpdate(DocumentEvent e) {
                insertUpdate(e);
            }
        });
        JScrollPane commentpane = new JScrollPane(comment);
        c = Add(0, 11, "Comment", commentpane);
        c.gridwidth = 3;
        c.fill = GridBagConstraints.BOTH;
        ((GridBagLayout) fields.getLayout()).setConstraints(commentpane, c);

        // Rohdaten der IGC-Datei wiederherstellen
        restore.addActionListener(e -> {
            // After restoring the selected flight, the form is reloaded so it shows the restored
            // values.
            JFlightlist.flightlist.Restore();
            JFlightDataContainer.AddChanges(1);
            Main.Redraw(false, true, false, true, true);
            SetData();
        });
        c = new GridBagConstraints();
        c.gridy = 12;
        c.gridwidth = 4;
        c.weighty = 1;
        c.anchor = GridBagConstraints.PAGE_START;
        c.insets = new Insets(5, 5, 5, 5);
        fields.add(restore, c);
    }

    /**
     * Zeigt die ausgewählten Flüge; ohne Auswahl leere, gesperrte Felder
     */
    public void SetData() {
        // filling stays true until the last line so no listener writes back while controls are
        // being set.
        filling = true;
        JFlightlistArray fl = JFlightlist.flightlist;
        fl.DeInitMultiFlight();
        fl.InitMultiFlight();
        flights.clear();
        // One selected flight is taken from GetSelected; otherwise every flight marked selected is
        // collected, which may be none.
        if (fl.NumberOfFlightSelected() == 1) {
            flights.add(fl.GetSelected());
        } else {
            for (JFlight f : fl.list) {
                if (f.IsSelected()) {
                    flights.add(f);
                }
            }
        }
        JFlight shown = fl.GetSelected();
        boolean single = flights.size() == 1;

        for (Map.Entry<JTextField, Function<JFlight, String>> e : textfields.entrySet()) {
            // Text fields show a value only for exactly one flight; with several or none they are
            // blank and disabled.
            e.getKey().setText(single ? e.getValue().apply(shown) : "");
            e.getKey().setEnabled(single);
        }
        for (Map.Entry<JComboBox, Consumer<JComboBox>> e : boxes.entrySet()) {
            JComboBox box = e.getKey();
            if (shown == null) {
                box.removeAllItems();
            } else {
                e.getValue().accept(box);
                // If filling leaves no entry selected for several flights, the multiple-values
                // marker is shown, and the item listener ignores that marker.
                if (!single && (box.getSelectedIndex() < 0)) {
                    box.setSelectedItem(Main.StringForMultipleValues);
                }
            }
            box.setEnabled(shown != null);
        }
        // A stored start type beyond the icon list shows no selection.
        starttype.setSelectedIndex((shown != null) && (shown.starttype < Main.icon_start.length) ? shown.starttype : -1);
        starttype.setEnabled(shown != null);
        for (int i = 0; i < tags.length; i++) {
            // A tag is checked only if every shown flight has it: two of three tagged flights
            // leave it unchecked.
            boolean all = !flights.isEmpty();
            for (JFlight f : flights) {
                all = all && f.taglist.contains(Main.taglist[i]);
            }
            tags[i].setSelected(all);
            tags[i].setEnabled(!flights.isEmpty());
        }
        // setText fires the document listener, which filling keeps from storing the text.
        comment.setText(single ? shown.comment : "");
        comment.setCaretPosition(0);
        comment.setEnabled(single);
        restore.setEnabled(single);
        filling = false;
    }

    /**
     * Zählt die Änderung und zeichnet die Flugliste (views: auch Karten und Diagramme) neu
     */
    void Changed(boolean views) {
        JFlightDataContainer.AddChanges(1);
        Main.Redraw(false, views, false, views, true);
    }

    /**
     * Zeit "[+-]h:mm[:ss]"
     *
     * @param signed Vorzeichen erlaubt
     * @return die Zeit; IllegalArgumentException bei falschem Format
     */
    static JFlightTime ParseTime(String s, boolean signed) {
        s = s.trim();
        // Unsigned hours are 0 to 23, signed hours one or two digits with an optional sign;
        // minutes and seconds take one or two digits up to 59, so "24:00" and "7:60" are rejected.
        if (!s.matches((signed ? "[+-]?\\d{1,2}" : "([01]?\\d|2[0-3])") + ":[0-5]?\\d(:[0-5]?\\d)?")) {
            throw new IllegalArgumentException(s);
        }
        JFlightTime t = new JFlightTime();
        // Seconds are optional: "7:05" has one colon and becomes "7:05:00" before SetTime.
        t.SetTime(s.indexOf(':') == s.lastIndexOf(':') ? s + ":00" : s);
        return t;
    }

    GridBagConstraints Add(int col, int row, String key, JComponent comp) {
        GridBagConstraints c = new GridBagConstraints();
        // Each form column takes two grid columns, label then control, so form column 1 starts at
        // gridx 2.
        c.gridx = 2 * col;
        c.gridy = row;
        c.anchor = GridBagConstraints.LINE_END;
        c.insets = new Insets(1, 10, 1, 3);
        fields.add(new JLabel(JLocale.International.getString(key)), c);
        c.gridx++;
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.insets = new Insets(1, 0, 1, 10);
        fields.add(comp, c);
        return c;
    }

    /**
     * Textfeld eines Fluges: zeigt get; Enter bzw. Verlassen übernimmt einen geänderten Text mit set (true: geändert)
     */
    JTextField AddField(int col, int row, String key, Function<JFlight, String> get, BiPredicate<JFlight, String> set,
            boolean views) {
        final JTextField field = new JTextField(8);
        textfields.put(field, get);
        final Runnable commit = () -> {
            // Nothing is written during SetData, with other than one flight, or when the text
            // equals the flight's shown value, so leaving an untouched field changes nothing.
            if (filling || (flights.size() != 1) || field.getText().equals(get.apply(flights.get(0)))) {
                return;
            }
            try {
                if (set.test(flights.get(0), field.getText())) {
                    Changed(views);
                }
            } catch (RuntimeException ex) {
                JLogger.log.warn("Wrong input " + JLocale.International.getString(key) + ": " + field.getText());
            }
            // After a successful change the field shows the value as the flight now formats it.
            field.setText(get.apply(flights.get(0)));
        };
        field.addActionListener(e -> commit.run());
        field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // A temporary focus loss, such as switching to another window, does not commit.
                if (!e.isTemporary()) {
                    commit.run();
                }
            }
        });
        Add(col, row, key, field);
        return field;
    }

    /**
     * Editierbare Combobox eines Textes: fill füllt sie aus der Flugliste, eine Auswahl setzt den Text aller Flüge
     */
    JComboBox AddBox(int col, int row, String key, Consumer<JComboBox> fill, BiConsumer<JFlight, String> set) {
        JComboBox box = new JCustomLeftComboBox();
        box.setEditable(true);
        // The prototype fixes the preferred width at sixteen characters, so long entries do not
        // widen the form.
        box.setPrototypeDisplayValue("XXXXXXXXXXXXXXXX");
        JAutoCompletion.enable(box);
        box.addItemListener(e -> {
            // Selections made by SetData and the multiple-values marker are ignored; any other
            // chosen or confirmed item is written into every shown flight.
            if ((e.getStateChange() == ItemEvent.SELECTED) && !filling && !flights.isEmpty()
                    && !Main.StringForMultipleValues.equals(e.getItem())) {
                for (JFlight f : flights) {
                    set.accept(f, String.valueOf(e.getItem()));
                }
                Changed(false);
            }
        });
        boxes.put(box, fill);
        Add(col, row, key, box);
        return box;
    }
}
