/*
 * Formats millisecond durations as text with unit suffixes from string resources, in three
 * variants. Each variant splits the value into days, hours, minutes and seconds, subtracting each
 * whole unit before counting the next. The class also forwards encryption calls to SimpleCrypto
 * and unboxes Boolean collections.
 */
package com.pellanix.playchat.common;

import android.content.Context;

import com.pellanix.playchat.R;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

import net.sylania.memberplay.SimpleCrypto;

public class Utils {
    /**
     * Appends every nonzero unit from days down to minutes with no separator. Seconds are written
     * only when nothing larger was. So 90,061,000 ms gives 1 day, 1 hour and 1 minute and drops
     * the remaining second, while 0 ms gives a zero-seconds string.
     */
    public static String getTimePretty(Context context, long time) {
        final StringBuilder result = new StringBuilder();
        int days = (int) TimeUnit.MILLISECONDS.toDays(time);

        if (days > 0){
            result.append(days).append(context.getString(R.string.txt_day));
            // Removing the whole days leaves only the remainder for the hours step, which would
            // otherwise count 24 or more hours.
            time -= TimeUnit.DAYS.toMillis(days);
        }

        int hours = (int) TimeUnit.MILLISECONDS.toHours(time);
        if (hours > 0){

            result.append(hours).append(context.getString(R.string.txt_hour));
            time -= TimeUnit.HOURS.toMillis(hours);
        }

        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(time);
        if (minutes > 0){
            result.append(minutes).append(context.getString(R.string.txt_minute));
            time -= TimeUnit.MINUTES.toMillis(minutes);
        }

        int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(time);
        // Despite the blank line, this condition governs only the seconds append below it.
        if (result.length() == 0)

        result.append(seconds).append(context.getString(R.string.txt_seconds));

        return result.toString();
    }

    /**
     * Keeps at most the two largest nonzero units, separated by spaces. blocks counts the units
     * written, and the method returns as soon as it reaches two. So 90,061,000 ms gives days and
     * hours only, while 61,000 ms gives 1 minute and 1 second.
     */
    public static String getTimePretty2(Context context, long time) {

        final StringBuilder result = new StringBuilder();

        int blocks = 0;

        int days = (int) TimeUnit.MILLISECONDS.toDays(time);
        if (days > 0){
            blocks++;
            result.append(days).append(context.getString(R.string.txt_day));
            time -= TimeUnit.DAYS.toMillis(days);
        }

        int hours = (int) TimeUnit.MILLISECONDS.toHours(time);
        if (hours > 0){
            if (blocks > 0){
                result.append(" ");
            }
            blocks++;
            result.append(hours).append(context.getString(R.string.txt_hour));
            time -= TimeUnit.HOURS.toMillis(hours);
        }

        if (blocks >= 2)
            return result.toString();

        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(time);
        if (minutes > 0){
            if (blocks > 0){
                result.append(" ");
            }
            blocks++;
            result.append(minutes).append(context.getString(R.string.txt_minute));
            time -= TimeUnit.MINUTES.toMillis(minutes);
        }

        if (blocks >= 2)
            return result.toString();

        // Seconds are always written when fewer than two blocks exist, even at zero, so 3,600,000
        // ms gives 1 hour followed by 0 seconds.
        if (blocks > 0){
            result.append(" ");
        }

        int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(time);
        result.append(seconds).append(context.getString(R.string.txt_seconds));

        return result.toString();
    }

    /**
     * Same as getTimePretty2, except that zero seconds are not written, so 0 ms returns an empty
     * string.
     */
    public static String getTimePretty3(Context context, long time) {

        final StringBuilder result = new StringBuilder();

        int blocks = 0;

        int days = (int) TimeUnit.MILLISECONDS.toDays(time);
        if (days > 0){
            blocks++;
            result.append(days).append(context.getString(R.string.txt_day));
            time -= TimeUnit.DAYS.toMillis(days);
        }

        int hours = (int) TimeUnit.MILLISECONDS.toHours(time);
        if (hours > 0){
            if (blocks > 0){
                result.append(" ");
            }
            blocks++;
            result.append(hours).append(context.getString(R.string.txt_hour));
            time -= TimeUnit.HOURS.toMillis(hours);
        }

        if (blocks >= 2)
            return result.toString();

        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(time);
        if (minutes > 0){
            if (blocks > 0){
                result.append(" ");
            }
            blocks++;
            result.append(minutes).append(context.getString(R.string.txt_minute));
            time -= TimeUnit.MINUTES.toMillis(minutes);
        }

        if (blocks >= 2)
            return result.toString();

        if (blocks > 0){
            result.append(" ");
        }

        int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(time);
        if (seconds > 0){
            result.append(seconds).append(context.getString(R.string.txt_seconds));
        }

        return result.toString();
    }


  /**
   * Passes the key first and the data second to SimpleCrypto, the reverse of this method's own
   * parameter order.
   */
  public static String decrypt(String data, String hashKey) throws Exception {
    return SimpleCrypto.decrypt(hashKey, data);
  }


  public static String encrypt(String data, String hashKey) throws Exception {
    return SimpleCrypto.encrypt(hashKey, data);
  }
    /**
     * Converts list of booleans to an array of primitive booleans
     */
    public static boolean[] toBooleanArray(Collection<Boolean> booleanList) {
        // The array is sized from the collection and filled in its iteration order. An empty
        // collection yields an empty array, and a null element throws NullPointerException on
        // unboxing.
        boolean[] ret = new boolean[booleanList.size()];
        int i = 0;
        for (Boolean e : booleanList) {
            ret[i++] = e.booleanValue();
        }
        return ret;
    }
}
