/*
 * Models one airspace whose boundary is either a list of points or a circle given by center and
 * radius. In the point list, an entry with latitude 1000 is a marker that stands for the next arc
 * in arclist, taken in order. addToFile and Create_Polyline walk both lists together.
 * CalcDrawValues derives a display center and an outer point, getHeight turns floor and ceiling
 * text into feet for ordering, and Create_Polyline fills polylist by tracing arcs and circles in
 * spherical Mercator space.
 */
package zenvefen.airspace;

import zenvefen.JLogger;

import java.awt.geom.Point2D;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.jdesktop.swingx.mapviewer.GeoPosition;

public class JAirspace implements Comparable<JAirspace> 
{
	public String AirspaceClass = "";
	public String Name = "";
	public String Ceiling = "";
	public String Floor = "";
	/**
	 * Boundary points in order; an entry with latitude 1000 is not a coordinate but takes the
	 * place of one arc from arclist.
	 */
	public ArrayList<GeoPosition> pointlist;
	public GeoPosition center = null; //only filld when circle is used
	public double radius = 0; //only filld when circle is used
	public GeoPosition drawcenter = null; //only for drawing purpose
	public GeoPosition drawradius = null;//only for drawing purpose
	/**
	 * For each arc, kreisbogen[0] is the center, [1] the start and [2] the end, and uhrzeigersinn
	 * false means counterclockwise.
	 */
	public ArrayList<JAirspaceArc> arclist;
	public boolean selected=false;
	
	//cooked polyline (with arcs transformed to points)
	public ArrayList<GeoPosition> polylist=null;
	
	public JAirspace ()
	{
		pointlist = new ArrayList<GeoPosition>();
		pointlist.clear();
		arclist = new ArrayList<JAirspaceArc>();
		arclist.clear();
	}
	
	public JAirspace (String floorstring)
	{
		pointlist = new ArrayList<GeoPosition>();
		pointlist.clear();
		arclist = new ArrayList<JAirspaceArc>();
		arclist.clear();		
		Floor = floorstring;
	}
	
	/**
	 * Moves radius/60 degrees north of center, since one minute of latitude is one nautical mile;
	 * radius 6 gives a point 0.1 degrees north.
	 */
	public GeoPosition GetRadiusPoint () 
	{
		GeoPosition gp= new GeoPosition(center.getLatitude()+(radius)/60,center.getLongitude());
		return gp;
	}
	
	/**
	 * Returns -1 only when no coordinates sum to anything; otherwise returns 0, even after a
	 * caught exception.
	 */
	public int CalcDrawValues ()
	{
		try
		{
			// A circle needs no averaging, so center and its radius point are used directly.
			if (center!=null){
				drawcenter=center;
				drawradius = GetRadiusPoint ();
				return 0;			
			}
			double lo=0;
			double la=0;
			int arccounter=0;
			for (int i=0;i<pointlist.size();i++){
				// Marker entries are counted so the mean below divides only by real points.
				if (pointlist.get(i).getLatitude()!=1000){
					la+=pointlist.get(i).getLatitude();
					lo+=pointlist.get(i).getLongitude();
				} else {
					arccounter++;
				}
			}
			//add arc points
			for (int i=0;i<arclist.size();i++){
				// Each arc adds its center, start and end, so an arc weighs three points in the
				// mean.
				la+=arclist.get(i).kreisbogen[0].getLatitude();
				la+=arclist.get(i).kreisbogen[1].getLatitude();
				la+=arclist.get(i).kreisbogen[2].getLatitude();
				lo+=arclist.get(i).kreisbogen[0].getLongitude();
				lo+=arclist.get(i).kreisbogen[1].getLongitude();
				lo+=arclist.get(i).kreisbogen[2].getLongitude();
			}
			// With both sums zero the mean is treated as undefined, which is the case for empty
			// lists.
			if (lo!=0||la!=0)
			{
				// Arithmetic mean of lat and lon; points (10,20) and (12,24) with no arcs give
				// center (11,22).
				drawcenter= new GeoPosition(la/(pointlist.size()-arccounter+arclist.size()*3), lo/(pointlist.size()-arccounter+arclist.size()*3));			
			} else {
				return -1;
			}
			//find point furthest away from center
			double maxentfernung=0;
			int maxentfernt=0;
			for (int i=0;i<pointlist.size();i++)
			{
				// The result is only compared with other distances here, so its unit does not
				// matter.
				double dist=CalcDistance(drawcenter,pointlist.get(i));
				if (dist>maxentfernung&&pointlist.get(i).getLatitude()!=1000)
				{
					maxentfernung=dist;
					maxentfernt=i;
				}	
			}
			drawradius=pointlist.get(maxentfernt);
			//look if any point of arc is further away then calculated before
			int maxentferntj=-1;		
			// maxentfernt is reused as an arc index, and maxentferntj stays -1 unless some arc
			// point lies beyond every boundary point.
			for (int i=0;i<arclist.size();i++)
			{
				for (int j=0;j<3;j++){
					double dist=CalcDistance(drawcenter,arclist.get(i).kreisbogen[j]);
					if (dist>maxentfernung)
					{
						maxentfernung=dist;
						maxentfernt=i;
						maxentferntj=j;
					}	
				}
			}
			if (maxentferntj>=0)
			{
				drawradius=arclist.get(maxentfernt).kreisbogen[maxentferntj];
			}
			return 0;
		}catch(Exception e){JLogger.log.error("### Exception in JAirspace.CalcDrawValues ( "+this.Name+"): " + e);
							return 0;}

	}
	
	//distance in nautical miles, winkel in degrees
	public static GeoPosition CalcGeoPosition (GeoPosition mitte,double winkel,double distance)
	{
		// Converts nautical miles to km, then to an angle in radians on a sphere of 6376.5 km; 10
		// NM gives 18.52 km, about 0.0029 rad.
		double distRatio = distance*1.852/(6376.5); 
	    double distRatioSine = Math.sin(distRatio);
	    double distRatioCosine = Math.cos(distRatio);

	    // grad-riant conversion
	    double startLatRad = mitte.getLatitude() * Math.PI / 180; 
	    double startLonRad = mitte.getLongitude() * Math.PI / 180;  

	    double startLatCos = Math.cos(startLatRad);
	    double startLatSin = Math.sin(startLatRad);

	    // Great-circle destination formula, with winkel as the bearing in degrees clockwise from
	    // north.
	    double endLatRads = Math.asin((startLatSin * distRatioCosine) + (startLatCos * distRatioSine * Math.cos(winkel * Math.PI / 180)));

	    double endLonRads = startLonRad + Math.atan2(Math.sin(winkel * Math.PI / 180) * distRatioSine * startLatCos, distRatioCosine - startLatSin * Math.sin(endLatRads));

	    // riant-grad conversion
	    double endLat = endLatRads * 180 / Math.PI;
	    double endLon = endLonRads * 180 / Math.PI ;
	 
	    GeoPosition gp= new GeoPosition (endLat, endLon);
	    return gp;        	
	}
	
	// ergebnis in Kilometer
	public static double CalcDistance (GeoPosition punkt1, GeoPosition punkt2) {
			
        // Haversine distance on the same 6376.5 km sphere that CalcGeoPosition uses.
        double dLat1InRad = punkt1.getLatitude() * (Math.PI / 180);
        double dLong1InRad = punkt1.getLongitude() * (Math.PI / 180);
        double dLat2InRad = punkt2.getLatitude() * (Math.PI / 180);
        double dLong2InRad = punkt2.getLongitude() * (Math.PI / 180);

        double dLongitude = dLong2InRad - dLong1InRad;
        double dLatitude = dLat2InRad - dLat1InRad;

        double a = Math.pow(Math.sin(dLatitude / 2),2) + Math.cos(dLat1InRad) * Math.cos(dLat2InRad) *
                      Math.pow(Math.sin(dLongitude / 2),2);

        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));

        double kEarthRadiusKms = 6376.5;
        double dDistance = kEarthRadiusKms * c;

        return dDistance;
    }
	
	/**
	 * Returns feet as an int; FL95 gives 9500, 1500m gives 1500*100/30.48 = 4921, and GND, SFC or
	 * an empty string give 0.
	 */
	static public int getHeight (String h1)
	{	
		double hoehe1=0;
		try {
		h1=h1.toLowerCase();
		// NOTAM heights count as 0.
		h1=h1.replace("notam", "0");
		// The longer tokens are removed first, because "msl" inside "amsl" would otherwise leave a
		// stray "a". Removing them before the "m" test also keeps MSL from being read as metres.
		h1=h1.replace("agl-amsl","");
		h1=h1.replace("amsl","");
		h1=h1.replace("msl","");
		h1=h1.replace("agl","");
		h1=h1.replace("ft","");
		h1=h1.replace("alt","");
		// Flight levels are in hundreds of feet.
		if (h1.startsWith("fl")){
			hoehe1= (Double.valueOf(h1.substring(h1.indexOf("fl")+2)))*100;	
		} else if (!(h1.contains("gnd")||h1.contains("sfc"))&&!h1.isEmpty()){
			if (h1.contains("m")){
				h1=h1.replace("m", "");
				hoehe1=(Double.valueOf(h1))*100/(30.48);
			} else {
				hoehe1=Double.valueOf(h1);
			}
		}
		}catch(NumberFormatException e){JLogger.log.error("### Airspace: Could not determine height value: "+h1);
		}finally {
		// Because the return sits in finally, any exception, not only NumberFormatException, ends
		// in the value reached so far, usually 0.
		return (int) hoehe1;}
	}
	
	/**
	 * Orders by floor height, highest floor first, because the other airspace's height comes first
	 * in the subtraction.
	 */
	@Override
	public int compareTo(JAirspace o) 
	{
		return getHeight(o.Floor) - getHeight(Floor);
	} 
	
	/**
	 * Formats as DD:MM:SS plus N/S, then DDD:MM:SS plus E/W; 47.5, 8.25 gives 47:30:00N
	 * 008:15:00E.
	 */
	public String ConverttoString (GeoPosition gp)
	{
		String lat="";
		if (gp.getLatitude()<0) lat="S"; else lat="N";
		 long latdegree= Math.round(Math.floor(Math.abs(gp.getLatitude())));
		 long latmin= Math.round(Math.floor((Math.abs(gp.getLatitude())-latdegree)*60));
		 // Seconds are rounded, while degrees and minutes are floored.
		 long latsec= Math.round((Math.abs(gp.getLatitude())-latdegree-((double)latmin/60))*3600);
	     String lon="";
		 if (gp.getLongitude()<0) lon="W"; else lon="E";
		 long londegree= Math.round(Math.floor(Math.abs(gp.getLongitude())));
		 long lonmin= Math.round(Math.floor((Math.abs(gp.getLongitude())-londegree)*60));
		 long lonsec= Math.round((Math.abs(gp.getLongitude())-londegree-((double)lonmin/60))*3600);
		 DecimalFormat df3 = new DecimalFormat("000");
		 DecimalFormat df2 = new DecimalFormat("00");
		 return df2.format(latdegree)+":"+df2.format(latmin)+":"+df2.format(latsec)+lat+" "+df3.format(londegree)+":"+df2.format(lonmin)+":"+df2.format(lonsec)+lon;
	}
	
	/**
	 * Appends one record to the file, so earlier records stay. A write failure is only logged.
	 */
	public void addToFile (String filename)
	{
		try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename, true), "UTF-8"))) {
		out.write("* \n");
		out.write("AC "+ this.AirspaceClass+"\n");
		out.write("AN "+ this.Name+"\n");
		out.write("AH "+ this.Ceiling+"\n");
		out.write("AL "+ this.Floor+"\n");
		int kreisbogen=0;
		for (int i=0;i<pointlist.size();i++)
		{
			GeoPosition gp = pointlist.get(i);
			// Each marker uses the next unused arc, and markers beyond the end of arclist write
			// nothing.
			if (gp.getLatitude()!=1000) {
				out.write("DP "+ConverttoString (gp)+"\n");
			} else {
				if (kreisbogen<arclist.size()){
					if (arclist.get(kreisbogen).uhrzeigersinn==false)
					{
						// counterclockwise
						out.write("V D=- "+"\n");
					} else {
						// clockwise
						out.write("V D=+ "+"\n");
					}
					// The arc center comes first as a variable, followed by the start and end of
					// the arc.
					out.write("V X="+ConverttoString(arclist.get(kreisbogen).kreisbogen[0])+ "\n");
					out.write("DB "+ConverttoString(arclist.get(kreisbogen).kreisbogen[1])+" , "+ConverttoString(arclist.get(kreisbogen).kreisbogen[2])+"\n");
					kreisbogen++;
				}
			}
		}
		// The English locale forces a dot as the decimal separator; a radius of 5 is written as
		// 5.00.
		if (radius>0){
			out.write("V X="+ConverttoString(center)+"\n");
	        DecimalFormat df = new DecimalFormat("####.00",DecimalFormatSymbols.getInstance(Locale.ENGLISH));
	        out.write("DC "+df.format(radius)+"\n");
		}
		}catch (IOException e) 
		{
			JLogger.log.error("### Airspace.addtoFile: Could not append Airspace " +Name+" to: "+ filename);
		}   
	}
	
	/**
	 * Skips markers, so arc points do not count; with no real points the start value 1000 is
	 * returned.
	 */
	public double most_west_coordinate ()
	{
		double most_west=1000;
		for (int i=0;i<pointlist.size();i++)
		{
			GeoPosition gp = pointlist.get(i);
			if (gp.getLatitude()!=1000){
				if (gp.getLongitude()<most_west)
				{
					most_west=gp.getLongitude();
				}
			}
		}
		return most_west;
	}

	/**
	 * Mirror of most_west_coordinate; with no real points it returns -1000.
	 */
	public double most_east_coordinate ()
	{
		double most_east=-1000;
		for (int i=0;i<pointlist.size();i++)
		{
			GeoPosition gp = pointlist.get(i);
			if (gp.getLatitude()!=1000){
				if (gp.getLongitude()>most_east)
				{
					most_east=gp.getLongitude();
				}
			}
		}
		return most_east;
	}

	/**
	 * Spherical Mercator in metres on the WGS84 equatorial radius; longitude 180 gives x =
	 * pi*6378137, about 20037508.
	 */
	public Point2D LatLonToMercator(GeoPosition gp)
	{
		 double rMajor = 6378137; //Equatorial Radius, WGS84
		 double shift = Math.PI * rMajor;
		 double x = gp.getLongitude() * shift / 180.0;

		 double y = Math.log(Math.tan((90 + gp.getLatitude() ) * Math.PI / 360.0 )) / (Math.PI / 180.0);
	    	 y = y * shift / 180.0;
	     return new Point2D.Double(x, y);
	}
	
	public GeoPosition MercatorToLatLon(double mercX, double mercY) 
	{
		 double rMajor=6378137.000;
		 
	     double shift = Math.PI * rMajor;
	     
	     double lon = mercX / shift * 180.0;
	     double lat = mercY / shift * 180.0;
	    
	     // Inverse Mercator latitude via the Gudermannian, undoing the log-tan in
	     // LatLonToMercator.
	     lat = 180 / Math.PI * (2 * Math.atan(Math.exp(lat * Math.PI / 180.0)) - Math.PI / 2.0);

	     return new GeoPosition(lat,lon);
	}
	
	/**
	 * Arcs and circles are traced in Mercator metres, so they look round on a Mercator map.
	 */
	public void Create_Polyline ()
	{
		//punkte anz ertzeugen ffür die linie
		
		int kbpanz=60; //punkte für jeden Kreisbogen
		
		//anzahl der punkte
		int punktanzahl = this.pointlist.size()+ this.arclist.size()*(kbpanz-1);
		
		double [] x,y;
		x=new double [punktanzahl];
		y=new double [punktanzahl];

		//Punkte einfügen
		int punktnr=0;	
		// Index of the next arc to use, advanced once for each marker that finds one.
		int kreisbogen=0;
		for (int i=0;i<pointlist.size();i++)
		{
			GeoPosition gp = pointlist.get(i);
			if (gp.getLatitude()!=1000) {
				x[punktnr]=gp.getLatitude();
				y[punktnr]=gp.getLongitude();
				punktnr++;
			} else {
				if (kreisbogen<arclist.size()){
					Point2D m1=LatLonToMercator(this.arclist.get(kreisbogen).kreisbogen[0]);
					Point2D m2=LatLonToMercator(this.arclist.get(kreisbogen).kreisbogen[1]);
					Point2D m3=LatLonToMercator(this.arclist.get(kreisbogen).kreisbogen[2]);
					
					//winkel bestimmen
					double w1 = Math.atan2(m2.getY() - m1.getY(), m2.getX() - m1.getX());
					// w1 is the direction from the center to the start and w2 the direction to the
					// end, both measured in the Mercator plane.
					double w2 = Math.atan2(m3.getY() - m1.getY(), m3.getX() - m1.getX());

					w1=w1*(180.0 / Math.PI);
					w2=w2*(180.0 / Math.PI);
	
					// The radius is the mean of the center-start and center-end distances, which
					// evens out any mismatch between them.
					double r = Math.sqrt((m2.getY()-m1.getY())*(m2.getY()-m1.getY())+(m2.getX()-m1.getX())*(m2.getX()-m1.getX()));
					r+= Math.sqrt((m3.getY()-m1.getY())*(m3.getY()-m1.getY())+(m3.getX()-m1.getX())*(m3.getX()-m1.getX()));
					r/=2;
					
					//Punkte errechnen
					if (this.arclist.get(kreisbogen).uhrzeigersinn==false)
					{
						for (int a=0;a<kbpanz; a++)
						{
							// Raising w2 makes the sweep rise from w1 to w2. With step (w2-w1)/59,
							// point 0 is the start and point 59 the end; w1=0 and w2=90 give steps
							// of about 1.525 degrees.
							if (w2<w1) w2+=360;
							double winkelstepsize=(w2-w1)/(kbpanz-1d);
							GeoPosition punkt = MercatorToLatLon(m1.getX() + r * Math.cos( (w1 + winkelstepsize * a) * Math.PI / 180 ) , m1.getY() + r * Math.sin( (w1 + winkelstepsize * a) * Math.PI / 180 ));
							x[punktnr]=punkt.getLatitude();
							y[punktnr]=punkt.getLongitude();
							punktnr++;
						}	
					} else {
						for (int a=0;a<kbpanz; a++)
						{
							// For clockwise arcs w1 is raised so the sweep falls; w1=0 and w2=90
							// become 360 to 90, a step of -270/59, about -4.58 degrees.
							if (w1<w2) w1+=360;
							double winkelstepsize=(w2-w1)/(kbpanz-1d);
							GeoPosition punkt = MercatorToLatLon(m1.getX() + r * Math.cos( (w1 + winkelstepsize * a) * Math.PI / 180 ) , m1.getY() + r * Math.sin( (w1 + winkelstepsize * a) * Math.PI / 180 ));
							x[punktnr]=punkt.getLatitude();
							y[punktnr]=punkt.getLongitude();
							punktnr++;
						}
					}
					kreisbogen++;
				} else {JLogger.log.error("### Create_Polyline: Error in Airspace "+ this.Name); }
			}
		}
		if (this.radius>0&&center!=null) //Bei Kreis die Polyline durch einen Kreis um das Zentrum ersetzen
		{
			GeoPosition gp = center;
			Point2D pt = LatLonToMercator(gp);
			gp = GetRadiusPoint ();
			Point2D pt1 = LatLonToMercator(gp);
			// The radius is measured as the Mercator northing difference to GetRadiusPoint, so the
			// circle matches its drawn size.
			double groesse = Math.abs(pt.getY()-pt1.getY());
			if (punktnr>0) JLogger.log.error("### Create_Polyline: Circle and another airspace not possible: "+ this.Name);
			// A circle replaces everything gathered above with 120 points 3 degrees apart, even
			// when boundary points also exist.
			punktanzahl=kbpanz*2;
			x=new double [punktanzahl];
			y=new double [punktanzahl];
			for (int a=0;a<punktanzahl; a++)
			{
				double winkelstepsize=360/punktanzahl;
				GeoPosition punkt = MercatorToLatLon(pt.getX() + groesse * Math.cos( (winkelstepsize*a) * Math.PI / 180 ) , pt.getY() + groesse * Math.sin( (winkelstepsize*a) * Math.PI / 180 ));
				x[a]=punkt.getLatitude();
				y[a]=punkt.getLongitude();
			}
		}
		polylist=new ArrayList<GeoPosition>();
		polylist.clear();
		// Only the first punktanzahl entries are copied, which is the circle count or the
		// point-plus-arc count worked out above.
		for (int i=0;i<punktanzahl;i++){
			polylist.add(new GeoPosition (x[i],y[i]));
		}
	}
}
