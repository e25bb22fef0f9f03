package app.database;

import app.core.AppBase;

import com.codename1.i.j;
import com.codename1.r.ab;
import com.codename1.r.t;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * This class contains utilities used by the database
 */
public class DbUtil {
    
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * Both sides are scaled by one factor, so the aspect ratio is kept and the results are
     * truncated. A 400x300 source with dimension 200 and strategy 0 gives 200x150. Any strategy
     * other than 0 or 1 leaves the factor at 0.
     */
    public static ab scaleImage(ab source,
            int dimension, int strategy) {
        int originWidth = source.h();
        int originHeight = source.i();

        double proportion = 0d;
        switch(strategy) {
            case 0: // scale so that the width matches the dimension
                proportion = (double) dimension / originWidth;
                
                break;
            case 1: // scale so that the height matches the dimension
                proportion = (double) dimension / originHeight;
                
                break;
        }
        int width = (int) (originWidth * proportion);
        int height = (int) (originHeight * proportion);
        return source.b(width, height);
    }
	public static boolean isSmallDisplay(){
		return t.c().D()<1000;
	}
	
	/**
	 * This method formats a date to a format suitable to be used in the database
	 * @param value The date to format
	 * @return The formatted date
	 * 
	 */
	public static String formatDate(Date value){
		// Day and month are zero-padded to two digits, while the year is not padded. A null date
		// gives null.
		if(value==null)
			return null;
		else{
			Calendar calendar=Calendar.getInstance();
			calendar.setTime(value);
			String day=String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
			day=day.length()!=2?"0"+day:day;
			String month=String.valueOf((calendar.get(Calendar.MONTH)+1));
			month=month.length()!=2?"0"+month:month;
			return String.valueOf(calendar.get(Calendar.YEAR))+"-"+month+"-"+day;
		}
	}
	
	/**
	 * This method parses a date from the database.
	 * @param date The date to parse
	 * @return The parsed date suitable to be used in the application
	 * 
	 */
	public static Date parseDate(String date){
		// Parsing uses the default time zone. An unparseable string yields null.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		try{
			return sdf.parse(date);
		} catch (ParseException ex) {
		}
		return null;
	}

	/**
	 * This method formats a time to a format suitable to be used in the database 
	 * @param value The time to format
	 * @return the formatted time
	 * 
	 */
	public static String formatTime(Date value){
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(value);
		// Each part is zero-padded, so 9:05:07 becomes "09:05:07".
		String hour=String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
		hour=hour.length()!=2?"0"+hour:hour;
		String minute=String.valueOf(calendar.get(Calendar.MINUTE));
		minute=minute.length()!=2?"0"+minute:minute;
		String second=String.valueOf(calendar.get(Calendar.SECOND));
		second=second.length()!=2?"0"+second:second;
		return hour+":"+minute+":"+second;
	}


	/**
	 * This method parses a time value from the database
	 * @param time The time to be parsed from the database
	 * @return The parsed time
	 * 
	 */
	public static Date parseTime(String time){
		// Only hours and minutes are read. DateFormat.parse accepts trailing text, so "09:05:07"
		// from formatTime parses with the seconds dropped.
		SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
		try{
			return sdf.parse(time);
		} catch (ParseException ex) {
		}
		return null;
	}
	
	/**
	 * This must be paired with releaseBackupLock; uploadBackup does so in a finally block.
	 */
	public static void acquireBackupLock(){
            AppBase.startBackgroundTask();
	}
	
	public static void releaseBackupLock(){
            AppBase.stopBackgroundTask();
	}
	
	/**
	 * The folder is per locale and ends with fileSystem.b(), so callers append names directly.
	 */
	public static String getBackupFolder(){
        j fileSystem = j.a();
		return fileSystem.c() + fileSystem.b() 
        + AppBase.getSelectedLocale() + fileSystem.b();
	}
	
}
