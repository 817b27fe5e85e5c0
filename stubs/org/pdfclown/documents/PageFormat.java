/*
 * Stand-in for PDF Clown's PageFormat (PDF Clown is not served by Maven Central).
 * Written for zenvefen from its callers: page sizes in points (1/72 inch).
 */
package org.pdfclown.documents;

import java.awt.Dimension;

public final class PageFormat {

    /**
     * Only three sizes here; PDF Clown's SizeEnum has many more.
     */
    public enum SizeEnum {
        A4(595, 842),
        A5(420, 595),
        Letter(612, 792);

        final int width;
        final int height;

        SizeEnum(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public enum OrientationEnum {
        Portrait,
        Landscape
    }

    private PageFormat() {
    }

    public static Dimension getSize(SizeEnum size, OrientationEnum orientation) {
        return orientation == OrientationEnum.Landscape
                ? new Dimension(size.height, size.width)
                : new Dimension(size.width, size.height);
    }
}
