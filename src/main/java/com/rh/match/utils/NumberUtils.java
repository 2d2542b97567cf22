/*
 * Formats counts for display as short strings.
 */
package com.rh.match.utils;

public class NumberUtils {

    public static String getTextNumber(int number){
        if(number>9999){
            // Integer division drops the remainder, so 15678 gives 1 and "1.0  W"; the decimal is
            // always 0.
            int sn = number/10000;
            return  sn + ".0  W";
        }else {
            return number + "";
        }

    }

    public static String getConmmentAndZanNumber(int number){
        // Values of 1000 and above show as "999+".
        if (number > 999){
            return "999+";
        }else {
            return number + "";
        }

    }
}
