/*
 * Translates date-time masks from Java SimpleDateFormat letters into a different token notation,
 * and turns locale codes into readable names. GetDefaultDateTimeFormat yields a locale's short
 * SimpleDateFormat pattern, which is the kind of input ConvertDateTimeMask accepts. The converter
 * scans its input left to right, copying separators and replacing each recognised letter run with
 * an output token. It tracks whether a 12-hour clock was requested and then tidies the result's
 * ending. Any input it cannot map is replaced as a whole by a fixed default mask.
 */
package com.fentanix.acce.mediator.process;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class P8ProcessUtil
{
   /**
    * Characters copied to the output unchanged, one at a time; the tab counts as a separator too.
    */
   static final String DTM_mask_separators = ",./-: \t"; 
   
   /**
    * Asks the JDK for the locale's SHORT date plus SHORT time formatter and returns its pattern in
    * SimpleDateFormat letters, such as M/d/yy h:mm a.
    */
   protected static String GetDefaultDateTimeFormat(Locale locale) {
	   String format = "mm/dd/yyyy hh:mm:ss";
	   DateFormat dateFormat = DateFormat.
					  getDateTimeInstance(DateFormat.SHORT,
					  DateFormat.SHORT, locale);
	   // Only a SimpleDateFormat exposes toPattern(), so any other DateFormat subclass gets the
	   // fixed fallback string.
	   if (dateFormat == null || !(dateFormat instanceof SimpleDateFormat))
		   return format;
	   return ((SimpleDateFormat)dateFormat).toPattern();
   }
   /**
    * Example: M/d/yy h:mm a becomes mm/dd/yy hh:tt, plus the trailing space from the separator
    * before a, and then am, giving mm/dd/yy hh:tt am. The input must not be null.
    */
   public static String ConvertDateTimeMask(String SDT_mask) {
       StringBuilder resMask = new StringBuilder();
       boolean twelveHourMode = false;
       boolean bUsedDefault = false;
       int offset = 0;
       int maskLength = SDT_mask.length();
 
       // Longer runs of a letter are tested before shorter ones, so MMMM is never read as MM plus
       // MM; matching is case-sensitive.
       while( offset < maskLength )
       {
           if( DTM_mask_separators.indexOf(SDT_mask.charAt(offset)) != -1 )
           {
        	   resMask.append( SDT_mask.charAt(offset++) );
               continue;
           }
           // Only uppercase DDD is recognised, so a lone D or DD falls through to the default
           // mask.
           if( SDT_mask.regionMatches( offset,"DDD", 0, 3) )
           {
        	   resMask.append("ddd");
               offset += 3;
               continue;
           }
           if( SDT_mask.regionMatches( offset,"dd", 0, 2) )
           {
        	   resMask.append("dd");
               offset += 2;
               continue;
           }
           // A single d is padded to the two-digit token, as single M, y, H and h are below.
           if( SDT_mask.regionMatches( offset,"d", 0, 1) )
           {
        	   resMask.append("dd");
               offset++;
               continue;
           }
           if( SDT_mask.regionMatches(offset, "EEEE", 0, 4)) 
           {
        	   resMask.append("dayname");
               offset += 4;
               continue;
           }
           if( SDT_mask.regionMatches(offset, "EEE", 0, 3)) 
           {
        	   resMask.append("day");
               offset += 3;
               continue;
           }
           if( SDT_mask.regionMatches( offset,"MMMM", 0, 4) )
           {
        	   resMask.append("month");
               offset += 4;
               continue;
           }
           if( SDT_mask.regionMatches( offset,"MMM", 0, 3) )
           {
        	   resMask.append("mon");
               offset += 3;
               continue;
           }
           if( SDT_mask.regionMatches( offset,"MM", 0, 2) )
           {
        	   resMask.append("mm");
               offset += 2;
               continue;
           }
           if( SDT_mask.regionMatches( offset,"M", 0, 1) )
           {
        	   resMask.append("mm");
               offset++;
               continue;
           }
           if( SDT_mask.regionMatches( offset,"yyyy", 0, 4) )
           {
        	   resMask.append("yyyy");
               offset += 4;
               continue;
           }
           if( SDT_mask.regionMatches( offset,"yy", 0, 2) )
           {
        	   resMask.append("yy");
               offset += 2;
               continue;
           }
           if( SDT_mask.regionMatches( offset,"y", 0, 1) )
           {
        	   resMask.append("yy");
               offset++;
               continue;
           }
           // The last hour or a token seen sets twelveHourMode, so in a HH the 24-hour H wins and
           // no am suffix is added.
           if( SDT_mask.regionMatches( offset,"HH", 0, 2) )
           {
               twelveHourMode = false;
        	   resMask.append("hh");
               offset += 2;
               continue;
           }
           if( SDT_mask.regionMatches( offset,"H", 0, 1) )
           {
               twelveHourMode = false;
        	   resMask.append("hh");
               offset++;
               continue;
           }
           if( SDT_mask.regionMatches( offset,"hh", 0, 2) )
           {
               twelveHourMode = true;
        	   resMask.append("hh");
               offset += 2;
               continue;
           }
           if( SDT_mask.regionMatches( offset,"h", 0, 1) )
           {
               twelveHourMode = true;
        	   resMask.append("hh");
               offset++;
               continue;
           }
           // Minutes become tt because mm in the output already means month; a lone lowercase m or
           // s is not matched and triggers the default.
           if( SDT_mask.regionMatches( offset,"mm", 0, 2) )
           {
        	   resMask.append("tt");
               offset += 2;
               continue;
           }
           if( SDT_mask.regionMatches( offset,"ss", 0, 2) )
           {
        	   resMask.append("ss");
               offset += 2;
               continue;
           }
           // The am/pm marker emits nothing here; it only forces the am suffix appended after the
           // loop.
           if( SDT_mask.regionMatches( offset,"a", 0, 1) )
           {
               twelveHourMode = true;
               offset++;
               continue;
           }
           // The era letter is dropped without any output.
           if( SDT_mask.regionMatches( offset,"G", 0, 1) )
           {
               offset++;
               continue;
           }
           // The first character no rule matches stops the scan, and whatever was built so far is
           // discarded.
           bUsedDefault = true;
           break;
       }
 
       if( bUsedDefault || resMask.length() == 0 )
       {
    	   // Any unrecognised character, or a mask with nothing to convert, gives the default
    	   // rather than a half-converted or empty mask.
    	   resMask = new StringBuilder("mm/dd/yyyy hh:tt:ss");
       }
       else
       {
           int sz = resMask.length();
           char lastC = resMask.charAt(sz-1);
           // A trailing dot becomes a space so the mask does not end in punctuation, and the am
           // suffix then follows without a second space.
           if( lastC == '.' )
        	   resMask.setCharAt(sz-1, ' ');
           if( twelveHourMode )
           {
               // Example: mm/dd/yy hh:tt gains a space before am, while a mask already ending in a
               // space gets only am.
               if( resMask.charAt(resMask.length() - 1) != ' ') resMask.append(' ');
               resMask.append("am");
           }
       }
       return resMask.toString();
   }
    
	   
   /**
    * Splits en_US style names on underscores, builds a Locale from the language and country, and
    * returns its name as shown in the JVM's default locale, such as English (United States). Null
    * or empty input gives an empty string.
    */
   public static String getLocaleDisplayName(String localeName) {
		String localeDisplayname = "";
		try {
			if (localeName != null && localeName.length() > 0) {
				String[] le = localeName.split("_");
				if (le != null && le.length > 0) {
					Locale pLocale = null;
					// Only the first two segments are used; a third variant segment is ignored.
					if (le.length > 1)
						pLocale = new Locale(le[0], le[1]);
					else
						pLocale = new Locale(le[0]);
					localeDisplayname = pLocale.getDisplayName();
				}
			}
		} catch (Throwable t) {
			// Any failure while building the name returns the raw input rather than an empty
			// string.
			return localeName;
		}
		return localeDisplayname;
	}   
}
