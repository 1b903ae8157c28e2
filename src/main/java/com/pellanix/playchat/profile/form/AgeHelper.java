/*
 * Builds the birth-year choices for the profile form and turns a birth year into an age by
 * counting the birth year itself as age 1, so each listed year maps to an age from 18 to 100.
 */
package com.pellanix.playchat.profile.form;

import android.content.Context;

import com.pellanix.playchat.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AgeHelper {
    private static final int AGE_MIN = 18;
    private static final int AGE_MAX = 100;

    /**
     * With current year Y, returns the placeholder text followed by years Y-17 down to Y-99, which
     * is 83 years in descending order, so index 0 is never a number.
     */
    public static List<String> getBirthYearTextList(Context context) {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int endYear = year - AGE_MAX + 1;

        List<String> itemList = new ArrayList<>();
        itemList.add(context.getString(R.string.txt_birth_year));

        for (int i = year - AGE_MIN + 1; i >= endYear; --i) {
            itemList.add(i + "");
        }

        return itemList;
    }

    public static int getAgeFromBirthYear(int birthYear) {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // For example, with current year Y and birth year Y-17, the result is 18.
        return year - birthYear + 1;
    }
}
