/*
 * A date and time to the second with public fields and a 1-based month, kept as text in the form
 * yyyy-MM-dd HH:mm:ss. Now and parse build it from that text, and toString writes it back in the
 * same form. DayDifferent and MinuteDifferent measure spans through GregorianCalendar in the
 * default time zone.
 */
package ixdebex.icetea09.com.jwcardfirebase.Protocol;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class Date {

    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int sec;

    public Date(int year_,int month_,int day_,int hour_,int minute_,int sec_)
    {
        this.year = year_;
        this.month = month_;
        this.day = day_;
        this.hour = hour_;
        this.minute = minute_;
        this.sec = sec_;
    }

    public static Date Now()
    { DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formats the current time and parses it back, so the month comes out 1-based like parsed
        // dates.
        String date = df.format(Calendar.getInstance().getTime());
        return Date.parse(date);
    }

    public static String NullString()
    {
        return "null";
    }

    public String toString()
    {
        // The zero-padding keeps the output readable by parse.
        String y = String.format("%04d",year);
        String m = String.format("%02d",month);
        String d = String.format("%02d",day);
        String hr = String.format("%02d",hour);
        String mi = String.format("%02d",minute);
        String ss = String.format("%02d",sec);
        return y+"-"+m+"-"+d+" "+hr+":"+mi+":"+ss;
    }

    public boolean equals(Date date)
    {
        return (year==date.year && month == date.month && day == date.day && hour == date.hour && minute == date.minute && sec == date.sec) ;
    }
    public int DayDifferent(Date date)
    {

        // GregorianCalendar months are 0-based, hence month-1, and the time is set to midnight so
        // only calendar days count.
        java.util.Date d1 = new GregorianCalendar(year,month-1,day,0,0).getTime();
        java.util.Date d2 = new GregorianCalendar(date.year,date.month-1, date.day,0,0).getTime();

        // Positive when the argument is later: the 1st to the 8th of a month gives 7, and the
        // reverse gives -7.
        long diff = d2.getTime() - d1.getTime();
        // Rounded, since a day across a daylight-saving change is 23 or 25 hours long.
        int different = (int) Math.round(diff / (1000.0 * 60 * 60 * 24));
        return different;
    }


    /**
     * Whole minutes from this date to the argument: 125 minutes apart gives 125. The sign follows
     * the direction of the difference.
     */
    public int MinuteDifferent(Date date)
    {

        java.util.Date d1 = new GregorianCalendar(year,month-1,day,hour,minute,sec).getTime();
        java.util.Date d2 = new GregorianCalendar(date.year,date.month-1, date.day,date.hour,date.minute,date.sec).getTime();

        long diff = d2.getTime() - d1.getTime();

        // Integer division truncates toward zero, so 90 seconds gives 1 and -90 seconds gives -1.
        int different = (int) ((diff / (1000 * 60)));
        return different;
    }

    /**
     * parse specific date string to Date class.
     * */
    public static Date parse(String str)
    {
        // The "null" marker or an empty string yields a fixed default date instead of an error.
        if(str.equals(Date.NullString())||str.length()==0)
        {
            return new Date(2016,1,1,1,1,1);
        }
        // Expects exactly the toString layout; a string without a space or with fewer fields
        // throws.
        String[] part = str.split(" ");
        String part1 = part[0];
        String part2 = part[1];

        String[] subs = part1.split("-");
        String[] subs2 = part2.split(":");

        int year = Integer.parseInt(subs[0]);
        int month = Integer.parseInt(subs[1]);
        int day = Integer.parseInt(subs[2]);
        int hour = Integer.parseInt(subs2[0]);
        int minute = Integer.parseInt(subs2[1]);
        int sec = Integer.parseInt(subs2[2]);
        Date date = new Date(year,month,day,hour,minute,sec);
        return date;
    }

    public Date getCopy()
    {
        return new Date(year,month,day,hour,minute,sec);
    }

}
