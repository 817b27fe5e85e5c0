/*
 * Starts the whole application on a data folder that does not exist yet and checks what it builds:
 * the folder, a visible frame, the flight list as first dockable, five menus and a log line naming
 * the folder.
 */
package zenvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Needs a display (Xvfb)
 */
public class MainWindowTest {

    @Test
    public void StartOpensWindowOnEmptyFolder() throws Exception {
        File dir = new File(Files.createTempDirectory("zenvefen").toFile(), "new");
        Main.main(new String[]{dir.getPath()});
        // Waits until the events queued by main have run.
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(dir.isDirectory());
        assertTrue(Main.frame.isVisible());
        assertTrue(Main.control.getCDockable(0) instanceof JFlightlist);
        assertEquals(5, Main.frame.getJMenuBar().getMenuCount());
        assertTrue(Main.logappender.log_area.getText().contains("Data folder: " + dir.getPath()));
        SwingUtilities.invokeAndWait(() -> Main.frame.dispose());
    }
}
