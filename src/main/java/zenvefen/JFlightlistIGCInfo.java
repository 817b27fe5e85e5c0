package zenvefen;

/**
 * Ergebnis des Einlesens einer IGC-Datei
 */
public class JFlightlistIGCInfo {

    public int igcinfo = -1;                //-1 = Fehler; 0 = GPS und Baro; 1 = nur GPS; 2 = nur Baro
    /**
     * Bit 0 means an I-record was found. Bit i+1 means extension code i of JIGC was found.
     */
    public int irecordinfo = 0;             //iRecord Info, bitkodiert (siehe JFlight.IsIRecord*)
}
