/*
 * Builds and holds a PDF page layout that the Simple XML library can write to and read from XML.
 * The layout holds page size and orientation names, a border-debug flag, a flight count per page,
 * a vertical repeat step and an ordered list of JPDFXML entries. Each of the five layout methods
 * clears the entry list and refills it with named entries, each given two rectangles, a font size
 * and two colours; the list variants also pass two alignments. GetPageDimension turns the stored
 * page and orientation names into a size through the pdfclown PageFormat enums. Fields that a
 * layout method does not assign keep their earlier values, so the result can depend on which
 * method ran before or on what was loaded from XML.
 */
package zenvefen.pdf;

import zenvefen.JLogger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.pdfclown.documents.PageFormat;
import org.pdfclown.documents.contents.composition.XAlignmentEnum;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * With no explicit constructor, the implicit no-argument one is used, so the field initializers
 * below are the values that remain for any optional element absent from the XML.
 */
public class JPDFLayout
{

    /**
     * Optional element, so it stays 1 when absent; A4ListLayout is the only method that changes
     * it, to 2.
     */
    @Element(name="layoutversion", required=false)
    int layoutversion=1;

    /**
     * Required element; GetPageDimension uses it only if it spells a PageFormat.SizeEnum constant
     * exactly, case included, and otherwise falls back to A4.
     */
    @Element(name="pageformat")
    String page="A4";

    /**
     * Required element checked the same way against PageFormat.OrientationEnum; the layout methods
     * write either Portrait or Landscape.
     */
    @Element(name="page_orientation")
    String page_orientation="Portrait";

    /**
     * Boxed Boolean stored under debug_draw_border; the A5 and both list layouts reset it to
     * false, while the A4 and Letter defaults leave it as it was.
     */
    @Element(name="debug_draw_border")
    Boolean debug=false;

    /**
     * Optional, default 1; the list layouts set 48 and 10, and the three single-flight layouts
     * leave whatever value it already had.
     */
    @Element(name="number_of_flights_per_page", required=false)
    int number_of_flights_per_page=1;

    /**
     * Optional, default 0; A4ListLayout stores round(8 * 1.2f) = 10, and A4DetailedListLayout
     * places its entries with that same 10 but stores 50.
     */
    @Element(name="repeat_offset_y",required=false)
    int repeat_offset_y=0;

    /**
     * Entries keep the order in which the layout methods add them, and that order is what gets
     * serialized.
     */
    @ElementList(name="entry")
    List< JPDFXML > list = new ArrayList<JPDFXML>();


    /**
     * Starts from A4 Portrait so that a size is returned even when the lookup fails; Enum.valueOf
     * matches names exactly and throws on an unknown name or null, so page "a4" or orientation
     * "portrait" ends in the catch, which logs both values and returns A4 Portrait.
     */
    public Dimension GetPageDimension()
    {
        Dimension ret=PageFormat.getSize(PageFormat.SizeEnum.A4, PageFormat.OrientationEnum.Portrait);

        try
        {
            // Both names are resolved before getSize runs, so one bad name also discards a correct
            // other one.
            ret=PageFormat.getSize(PageFormat.SizeEnum.valueOf(page), PageFormat.OrientationEnum.valueOf(page_orientation));
        } catch (Exception e)
        {
            JLogger.log.error("### Exception in GetPageDimension: "+e);
            JLogger.log.error("### Unknown Format: "+page+" "+page_orientation);
            JLogger.log.error("### Use default: A4 Portrait");
        }
        return(ret);
    }

    /**
     * Builds an A4 portrait sheet for one flight with two columns: one-row entries stacked on the
     * left, and the map, comment and five DGR_ blocks on the right. Row n of a column sits at y =
     * 50 + 12n.
     */
    public void A4DefaultLayout()
    {
        page="A4";
        page_orientation="Portrait";

        // First rectangles start at x = 40 and are 90 wide; second rectangles start at 140 and are
        // 150 wide, so the value column ends at 290.
        int startx1=40;
        int xlen1=90;
        int startx2=140;
        int xlen2=150;
        // Width that spans both columns including their 10-unit gap: 90 + 150 + 10 = 250.
        int xlen12=xlen1+xlen2+10;

        // Every row-based entry computes y = starty + counter * ylen, with font size 10.
        int starty=50;
        int ylen=12;
        int charsize=10;
        // Shift from the first to the second column: 140 + 150 + 10 - 40 = 260, so second-column
        // entries start at x = 300, 10 units right of the value column's end.
        int deltax=startx2+xlen2+10-startx1;
        // Raises the second rectangle of Tags, IGCIcon and OLCCategory by one unit relative to
        // their row.
        int iconoffsety=-1;
        Color idcolor=Color.GRAY;
        Color textcolor=Color.BLACK;

        // counter is the row index inside the current column, and dx is the column's x shift,
        // which stays 0 until the second column.
        int counter=0;
        int dx=0;

        // Clearing first makes each call replace the entries rather than append to an earlier
        // layout.
        list.clear();
        dx=0;
        // Zero-size first rectangle; the second is charsize*3 + 6 = 36 high with font 30, which is
        // the three rows that counter += 3 then skips.
        list.add(new JPDFXML("Flightnumber", new Rectangle2D.Double(0, 0, 0, 0), new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, charsize*3+6),  charsize*3, idcolor, textcolor));
        counter+=3;

        dx=0;
        // On row 3 at y = 50 + 36 - 1 = 85, spanning both columns at width 250.
        list.add(new JPDFXML("Tags", new Rectangle2D.Double(0, 0, 0, 0), new Rectangle2D.Double(startx1+dx,starty+counter*ylen+iconoffsety, xlen12, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        // From here on, each entry pairs a first rectangle at x = 40 with a second at x = 140 on
        // the same row; Date is on row 4, y = 98.
        list.add(new JPDFXML("Date", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        dx=0;
        list.add(new JPDFXML("LocalStartTime", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        list.add(new JPDFXML("Duration", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        dx=0;
        list.add(new JPDFXML("Site", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        list.add(new JPDFXML("Country", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        dx=0;
        list.add(new JPDFXML("LaunchSite", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        dx=0;
        list.add(new JPDFXML("LandingSite", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        dx=0;
        list.add(new JPDFXML("Pilot", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        dx=0;
        list.add(new JPDFXML("GliderType", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        list.add(new JPDFXML("GliderID", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        dx=0;
        list.add(new JPDFXML("compID", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        list.add(new JPDFXML("compClass", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

         dx=0;
         list.add(new JPDFXML("GPSID", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
         counter++;

         dx=0;
         // The second rectangle moves right by charsize to x = 150 but keeps the full 150 width,
         // so it ends at 300.
         list.add(new JPDFXML("IGCFILE", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx+charsize,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
         // Added without advancing counter, so it shares row 17 with IGCFILE; its first rectangle
         // is only charsize (10) wide, and its second starts at x = 140, one unit higher.
         list.add(new JPDFXML("IGCIcon", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, charsize, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen+iconoffsety, xlen2, 1*ylen),  charsize, idcolor, textcolor));
         counter++;

        dx=0;
        list.add(new JPDFXML("StartHeight", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        list.add(new JPDFXML("LandingHeight", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        dx=0;
        list.add(new JPDFXML("MaxHeight", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        list.add(new JPDFXML("HeightGain", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        dx=0;
        // Only the second rectangle takes iconoffsety here.
        list.add(new JPDFXML("OLCCategory", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen+iconoffsety, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        list.add(new JPDFXML("OLCPoints", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        dx=0;
        list.add(new JPDFXML("OLCKM", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        list.add(new JPDFXML("AverageSpeed", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        dx=0;
        // Leaves row 26 blank after AverageSpeed on row 25.
        counter++;
        // First rectangle on row 27 (y = 374); the second starts on row 28 (y = 386), 250 wide and
        // 36 rows = 432 high, ending at y = 818.
        list.add(new JPDFXML("Photos", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx1+dx,starty+(counter+1)*ylen, xlen12, 36*ylen),  charsize, idcolor, textcolor));

        // Second Column
        counter=0;
        // With counter back at 0, the second column starts level with Flightnumber at y = 50, and
        // each entry below uses x = 40 + 260 = 300.
        dx=deltax;

        // 12 rows (144) high; counter += 13 leaves one empty row before Comment.
        list.add(new JPDFXML("Map", new Rectangle2D.Double(0, 0, 0, 0), new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen12, 12*ylen), charsize, idcolor, textcolor));
        counter+=13;
        // First rectangle on row 13 (y = 206) and a 10-row second rectangle from row 14, so += 11
        // covers both.
        list.add(new JPDFXML("Comment", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx1+dx,starty+(counter+1)*ylen, xlen12, 10*ylen), charsize, idcolor, textcolor));
        counter+=11;
        // Five 8-row (96) blocks from row 24; DGR_Heading starts on row 56 (y = 722) and ends at
        // 818, level with the bottom of Photos in the first column.
        list.add(new JPDFXML("DGR_Height", new Rectangle2D.Double(0, 0, 0, 0), new Rectangle2D.Double(startx1+dx, starty+counter*ylen, xlen12, 8*ylen),  charsize, idcolor, textcolor));
        counter+=8;
        list.add(new JPDFXML("DGR_Distance", new Rectangle2D.Double(0, 0, 0, 0), new Rectangle2D.Double(startx1+dx, starty+counter*ylen, xlen12, 8*ylen),  charsize, idcolor, textcolor));
        counter+=8;
        list.add(new JPDFXML("DGR_Vario", new Rectangle2D.Double(0, 0, 0, 0), new Rectangle2D.Double(startx1+dx, starty+counter*ylen, xlen12, 8*ylen),  charsize, idcolor, textcolor));
        counter+=8;
        list.add(new JPDFXML("DGR_Speed", new Rectangle2D.Double(0, 0, 0, 0), new Rectangle2D.Double(startx1+dx, starty+counter*ylen, xlen12, 8*ylen),  charsize, idcolor, textcolor));
        counter+=8;
        list.add(new JPDFXML("DGR_Heading", new Rectangle2D.Double(0, 0, 0, 0), new Rectangle2D.Double(startx1+dx, starty+counter*ylen, xlen12, 8*ylen),  charsize, idcolor, textcolor));
        counter+=8;
    }

    /**
     * Same entries, order and first-column geometry as A4DefaultLayout on a Letter page; only the
     * column gap and the heights of Photos and the DGR_ blocks differ.
     */
    public void LetterDefaultLayout()
    {
        page="Letter";
        page_orientation="Portrait";

        int startx1=40;
        int xlen1=90;
        int startx2=140;
        int xlen2=150;
        int xlen12=xlen1+xlen2+10;

        int starty=50;
        int ylen=12;
        int charsize=10;
        // Gap of 20 instead of 10: 140 + 150 + 20 - 40 = 270, so the second column starts at x =
        // 310.
        int deltax=startx2+xlen2+20-startx1;
        int iconoffsety=-1;
        Color idcolor=Color.GRAY;
        Color textcolor=Color.BLACK;

        int counter=0;
        int dx=0;

        list.clear();
        dx=0;
        list.add(new JPDFXML("Flightnumber", new Rectangle2D.Double(0, 0, 0, 0), new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, charsize*3+6),  charsize*3, idcolor, textcolor));
        counter+=3;

        dx=0;
        list.add(new JPDFXML("Tags", new Rectangle2D.Double(0, 0, 0, 0), new Rectangle2D.Double(startx1+dx,starty+counter*ylen+iconoffsety, xlen12, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        list.add(new JPDFXML("Date", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        dx=0;
        list.add(new JPDFXML("LocalStartTime", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        list.add(new JPDFXML("Duration", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        dx=0;
        list.add(new JPDFXML("Site", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        list.add(new JPDFXML("Country", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        dx=0;
        list.add(new JPDFXML("LaunchSite", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        dx=0;
        list.add(new JPDFXML("LandingSite", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        dx=0;
        list.add(new JPDFXML("Pilot", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        dx=0;
        list.add(new JPDFXML("GliderType", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        list.add(new JPDFXML("GliderID", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        dx=0;
        list.add(new JPDFXML("compID", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        list.add(new JPDFXML("compClass", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        dx=0;
        list.add(new JPDFXML("GPSID", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        dx=0;
        list.add(new JPDFXML("IGCFILE", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx+charsize,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        list.add(new JPDFXML("IGCIcon", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, charsize, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen+iconoffsety, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        dx=0;
        list.add(new JPDFXML("StartHeight", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        list.add(new JPDFXML("LandingHeight", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        dx=0;
        list.add(new JPDFXML("MaxHeight", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        list.add(new JPDFXML("HeightGain", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        dx=0;
        list.add(new JPDFXML("OLCCategory", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen+iconoffsety, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        list.add(new JPDFXML("OLCPoints", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        dx=0;
        list.add(new JPDFXML("OLCKM", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        list.add(new JPDFXML("AverageSpeed", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        dx=0;
        counter++;
        // 31 rows instead of 36: from y = 386 the area is 372 high and ends at y = 758.
        list.add(new JPDFXML("Photos", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx1+dx,starty+(counter+1)*ylen, xlen12, 31*ylen),  charsize, idcolor, textcolor));

        // Second Column
        counter=0;
        dx=deltax;

        // Map and Comment occupy the same rows as on A4, shifted to x = 310.
        list.add(new JPDFXML("Map", new Rectangle2D.Double(0, 0, 0, 0), new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen12, 12*ylen), charsize, idcolor, textcolor));
        counter+=13;
        list.add(new JPDFXML("Comment", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx1+dx,starty+(counter+1)*ylen, xlen12, 10*ylen), charsize, idcolor, textcolor));
        counter+=11;
        // 7-row (84) blocks instead of 8 on rows 24, 31, 38, 45 and 52, so DGR_Heading ends at 50
        // + 624 + 84 = 758, matching Photos.
        list.add(new JPDFXML("DGR_Height", new Rectangle2D.Double(0, 0, 0, 0), new Rectangle2D.Double(startx1+dx, starty+counter*ylen, xlen12, 7*ylen),  charsize, idcolor, textcolor));
        counter+=7;
        list.add(new JPDFXML("DGR_Distance", new Rectangle2D.Double(0, 0, 0, 0), new Rectangle2D.Double(startx1+dx, starty+counter*ylen, xlen12, 7*ylen),  charsize, idcolor, textcolor));
        counter+=7;
        list.add(new JPDFXML("DGR_Vario", new Rectangle2D.Double(0, 0, 0, 0), new Rectangle2D.Double(startx1+dx, starty+counter*ylen, xlen12, 7*ylen),  charsize, idcolor, textcolor));
        counter+=7;
        list.add(new JPDFXML("DGR_Speed", new Rectangle2D.Double(0, 0, 0, 0), new Rectangle2D.Double(startx1+dx, starty+counter*ylen, xlen12, 7*ylen),  charsize, idcolor, textcolor));
        counter+=7;
        list.add(new JPDFXML("DGR_Heading", new Rectangle2D.Double(0, 0, 0, 0), new Rectangle2D.Double(startx1+dx, starty+counter*ylen, xlen12, 7*ylen),  charsize, idcolor, textcolor));
        counter+=7;
    }

    /**
     * Denser single-flight layout for A5 portrait with origin (30, 30), rows 8 apart and font 7.
     * The first column also carries Comment, a wide Map and DGR_Height, while the second column
     * holds only Photos.
     */
    public void A5DefaultLayout()
    {
        page="A5";
        page_orientation="Portrait";
        debug=false;

        int startx1=30;
        int xlen1=80;
        int startx2=120;
        int xlen2=130;
        // 80 + 130 + 10 = 220 for entries that span the label and value columns.
        int xlen12=xlen1+xlen2+10;
        // Width of the Photos column; Map and DGR_Height use xlen12 + xlen3 + 10 = 360 to reach
        // under it.
        int xlen3=130;

        int starty=30;
        int ylen=8;
        int charsize=7;
        // 120 + 130 + 10 - 30 = 230, so the second column starts at x = 260.
        int deltax=startx2+xlen2+10-startx1;
        int iconoffsety=-1;
        Color idcolor=Color.GRAY;
        Color textcolor=Color.BLACK;

        int counter=0;
        int dx=0;

        list.clear();
        dx=0;
        // 7*3 + 4 = 25 high with font 21; Tags follows on the same row 0 at x = 120 because
        // counter is not advanced between them.
        list.add(new JPDFXML("Flightnumber", new Rectangle2D.Double(0, 0, 0, 0), new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, charsize*3+4),  charsize*3, idcolor, textcolor));

        list.add(new JPDFXML("Tags", new Rectangle2D.Double(0, 0, 0, 0), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter+=2;

        dx=0;
        // After += 2 and this increment, Date lands on row 3, y = 30 + 24 = 54.
        counter++;

        list.add(new JPDFXML("Date", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        dx=0;
        list.add(new JPDFXML("LocalStartTime", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        list.add(new JPDFXML("Duration", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        dx=0;
        list.add(new JPDFXML("Site", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        list.add(new JPDFXML("Country", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        dx=0;
        list.add(new JPDFXML("LaunchSite", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        dx=0;
        list.add(new JPDFXML("LandingSite", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        dx=0;
        list.add(new JPDFXML("Pilot", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        dx=0;
        list.add(new JPDFXML("GliderType", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        list.add(new JPDFXML("GliderID", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        dx=0;
        list.add(new JPDFXML("compID", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        list.add(new JPDFXML("compClass", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        dx=0;
        list.add(new JPDFXML("GPSID", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        dx=0;
        // Here the shifted second rectangle is also narrowed by charsize, to x = 127 and width
        // 123, so it still ends at 250 like the other value rectangles.
        list.add(new JPDFXML("IGCFILE", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx+charsize,starty+counter*ylen, xlen2-charsize, 1*ylen),  charsize, idcolor, textcolor));
        list.add(new JPDFXML("IGCIcon", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, charsize, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen+iconoffsety, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        dx=0;
        list.add(new JPDFXML("StartHeight", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        list.add(new JPDFXML("LandingHeight", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        dx=0;
        list.add(new JPDFXML("MaxHeight", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        list.add(new JPDFXML("HeightGain", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        dx=0;
        list.add(new JPDFXML("OLCCategory", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen+iconoffsety, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        list.add(new JPDFXML("OLCPoints", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        dx=0;
        list.add(new JPDFXML("OLCKM", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        counter++;

        list.add(new JPDFXML("AverageSpeed", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx2+dx,starty+counter*ylen, xlen2, 1*ylen),  charsize, idcolor, textcolor));
        // += 2 leaves a blank row after AverageSpeed (row 24), putting Comment's first rectangle
        // on row 26, y = 238.
        counter+=2;

        list.add(new JPDFXML("Comment", new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen1, 1*ylen), new Rectangle2D.Double(startx1+dx,starty+(counter+1)*ylen, xlen12, 10*ylen), charsize, idcolor, textcolor));
        // Ten comment rows, plus the row above them, plus one blank row, take counter from 26 to
        // 38.
        counter+=10+2;

        // Row 38 (y = 334), 18 rows = 144 high, and 360 wide from x = 30 to 390, which is the
        // right edge of the Photos column (260 + 130).
        list.add(new JPDFXML("Map", new Rectangle2D.Double(0, 0, 0, 0), new Rectangle2D.Double(startx1+dx, starty+counter*ylen, xlen12+xlen3+10, 18*ylen), charsize, idcolor, textcolor));
        counter+=18+1;

        // += 19 leaves one blank row, so this block starts at row 57 (y = 486), is 80 high and
        // ends at 566.
        list.add(new JPDFXML("DGR_Height", new Rectangle2D.Double(0, 0, 0, 0), new Rectangle2D.Double(startx1+dx, starty+counter*ylen, xlen12+xlen3+10, 10*ylen),  charsize, idcolor, textcolor));
        counter+=10;

        // Second Column
        counter=0;
        dx=deltax;

        // With counter at 0, Photos sits at (260, 30), 130 wide and 37 rows = 296 high, ending at
        // y = 326, just above the Map that begins at 334.
        list.add(new JPDFXML("Photos", new Rectangle2D.Double(0, 0, 0, 0), new Rectangle2D.Double(startx1+dx,starty+counter*ylen, xlen3, 37*ylen), charsize, idcolor, textcolor));
    }

    /**
     * Tabular layout on landscape A4 with 48 flights per page: one column per identifier from left
     * to right, with each column's label and value rectangles sharing its x.
     */
    public void A4ListLayout() {
        layoutversion = 2;
        page = "A4";
        page_orientation = "Landscape";
        debug = false;
        number_of_flights_per_page = 48;

        // x of the current column, advanced after each entry.
        int startx = 25;

        int starty = 50;

        // Font 8; label and value rectangles are charsize + 2 = 10 high.
        int charsize = 8;
        Color idcolor = Color.GRAY;
        Color textcolor = Color.BLACK;

        // round(9.6) = 10, the same as the value rectangle height; idoffset_y is round(4.0) = 4.
        repeat_offset_y = Math.round(charsize * 1.2f);
        int idoffset_y = Math.round(charsize * 0.5f);
        // Horizontal gap between neighbouring columns.
        int x_offset = 5;


        // One width per identifier plus a trailing 0, because the loop reads xlen[nr + 1] and the
        // last identifier (Tags, nr = 15) needs xlen[16]; starting at 25 with 5-unit gaps, Tags
        // begins at 650 and ends at 795.
        int[] xlen = {15, 42, 9, 35, 35, 70, 70, 60, 30, 30, 30, 9, 30, 40, 45, 145, 0};
        // alternating vertical offset of the labels so that neighbouring labels don't overlap
        int[] idoffset = {0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0};

         // Sixteen names; text_align and idoffset are longer, and only their first 16 entries are
         // read.
         String[] identifier = {"Flightnumber", "Date", "StartType", "LocalStartTime", "Duration", "Pilot", "Site", "GliderType", "StartHeight", "MaxHeight", "LandingHeight", "OLCCategory", "OLCPoints", "OLCKM", "AverageSpeed", "Tags"};
         // Passed as the last constructor argument: Date, LocalStartTime and Duration are Center;
         // Pilot, Site and GliderType are Left; the rest are Right.
         XAlignmentEnum[] text_align = {XAlignmentEnum.Right, XAlignmentEnum.Center, XAlignmentEnum.Right, XAlignmentEnum.Center, XAlignmentEnum.Center, XAlignmentEnum.Left, XAlignmentEnum.Left, XAlignmentEnum.Left, XAlignmentEnum.Right, XAlignmentEnum.Right, XAlignmentEnum.Right, XAlignmentEnum.Right, XAlignmentEnum.Right, XAlignmentEnum.Right, XAlignmentEnum.Right, XAlignmentEnum.Right, XAlignmentEnum.Right};

        list.clear();
        for (int nr = 0; nr < identifier.length; nr++) {
            // The first rectangle is at y = 50 or 58 (idoffset[nr] * charsize) and reaches across
            // the next column, e.g. 15 + 42 + 5 = 62 for Flightnumber; the second is at y = 50 +
            // 20 + 4 = 74 and exactly xlen[nr] wide.
            list.add(new JPDFXML(identifier[nr], new Rectangle2D.Double(startx, starty + idoffset[nr] * charsize, xlen[nr] + xlen[nr + 1] + x_offset, charsize + 2), new Rectangle2D.Double(startx, starty + 2 * repeat_offset_y + idoffset_y, xlen[nr], charsize + 2), charsize, idcolor, textcolor, XAlignmentEnum.Left, text_align[nr]));
            // Date therefore starts at 25 + 15 + 5 = 45.
            startx += xlen[nr] + x_offset;
        }
    }

    /**
     * Landscape A4 table with 10 flights per page, two rows of columns per flight and a Comment
     * line; unlike A4ListLayout it does not assign layoutversion.
     */
    public void A4DetailedListLayout() {
        page="A4";
        page_orientation="Landscape";
        debug=false;
        number_of_flights_per_page=10;

        int startx=30;
        int starty=50;

        int charsize=8;
        Color idcolor=Color.GRAY;
        // Passed for the second-row entries, which use this colour in the same argument position
        // that idcolor fills elsewhere.
        Color idcolor2=Color.LIGHT_GRAY;
        Color textcolor=Color.BLACK;

        // 10, as in A4ListLayout; every position below uses this 10, and only the final statement
        // scales the stored field.
        repeat_offset_y=Math.round(charsize*1.2f);
        int idoffset_y=Math.round(charsize*0.5f);
        int x_offset=5;


        // Widths for the 16 first-row identifiers plus a trailing 0, which the last one reads as
        // xlen[nr + 1].
        int[] xlen={15,42,9,35,35,90,90,80,40,40,40,40,9,30,40,45,  0};
        // Nine second-row widths plus a trailing 0; the leading 15 matches xlen[0], so the second
        // entry of each row starts at the same x = 50.
        int[] xlen2={15,90,90,90,90,90,90,90,150,0};
        // alternating vertical offset of the labels so that neighbouring labels don't overlap
        int[] idoffset={0,1,0,1,0,1,0,1,0,1,0,1,0,1,0,1,0,1,0};
        // 2 and 3 times repeat_offset_y put second-row first rectangles at y = 70 and 80, below
        // the first row's 50 and 60.
        int[] idoffset2={2,3,2,3,2,3,2,3,2,3,2,3,2,3,2,3,2,3,2};

        String[] identifier={"Flightnumber","Date","StartType","LocalStartTime","Duration","Site","LaunchSite","Country",
            "StartHeight","MaxHeight","LandingHeight","HeightGain","OLCCategory","OLCPoints","OLCKM","AverageSpeed"};
        // The first name takes the 15-wide slot under Flightnumber.
        String[] identifier2={"leer","Pilot","LandingSite","GliderID","GliderType","compID","compClass",
            "GPSID","Tags"};
        // 17 entries, of which only the first 16 are read.
        XAlignmentEnum[] text_align={XAlignmentEnum.Right,XAlignmentEnum.Right,XAlignmentEnum.Right,XAlignmentEnum.Right,
                XAlignmentEnum.Right,XAlignmentEnum.Left,XAlignmentEnum.Left,XAlignmentEnum.Left,XAlignmentEnum.Right,
                XAlignmentEnum.Right,XAlignmentEnum.Right,XAlignmentEnum.Right,XAlignmentEnum.Right,XAlignmentEnum.Right,
                XAlignmentEnum.Right,XAlignmentEnum.Right,  XAlignmentEnum.Right};
        // All Left; only the first nine are read.
        XAlignmentEnum[] text_align2={XAlignmentEnum.Left,XAlignmentEnum.Left,XAlignmentEnum.Left,XAlignmentEnum.Left,
                XAlignmentEnum.Left,XAlignmentEnum.Left,XAlignmentEnum.Left,XAlignmentEnum.Left, XAlignmentEnum.Left,
                XAlignmentEnum.Left,XAlignmentEnum.Left,XAlignmentEnum.Left,XAlignmentEnum.Left,XAlignmentEnum.Left,
                XAlignmentEnum.Left,XAlignmentEnum.Left,  XAlignmentEnum.Left};

        list.clear();

        int sx=startx;
        // Added outside the loop because its value rectangle and font are 3*charsize = 24; placed
        // at y = 50 + 40 + 4 = 94, it reaches y = 118, past the first value row at 94 to 104.
        list.add(new JPDFXML(identifier[0], new Rectangle2D.Double(sx, starty+idoffset[0]*repeat_offset_y, xlen[0]+xlen[1]+x_offset, charsize+2),
                new Rectangle2D.Double(sx, starty + 4*repeat_offset_y+idoffset_y, xlen[0], 3*charsize), 3*charsize ,idcolor,textcolor, XAlignmentEnum.Left, text_align[0]));
        sx+=xlen[0]+x_offset;
        // Same pattern as A4ListLayout, except that labels alternate between y = 50 and 60
        // (idoffset times repeat_offset_y, not charsize) and values sit at y = 94.
        for (int nr=1; nr < identifier.length; nr++)
        {
            list.add(new JPDFXML(identifier[nr], new Rectangle2D.Double(sx, starty+idoffset[nr]*repeat_offset_y, xlen[nr]+xlen[nr+1]+x_offset, charsize+2),
                    new Rectangle2D.Double(sx, starty + 4*repeat_offset_y+idoffset_y, xlen[nr], charsize + 2), charsize ,idcolor,textcolor, XAlignmentEnum.Left, text_align[nr]));
            sx+=xlen[nr]+x_offset;
        }

        // The second row restarts at x = 30, with values at y = 50 + 50 + 4 = 104.
        sx=startx;
        for (int nr=0; nr < identifier2.length; nr++)
        {
            list.add(new JPDFXML(identifier2[nr], new Rectangle2D.Double(sx, starty+idoffset2[nr]*repeat_offset_y, xlen2[nr]+xlen2[nr+1]+x_offset, charsize+2),
                    new Rectangle2D.Double(sx, starty + 5*repeat_offset_y+idoffset_y, xlen2[nr], charsize + 2), charsize ,idcolor2,textcolor, XAlignmentEnum.Left, text_align2[nr]));
            sx+=xlen2[nr]+x_offset;
        }

        // Zero-size first rectangle; the second sits at x = 30 + 15 = 45 and y = 50 + 60 + 4 =
        // 114, 300 wide, one line below the second value row.
        list.add(new JPDFXML("Comment", new Rectangle2D.Double(0, 0, 0, 0), new Rectangle2D.Double(startx+xlen[0],starty+ 6*repeat_offset_y+idoffset_y, 300, charsize+2),
                charsize, idcolor, textcolor, XAlignmentEnum.Left, XAlignmentEnum.Left));

        // Must run last because every position above was computed with step 10; the stored step
        // becomes 50.
        repeat_offset_y*=5;
    }
}
