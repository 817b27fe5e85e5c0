/*
 * Represents a time of day or a signed duration as hour, minute and second fields, stored as XML
 * attributes. A negative value carries its sign in every field, as SetTime produces, and toString
 * prints it with a single leading minus. add and minus carry between fields and wrap hours into
 * 0..23, and each hands off to the other when the operand's hour is negative. compareTo orders by
 * hour, then minute, then second.
 */
package zenvefen;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.simpleframework.xml.Attribute;

public class JFlightTime implements Comparable<JFlightTime>
{
	    @Attribute(name="hour")
        public int hour;
		@Attribute(name="minute")
        public int minute;
		@Attribute(name="second")
        public int second;

        /**
         * Standardkonstruktor (00:00:00)
         */
		public JFlightTime()
		{
			second = 0;
			minute = 0;
			hour = 0;
		}

		/**
	     * Konstruktor mit Stunden, Minuten, Sekunden
	     * 
	     * @param h	Stunden
	     * @param m	Minuten
	     * @param s	Sekunden
	     * 
	     */
		public JFlightTime(int h, int m, int s)
		{
			second = s;
			minute = m;
			hour = h;
		}


		/**
	     * Konstruktor mit Flugzeit in Sekunden
	     * 
	     * @param seconds	Sekunden
	     * 
	     */
	    public JFlightTime(long seconds)
	    {
	        // Splits a total number of seconds, e.g. 3725 gives hour 1, minute 2, second 5; hours
	        // do not wrap at 24.
	        hour = (int) (seconds/60/60);
	        minute = (int) ((seconds-(hour*60*60))/60);
	        second = (int) (seconds - hour*60*60 - minute*60);
	    }

	    /**
	     * Gibt die Flugzeit in Sekunden (ohne Datum) zurück
	     * 
	     * @return Flugzeit in Sekunden
	     * 
	     */
	    public long GetSeconds()
	    {
	        return (second + 60*minute + 3600L*hour);
	    }

	    
	    /**
	     * Differenz zu zeit in Millisekunden, negative Differenzen werden über Mitternacht gerechnet
	     */
	    public long GetMillisecondDelta(JFlightTime zeit)
	    {
	    	// Example: this 01:00:00 and zeit 23:00:00 give 3600 - 82800 = -79200 s; adding 86400
	    	// gives 7200 s, or 7,200,000 ms across midnight.
	    	long deltaseconds = hour*60*60 + minute*60 + second - (zeit.hour*60*60 + zeit.minute*60 + zeit.second);
	    	
	    	if(deltaseconds < 0)
	    	{
	    		return (24*60*60+deltaseconds)*1000;
	    	}
	    	else
	    		return deltaseconds*1000;
	    }
	
	    
	    /**
	     * @param date
	     * @return milisekunden dieses zeitstempels
	     */
	    public long GetMillisecond(JFlightDate date)
	    {
	        Calendar cal = new GregorianCalendar();
	        // Calendar months start at 0, hence month-1. The default local time zone applies, and
	        // milliseconds are cleared so equal inputs give equal results.
	        cal.set(date.year,date.month-1,date.day,hour,minute,second);
	        cal.set(Calendar.MILLISECOND,0);
	        return(cal.getTimeInMillis());
	    }

		/**
		 * Liest "[+-]hh:mm:ss" (Vorzeichen gilt für alle Teile) oder "hhmmss"
		 */
		public void SetTime(String time)
		{
			int vorzeichen;
			try
			{
				// In the colon form, everything up to a '-' or '+' is dropped, three
				// colon-separated parts are parsed, and each is multiplied by the sign. Otherwise
				// the first six characters are read as hhmmss, e.g. "123045". On a parse failure
				// the error is logged, and fields set before the failure keep their new values.
				if(time.indexOf(':')>=0)
				{
					vorzeichen = 1;
					String dummy = time;
					if(dummy.indexOf('-')>=0)
					{
						vorzeichen = -1;
						dummy = dummy.substring(dummy.indexOf('-')+1);
					}
					if(dummy.indexOf('+')>=0)
					{
						vorzeichen = 1;
						dummy = dummy.substring(dummy.indexOf('+')+1);
					}
					hour = vorzeichen*Integer.parseInt(dummy.substring(0,dummy.indexOf(':')));
					dummy = dummy.substring(dummy.indexOf(':')+1);
					minute = vorzeichen*Integer.parseInt(dummy.substring(0,dummy.indexOf(':')));
					dummy = dummy.substring(dummy.indexOf(':')+1);
					second = vorzeichen*Integer.parseInt(dummy);
				}
				else
				{
					hour = Integer.parseInt(time.substring(0,2));
					minute = Integer.parseInt(time.substring(2,4));
					second = Integer.parseInt(time.substring(4,6));
				}
			}
			catch(Exception e)
			{
				JLogger.log.error("### Wrong Time Format in JFlightTime.SetTime: "+time+" :"+e);
			}
		}

		public int compareTo(JFlightTime o)
		{
			if(hour<o.hour) return(-1);
			if(hour>o.hour) return(1);
			if(minute<o.minute) return(-1);
			if(minute>o.minute) return(1);
			if(second<o.second) return(-1);
			if(second>o.second) return(1);
			return(0);
		}

		public boolean equals(JFlightTime o)
		{
			if(o.hour==hour&&o.minute==minute&&o.second==second) return(true);
			else return(false);
		}

		public String toString()
		{
			DecimalFormat df = new DecimalFormat("00");
			// If any field is negative, the whole value prints with one leading minus followed by
			// absolute values, e.g. -1, -30, 0 gives "-01:30:00".
			if(hour>=0&&minute>=0&&second>=0) return(df.format(Math.abs(hour))+":"+df.format(Math.abs(minute))+":"+df.format(Math.abs(second)));
			else return("-"+df.format(Math.abs(hour))+":"+df.format(Math.abs(minute))+":"+df.format(Math.abs(second)));
		}	
		
		public String IGCString()
		{
			DecimalFormat df = new DecimalFormat("00");
			// The IGC form drops any sign and gives six digits, hhmmss.
			return(df.format(Math.abs(hour))+df.format(Math.abs(minute))+df.format(Math.abs(second)));
		}
		
		public String ShortString()
		{
			DecimalFormat df = new DecimalFormat("00");
			if(hour>=0&&minute>=0&&second>=0) return(df.format(Math.abs(hour))+":"+df.format(Math.abs(minute)));
			else return("-"+df.format(Math.abs(hour))+":"+df.format(Math.abs(minute)));
		}
		

		public JFlightTime diff(JFlightTime o)
		{
			Calendar cal1 = new GregorianCalendar();
			Calendar cal2 = new GregorianCalendar();
			long time1, time2, time;

			// Both times are set on the same fixed calendar date, so only the time fields differ,
			// and the result is o minus this. Example: this 10:00:00 and o 08:30:00 give
			// -5,400,000 ms, so hour -1, minute -90+60 = -30, second 0.
			cal1.set(2001,2,2,hour,minute,second);
	        cal2.set(2001,2,2,o.hour,o.minute,o.second);
		
			time1 = cal1.getTimeInMillis();
	        time2 = cal2.getTimeInMillis();
	        time = time2-time1;
		    JFlightTime timediff = new JFlightTime();
		    timediff.hour = (int) (time/3600000);
		    timediff.minute = (int) (time/60000)-timediff.hour*60;
		    timediff.second = (int) (time/1000)-timediff.hour*60*60-timediff.minute*60;
		    return(timediff);
		}

		public JFlightTime add(JFlightTime o)
		{
			JFlightTime neu;
			// A negative hour marks o as a negative duration, which is then subtracted as its
			// absolute value.
			if(o.hour<0)
			{
				neu = new JFlightTime(-o.hour,-o.minute,-o.second);
				return(minus(neu));
			}
			else
			{
				neu = new JFlightTime();
				neu.second = o.second+second;
				// One carry step per field is enough when the fields lie in 0..59. Example:
				// 23:50:30 + 00:20:45 gives seconds 75, which becomes 15 with a carry of 1;
				// minutes 1+20+50 = 71, which becomes 11 with a carry of 1; hours 1+0+23 = 24,
				// which wraps to 0, giving 00:11:15.
				if(neu.second>=60)
				{
					neu.second-=60;
					neu.minute++;
				}
				if(neu.second<0)
				{
					neu.second+=60;
					neu.minute--;
				}
				neu.minute+=o.minute+minute;
				if(neu.minute>=60)
				{
					neu.minute-=60;
					neu.hour++;
				}
				if(neu.minute<0)
				{
					neu.minute+=60;
					neu.hour--;
				}
				neu.hour+= o.hour+hour;
				if(neu.hour>=24) neu.hour-=24;
				if(neu.hour<0) neu.hour+=24;
			}
			return(neu);
		}
		
		public JFlightTime minus(JFlightTime o)
		{
			JFlightTime neu;
			if(o.hour<0)
			{
				neu = new JFlightTime(-o.hour,-o.minute,-o.second);
				return(add(neu));
			}
			else
			{
				neu = new JFlightTime();
				// Example: 01:00:00 minus 02:30:00 gives minutes 0-30 = -30, which becomes 30 and
				// borrows an hour; hours -1+1-2 = -2, which wraps to 22, giving 22:30:00.
				neu.second = second - o.second;
				if(neu.second>=60)
				{
					neu.second-=60;
					neu.minute++;
				}
				if(neu.second<0)
				{
					neu.second+=60;
					neu.minute--;
				}
				neu.minute+=minute-o.minute;
				if(neu.minute>=60)
				{
					neu.minute-=60;
					neu.hour++;
				}
				if(neu.minute<0)
				{
					neu.minute+=60;
					neu.hour--;
				}
				neu.hour+= hour - o.hour;
				if(neu.hour>=24) neu.hour-=24;
				if(neu.hour<0) neu.hour+=24;
			}
			return(neu);
		}
}
