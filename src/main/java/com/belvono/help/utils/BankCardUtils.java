/*
 * Checks bank card numbers by the Luhn rule: checkBankCard computes the expected check digit from
 * all but the last digit and compares it with the last digit.
 */
package com.belvono.help.utils;

public class BankCardUtils {
    public static boolean checkBankCard(String bankcard) {
        // Any non-digit in the body gives 'N' and so false; for "125", the body "12" gives check
        // digit 5, so the number passes.
        char bit = getBankCardCheckCode(bankcard.substring(0, bankcard.length() - 1));
        if (bit == 'N') {
            return false;
        }
        return bankcard.charAt(bankcard.length() - 1) == bit;
    }

    /** Computes the Luhn check digit for the card number without its last digit. */
    public static char getBankCardCheckCode(String nonCheckCodeCardId) {
        if (nonCheckCodeCardId == null || nonCheckCodeCardId.trim().length() == 0
                || !nonCheckCodeCardId.matches("\\d+")) {
            //如果传的不是数据返回N  
            return 'N';
        }
        char[] chs = nonCheckCodeCardId.trim().toCharArray();
        int luhmSum = 0;
        // j counts from the rightmost body digit, so doubling starts there: for "12", 2 doubles to
        // 4 and 1 stays, the sum is 5, and the check digit is 10-5=5.
        for (int i = chs.length - 1, j = 0; i >= 0; i--, j++) {
            int k = chs[i] - '0';
            if (j % 2 == 0) {
                k *= 2;
                // Adds the two digits of a doubled value; for example, 9 doubles to 18 and becomes
                // 1+8=9.
                k = k / 10 + k % 10;
            }
            luhmSum += k;
        }
        return (luhmSum % 10 == 0) ? '0' : (char) ((10 - luhmSum % 10) + '0');
    }
}
