/*
 * Pairs each model Sex value with a full and a short string resource for display; UNKNOWN uses
 * txt_sex for both.
 */
package com.pellanix.playchat.profile.form;

import com.pellanix.playchat.R;

import net.sylania.memberplay.model.Sex;

public enum SexView {
    UNKNOWN(Sex.UNKNOWN, R.string.txt_sex, R.string.txt_sex),
    MALE(Sex.MALE, R.string.txt_male, R.string.txt_male_short),
    FEMALE(Sex.FEMALE, R.string.txt_female, R.string.txt_female_short);

    public final Sex sex;
    public final int resId;
    public final int shortResId;

    SexView(Sex sex, int resId, int shortResId) {
        this.sex = sex;
        this.resId = resId;
        this.shortResId = shortResId;
    }

    /**
     * Linear search over all constants; any Sex with no match, null included, gives UNKNOWN.
     */
    public static SexView valueOf(Sex sex) {
        for(SexView sv : SexView.values()) {
            if (sv.sex == sex) {
                return sv;
            }
        }

        return UNKNOWN;
    }
}
