/*
 * Builds display names for a profile: the nickname, followed by the sex label and the age in
 * parentheses when either is known. The two methods differ only in using shortResId for the label
 * and in putting a space before the parenthesis.
 */
package com.pellanix.playchat.profile.view;

import android.content.Context;
import android.text.TextUtils;

import com.pellanix.playchat.profile.form.AgeHelper;
import com.pellanix.playchat.profile.form.SexView;

import java.util.ArrayList;
import java.util.List;

import net.sylania.memberplay.model.Profile;

public class ProfileHelper {
    public static String getProfileName(Context context, Profile profile) {
        SexView sexView = SexView.valueOf(profile.sex);
        List<String> list = new ArrayList<>();

        if (sexView != SexView.UNKNOWN) {
            list.add(context.getString(sexView.resId));
        }

        // A birth year of zero or less counts as unknown and adds no age.
        if (profile.birthYear > 0) {
            list.add("" + AgeHelper.getAgeFromBirthYear(profile.birthYear));
        }

        String name = profile.member.nick;

        if (list.size() > 0) {
            // With both parts known, nick "abc" becomes "abc(label,30)". With neither known, the
            // plain nick is returned.
            name += "(" + TextUtils.join(",", list) + ")";
        }

        return name;
    }

    public static String getProfileNameShort(Context context, Profile profile) {
        SexView sexView = SexView.valueOf(profile.sex);
        List<String> list = new ArrayList<>();

        if (sexView != SexView.UNKNOWN) {
            list.add(context.getString(sexView.shortResId));
        }

        if (profile.birthYear > 0) {
            list.add("" + AgeHelper.getAgeFromBirthYear(profile.birthYear));
        }

        String name = profile.member.nick;

        if (list.size() > 0) {
            // Unlike getProfileName, this puts a space before the parenthesis, giving "abc
            // (label,30)".
            name += " (" + TextUtils.join(",", list) + ")";
        }

        return name;
    }
}
