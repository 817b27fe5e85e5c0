/*
 * Shared helpers: a number format that always uses '.' for decimals and ',' for grouping whatever
 * the locale, icon loading from the classpath with a blank fallback and an optional translated
 * description, overlaying one icon on another, and guessing a file's text encoding by trying a
 * strict UTF-8 decode.
 */
package zenvefen;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormatSymbols;

import javax.swing.ImageIcon;

/**
 * Gemeinsame Hilfsroutinen
 */
public class JCommon {

    /**
     * Dezimalpunkt statt Komma, unabhängig von der Sprache
     */
    public static DecimalFormatSymbols PointSymbols = new DecimalFormatSymbols();

    static {
        PointSymbols.setDecimalSeparator('.');
        PointSymbols.setGroupingSeparator(',');
    }

    /**
     * Lädt ein Icon aus den Ressourcen
     */
    public static ImageIcon GetImageIcon(String resource) {
        java.net.URL url = JCommon.class.getResource(resource);
        if (url == null) {
            JLogger.log.error("### Missing resource: " + resource);
            // A missing resource is only logged; callers still get a fully transparent 16x16 icon
            // instead of null.
            return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
        }
        return new ImageIcon(url);
    }

    /**
     * Lädt ein Icon, dessen Beschreibung der übersetzte Text zum Schlüssel ist
     */
    public static ImageIcon GetImageIconWithText(String resource, String key) {
        ImageIcon icon = GetImageIcon(resource);
        // An empty key skips the translation lookup and leaves the description empty, so icons
        // without text can be loaded the same way.
        icon.setDescription(key.isEmpty() ? "" : JLocale.International.getString(key));
        return icon;
    }

    /**
     * Zeichnet b über a
     */
    public static ImageIcon AddingImageIcon(ImageIcon a, ImageIcon b) {
        // The canvas takes the larger width and the larger height, and both images are drawn at
        // the top-left corner; a 16x16 overlay on a 24x24 base therefore covers only the base's
        // upper-left part.
        BufferedImage image = new BufferedImage(Math.max(a.getIconWidth(), b.getIconWidth()),
                Math.max(a.getIconHeight(), b.getIconHeight()), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = image.createGraphics();
        g2.drawImage(a.getImage(), 0, 0, null);
        g2.drawImage(b.getImage(), 0, 0, null);
        g2.dispose();
        ImageIcon ret = new ImageIcon(image);
        // The combined icon keeps a's description, so renderers that show descriptions label it
        // like the base icon.
        ret.setDescription(a.getDescription());
        return ret;
    }

    /**
     * Gibt "UTF-8" zurück, wenn die Datei gültiges UTF-8 ist, sonst "ISO-8859-1"
     */
    public static String DetectCharSet(String file) {
        try {
            // The whole file is read into memory, and a fresh decoder reports malformed input by
            // throwing, so any invalid byte sequence lands in the CharacterCodingException branch.
            StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(Files.readAllBytes(Paths.get(file))));
            return "UTF-8";
        } catch (CharacterCodingException e) {
            return "ISO-8859-1";
        } catch (Exception e) {
            // Other failures, such as a missing or unreadable file, are logged and fall back to
            // UTF-8.
            JLogger.log.error("### Exception in DetectCharSet: " + e);
            return "UTF-8";
        }
    }
}
