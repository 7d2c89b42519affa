/*
 * Header view that shows the working date in its child text views whenever the working date
 * changes. Landscape shows abbreviated weekday and month names together with the day number.
 * Portrait shows the year, the full weekday, the day number and the full month name. Each weekday
 * and month name is capitalised on its first letter. The day number is drawn in a typeface loaded
 * from an asset.
 */
package fr.elvilor.android.calendar;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

public class CurrentDate extends RelativeLayout implements
        WorkingDateListener {

    public CurrentDate(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CurrentDate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CurrentDate(Context context) {
        super(context);
    }

    /* WorkingDateListener */

    @Override
    public void onWorkingDateChange(Calendar workingDate) {
        // The landscape branch formats the date passed in. The portrait branch reads the working
        // date from ApplicationContext, so it reflects this call only if setWorkingDate ran first.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            GillSansTextView dayOfWeek = (GillSansTextView) findViewById(R.id.currentDate_day_of_week);
            String temp = String.valueOf(DateFormat.format("EEE", workingDate));
            // Upper-cases only the first character, because some locales give lowercase names, for
            // example "lun." becomes "Lun.". The name must not be empty for substring(0, 1) to
            // work.
            temp = temp.substring(0, 1).toUpperCase() + temp.substring(1);
            dayOfWeek.setText(temp);

            TextView day = (TextView) findViewById(R.id.currentDate_day);
            temp = String.valueOf(DateFormat.format("dd", workingDate));
            day.setText(temp);

            // The asset path comes from a string resource, and the typeface is created again on
            // every date change.
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), getResources().getString(R.string.trajan_pro_regular));
            day.setTypeface(font);

            GillSansTextView month = (GillSansTextView) findViewById(R.id.currentDate_month);
            temp = String.valueOf(DateFormat.format("MMM", workingDate));
            temp = temp.substring(0, 1).toUpperCase() + temp.substring(1);
            month.setText(temp);
        } else {
            // Only the portrait layout uses the year and day-of-month views. The landscape branch
            // uses the plain day view instead.
            GillSansTextView year = (GillSansTextView) findViewById(R.id.currentDate_year);
            year.setText(DateFormat.format("yyyy", ApplicationContext.getApplicationContextInstance().getWorkingDate()));

            GillSansTextView dayOfWeek = (GillSansTextView) findViewById(R.id.currentDate_day_of_week);

            TextView dayOfMonth = (TextView) findViewById(R.id.currentDate_day_of_month);
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), getResources().getString(R.string.trajan_pro_regular));
            dayOfMonth.setTypeface(font);

            GillSansTextView month = (GillSansTextView) findViewById(R.id.currentDate_month);

            String  temp = DateFormat.format("EEEE", ApplicationContext.getApplicationContextInstance().getWorkingDate()).toString();
            temp = temp.substring(0, 1).toUpperCase() + temp.substring(1);
            dayOfWeek.setText(temp);

            dayOfMonth.setText(DateFormat.format("dd", ApplicationContext.getApplicationContextInstance().getWorkingDate()));

            temp = DateFormat.format("MMMM", ApplicationContext.getApplicationContextInstance().getWorkingDate()).toString();
            temp = temp.substring(0, 1).toUpperCase() + temp.substring(1);

            month.setText(temp);
        }
    }
}
