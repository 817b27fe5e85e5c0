package zenvefen.pdf;

/**
 * PDF-Export der ausgewählten Flüge nach einem Layout (TODO issue 7)
 */
public class JPDFExport {

    public JPDFLayout layout = new JPDFLayout();

    /**
     * Schreibt die Standardlayouts als *.pdf.xml in den Datenordner, wenn dort keines ist
     */
    public static void WriteDefaultLayouts() {
        // TODO issue 7
    }

    /**
     * Liest ein Layout (Dateiname im Datenordner)
     */
    public void ReadXMLLayout(String filename) {
        // TODO issue 7
    }

    /**
     * Exportiert die ausgewählten Flüge mit dem Layout als PDF
     */
    public void Export(String filename) {
        // TODO issue 7
    }
}
