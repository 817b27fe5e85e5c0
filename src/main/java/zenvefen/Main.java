package zenvefen;

import zenvefen.airspace.JAirspaceArray;
import zenvefen.device.JDeviceSettings;
import zenvefen.olc.JOLC_Multiplier_Settings;
import zenvefen.pdf.JPDFChooseLayoutDialog;
import zenvefen.pdf.JPDFExport;

import bibliothek.gui.dock.action.view.ViewTarget;
import bibliothek.gui.dock.common.CControl;
import bibliothek.gui.dock.common.CGrid;
import bibliothek.gui.dock.common.CLocation;
import bibliothek.gui.dock.common.intern.CDockable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.EnhancedPatternLayout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Start des Flugbuchs: Datenordner, Einstellungen, Fenster mit den Dockables und dem Menü
 */
public class Main {

    public static String SavePath = System.getProperty("user.home") + "/zenvefen";
    public static JFrame frame = null;
    public static CControl control = null;
    public static JAirspaceArray airspace = new JAirspaceArray();
    public static JWaypointsTable WayPointTable;
    public static JDefaultValues defaultValues = new JDefaultValues();
    public static JDeviceSettings DeviceSettings = new JDeviceSettings();
    public static JFileChooser filechooser;
    public static ImageIcon icon_wait;
    public static ImageIcon[] icon_start;                                           //Startarten, Beschreibung = Name
    public static String[] taglist = {"Favourite", "Competition", "Training", "Tandem"};
    public static ImageIcon[] tagicons;
    public static JFlightDate refdatum = new JFlightDate(2000, 1, 1);               //Datum der x-Werte der Diagramme
    public static double[] olc_multiplier = {1.5, 1.75, 2.0};
    public static String StringForMultipleValues = "<>";
    public static boolean MapRepositioning = false;                                 //Karte beim nächsten Zeichnen auf die Flüge einpassen
    static JFontsize fontsize = new JFontsize();
    static JSettingsfile settingsfile = new JSettingsfile();
    static JCustomLogAreaAppender logappender;

    public static void main(String[] args) {
        if (args.length > 0) {
            SavePath = args[0];
        }
        EnhancedPatternLayout layout = new EnhancedPatternLayout("%d{HH:mm:ss} %-5p %m%n");
        logappender = new JCustomLogAreaAppender(layout);
        Logger.getRootLogger().addAppender(new ConsoleAppender(layout));
        Logger.getRootLogger().addAppender(logappender);
        Logger.getRootLogger().setLevel(Level.INFO);
        Init();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                CreateWindow();
            }
        });
    }

    /**
     * Liest Sprache, Schriftgröße, Einstellungen, Lufträume, Wegpunkte und das Flugbuch aus SavePath
     */
    public static void Init() {
        new File(SavePath).mkdirs();
        JLogger.log.info("Data folder: " + SavePath);
        JLocale.Set(SavePath);
        StringForMultipleValues = JLocale.International.getString("MultipleValues");
        fontsize.Determine_DefaultFontSize();
        fontsize.Read_UserSelectedFontSize();
        icon_wait = JCommon.GetImageIcon("/resource/wait.gif");
        String[] starttypes = {"FootLaunch", "Winch", "Aerotow", "SelfLaunch"};
        icon_start = new ImageIcon[starttypes.length];
        for (int i = 0; i < starttypes.length; i++) {
            icon_start[i] = JCommon.GetImageIconWithText("/resource/start" + i + ".gif", starttypes[i]);
        }
        tagicons = new ImageIcon[taglist.length];
        for (int i = 0; i < taglist.length; i++) {
            tagicons[i] = JCommon.GetImageIconWithText("/resource/tag" + i + ".gif", taglist[i]);
        }
        defaultValues = defaultValues.ReadDefaultValues();
        DeviceSettings = DeviceSettings.ReadDeviceSettings();
        DeviceSettings.AttachDevice();
        airspace = new JAirspaceArray();
        airspace.ScanDir(SavePath);
        WayPointTable = new JWaypointsTable(SavePath + "/waypoints.xml");
        WayPointTable.ReadfromFile();
        JFlightDataContainer.LoadXML();
    }

    static void CreateWindow() {
        filechooser = new JFileChooser();
        frame = new JFrame("zenvefen");
        frame.setIconImage(JCommon.GetImageIcon("/resource/flightlist.gif").getImage());
        control = new CControl(frame);
        control.addMultipleDockableFactory("view", settingsfile);
        frame.add(control.getContentArea());

        JFlightlist flightlistdock = new JFlightlist();
        control.addDockable(flightlistdock);
        control.getController().getActionViewConverter().putClient(JCustomComboBoxButton.CUSTOM_TYPE, ViewTarget.TITLE,
                flightlistdock.search.viewgenerator);

        JCustomSingleDockableWithAddButton waypoints = new JCustomSingleDockableWithAddButton("waypoints");
        waypoints.setTitleText(JLocale.International.getString("Waypoints"));
        waypoints.add(new JScrollPane(WayPointTable));
        final JCustomComboBoxButton2 wpfilter = new JCustomComboBoxButton2();
        waypoints.addAction(wpfilter.ccustomaction);
        control.getController().getActionViewConverter().putClient(JCustomComboBoxButton2.CUSTOM_TYPE1, ViewTarget.TITLE,
                wpfilter.viewgenerator);
        final JTextComponent wpfiltertext = (JTextComponent) wpfilter.box.getEditor().getEditorComponent();
        wpfiltertext.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyReleased(java.awt.event.KeyEvent e) {
                WayPointTable.Filter(wpfiltertext.getText());
            }
        });

        JCustomSingleDockableWithAddButton log = new JCustomSingleDockableWithAddButton("log");
        log.setTitleText("Log");
        if (logappender != null) {
            log.add(new JScrollPane(logappender.log_area));
        }

        CGrid grid = new CGrid(control);
        grid.add(0, 0, 3, 1, flightlistdock);
        grid.add(0, 1, 1, 1, new JFlightEditor());
        grid.add(1, 1, 1, 1, new JView(settingsfile, 0));
        grid.add(2, 1, 1, 1, new JView(settingsfile, 5));
        grid.add(0, 2, 3, 1, waypoints, log);
        control.getContentArea().deploy(grid);

        frame.setJMenuBar(CreateMenu());
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                Exit();
            }
        });
        frame.setSize(1200, 850);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    static JMenuItem AddMenuItem(JMenu menu, String key, ActionListener action) {
        JMenuItem item = new JMenuItem(JLocale.International.getString(key));
        item.addActionListener(action);
        menu.add(item);
        return item;
    }

    static JMenuBar CreateMenu() {
        JMenuBar bar = new JMenuBar();
        JMenu file = new JMenu(JLocale.International.getString("File"));
        AddMenuItem(file, "ImportIGC", e -> ImportIGC());
        AddMenuItem(file, "NewFlight", e -> JFlightDataContainer.AddFlightWithoutIGC(false));
        AddMenuItem(file, "NewTrainingDay", e -> JFlightDataContainer.AddFlightWithoutIGC(true));
        AddMenuItem(file, "Save", e -> JFlightDataContainer.SaveXML());
        file.addSeparator();
        AddMenuItem(file, "ExportPDF", e -> ExportPDF());
        AddMenuItem(file, "ExportCSV", e -> {
            String name = ChooseFile(JLocale.International.getString("ExportCSV"), ".csv", true);
            if (name != null) {
                JFlightDataContainer.ExportCSV(name);
            }
        });
        file.addSeparator();
        AddMenuItem(file, "Exit", e -> Exit());
        bar.add(file);

        JMenu settings = new JMenu(JLocale.International.getString("Settings"));
        AddMenuItem(settings, "DefaultValues", e -> defaultValues.JDefaultValuesDialog());
        AddMenuItem(settings, "DeviceSettings", e -> DeviceSettings.JDeviceSettingsDialog());
        AddMenuItem(settings, "OLCMultiplier", e -> OLCMultiplier());
        AddMenuItem(settings, "FontSize", e -> {
            Object size = JOptionPane.showInputDialog(frame, JLocale.International.getString("FontSize"),
                    JLocale.International.getString("FontSize"), JOptionPane.PLAIN_MESSAGE, null,
                    new Integer[]{10, 11, 12, 13, 14, 16, 18, 20, 24}, fontsize.fontsize);
            if (size != null) {
                fontsize.Save_UserSelectedFontSize((Integer) size);
            }
        });
        bar.add(settings);

        JMenu view = new JMenu(JLocale.International.getString("View"));
        for (int i = 0; i <= 6; i++) {
            final int viewmode = i;
            AddMenuItem(view, "View" + i, e -> AddView(viewmode, null, true, null));
        }
        bar.add(view);

        JMenu wp = new JMenu(JLocale.International.getString("Waypoints"));
        AddMenuItem(wp, "ImportWaypoints", e -> WayPointTable.Import());
        AddMenuItem(wp, "ExportAllWaypoints", e -> WayPointTable.Export(false));
        AddMenuItem(wp, "ExportSelectedWaypoints", e -> WayPointTable.Export(true));
        wp.addSeparator();
        AddMenuItem(wp, "ImportWaypointDevice", e -> DeviceSettings.AddWPFromDevice());
        AddMenuItem(wp, "SendAllWaypointsDevice", e -> WayPointTable.ExportDevice(false));
        AddMenuItem(wp, "SendSelectedWaypointsDevice", e -> WayPointTable.ExportDevice(true));
        bar.add(wp);

        JMenu device = new JMenu(JLocale.International.getString("Device"));
        AddMenuItem(device, "DownloadFlights", e -> JFlightDataContainer.DownloadFlights());
        bar.add(device);
        return bar;
    }

    /**
     * Dateiauswahl
     *
     * @return der gewählte Dateiname (mit Endung) oder null
     */
    static String ChooseFile(String title, String extension, boolean save) {
        filechooser.setDialogTitle(title);
        filechooser.setFileFilter(new JExtensionFileFilter(new String[]{extension}));
        int result = save ? filechooser.showSaveDialog(frame) : filechooser.showOpenDialog(frame);
        if (result != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        String name = filechooser.getSelectedFile().getAbsolutePath();
        return name.toLowerCase().endsWith(extension) ? name : name + extension;
    }

    static void ImportIGC() {
        filechooser.setDialogTitle(JLocale.International.getString("ImportIGC"));
        filechooser.setFileFilter(new JExtensionFileFilter(new String[]{".igc"}));
        filechooser.setMultiSelectionEnabled(true);
        int result = filechooser.showOpenDialog(frame);
        File[] files = filechooser.getSelectedFiles();
        filechooser.setMultiSelectionEnabled(false);
        if (result == JFileChooser.APPROVE_OPTION) {
            for (File f : files) {
                if (JFlightDataContainer.ImportIGC(f.getAbsolutePath()) == null) {
                    JOptionPane.showMessageDialog(frame, JLocale.International.getString("IGCImportError") + "\n" + f,
                            JLocale.International.getString("Error"), JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    static void ExportPDF() {
        JPDFExport.WriteDefaultLayouts();
        String layout = new JPDFChooseLayoutDialog().Choose();
        if (layout != null) {
            String name = ChooseFile(JLocale.International.getString("ExportPDF"), ".pdf", true);
            if (name != null) {
                JPDFExport pdf = new JPDFExport();
                pdf.ReadXMLLayout(layout);
                pdf.Export(name);
            }
        }
    }

    static void OLCMultiplier() {
        JOLC_Multiplier_Settings dialog = new JOLC_Multiplier_Settings();
        if (JOptionPane.showConfirmDialog(frame, dialog.getComponent(), JLocale.International.getString("OLCMultiplier"),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            try {
                olc_multiplier = new double[]{Double.parseDouble(dialog.tf_turnpoints.getText()),
                    Double.parseDouble(dialog.tf_triangle.getText()), Double.parseDouble(dialog.tf_fai.getText())};
            } catch (NumberFormatException ex) {
                JLogger.log.error("### Wrong OLC multiplier: " + ex);
                return;
            }
            for (JFlight flight : JFlightlist.flightlist.list) {
                flight.olc.CalcPoints();
            }
            JFlightDataContainer.AddChanges(1);
            Redraw(false, false, false, false, true);
        }
    }

    static void Exit() {
        if (JFlightDataContainer.HasChanges()) {
            JFlightDataContainer.SaveXML();
        }
        System.exit(0);
    }

    /**
     * Neue Ansicht
     *
     * @param viewmode Ansichtsmodus (siehe JView)
     * @param location Ort der Ansicht oder null
     * @param visible sichtbar
     * @param source neben dieser Ansicht platzieren (wenn location null)
     */
    public static JView AddView(int viewmode, CLocation location, boolean visible, CDockable source) {
        return AddView(new JView(settingsfile, viewmode), location, visible, source);
    }

    /**
     * Neue Ansicht: wie oben, die Ansicht ist schon angelegt (ihr erstes ReDraw kommt erst hier)
     */
    static JView AddView(JView view, CLocation location, boolean visible, CDockable source) {
        //ohne Quelle (Menü): neben der zuletzt angelegten sichtbaren Ansicht
        for (int i = control.getCDockableCount() - 1; (source == null) && (i > 0); i--) {
            if ((control.getCDockable(i) instanceof JView) && control.getCDockable(i).isVisible()) {
                source = control.getCDockable(i);
            }
        }
        control.addDockable(view);
        if (location != null) {
            view.setLocation(location);
        } else if (source != null) {
            view.setLocationsAside(source);
        }
        view.setVisible(visible);
        view.ReDraw();
        return view;
    }

    /**
     * Neu zeichnen
     *
     * @param photo Fotoansichten
     * @param map Karten
     * @param editor Flugeditor
     * @param chart Diagramme
     * @param flightlist Flugliste
     */
    public static void Redraw(boolean photo, boolean map, boolean editor, boolean chart, boolean flightlist) {
        if (control == null) {
            return;
        }
        for (int i = 1; i < control.getCDockableCount(); i++) {
            CDockable dockable = control.getCDockable(i);
            if (dockable instanceof JView) {
                int viewmode = ((JView) dockable).viewmode;
                if ((photo && viewmode == 6) || (map && viewmode == 5) || (chart && viewmode < 5)) {
                    ((JView) dockable).ReDraw();
                }
            } else if (editor && (dockable instanceof JFlightEditor)) {
                ((JFlightEditor) dockable).ReDraw();
            }
        }
        if (flightlist) {
            JFlightlist.flightTabelle.repaint();
        }
        if (map) {
            MapRepositioning = false;
        }
    }

    public static void SetMapRepositioning() {
        MapRepositioning = true;
    }
}
