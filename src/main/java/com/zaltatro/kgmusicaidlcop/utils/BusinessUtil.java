/*
 * Treats every result code except 5 as valid.
 */
package com.zaltatro.kgmusicaidlcop.utils;

public class BusinessUtil {
    public static boolean isValid(int code){
        return code != 5;
    }
}
