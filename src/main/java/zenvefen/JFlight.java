/*
 * Holds one gliding flight for a logbook. The metadata fields are read from and written to XML by
 * the Simple framework, while the track of logpoints lives only in memory and is loaded from the
 * flight's IGC file when SetSelected(true) is called and cleared again on deselection. After a
 * load, DetermineFlightParameters derives the bounding box, minimum height, maximum distance,
 * speed and vario statistics, then calls DetermineMinMaxVario and CheckForAirspace. startTime and
 * date are kept in UTC; local values are formed by adding UTCCorrection, as in
 * GetDateUTCCorrected, TransferGPStoPhoto and CutFlight. Start and landing detection, height gain,
 * CSV export, text search and photo geotagging all work on the same logpointlist.
 */
package zenvefen;

import zenvefen.airspace.JAirspace;
import zenvefen.olc.JOLC_Data;

import de.schlichtherle.truezip.file.TFile;

import java.awt.EventQueue;
import java.awt.Polygon;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.mapviewer.GeoPosition;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * Gliding-Flight-Strukture<br>
 */
public class JFlight {

    @Element(name = "pilot")
    public JSafeString pilot = new JSafeString("");                                 //Pilot
    @Element(name = "number")
    public int flightnumber;                                                        //Flugnummer
    @Element(name = "country", required = false)
    public String country = "";                                                     //Landesvergabe
    @Element(name = "GPSID")
    public JSafeString manufacturerGps = new JSafeString("");                       //IGC Key
    @Element(name = "glidertyp")
    public JSafeString gliderTyp = new JSafeString("");                             //Typenbezeichnung des Gleiters
    @Element(name = "gliderID")
    public JSafeString gliderID = new JSafeString("");                              //Lufttüchtigkeitszeichen
    @Element(name = "compID")
    public JSafeString competitionID = new JSafeString("");                         //Wettbewerbs-ID
    @Element(name = "compClass")
    public JSafeString competitionClass = new JSafeString("");                      //WettbewerbsKlasse
    @Element(name = "ICGfile", required = false)
    public String IGCFilename = "";                                                 //Dateiname der IGC-Datei
    @Element(name = "site")
    public JSafeString site = new JSafeString("");                                  //Startort siehe auch site2
    @Element(name = "site2", required = false)
    public String startplatz = "";                                                  //Genauer Startort
    @Element(name = "landingsite", required = false)
    public String landingsite = "";                                                 //Landungsort
    @Element(name = "date")
    public JSafeFlightDate date = new JSafeFlightDate();                            //Datum (UTC)        
    @Element(name = "UTCorr")
    public JSafeFlightTime UTCCorrection = new JSafeFlightTime();                   //UTC-Korrektur
    @Element(name = "starttime")
    public JSafeFlightTime startTime = new JSafeFlightTime();                       //Startzeit
    @Element(name = "duration")
    public JSafeFlightTime duration = new JSafeFlightTime();                        //Flugdauer
    @Element(name = "startheight")
    public JSafeInt startHeight = new JSafeInt();                                   //Starthöhe des Flugs
    @Element(name = "maxheight")
    public JSafeInt maxHeight = new JSafeInt();                                     //höchste Höhe des Flugs
    @Element(name = "landheight")
    public JSafeInt landingHeight = new JSafeInt();                                 //Landhöhe des Flugs
    @Element(name = "igcinfo")
    public int igcinfo = -1;                                                        //-1 = keine IGC-Daten; 0 = GPS und Baro; 1 = nur GPS; 2 = nur Baro
    @Element(name = "comment", required = false)
    public String comment = "";                                                     //Kommentar
    @Element(name = "starttype")
    public int starttype = 0;                                                       //Startart
    @Element(name = "avgspeed", required = false)
    public JSafeInt avgspeed = new JSafeInt();                                      //Durchschnittsgeschwindigkeit
    @Element(name = "heightgain", required = false)
    public JSafeInt heightgain = new JSafeInt();                                    //gesamter Höhengewinn in Meter
    @Element(name = "olc", required = false)
    public JOLC_Data olc = new JOLC_Data();                                         //OLC-Data
    @ElementList(name = "tag", required = false)
    public List<String> taglist = new ArrayList<>();                                //Genutzte Tags

    //iRecord-Info
    @Element(name = "irecordinfo", required = false)
    public int irecordinfo = 0;                                                     //iRecord Info, 0 = wenn nicht vorhanden ansonsten bitkodiert
    /**
     * DetermineMinMaxVario stores the vario multiplied by 10 and truncated toward zero, and
     * GetCSVString divides by 10 again, so 27 is shown as 2.7 m/s.
     */
    @Element(name = "maxvario", required = false)
    public JSafeInt maxvario = new JSafeInt();                                      //Maximale Steigung in Dezimeter/s
    @Element(name = "minvario", required = false)
    public JSafeInt minvario = new JSafeInt();                                      //Maximales Sinken in Dezimeter/s

    //Andere Variablen
    @Element(name = "task", required = false)
    public JWaypointList tasklist = new JWaypointList();                            //Geplante Route
    /**
     * Tells whether the track is meant to be loaded; only SetSelected changes it after
     * construction, and Copy carries it over.
     */
    private boolean selected = false;
    /**
     * Has no XML annotation, so it is never stored with the flight; JIGC.ImportIGCfile fills it,
     * and it is empty until the flight is selected.
     */
    public List<JLogpoint> logpointlist = new ArrayList<>();                        //IGC-File; Knotenliste
    /**
     * Bounding box in degrees, set by DetermineFlightParameters either from the track or from the
     * coordinates in startplatz.
     */
    double logpoint_maxlatitude = 0, logpoint_minlatitude = 0, logpoint_maxlongitude = 0, logpoint_minlongitude = 0;
    @ElementList(name = "pictureheader", required = false)
    public List<JFlightPictureHeader> pictureheaderlist = new ArrayList<>();        //Fotos

    /**
     * The fields from here to meanVario_std are computed at run time by DetermineFlightParameters
     * and are not serialized.
     */
    public int minHeight = 0;                                                       //minimale Höhe
    public int maxDistance = 0;                                                     //maximale Distance zum Start, in Luftrichtung gemessen
    public double meanSpeed = 0;
    public double meanSpeed_std = 0;
    public double meanVario_std = 0;                                                //Streuung der Variowerte

    /**
     * Kopieren des aktuellen Fluges
     *
     * @return Gibt einen neuen Flug zurück
     */
    public JFlight Copy() {
        // Builds a new flight from the serialized metadata only: each JSafe wrapper gets the
        // current value through Get() written into the new instance's orginal, and the tag and
        // picture lists are new lists holding the same elements. The track, the bounding box and
        // the derived statistics are not copied, so the copy begins with an empty logpointlist and
        // zero statistics.
        JFlight neu = new JFlight();
        neu.IGCFilename = this.IGCFilename;
        neu.UTCCorrection.orginal = this.UTCCorrection.Get();
        neu.avgspeed.orginal = this.avgspeed.Get();
        neu.comment = this.comment;
        neu.competitionClass.orginal = this.competitionClass.Get();
        neu.competitionID.orginal = this.competitionID.Get();
        neu.country = this.country;
        neu.date.orginal = this.date.Get();
        neu.duration.orginal = this.duration.Get();
        neu.flightnumber = this.flightnumber;
        neu.gliderID.orginal = this.gliderID.Get();
        neu.gliderTyp.orginal = this.gliderTyp.Get();
        neu.heightgain.orginal = this.heightgain.Get();
        neu.igcinfo = this.igcinfo;
        neu.irecordinfo = this.irecordinfo;
        neu.landingHeight.orginal = this.landingHeight.Get();
        neu.landingsite = this.landingsite;
        neu.manufacturerGps.orginal = this.manufacturerGps.Get();
        neu.maxHeight.orginal = this.maxHeight.Get();
        neu.maxvario.orginal = this.maxvario.Get();
        neu.minvario.orginal = this.minvario.Get();
        neu.olc = this.olc.Copy();
        neu.pilot.orginal = this.pilot.Get();
        neu.pictureheaderlist = new ArrayList<>(this.pictureheaderlist);
        neu.selected = this.selected;
        neu.site.orginal = this.site.Get();
        neu.startHeight.orginal = this.startHeight.Get();
        neu.startTime.orginal = this.startTime.Get();
        neu.startplatz = this.startplatz;
        neu.starttype = this.starttype;
        neu.taglist = new ArrayList<>(this.taglist);
        neu.tasklist = this.tasklist.Copy();
        return neu;
    }

    /**
     * Gibt den Flug als CSV-Zeile zurück
     *
     * @param divider Trennzeichen
     * @return der CSV-String
     */
    public String GetCSVString(char divider) {
        // Pattern "0.0" gives exactly one decimal place, for example 45.23 becomes "45.2".
        DecimalFormat fmt = new DecimalFormat("0.0");
        // The column order here must match GetCSVStringID. The comment is quoted, its line breaks
        // are removed and its quotes are doubled, so a comment can hold the divider or quotes
        // without breaking the row. avgspeed is divided by 100 and the vario values by 10, so
        // avgspeed 4523 is written as 45.2 and maxvario 27 as 2.7.
        String s = String.valueOf(this.flightnumber) + divider + this.date.Get() + divider + startTime.Get().ShortString()
                + divider + pilot.Get() + divider + country + divider + site.Get() + divider + startplatz + divider
                + landingsite + divider + this.UTCCorrection.Get().ShortString() + divider + this.duration.Get().ShortString()
                + divider + this.startHeight.Get() + divider + this.maxHeight.Get() + divider + this.landingHeight.Get()
                + divider + "\"" + this.comment.replace("\n", "").replace("\r", "").replace("\"", "\"\"") + "\"" + divider + this.starttype + divider
                + fmt.format(this.avgspeed.Get() / 100.0) + divider + this.heightgain.Get() + divider
                + fmt.format(this.maxvario.Get() / 10.0) + divider + fmt.format(this.minvario.Get() / 10.0) + divider
                + this.manufacturerGps.Get() + divider + this.gliderTyp.Get() + divider + this.gliderID.Get() + divider
                + this.competitionID.Get() + divider + this.competitionClass.Get();
        // A negative OLC category means no OLC result; in that case two empty cells keep the
        // distance and points columns aligned with the header.
        s += "" + divider + olc.category;
        if (olc.category >= 0) {
            // Both stored values are divided by 1000 before formatting, so a FlightDistance of
            // 123456 is written as 123.5 in the column headed OLCKM.
            s += divider + fmt.format(olc.FlightDistance[olc.category] / 1000.0) + divider
                    + fmt.format(olc.FlightPoints[olc.category] / 1000.0);
        } else {
            s += "" + divider + divider;
        }
        // Each tag gets its own trailing cell, while the header has a single Tags column, so a row
        // with three tags is two cells wider than the header.
        for (int i = 0; i < taglist.size(); i++) {
            s += divider + taglist.get(i);
        }
        return s;
    }

    /**
     * Gibt die Kopfzeile (Spaltennamen) für den CSV-Export zurück
     *
     * @param divider Trennzeichen
     * @return der CSV-String
     */
    public String GetCSVStringID(char divider) {
        // Builds the column titles from the JLocale.International resource bundle, in the same
        // order as the cells that GetCSVString writes.
        String s = JLocale.International.getString("Flightnumber") + divider + JLocale.International.getString("Date")
                + divider + JLocale.International.getString("StartTime") + divider + JLocale.International.getString("Pilot")
                + divider + JLocale.International.getString("Country") + divider + JLocale.International.getString("Site")
                + divider + JLocale.International.getString("LaunchSite") + divider + JLocale.International.getString("LandingSite")
                + divider + JLocale.International.getString("UTCorr") + divider + JLocale.International.getString("Duration")
                + divider + JLocale.International.getString("StartHeight") + divider + JLocale.International.getString("MaxHeight")
                + divider + JLocale.International.getString("LandingHeight") + divider + JLocale.International.getString("Comment")
                + divider + JLocale.International.getString("StartType") + divider + JLocale.International.getString("AverageSpeed")
                + divider + JLocale.International.getString("HeightGain") + divider + JLocale.International.getString("MaxVario")
                + divider + JLocale.International.getString("MinVario") + divider + JLocale.International.getString("GPSID")
                + divider + JLocale.International.getString("GliderType") + divider + JLocale.International.getString("GliderID")
                + divider + JLocale.International.getString("compID") + divider + JLocale.International.getString("compClass");

        // These three titles match the OLC category, distance and points cells, which are always
        // written, even if they are empty.
        s += divider + JLocale.International.getString("OLCCategory") + divider + JLocale.International.getString("OLCKM")
                + divider + JLocale.International.getString("OLCPoints");

        s += divider + JLocale.International.getString("Tags");

        return s;
    }

    /**
     * Gibt true zurück, wenn iRecord Informationen verfügbar sind
     *
     * @return bool
     */
    public boolean IsIRecordDataAvailable() {
        // irecordinfo is a bit mask: 0x01 means iRecord data exists, 0x02 TAS, 0x04 IAS, 0x08 WSP,
        // 0x10 WDI and 0x20 HDM, and each of these methods tests one bit.
        return ((irecordinfo & 0x01) == 0x01);
    }

    /**
     * Gibt true zurück, wenn iRecord TAS-Daten verfügbar sind
     *
     * @return bool
     */
    public boolean IsIRecordTAS() {
        return ((irecordinfo & 0x02) == 0x02);
    }

    /**
     * Gibt true zurück, wenn iRecord IAS-Daten verfügbar sind
     *
     * @return bool
     */
    public boolean IsIRecordIAS() {
        return ((irecordinfo & 0x04) == 0x04);
    }

    /**
     * Gibt true zurück, wenn iRecord WSP-Daten verfügbar sind
     *
     * @return bool
     */
    public boolean IsIRecordWSP() {
        return ((irecordinfo & 0x08) == 0x08);
    }

    /**
     * Gibt true zurück, wenn iRecord HDM-Daten verfügbar sind
     *
     * @return bool
     */
    public boolean IsIRecordHDM() {
        // HDM uses bit 0x20 and WDI uses 0x10, so these two checks do not follow the order of the
        // methods.
        return ((irecordinfo & 0x20) == 0x20);
    }

    /**
     * Gibt true zurück, wenn iRecord WDI-Daten verfügbar sind
     *
     * @return bool
     */
    public boolean IsIRecordWDI() {
        return ((irecordinfo & 0x10) == 0x10);
    }

    /**
     * Gibt das Flugdatum inkl. Zeitzonenkorrektur zurück
     *
     * @return korrigiertes Flugdatum
     */
    public JFlightDate GetDateUTCCorrected() {
        // Sets a calendar in the default time zone to the UTC date and start time, adds the
        // correction in milliseconds and reads the date back. The month is reduced by 1 because
        // Calendar months start at 0. Example: a start at 23:30 UTC with a correction of +01:00
        // gives 00:30, which falls on the next day.
        GregorianCalendar cal = new GregorianCalendar();
        cal.set(date.Get().year, date.Get().month - 1, date.Get().day, startTime.Get().hour, startTime.Get().minute,
                startTime.Get().second);
        long corr = (UTCCorrection.Get().hour * 60 * 60 + UTCCorrection.Get().minute * 60 + UTCCorrection.Get().second)
                * 1000;
        long millis = cal.getTimeInMillis() + corr;
        cal.setTimeInMillis(millis);
        JFlightDate corrected = new JFlightDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DAY_OF_MONTH));
        return corrected;
    }

    /**
     * Gibt den Vario wieder (on the fly)
     *
     * @param index Index des Logpointes, der berechnet werden soll
     * @param timebase Zeitperiode, über die der Vario gemessen wird
     * @return Steigung in Meter/Sekunde
     */
    public double GetVario(int index, int timebase) {
        // Returns 0.0 when the track is missing or igcinfo is negative, so callers never read the
        // lists of a flight that has no IGC data. index must lie inside logpointlist.
        if ((logpointlist != null) && (igcinfo >= 0)) {
            int j = 0;
            double tbase = 0;
            // Moves forward until at least timebase seconds have passed or the list ends. Example:
            // with a 1-second logger and timebase 5, the loop stops at j = 5 and tbase = 5.0, so a
            // climb of 10 m gives 2.0 m/s.
            while ((tbase < timebase) && (index + j + 1 < logpointlist.size())) {
                j++;
                tbase = logpointlist.get(index + j).time.GetMillisecondDelta(logpointlist.get(index).time) / 1000.0;
            }
            double vario;
            // Barometric height is used whenever it was recorded (0 or 2), and GPS height is used
            // only for GPS-only logs.
            if ((igcinfo == 0) || (igcinfo == 2)) {
                vario = (logpointlist.get(index + j).baroHeight - logpointlist.get(index).baroHeight) / tbase;
            } else {
                vario = (logpointlist.get(index + j).height - logpointlist.get(index).height) / tbase;
            }
            return vario;
        }
        return 0.0;
    }

    /**
     * Setzt das Datum des Fluges inkl. Zeitzonenkorrektur
     *
     * @param n korrigiertes Datum
     * @return im Korrekturfall - true wenn Datum geändert wurde
     */
    public boolean SetDateUTCCorrected(JFlightDate n) {
        // Reverses GetDateUTCCorrected: the local start time is combined with the given local
        // date, and the correction is subtracted to get the UTC date. Example: local 00:30 with
        // +01:00 gives 23:30 UTC on the day before. The result of date.Set is returned, which by
        // its documentation tells whether the stored date changed.
        GregorianCalendar cal = new GregorianCalendar();
        JFlightTime startzeit = startTime.Get();
        startzeit = startzeit.add(UTCCorrection.Get());
        cal.set(n.year, n.month - 1, n.day, startzeit.hour, startzeit.minute, startzeit.second);
        long corr = (UTCCorrection.Get().hour * 60 * 60 + UTCCorrection.Get().minute * 60 + UTCCorrection.Get().second)
                * 1000;
        long millis = cal.getTimeInMillis() - corr;
        cal.setTimeInMillis(millis);
        JFlightDate corrected = new JFlightDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DAY_OF_MONTH));
        return date.Set(corrected);
    }

    /**
     * Setzt Selektion des Fluges; Lese- bzw. Löschvorgang der zugehörigen IGC-Datei
     */
    public void SetSelected(boolean status) {
        // Nothing happens when the status is unchanged, so selecting an already selected flight
        // does not reload the IGC file.
        if (status != selected) {
            if (!status) {
                //Clear IGC
                if (SwingUtilities.isEventDispatchThread()) {
                    logpointlist.clear();
                    selected = false;
                    JLogger.log.debug("Cleared IGC (Nr " + flightnumber + ")");
                } else {
                    //Nicht im EDT: Löschen im EDT ausführen und abwarten
                    try {
                        // invokeAndWait blocks until the clear has run, so when SetSelected
                        // returns the list is already empty; it cannot be called from the event
                        // thread itself, which is why the branch above handles that case directly.
                        EventQueue.invokeAndWait(new Runnable() {
                            @Override
                            public void run() {
                                logpointlist.clear();
                                selected = false;
                                JLogger.log.debug("Cleared IGC (Nr " + flightnumber + ")");
                            }
                        });
                    } catch (Exception ex) {
                        // If the clear fails, only a log entry is written, and selected may still
                        // be true.
                        JLogger.log.error("### Exception: Could not clear IGC Nr " + flightnumber + " " + ex);
                    }
                }
            }
            if (status) {
                //Load IGC
                selected = true;
                //Import Logpoints
                TFile test = new TFile(JFlightDataContainer.GetIGCfilename(this));
                if ((test.exists()) && (test.isFile())) {
                    // The import appends into logpointlist, which was emptied when the flight was
                    // last deselected.
                    JFlightlistIGCInfo igc = JIGC.ImportIGCfile(JFlightDataContainer.GetIGCfilename(this), null, logpointlist);
                    // The iRecord bits are taken from the file on each load; a difference is
                    // counted as a change of the container so that it is saved.
                    if (irecordinfo != igc.irecordinfo) {
                        JFlightDataContainer.AddChanges(1);
                        irecordinfo = igc.irecordinfo;
                    }
                    // A negative igcinfo from the importer means the load failed; the stored
                    // igcinfo is then kept and no parameters are recomputed.
                    if (igc.igcinfo < 0) {
                        JLogger.log.warn("Error in Loading selected flight");
                    } else {
                        // igcinfo must be set before DetermineFlightParameters, which chooses GPS
                        // or barometric heights by it; CheckOLCParameters runs last because it
                        // compares OLC indices with the loaded track size.
                        igcinfo = igc.igcinfo;
                        JLogger.log.info("Loaded IGC (Nr " + flightnumber + ") :" + JFlightDataContainer.GetIGCfilename(this));
                        JLogger.log.info("This flight has " + tasklist.wplist.size() + " Task Waypoint(s)");
                        JFlightDataContainer.LoadPictureHeader(this);
                        DetermineFlightParameters();
                        CheckOLCParameters();
                    }
                } else {
                    // Without a file, igcinfo becomes -1, so DetermineFlightParameters falls back
                    // to the coordinates written in startplatz.
                    JLogger.log.error("Selected flight does not have an IGC file");
                    logpointlist.clear();
                    igcinfo = -1;
                    DetermineFlightParameters();
                }
            }
        }
    }

    /**
     * Gibt zurück, ob der Flug ausgewählt ist
     */
    public boolean IsSelected() {
        return selected;
    }

    /**
     * Überträgt GPS-Koordinaten vom Flight auf das Foto
     *
     * @param header Logpointheader des Fotos, der übertragen werden soll
     * @return gibt den übertragenen Header zurück
     */
    public JFlightPictureHeader TransferGPStoPhoto(JFlightPictureHeader header) {
        // If the track is not loaded, it is loaded just for this call and cleared again at the
        // end, so an unselected flight does not keep its track in memory.
        boolean clearlogpointlist = false;
        if (logpointlist.size() <= 0) {
            JFlightlistIGCInfo igc = JIGC.ImportIGCfile(JFlightDataContainer.GetIGCfilename(this), null, logpointlist);
            if (igc.igcinfo < 0) {
                JLogger.log.error("###TransferGPStoPhoto: Error in Loading selected flight");
            } else {
                clearlogpointlist = true;
            }
        }
        if (logpointlist.size() > 0) {
            // Logpoint times get the UTC correction added, so the track covers local time on the
            // flight date and can be compared with the photo time.
            long start = logpointlist.get(0).time.add(UTCCorrection.Get()).GetMillisecond(date.Get());
            long ende = logpointlist.get(logpointlist.size() - 1).time.add(UTCCorrection.Get()).GetMillisecond(date.Get());
            if (header.isTime()) {
                // Coordinates are reset first, so a photo outside the track keeps no old position.
                header.timelatitude = 0;
                header.timelongitude = 0;
                // The photo time plus its own timeshift is set on the flight date as well before
                // it is compared.
                long pictime = header.pictureTime.add(header.timeshift).GetMillisecond(date.Get());
                if ((pictime >= start) && (pictime <= ende)) {
                    // Looks for the pair of logpoints whose times enclose the photo time and takes
                    // the position of the earlier one, without interpolating. Setting j to the
                    // size ends the loop at the first match. A photo taken exactly at the last
                    // logpoint's time matches no pair and keeps coordinates 0.
                    for (int j = 0; j < logpointlist.size() - 1; j++) {
                        long a = logpointlist.get(j).time.add(UTCCorrection.Get()).GetMillisecond(date.Get());
                        long b = logpointlist.get(j + 1).time.add(UTCCorrection.Get()).GetMillisecond(date.Get());
                        if ((pictime >= a) && (pictime < b)) {
                            JLogger.log.info("Transfer GPS coordinate for Picture: " + header.filename);
                            header.timelatitude = logpointlist.get(j).lattitude;
                            header.timelongitude = logpointlist.get(j).longitude;
                            j = logpointlist.size();
                        }
                    }
                    // Logs photos for which isTimeGPS reports no coordinate after the search.
                    if (!header.isTimeGPS()) {
                        JLogger.log.info("No Time/Date correlation for Picture: " + header.filename);
                    }
                }
            }
            if (clearlogpointlist) {
                logpointlist.clear();
            }
        } else {
            JLogger.log.error("### JFlight.TransferGPStoPhoto but Logpointlist is not loaded!");
        }
        return header;
    }

    /**
     * Ermittelt für alle Logpoints des Fluges den airspace-Nummer
     */
    public void CheckForAirspace() {
        //Airspace
        for (int i = 0; i < logpointlist.size(); i++) {
            // -1 marks a logpoint that lies in no airspace; all points are reset so results from
            // an earlier run are discarded.
            logpointlist.get(i).airspace = -1;
        }
        for (int anr = 0; anr < Main.airspace.list.size(); anr++) {
            try {
                if (Main.airspace.list.get(anr).polylist.size() > 0) {
                    // The polygon corners are projected with LatLonToMercator and cut to int,
                    // because java.awt.Polygon only accepts integer coordinates.
                    int[] xx = new int[Main.airspace.list.get(anr).polylist.size()];
                    int[] yy = new int[Main.airspace.list.get(anr).polylist.size()];
                    for (int h = 0; h < Main.airspace.list.get(anr).polylist.size(); h++) {
                        Point2D pt = Main.airspace.list.get(anr).LatLonToMercator(Main.airspace.list.get(anr).polylist.get(h));
                        xx[h] = (int) pt.getX();
                        yy[h] = (int) pt.getY();
                    }
                    Polygon airspace = new Polygon(xx, yy, Main.airspace.list.get(anr).polylist.size());
                    for (int i = 0; i < logpointlist.size(); i++) {
                        // Each logpoint is projected with the same airspace's projection, so the
                        // point and the polygon are compared in the same plane.
                        GeoPosition gp = new GeoPosition(logpointlist.get(i).lattitude, logpointlist.get(i).longitude);
                        Point2D pt = Main.airspace.list.get(anr).LatLonToMercator(gp);
                        if (airspace.contains(pt.getX(), pt.getY())) {
                            // Where airspaces overlap, the one whose floor height (by
                            // JAirspace.getHeight) is lowest is kept. Example: a point inside
                            // airspace 3 with floor 1500 and airspace 7 with floor 600 ends up
                            // with 7.
                            if (logpointlist.get(i).airspace < 0) {
                                logpointlist.get(i).airspace = anr;
                            } else if (JAirspace.getHeight(Main.airspace.list.get(anr).Floor)
                                    < JAirspace.getHeight(Main.airspace.list.get(logpointlist.get(i).airspace).Floor)) {
                                logpointlist.get(i).airspace = anr;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // An error in one airspace is logged, and the loop goes on with the next, so the
                // remaining airspaces are still checked.
                JLogger.log.error("### JMapPanel.testAirSpace " + Main.airspace.list.get(anr).Name + ": " + ex);
            }
        }
    }

    /**
     * Berechnet einige Zusatzparameter (Ausdehnung, Mittelwerte und Streuungen)
     */
    public void DetermineFlightParameters() {
        // Without track data, only a bounding box is made from the "(lat lon)" part of startplatz.
        // Example: "Site (47.1 11.3)" gives a box from 47.06 to 47.14 and from 11.26 to 11.34.
        if (igcinfo < 0) {
            if ((startplatz.indexOf('(') >= 0) && (startplatz.indexOf(')') >= 0)) {
                String ort = startplatz.substring(startplatz.indexOf('(') + 1, startplatz.indexOf(')'));
                if (ort.indexOf(' ') >= 0) {
                    try {
                        double lat = Double.parseDouble(ort.substring(0, ort.indexOf(' ')));
                        double lon = Double.parseDouble(ort.substring(ort.indexOf(' ') + 1));
                        double offset = 0.04;
                        logpoint_maxlatitude = lat + offset;
                        logpoint_maxlongitude = lon + offset;
                        logpoint_minlongitude = lon - offset;
                        logpoint_minlatitude = lat - offset;
                    } catch (Exception e) {
                        // If the text cannot be parsed, the bounding box keeps its earlier values.
                        JLogger.log.error("### Exception in DetermineFlightParameters: " + e);
                    }
                }
            }
        } else {
            // Start values outside every valid coordinate, so the first logpoint replaces all four
            // bounds.
            logpoint_maxlatitude = -10000;
            logpoint_maxlongitude = -10000;
            logpoint_minlongitude = 10000;
            logpoint_minlatitude = 10000;
            // All statistics cover only the flight window from startTime to startTime plus
            // duration, with the end index excluded. With an empty track both indices are -1, no
            // loop runs, and the bounds keep their start values.
            int startlogpoint = GetLogpointFromTime(startTime.Get());
            int endlogpoint = GetLogpointFromTime(startTime.Get().add(duration.Get()));
            for (int i = startlogpoint; i < endlogpoint; i++) {
                if (logpointlist.get(i).lattitude > logpoint_maxlatitude) {
                    logpoint_maxlatitude = logpointlist.get(i).lattitude;
                }
                if (logpointlist.get(i).lattitude < logpoint_minlatitude) {
                    logpoint_minlatitude = logpointlist.get(i).lattitude;
                }
                if (logpointlist.get(i).longitude > logpoint_maxlongitude) {
                    logpoint_maxlongitude = logpointlist.get(i).longitude;
                }
                if (logpointlist.get(i).longitude < logpoint_minlongitude) {
                    logpoint_minlongitude = logpointlist.get(i).longitude;
                }
            }
            // minHeight starts at the start height. GPS height is compared unless the log is
            // baro-only, and barometric height unless it is GPS-only, so with both sources the
            // lower of the two counts.
            minHeight = startHeight.Get();
            maxDistance = 0;
            meanSpeed = 0;
            meanVario_std = 0;
            int speadaverageanz = 0;
            for (int i = startlogpoint; i < endlogpoint; i++) {
                if ((igcinfo != 2) && (logpointlist.get(i).height < minHeight)) {
                    minHeight = logpointlist.get(i).height;
                }
                if ((igcinfo != 1) && (logpointlist.get(i).baroHeight < minHeight)) {
                    minHeight = logpointlist.get(i).baroHeight;
                }
                if (i != startlogpoint) {
                    // maxDistance is the largest CalcDistance from the start logpoint, rounded to
                    // an int.
                    double dist = logpointlist.get(i).CalcDistance(logpointlist.get(startlogpoint));
                    if (dist > maxDistance) {
                        maxDistance = (int) Math.round(dist);
                    }
                }
                if (i > 0) {
                    // A negative gpsspeed is skipped, so only points with a speed value count
                    // toward the mean.
                    double speed = logpointlist.get(i).gpsspeed;          //Aus GPS
                    if (speed >= 0) {
                        meanSpeed += Math.abs(speed);
                        speadaverageanz++;
                    }
                }
                if (i > 0) {
                    // The absolute 5-second vario is used, and values above 15 m/s count as 0. The
                    // squares are divided by the window length plus one, and the square root gives
                    // an RMS vario.
                    double vario = Math.abs(GetVario(i, 5));
                    if (vario > 15) {
                        vario = 0;
                    }
                    meanVario_std += ((vario * vario) / (endlogpoint - startlogpoint + 1));
                }
            }
            meanVario_std = Math.sqrt(meanVario_std);
            if (speadaverageanz > 0) {
                meanSpeed /= speadaverageanz;
            }
            //Std Meanspeed
            meanSpeed_std = 0;
            // Second pass for the speed spread around the mean found above. A speed above three
            // times the mean is replaced by the mean, so it adds 0. Example: mean 80 and sample
            // 300 adds nothing. If no speed was counted, no term is added, so the division by zero
            // never happens.
            for (int i = startlogpoint; i < endlogpoint; i++) {
                if (i > 0) {
                    double speed = logpointlist.get(i).gpsspeed;
                    if (speed >= 0) {
                        if (speed > 3 * meanSpeed) {
                            speed = meanSpeed;              //Ausreißer (Logger-Garbage) durch Mittelwert ersetzen
                        }
                        meanSpeed_std += (((meanSpeed - speed) * (meanSpeed - speed)) / speadaverageanz);
                    }
                }
            }
            meanSpeed_std = Math.sqrt(meanSpeed_std);
            // The min/max vario and the airspaces are computed here, after the track is known,
            // using the same flight window.
            DetermineMinMaxVario();
            CheckForAirspace();
        }
    }

    /**
     * Ermittelt den zu einer bestimmten Flugzeit zugehörigen Knoten
     *
     * @param zeit Flugzeit
     * @return Index des Logpointes
     */
    public int GetLogpointFromTime(JFlightTime zeit) {
        // Finds i with time[i] <= zeit < time[i+1], comparing whole seconds. Example: for times
        // 10:00:00, 10:00:04 and 10:00:08, the time 10:00:05 gives 1. A time before the first
        // point or at or after the last one gives the last index, and an empty list gives -1.
        try {
            for (int i = 0; i < logpointlist.size() - 1; i++) {
                if ((zeit.GetSeconds() >= logpointlist.get(i).time.GetSeconds())
                        && (zeit.GetSeconds() < logpointlist.get(i + 1).time.GetSeconds())) {
                    return i;
                }
            }
        } catch (Exception e) {
            JLogger.log.error("### Exception in GetLogpointFromTime: " + zeit + " :" + e);
        }
        return logpointlist.size() - 1;
    }

    /**
     * Ermittelt ob ein Suchstring im Flug enthalten ist
     *
     * @param searchstring Suchstring; Der Suchstring sollte lower case sein
     * @return gibt true, wenn der Suchstring gefunden wurde
     */
    public boolean Contains(String searchstring) {
        // Only lower-cased field text is searched, so the caller must pass the search text in
        // lower case. An empty search text matches every flight because indexOf("") is 0. Tags and
        // OLC data are not searched.
        if (pilot.Get().toLowerCase().indexOf(searchstring) >= 0) {
            return true;
        } else if (country.toLowerCase().indexOf(searchstring) >= 0) {
            return true;
        } else if (manufacturerGps.Get().toLowerCase().indexOf(searchstring) >= 0) {
            return true;
        } else if (gliderTyp.Get().toLowerCase().indexOf(searchstring) >= 0) {
            return true;
        } else if (gliderID.Get().toLowerCase().indexOf(searchstring) >= 0) {
            return true;
        } else if (competitionID.Get().toLowerCase().indexOf(searchstring) >= 0) {
            return true;
        } else if (competitionClass.Get().toLowerCase().indexOf(searchstring) >= 0) {
            return true;
        } else if (site.Get().toLowerCase().indexOf(searchstring) >= 0) {
            return true;
        } else if (startplatz.toLowerCase().indexOf(searchstring) >= 0) {
            return true;
        } else if (landingsite.toLowerCase().indexOf(searchstring) >= 0) {
            return true;
        } else if (date.Get().toString().toLowerCase().indexOf(searchstring) >= 0) {
            return true;
        } else if (comment.toLowerCase().indexOf(searchstring) >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Testet die Gültigkeit der OLC-Parameter
     */
    public void CheckOLCParameters() {
        // A negative category means no OLC result, and nothing is checked.
        boolean ok = true;
        if (olc.category >= 0) {
            // All five waypoint indices of the chosen category must point into the loaded track.
            for (int i = 0; i < 5; i++) {
                int index = olc.FlightWp[olc.category][i];
                if (index < 0) {
                    ok = false;
                } else if (index >= logpointlist.size()) {
                    ok = false;
                }
            }
        }
        // logpointsizeforcalculation works as a checksum: if it is not yet set and the indices are
        // valid, the current track size is stored, and this counts as a change.
        if ((olc.logpointsizeforcalculation < 0) && ok && (olc.category >= 0)) {
            olc.logpointsizeforcalculation = logpointlist.size();
            JFlightDataContainer.AddChanges(1);
            JLogger.log.info("Adding Checksum for OLC data.");
        }
        // If the track now has a different size from the one the OLC result was computed for, the
        // result is treated as invalid.
        if ((olc.logpointsizeforcalculation != logpointlist.size()) && (olc.category >= 0)) {
            ok = false;
        }
        if (!ok) {
            // Shows a modal warning that asks the user to recalculate OLC; no data is changed
            // here.
            JOptionPane.showMessageDialog(null, JLocale.International.getString("ReCalcOLCMessage"),
                    JLocale.International.getString("Error"), JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Berechnet den gesamten Höhengewinn
     */
    void DetermineHeightGain() {
        // Adds up every positive height step between neighbouring points in the flight window, so
        // descents are ignored. Example: 500, 520, 510, 540 gives 20 + 30 = 50.
        if (logpointlist.size() > 0) {
            int lheightgain = 0;
            int hgain;
            int startlogpoint = GetLogpointFromTime(startTime.Get());
            int endlogpoint = GetLogpointFromTime(startTime.Get().add(duration.Get()));
            // The loop starts one point after the start index, so i - 1 never falls before the
            // window.
            for (int i = startlogpoint + 1; i < endlogpoint; i++) {
                hgain = 0;
                if ((igcinfo == 2) || (igcinfo == 0)) {
                    hgain = logpointlist.get(i).baroHeight - logpointlist.get(i - 1).baroHeight;
                } else {
                    hgain = logpointlist.get(i).height - logpointlist.get(i - 1).height;
                }
                if (hgain > 0) {
                    lheightgain += hgain;
                }
            }
            // Stored with SetOriginal, so the computed value becomes the new base value.
            heightgain.SetOriginal(lheightgain);
        }
    }

    /**
     * Bestimmt das Maximum bzw. Minimum der Varioparameter
     */
    void DetermineMinMaxVario() {
        // Both extremes start at 0, so maxvario is never below 0 and minvario is never above 0,
        // even in a flight that only climbs or only sinks.
        if (logpointlist != null) {
            double lmaxvario = 0.0;
            double lminvario = 0.0;
            double dummy;
            int startlogpoint = GetLogpointFromTime(startTime.Get());
            int endlogpoint = GetLogpointFromTime(startTime.Get().add(duration.Get()));
            for (int i = startlogpoint; i < endlogpoint; i++) {
                dummy = GetVario(i, 5);
                if (dummy > lmaxvario) {
                    lmaxvario = dummy;
                }
                if (dummy < lminvario) {
                    lminvario = dummy;
                }
            }
            // Converted to decimeters per second and truncated toward zero: 2.37 becomes 23 and
            // -1.98 becomes -19.
            maxvario.orginal = (int) (lmaxvario * 10.0);
            minvario.orginal = (int) (lminvario * 10.0);
            JLogger.log.debug("MaxVario: " + (maxvario.Get() / 10.0) + "   MinVario: " + (minvario.Get() / 10.0));
        }
    }

    /**
     * Bestimmt den Startreferenzpunkt
     *
     * @return wenn gefunden, dann der Index des Logpoints, ansonsten 0
     */
    private int FindStart() {
        // Returns 0 when no takeoff is found, which FindStartAndLanding uses as its signal to
        // search again from the beginning.
        int logpoint_start = 0;
        int speed_point = 0;
        //Suche ab dem bisherigen Flugende
        int s = GetLogpointFromTime(startTime.Get().add(duration.Get()));
        if (s < 1) {
            s = 1;
        }
        double distance = 0;
        for (int i = s; i < logpointlist.size(); i++) {
            double v = logpointlist.get(i).gpsspeed;
            // A point counts as moving if gpsspeed is at least 11 or if the distance covered over
            // the current run, divided by its time in hours, is above 11. When no run is in
            // progress, that time is zero and 0/0 gives NaN, which fails the test, so only
            // gpsspeed can begin a run.
            if (!((v >= 11.0) || ((distance / (logpointlist.get(i).time.GetMillisecondDelta(logpointlist.get(i - speed_point).time)
                    / 1000.0 / 60 / 60)) > 11))) {
                speed_point = 0;
                distance = 0;
            } else {
                speed_point++;
                distance += logpointlist.get(i).CalcDistance(logpointlist.get(i - 1));
            }
            // Five moving points in a row mean takeoff; the start is set five points back, to the
            // point just before the run.
            if (speed_point >= 5) {
                logpoint_start = i - 5;
                i = logpointlist.size();
            }
        }
        return logpoint_start;
    }

    /**
     * Bestimmt den Start und den Landepunkt
     */
    private void FindStartAndLanding() {
        // If no takeoff follows the current window, startTime is set to the first logpoint and
        // duration to zero, and the search runs again over the whole track.
        int logpoint_start = FindStart();
        if (logpoint_start == 0) {
            startTime.Set(logpointlist.get(logpoint_start).time);
            duration.Set(new JFlightTime(0));
            logpoint_start = FindStart();
        }
        if (logpoint_start >= 0) {
            JLogger.log.info("Autodetect Start: " + logpointlist.get(logpoint_start).time.add(UTCCorrection.Get()));
            startTime.Set(logpointlist.get(logpoint_start).time);
            // The start time and start height are taken from the detected takeoff point.
            startHeight.Set(logpointlist.get(logpoint_start).GetHeight());
        } else {
            JLogger.log.warn("Could not determine Start");
        }
        //Landepunkt
        int logpoint_landing = logpointlist.size() - 1;
        int speed_point = 0;
        double distance = 0;
        // A point counts as slow if gpsspeed is below 4 or if the distance per hour over the run,
        // including this step, is below 4. Any other point ends the run and resets the counter.
        for (int i = logpoint_start + 1; i < logpointlist.size(); i++) {
            double v = logpointlist.get(i).gpsspeed;
            double newdistance = distance + logpointlist.get(i).CalcDistance(logpointlist.get(i - 1));
            if (!((v < 4.0) || ((newdistance / (logpointlist.get(i).time.GetMillisecondDelta(logpointlist.get(i - speed_point - 1).time)
                    / 1000.0 / 60 / 60)) < 4))) {
                speed_point = 0;
                distance = 0;
            } else {
                speed_point++;
                distance += logpointlist.get(i).CalcDistance(logpointlist.get(i - 1));
            }
            // Landing is found at six or more slow points covering more than 20 seconds, or at a
            // gap of more than 500 seconds between two logpoints. The landing is the first point
            // of the slow run; for example, a run over indices 100 to 105 gives 100.
            if (((speed_point >= 6) && (logpointlist.get(i).time.GetMillisecondDelta(logpointlist.get(i - speed_point).time)
                    / 1000.0) > 20) || ((logpointlist.get(i).time.GetMillisecondDelta(logpointlist.get(i - 1).time) / 1000.0) > 500)) {
                logpoint_landing = i - speed_point + 1;
                i = logpointlist.size();
            }
        }
        // If no landing was found, any trailing slow points are removed from the end.
        if (logpoint_landing == logpointlist.size() - 1) {
            logpoint_landing -= speed_point;
        }
        if (logpoint_landing >= 0) {
            JLogger.log.info("Autodetect Landing: " + logpointlist.get(logpoint_landing).time.add(UTCCorrection.Get()));
            // The duration is the time from the start point to the landing point, and the landing
            // height is taken from the landing point.
            duration.Set(logpointlist.get(logpoint_landing).time.minus(logpointlist.get(logpoint_start).time));
            landingHeight.Set(logpointlist.get(logpoint_landing).GetHeight());
        } else {
            JLogger.log.warn("Could not determine Landing");
        }
    }

    /**
     * Detektiert den Start und den Landepunkt
     */
    void DetermineStartAndLanding() {
        // Does nothing for an empty track, since detection reads logpointlist.get directly.
        if (logpointlist.size() > 0) {
            FindStartAndLanding();
            // A flight under 120 seconds triggers a second pass. Because FindStart searches from
            // the end of the window just found, that pass skips the short segment and looks for a
            // later takeoff.
            if (duration.Get().GetSeconds() < 120) {
                //Wahrscheinlich Quatsch, daher nochmal neu suchen
                JLogger.log.warn("Flight is very short - i think this is only logger garbage");
                FindStartAndLanding();
            }
        }
    }

    /**
     * Fragt nach Einverständnis und schneidet den Log-File
     *
     * @param new_start Neuer Startzeitpunkt in lokaler Flugzeit (inkl. UTC-Korrektur)
     * @param new_duration Neue Flugdauer
     */
    void CutFlight(JFlightTime new_start, JFlightTime new_duration) {
        // The dialog shows the new local start and duration, with the current values in brackets
        // for comparison.
        int n = JOptionPane.showConfirmDialog(null,
                JLocale.International.getString("CutFlightAsk") + "\n"
                + JLocale.International.getString("localtime.text") + "   " + new_start + " ("
                + startTime.Get().add(UTCCorrection.Get()) + ")\n" + JLocale.International.getString("duration.text")
                + "   " + new_duration + " (" + duration.Get() + ")",
                "", JOptionPane.OK_CANCEL_OPTION);
        if (n == JOptionPane.OK_OPTION) {
            // The entered start is local, so the correction is subtracted to store it in UTC like
            // startTime.
            new_start = new_start.minus(UTCCorrection.Get());
            startTime.Set(new_start);
            duration.Set(new_duration);
            // Recomputes the statistics and the height gain for the new window, marks the
            // container as changed, and then repositions and redraws the map.
            DetermineFlightParameters();
            DetermineHeightGain();
            JFlightDataContainer.AddChanges(1);
            Main.SetMapRepositioning();
            Main.Redraw(false, true, true, true, true);
        }
    }
}
