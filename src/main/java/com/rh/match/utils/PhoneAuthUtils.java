/*
 * Checks a phone number: 11 digits, starting with 1, with a second digit from 3 to 9.
 */
package com.rh.match.utils;

import android.text.TextUtils;

public class PhoneAuthUtils {
    /**
     *
     * @param mobileNums 手机号验证
     */
    public static boolean isMobileNO(String mobileNums) {
        String telRegex = "^1[3456789]\\d{9}$";
         // Null or empty input returns false.
         if (TextUtils.isEmpty(mobileNums))
            return false;
        else
            return mobileNums.matches(telRegex);
    }

}
