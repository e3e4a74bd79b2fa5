/*
 * Static helpers for the screen's pixel size, short minute:second duration text, a relative date
 * label for a photo timestamp, and dp-to-pixel conversion, each working only from the arguments
 * and the given context.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DisplayTimeUtils {

    /**
     * Reads the default display's metrics and returns them as a two-element array, width at index
     * 0 and height at index 1.
     */
    public static int[] getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static String formatDuration(long duration) {
        // Anything below one second, including zero and negative values, is shown as "00:01"
        // rather than "00:00".
        if (duration < 1000) {
            return "00:01";
        } else {
            Date date = new Date(duration);
            SimpleDateFormat format = new SimpleDateFormat("mm:ss");
            // UTC keeps the local time-zone offset out of the result. Minutes wrap every hour, so
            // 3,725,000 ms (1 h 2 min 5 s) formats as "02:05".
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.format(date);
        }
    }

    public static String formatDateLabel(long photoTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        Calendar photoCalendar = Calendar.getInstance();
        photoCalendar.setTimeInMillis(photoTime);
        // The checks run from narrowest to widest, so a photo taken today gets the today label
        // even though it also matches the week and month tests. Week and month are compared
        // together with their own year fields, so the same week number in another year does not
        // match.
        if (calendar.get(Calendar.DAY_OF_YEAR) == photoCalendar.get(Calendar.DAY_OF_YEAR) && calendar.get(Calendar.YEAR) == photoCalendar.get(Calendar.YEAR)) {
            return "今天";
        } else if (calendar.get(Calendar.WEEK_OF_YEAR) == photoCalendar.get(Calendar.WEEK_OF_YEAR) && calendar.getWeekYear() == photoCalendar.getWeekYear()) {
            return "本周";
        } else if (calendar.get(Calendar.MONTH) == photoCalendar.get(Calendar.MONTH) && calendar.get(Calendar.YEAR) == photoCalendar.get(Calendar.YEAR)) {
            return "本月";
        } else {
            Date date = new Date(photoTime);
            // Older photos fall through to year and month, for example "2019/03", formatted in the
            // default time zone.
            return new SimpleDateFormat("yyyy/MM").format(date);
        }
    }

    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
