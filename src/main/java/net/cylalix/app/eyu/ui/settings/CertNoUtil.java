package net.cylalix.app.eyu.ui.settings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks a resident identity card number (18 characters): 17 digits of which the 7th to 14th are
 * a past birth date, and a check character (0-9 or X) that the weighted sum of the digits gives.
 */
public class CertNoUtil {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    public static boolean vId(String id) {
        // Only 17 digits plus a digit or X pass, and a lower-case x is accepted as the check
        // character.
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Non-lenient parsing rejects dates such as month 13 or day 32 instead of rolling them
        // into the next month or year.
        format.setLenient(false);
        try {
            Date birth = format.parse(id.substring(6, 14));
            if (birth.after(new Date())) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // sum % 11 indexes CHECK_CODES: a remainder of 0 needs '1', and a remainder of 2 needs
        // 'X'.
        return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }
}
