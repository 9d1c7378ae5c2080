/*
 * Keeps one shared instance that checks a numeric code against three codes picked from a fixed
 * table. The pick index comes from the current day, month and year and from whether the hour is
 * before or after noon, so the accepted codes change twice a day. A match returns the category
 * tied to that pick.
 */
package ixdebex.icetea09.com.jwcardfirebase.LockManager;

import ixdebex.icetea09.com.jwcardfirebase.Protocol.Date;

public class LockManager {


    /**
     * Result of Confirm; wrong means the input matched none of the three current picks.
     */
    public enum unlockCategory
    {
        normalDay,
        rainyDay,
        storeOnly,
        wrong
    }

    static LockManager instance = null;

    int[] unlockNumbers = {257,648,394,395,525,141,271,400,145,405,277,534,407,664,536,537,668,669,671,159,290,418,291,677,422,678,170,556,173,301,302,431,177,689,436,692,309,437,567,568,312,314,315,700,188,317,578,706,580,710,456,202,332,460,461,718,719,207,466,211,468,213,342,726,214,599,727,218,474,347,732,348,221,222,479,351,223,224,482,229,615,234,236,620,496,497,498,500,503,247,248,250,251,379,509,510};

    public static LockManager getInstance()
    {
        if(instance == null)
        {
            instance = new LockManager();

        }
        return instance;
    }

    // The valid codes change with the current date and half-day.
    public unlockCategory Confirm(String unlockNumber)
    {
        // 0 before noon and 1 from noon on, since hour runs 0 to 23.
        int halfDay = Date.Now().hour/12;
        int selection1 = (Date.Now().day*2+Date.Now().month+Date.Now().year + halfDay)%unlockNumbers.length;
        int selection2 = (Date.Now().day*2+Date.Now().month+Date.Now().year + halfDay + 10)%unlockNumbers.length;
        int selection3 = (Date.Now().day*2+Date.Now().month+Date.Now().year + halfDay + 15)%unlockNumbers.length;

        int number_normal = unlockNumbers[selection1];
        int number_rainyDay = unlockNumbers[selection2];
        int number_storeOnly = unlockNumbers[selection3];

        // A non-numeric input makes Integer.parseInt throw NumberFormatException.
        int input = Integer.parseInt(unlockNumber);

        // Checks run normal, then rainy, then store-only, so if two picks hold the same value the
        // earlier category wins.
        return (input == number_normal) ? unlockCategory.normalDay : (input == number_rainyDay) ?  unlockCategory.rainyDay : (input == number_storeOnly) ? unlockCategory.storeOnly : unlockCategory.wrong;
    }

}
