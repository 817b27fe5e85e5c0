/*
 * Holds one element of a PDF layout, mapped to and from XML by Simple XML annotations. An element
 * has an identifier box and a text box, each with position, size, RGB text colour and alignment,
 * plus one character size. Simple XML creates instances through the no-argument constructor and
 * then fills the elements it finds, so optional colours, alignments and charsize missing from a
 * file keep that constructor's values. The other constructors build elements in code from
 * rectangles and Colors, and getIDpos and getTextpos turn the stored numbers back into rectangles.
 */
package zenvefen.pdf;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

import org.pdfclown.documents.contents.composition.XAlignmentEnum;
import org.simpleframework.xml.Element;

public class JPDFXML {
	/**
	 * Read and written under the XML name "element", not "ID".
	 */
	@Element(name="element")
	String ID;
	
	@Element(name="id_posx")
	double id_posx;
	@Element(name="id_posy")
	double id_posy;
	@Element(name="id_width")
	double id_width;
	@Element(name="id_height")
	double id_height;
	
	/**
	 * Optional; when absent, each channel keeps the 255 set by the no-argument constructor.
	 */
	@Element(name="id_textcolor_red", required=false)
	int id_color_r;
	@Element(name="id_textcolor_green", required=false)
	int id_color_g;
	@Element(name="id_textcolor_blue", required=false)
	int id_color_b;
	
	/**
	 * Optional; when absent it stays Left.
	 */
	@Element(name="id_align", required=false)
	XAlignmentEnum id_align;
	
	@Element(name="text_posx")
	double text_posx;
	@Element(name="text_posy")
	double text_posy;
	@Element(name="text_width")
	double text_width;
	@Element(name="text_height")
	double text_height;
	
	@Element(name="text_textcolor_red", required=false)
	int text_color_r;
	@Element(name="text_textcolor_green", required=false)
	int text_color_g;
	@Element(name="text_textcolor_blue", required=false)
	int text_color_b;
	
	@Element(name="text_align", required=false)
	XAlignmentEnum text_align;
	
	/**
	 * Optional; when absent it stays 10.
	 */
	@Element(name="charsize", required=false)
	int charsize;
		
	/**
	 * The defaults give white text, left alignment and size 10, with both boxes at the origin and
	 * of zero size.
	 */
	public JPDFXML()
	{
		ID = "";
		id_posx = 0;
		id_posy = 0;
		id_width = 0;
		id_height = 0;
		id_color_r = 255;
		id_color_g = 255;
		id_color_b = 255;
		id_align = XAlignmentEnum.Left;
		text_posx = 0;
		text_posy = 0;
		text_width = 0;
		text_height = 0;
		text_color_r = 255;
		text_color_g = 255;
		text_color_b = 255;
		text_align = XAlignmentEnum.Left;
		charsize = 10;
	}

	/**
	 * Splits each rectangle and Color into separate fields, so all four of those arguments must be
	 * non-null. The channels come from Color getters and therefore lie between 0 and 255.
	 */
	public JPDFXML(String id, Rectangle2D.Double pos_id, Rectangle2D.Double pos_text, int charsize, Color id_color, Color text_color, XAlignmentEnum id_align, XAlignmentEnum text_align)
	{
		ID = id;
		this.id_posx = pos_id.x;
		this.id_posy = pos_id.y;
		this.id_width = pos_id.width;
		this.id_height = pos_id.height;
		this.id_color_r = id_color.getRed();
		this.id_color_g = id_color.getGreen();
		this.id_color_b = id_color.getBlue();
		this.id_align = id_align;
		this.text_posx = pos_text.x;
		this.text_posy = pos_text.y;
		this.text_width = pos_text.width;
		this.text_height = pos_text.height;
		this.text_color_r = text_color.getRed();
		this.text_color_g = text_color.getGreen();
		this.text_color_b = text_color.getBlue();
		this.text_align = text_align;
		this.charsize = charsize;
	}

	/**
	 * Same as the full constructor, but both alignments are fixed to Left.
	 */
	public JPDFXML(String id, Rectangle2D.Double pos_id, Rectangle2D.Double pos_text, int charsize, Color id_color, Color text_color)
	{
		this.id_align = XAlignmentEnum.Left;
		this.text_align = XAlignmentEnum.Left;
		ID = id;
		this.id_posx = pos_id.x;
		this.id_posy = pos_id.y;
		this.id_width = pos_id.width;
		this.id_height = pos_id.height;
		this.id_color_r = id_color.getRed();
		this.id_color_g = id_color.getGreen();
		this.id_color_b = id_color.getBlue();
		this.text_posx = pos_text.x;
		this.text_posy = pos_text.y;
		this.text_width = pos_text.width;
		this.text_height = pos_text.height;
		this.text_color_r = text_color.getRed();
		this.text_color_g = text_color.getGreen();
		this.text_color_b = text_color.getBlue();
		this.charsize = charsize;
	}
	
	public String getID() {
		return ID;
	}
	
	public void setID(String id) {
		ID = id;
	}
	
	public int getCharsize() {
		return charsize;
	}

	public void setCharsize(int charsize) {
		this.charsize = charsize;
	}

	public double getID_posx() {
		return id_posx;
	}

	public double getID_posy() {
		return id_posy;
	}

	public double getID_width() {
		return id_width;
	}
	
	public double getID_height() {
		return id_height;
	}
	
	public double getText_posx() {
		return text_posx;
	}
	
	public double getText_posy() {
		return text_posy;
	}
	
	public double getText_width() {
		return text_width;
	}
	
	public double getText_height() {
		return text_height;
	}
	
	public void setID_posx(double value) {
		id_posx = value;
	}
	
	public void setID_posy(double value) {
		id_posy = value;
	}

	public void setID_width(double value) {
		id_width = value;
	}

	public void setID_height(double value) {
		id_height = value;
	}

	public void setText_posx(double value) {
		text_posx = value;
	}

	public void setText_posy(double value) {
		text_posy = value;
	}

	public void setText_width(double value) {
		text_width = value;
	}

	public void setText_height(double value) {
		text_height = value;
	}

	/**
	 * The colour setters store values without a range check, unlike the constructors, which take
	 * them from Color.
	 */
	public void setText_color_r(int value) {
		text_color_r = value;
	}

	public void setText_color_g(int value) {
		text_color_g = value;
	}

	public void setText_color_b(int value) {
		text_color_b = value;
	}

	public void setId_color_r(int value) {
		id_color_r = value;
	}

	public void setId_color_g(int value) {
		id_color_g = value;
	}

	public void setId_color_b(int value) {
		id_color_b = value;
	}
	
	
	public int getText_color_r() {
		return text_color_r;
	}

	public int getText_color_g() {
		return text_color_g;
	}

	public int getText_color_b() {
		return text_color_b;
	}

	public int getId_color_r() {
		return id_color_r;
	}

	public int getId_color_g() {
		return id_color_g;
	}

	public int getId_color_b() {
		return id_color_b;
	}
	
	/**
	 * Returns a new rectangle on each call, so changing the result does not change this element;
	 * use the setters instead.
	 */
	public Rectangle2D.Double getIDpos()
	{
		return new Rectangle2D.Double(id_posx,id_posy,id_width,id_height);
	}

	public Rectangle2D.Double getTextpos()
	{
		return new Rectangle2D.Double(text_posx,text_posy,text_width,text_height);
	}
	
}
