/*
 * File chooser filter that passes every directory and each file whose name ends with one of the
 * given extensions, ignoring case.
 */
package zenvefen;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Dateifilter für den Dateiauswahldialog nach Dateiendungen
 */
public class JExtensionFileFilter extends FileFilter {

    String[] extensions;

    public JExtensionFileFilter(String[] extensions) {
        this.extensions = extensions;
    }

    @Override
    public boolean accept(File f) {
        // Directories pass so the user can browse into them.
        if (f.isDirectory()) {
            return true;
        }
        for (String ext : extensions) {
            // Plain suffix test: with ".igc" both "a.IGC" and "a.igc" pass; an extension given
            // without a dot, such as "igc", also matches "xigc".
            if (f.getName().toLowerCase().endsWith(ext.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        // Lists the extensions themselves, for example ".igc, .kml" for those two.
        return String.join(", ", extensions);
    }
}
