package zenvefen;

/**
 * One track fix with position, time, heights and optional instrument values.
 */
public class JLogpoint {
	
	public JFlightTime time = new JFlightTime(); // time of logpoint
	public double lattitude, longitude; // location of logpoint
	public double gpsspeed=0; // ground speed in km/h
	public int height; // height in meter
	public int baroHeight;			// barometric height in meter in case of combined GPS and pressure sensor system
	/**
	 * Stays ' ' when the constructor without FixType is used.
	 */
	public char fixtype=' '; // if anything but 'A' the 3D fix is not allowed
	public double gpsheading=0; // gps signal course
	public int trueairspeed=0; // if given TAS
	public int indicatedairspeed=0; // if available
	public int windspeed=0; // if available
	public int winddirection=0;// if avalible	
	public int heading=0; // mag heading if available
	/**
	 * -1 means no airspace is assigned.
	 */
	public int airspace=-1; // index to "local" airspace table (in case of IGC logger with airspace)
	public JLogpoint(String time, double lattitude, double longitude, int height, int baroHeight)
	{
		this.time.SetTime(time);
		this.lattitude=lattitude;
		this.longitude=longitude;
		this.height=height;
		this.baroHeight=baroHeight;
		
		this.gpsspeed=0;
  	    this.trueairspeed=0;
	    this.indicatedairspeed=0;
	    this.windspeed=0;
	    this.winddirection=0;
	    this.heading=0;
	    this.airspace=-1;
	}
	 public JLogpoint(String time, double lattitude, double longitude, int height, int baroHeight,char FixType)
	 {
		 	this.time.SetTime(time);
			this.lattitude=lattitude;
			this.longitude=longitude;
			this.height=height;
			this.baroHeight=baroHeight;
			
			this.gpsspeed=0;
	  	    this.trueairspeed=0;
		    this.indicatedairspeed=0;
		    this.windspeed=0;
		    this.winddirection=0;
		    this.heading=0;
		    this.airspace=-1;
		    this.fixtype = FixType;
	 }
	 

		
			public int GetHeight()
			{
					// A GPS height of 0 counts as missing and the barometric height is used, so a
					// real GPS reading of 0 m is replaced.
					if (this.height == 0)
						return this.baroHeight;
					else
						return this.height;  // default to GPS
			}
			
			public int GetBaroHeight()
			{  
		 	   // The reverse fallback: a barometric height of 0 returns the GPS height.
		 	   if ((this.baroHeight == 0))
				    return this.height;
 		   			    else
 		   			     return this.baroHeight;
				
			}
		
	 /************************************************************************************************
	  *  Estimates the great circle distance in km between this logpoint and the given logpoint.     *
	  ************************************************************************************************/
	 public double CalcDistance(JLogpoint punkt) {
	     double dDistance = Double.MIN_VALUE;
	     double dLat1InRad = lattitude* (Math.PI / 180.);
	     double dLong1InRad = longitude * (Math.PI / 180.);
	     double dLat2InRad = punkt.lattitude * (Math.PI / 180.);
	     double dLong2InRad = punkt.longitude * (Math.PI / 180.);
	 
	     double dLongitude = dLong2InRad - dLong1InRad;
	     double dLatitude = dLat2InRad - dLat1InRad;
	 
	     // Intermediate result a.
	     double a = Math.pow(Math.sin(dLatitude / 2.0), 2.0)
	                + Math.cos(dLat1InRad) * Math.cos(dLat2InRad)
	                * Math.pow(Math.sin(dLongitude / 2.0), 2.0);
	 
	     // Intermediate result c (great circle distance in Radians).
	     double c = 2.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a));
	 
	     // Haversine formula with this radius. One degree of latitude gives about 6376.5 * π/180 ≈
	     // 111.3 km.
	     final double kEarthRadiusKms = 6376.5;
	     dDistance = kEarthRadiusKms * c;
	     return dDistance;
	 }
	
	 public double CalcSpeed(JLogpoint punkt)
	 {
		 double dist = CalcDistance(punkt); // dist in km
		 // Milliseconds to hours, e.g. 90000 ms gives 0.025 h.
		 double delta_t = time.GetMillisecondDelta(punkt.time) /1000. /60.0 /60.; // in h
		 // -1 marks two fixes with the same time, which avoids dividing by zero.
		 if (delta_t == 0.0) return -1.; else {return dist/delta_t; }
	 }
	 
	 public double CalcHeading(JLogpoint punkt)
	 {
		 
		 double dLat1InRad = lattitude* (Math.PI / 180.);
	     double dLong1InRad = longitude * (Math.PI / 180.);
	     double dLat2InRad = punkt.lattitude * (Math.PI / 180.);
	     double dLong2InRad = punkt.longitude * (Math.PI / 180.);
	 
	     double dLongitude = dLong2InRad - dLong1InRad;
	     double dLatitude = dLat2InRad - dLat1InRad;
		 
	     double y = Math.sin(dLongitude) * Math.cos(dLat2InRad);
	     double x = Math.cos(dLat1InRad) * Math.sin(dLat2InRad) -
	               Math.sin(dLat1InRad)*Math.cos(dLat2InRad)*Math.cos(dLongitude);
	     // atan2 gives -180..180 degrees. Adding 360 and taking the remainder maps this to
	     // 0..<360, e.g. -90 gives 270.
	     return (Math.atan2(y, x) * 180. / Math.PI + 360.) % 360. ;
	 }
}
