package com.pelnoria.union.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks an 18-character resident ID: 17 digits, a check character by the MOD 11-2 weights, and a
 * real birth date (yyyyMMdd at positions 7 to 14) from 1900 up to the given day.
 */
public class IDCardUtils {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CHARACTERS = "10X98765432";

    private final String idCard;
    private final Date today;

    /**
     * @param today the day the birth date may not be after; null for now
     */
    public IDCardUtils(String idCard, Date today) {
        this.idCard = idCard == null ? "" : idCard.trim().toUpperCase(Locale.ROOT);
        this.today = today == null ? new Date() : today;
    }

    public boolean validate() {
        if (!idCard.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        if (CHECK_CHARACTERS.charAt(sum % 11) != idCard.charAt(17)) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        format.setLenient(false);
        try {
            Date birthday = format.parse(idCard.substring(6, 14));
            return !birthday.after(today) && !birthday.before(format.parse("19000101"));
        } catch (ParseException e) {
            return false;
        }
    }
}
