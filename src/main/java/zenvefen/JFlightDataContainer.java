/*
 * Keeps the flight book on disk under Main.SavePath: the whole flight list is read from and
 * written to flightbook.xml with the Simple XML Persister, and each flight's IGC file and photos
 * live in a folder named after its flight number. New flights come as a blank entry, as an
 * imported IGC file or as a download from the configured device, and each path ends in AddFlight,
 * which derives start, landing, heights and score from the track points, appends the flight, saves
 * the XML and refreshes the table. A static counter of unsaved changes is raised by edits and
 * cleared by LoadXML and by a successful SaveXML.
 */
package zenvefen;

import zenvefen.device.FlightSelectorBox;
import zenvefen.device.JExternalDevice;

import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;
import de.schlichtherle.truezip.file.TFileOutputStream;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintWriter;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Datenhaltung des Flugbuchs: flightbook.xml und flights/&lt;Flugnummer&gt;/ im Datenordner
 */
public class JFlightDataContainer {

    /**
     * Only ever raised here or cleared to 0, never lowered step by step, so HasChanges stays true
     * after any edit until the next load or successful save.
     */
    static int changes = 0;                 //Anzahl ungespeicherter Änderungen

    public static void AddChanges(int n) {
        changes += n;
    }

    public static boolean HasChanges() {
        return changes > 0;
    }

    /**
     * Liest flightbook.xml; fehlt die Datei, beginnt ein leeres Flugbuch
     */
    public static void LoadXML() {
        // The list is replaced first; the read result is assigned only if it succeeds, so a
        // missing or unreadable file leaves an empty flight book rather than the previous one.
        JFlightlist.flightlist = new JFlightlistArray();
        TFile file = new TFile(Main.SavePath + "/flightbook.xml");
        if (!file.exists()) {
            JLogger.log.info("No flightbook found, new flightbook: " + file);
            return;
        }
        try {
            TFileInputStream in = new TFileInputStream(file);
            try {
                // The false argument turns off strict mode, so XML elements without a matching
                // field are skipped instead of failing the read.
                JFlightlist.flightlist = new Persister().read(JFlightlistArray.class, in, false);
            } finally {
                in.close();
            }
            JFlightlist.flightlist.selectedflight = -1;
            JLogger.log.info("Loaded flightbook with " + JFlightlist.flightlist.list.size() + " flight(s)");
        } catch (Exception e) {
            JLogger.log.error("### Exception in LoadXML: " + e);
            //Das unlesbare Flugbuch beiseitelegen, damit das nächste Speichern es nicht überschreibt
            file.renameTo(new File(file.getPath() + ".broken"));
        }
        // Cleared even after a failed read, so the empty book that replaces it is not reported as
        // changed.
        changes = 0;
    }

    /**
     * Schreibt flightbook.xml
     */
    public static void SaveXML() {
        try {
            Serializer serializer = new Persister();
            TFileOutputStream out = new TFileOutputStream(Main.SavePath + "/flightbook.xml");
            try {
                serializer.write(JFlightlist.flightlist, out);
            } finally {
                out.close();
            }
            // Reached only after write and close succeed; on any exception the counter stays set
            // and HasChanges keeps reporting unsaved edits.
            changes = 0;
            JLogger.log.info("Flightbook saved: " + Main.SavePath + "/flightbook.xml");
        } catch (Exception e) {
            JLogger.log.error("### Exception in SaveXML: " + e);
        }
    }

    public static String GetFlightDir(int flightnumber) {
        // Example: flight 12 lives in <SavePath>/flights/12, so renumbering a flight needs Move to
        // keep its files with it.
        return Main.SavePath + "/flights/" + flightnumber;
    }

    public static String GetIGCfilename(JFlight flight) {
        return GetFlightDir(flight.flightnumber) + "/" + flight.IGCFilename;
    }

    /**
     * Verschiebt den Ordner eines Fluges auf eine neue Flugnummer
     */
    public static void Move(int from, int to) {
        File source = new File(GetFlightDir(from));
        // A flight without a folder is skipped silently; a failed rename is only logged.
        if (source.exists() && !source.renameTo(new File(GetFlightDir(to)))) {
            JLogger.log.error("### Could not move " + source + " to " + GetFlightDir(to));
        }
    }

    /**
     * Baut die Liste der Fotos aus dem Ordner des Fluges neu auf
     */
    public static void LoadPictureHeader(JFlight flight) {
        // listFiles gives null for a missing or unreadable folder; the photo list is then built
        // empty.
        File[] files = new File(GetFlightDir(flight.flightnumber)).listFiles();
        List<JFlightPictureHeader> list = new ArrayList<>();
        if (files != null) {
            // Sorting makes the order repeatable, which the element-by-element comparison with the
            // stored list below relies on.
            Arrays.sort(files);
            JFlightDate date = flight.GetDateUTCCorrected();
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                    JFlightPictureHeader header = new JFlightPictureHeader();
                    header.filename = file.getName();
                    //Aufnahmezeit: Änderungszeit der Datei als lokale Zeit
                    LocalDateTime time = LocalDateTime.ofInstant(Instant.ofEpochMilli(file.lastModified()), ZoneId.systemDefault());
                    header.pictureTime = new JFlightTime(time.getHour(), time.getMinute(), time.getSecond());
                    //Position aus dem Track nur für Fotos vom Tag des Fluges
                    if ((flight.igcinfo >= 0) && time.toLocalDate().equals(LocalDate.of(date.year, date.month, date.day))) {
                        flight.TransferGPStoPhoto(header);
                    }
                    list.add(header);
                }
            }
        }
        // The flight is marked changed only on a real difference in count, file name, time text or
        // position, so rescanning an unchanged folder adds no unsaved change.
        boolean changed = list.size() != flight.pictureheaderlist.size();
        for (int i = 0; !changed && (i < list.size()); i++) {
            JFlightPictureHeader a = list.get(i);
            JFlightPictureHeader b = flight.pictureheaderlist.get(i);
            // Times are compared as strings through String.valueOf, which also copes with a null
            // time.
            changed = !a.filename.equals(b.filename) || !String.valueOf(a.pictureTime).equals(String.valueOf(b.pictureTime))
                    || (a.timelatitude != b.timelatitude) || (a.timelongitude != b.timelongitude);
        }
        if (changed) {
            JLogger.log.info("Flight " + flight.flightnumber + " has " + list.size() + " photo(s)");
            flight.pictureheaderlist = list;
            AddChanges(1);
        }
    }

    /**
     * Gibt das Foto number des Fluges zurück; Beschreibung "brokenlink", wenn die Datei fehlt
     */
    public static ImageIcon GetPicture(JFlight flight, int number, boolean full) {
        try {
            File file = new File(GetFlightDir(flight.flightnumber) + "/" + flight.pictureheaderlist.get(number).filename);
            BufferedImage image = ImageIO.read(file);
            if (image != null) {
                //Vorschau: längste Seite höchstens 400 Pixel
                double factor = 400.0 / Math.max(image.getWidth(), image.getHeight());
                // Only previews are scaled, and only downward: a 4000x3000 photo gives factor 0.1
                // and a 400x300 preview, while a 300x200 photo gives a factor above 1 and is kept
                // as is.
                if (!full && (factor < 1)) {
                    BufferedImage small = new BufferedImage((int) Math.round(image.getWidth() * factor),
                            (int) Math.round(image.getHeight() * factor), BufferedImage.TYPE_INT_ARGB);
                    Graphics2D g = small.createGraphics();
                    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                    g.drawImage(image, 0, 0, small.getWidth(), small.getHeight(), null);
                    g.dispose();
                    image = small;
                }
                // The file name becomes the icon description.
                return new ImageIcon(image, file.getName());
            }
            JLogger.log.error("### Could not read photo: " + file);
        } catch (Exception e) {
            JLogger.log.error("### Photo " + number + " of flight " + flight.flightnumber + " not found: " + e);
        }
        // A bad index, a missing file or a format ImageIO cannot read all end here with a 1x1
        // transparent icon described as brokenlink, so callers test the description instead of
        // catching exceptions.
        ImageIcon broken = new ImageIcon(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB));
        broken.setDescription("brokenlink");
        return broken;
    }

    /**
     * Neuer Flug mit den Vorgabewerten
     */
    static JFlight NewFlight(int flightnumber) {
        JFlight flight = new JFlight();
        flight.flightnumber = flightnumber;
        Main.defaultValues.SetDefaultValues(flight);
        return flight;
    }

    /**
     * Neuer Flug bzw. Trainingstag (negative Flugnummer) ohne IGC-Datei mit dem heutigen Datum
     */
    public static JFlight AddFlightWithoutIGC(boolean trainingday) {
        // Training days take negative numbers below the smallest one in use and never 0 or above:
        // a smallest number of 5 gives -1, one of -3 gives -4; regular flights take the largest
        // number plus one.
        JFlight flight = NewFlight(trainingday ? Math.min(JFlightlist.flightlist.GetMinFlightnumber(), 0) - 1
                : JFlightlist.flightlist.GetMaxFlightnumber() + 1);
        Calendar cal = new GregorianCalendar();
        // Today's date in the default time zone; Calendar months count from 0, hence the +1.
        flight.date.SetOriginal(new JFlightDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)));
        AddFlight(flight);
        return flight;
    }

    /**
     * Importiert eine IGC-Datei als neuen Flug
     *
     * @return der neue Flug oder null bei einem Fehler
     */
    public static JFlight ImportIGC(String filename) {
        // Nothing is added to the list when import or copy fails, so the same number is chosen
        // again on the next attempt.
        JFlight flight = NewFlight(JFlightlist.flightlist.GetMaxFlightnumber() + 1);
        JFlightlistIGCInfo info = JIGC.ImportIGCfile(filename, flight, flight.logpointlist);
        // A negative igcinfo marks a failed import.
        if (info.igcinfo < 0) {
            JLogger.log.error("### Could not import IGC file: " + filename);
            return null;
        }
        flight.igcinfo = info.igcinfo;
        flight.irecordinfo = info.irecordinfo;
        flight.IGCFilename = new File(filename).getName();
        try {
            // The flight folder must exist before the IGC file can be copied into it.
            new File(GetFlightDir(flight.flightnumber)).mkdirs();
            new TFile(filename).cp(new TFile(GetIGCfilename(flight)));
        } catch (Exception e) {
            JLogger.log.error("### Could not copy IGC file: " + filename + " :" + e);
            return null;
        }
        JLogger.log.info("Import IGC file " + filename + " as flight " + flight.flightnumber);
        // AddFlight needs the track points ImportIGCfile put into logpointlist and clears them
        // once its values are derived.
        AddFlight(flight);
        return flight;
    }

    /**
     * Lädt die Flüge vom Gerät, die der Benutzer auswählt
     */
    public static void DownloadFlights() {
        JExternalDevice device = Main.DeviceSettings.device;
        if (device == null) {
            JOptionPane.showMessageDialog(null, JLocale.International.getString("NoDeviceDefined"),
                    JLocale.International.getString("DownloadFlights"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        ArrayList<JFlight> list = device.ReadFlightlist();
        // Download[i] is read right after the selector is built and belongs to list entry i.
        FlightSelectorBox box = new FlightSelectorBox(list);
        for (int i = 0; i < list.size(); i++) {
            if (box.Download[i]) {
                JFlight flight = list.get(i);
                // AddFlight appends each flight before the next number is taken, so several
                // downloads get consecutive numbers such as 41, 42, 43.
                flight.flightnumber = JFlightlist.flightlist.GetMaxFlightnumber() + 1;
                Main.defaultValues.SetDefaultValues(flight);
                if (device.ReadFlight(flight) < 0) {
                    // A failed download is logged and skipped; the other selected flights are
                    // still processed.
                    JLogger.log.error("### Could not download flight " + flight.date.Get() + " " + flight.startTime.Get());
                    continue;
                }
                flight.manufacturerGps.SetOriginal(device.GetModelID() + " " + device.GetSerialNr());
                // Named year-month-day-start.igc from the flight's date and start time, with month
                // and day not zero-padded.
                flight.IGCFilename = flight.date.Get().year + "-" + flight.date.Get().month + "-" + flight.date.Get().day
                        + "-" + flight.startTime.Get().IGCString() + ".igc";
                JIGC.WriteIGCfile(GetIGCfilename(flight), flight);
                // igcinfo comes from reading back the file just written, as for an imported
                // flight.
                flight.igcinfo = JIGC.ImportIGCfile(GetIGCfilename(flight), null, flight.logpointlist).igcinfo;
                AddFlight(flight);
            }
        }
    }

    /**
     * Ermittelt Start, Landung, die Flugparameter und die OLC-Wertung aus den Logpoints, fügt den Flug hinzu und speichert
     */
    static void AddFlight(JFlight flight) {
        List<JLogpoint> lp = flight.logpointlist;
        if (!lp.isEmpty()) {
            // Before the Determine calls, start time, duration and heights are set from the first
            // and last recorded point.
            flight.startTime.SetOriginal(lp.get(0).time);
            flight.duration.SetOriginal(lp.get(lp.size() - 1).time.minus(lp.get(0).time));
            flight.startHeight.SetOriginal(lp.get(0).GetHeight());
            flight.landingHeight.SetOriginal(lp.get(lp.size() - 1).GetHeight());
            flight.DetermineStartAndLanding();
            flight.DetermineFlightParameters();
            flight.DetermineHeightGain();
            // The highest point is searched between the logpoints at the start time and at start
            // plus duration, beginning with the start height; heights 500, 900 and 700 in that
            // range give 900.
            int max = flight.startHeight.Get();
            int start = flight.GetLogpointFromTime(flight.startTime.Get());
            int end = flight.GetLogpointFromTime(flight.startTime.Get().add(flight.duration.Get()));
            for (int i = start; i <= end; i++) {
                max = Math.max(max, lp.get(i).GetHeight());
            }
            flight.maxHeight.SetOriginal(max);
            // meanSpeed is stored times 100 and rounded, so 23.456 becomes 2346.
            flight.avgspeed.SetOriginal((int) Math.round(flight.meanSpeed * 100));
            flight.olc.Calculate(lp, start, end);
            // The track points are dropped once all values are derived; the flight keeps only the
            // results.
            lp.clear();
        }
        JFlightlist.flightlist.list.add(flight);
        AddChanges(1);
        // Every new flight is saved at once, which also clears the change counter when the save
        // succeeds.
        SaveXML();
        JFlightlist.TableChanged();
    }

    /**
     * CSV-Export aller Flüge
     */
    public static void ExportCSV(String filename) {
        try {
            // UTF-8 text with ';' as separator; the header row comes from a blank JFlight, then
            // one row per flight in list order.
            PrintWriter out = new PrintWriter(filename, "UTF-8");
            try {
                out.println(new JFlight().GetCSVStringID(';'));
                for (JFlight flight : JFlightlist.flightlist.list) {
                    out.println(flight.GetCSVString(';'));
                }
            } finally {
                out.close();
            }
            JLogger.log.info("CSV export: " + filename);
        } catch (Exception e) {
            JLogger.log.error("### Exception in ExportCSV: " + e);
        }
    }
}
