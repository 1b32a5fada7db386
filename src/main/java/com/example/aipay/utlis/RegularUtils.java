/*
 * Checks bank card numbers by length and by the Luhn check digit.
 */
package com.example.aipay.utlis;

public class RegularUtils {
    // 校验银行卡号: 15-19位数字且通过Luhn校验位
    public static boolean checkBankCard(String cardId) {
        // Only 15 to 19 ASCII digits pass, so spaces or dashes fail. A null cardId throws.
        if (!cardId.matches("\\d{15,19}")) return false;
        int sum = 0;
        // n counts positions from the rightmost digit, starting at 0. For "4111111111111111", the
        // eight undoubled 1s give 8, seven doubled 1s give 14 and the doubled 4 gives 8. The total
        // is 30, so the number is valid.
        for (int i = cardId.length() - 1, n = 0; i >= 0; i--, n++) {
            int d = cardId.charAt(i) - '0';
            if (n % 2 == 1) {
                d *= 2;
                // Doubling 8 gives 16, and 16 − 9 = 7, which equals the sum of its digits.
                if (d > 9) d -= 9;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }
}
