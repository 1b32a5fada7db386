/*
 * Finds a card's bank name and card type from its first six characters using a fixed in-memory
 * table. The constructor scans BINS row by row and stops at the first row whose prefix list holds
 * those characters. The getters return what was found, or "" when the number is shorter than six
 * characters or no row matches.
 */
package com.example.aipay.utlis;

/**
 * Bank name and card type from the card's first six digits (BIN); both "" for an unknown BIN.
 */
public class BankInfoBean {
    /**
     * Each row holds a bank name, a card type and its six-digit prefixes separated by single
     * spaces. If a prefix were listed twice, the earlier row would win.
     */
    private static final String[][] BINS = {
            {"中国工商银行", "储蓄卡", "620200 621225 621226 621558 621559 622200 622202 622208"},
            {"中国农业银行", "储蓄卡", "622821 622822 622823 622827 622828 622841 622845 622846 622848 622849"},
            {"中国银行", "储蓄卡", "456351 601382 621660 621661 621663 621785 621786 621787 621788 621789 621790"},
            {"中国建设银行", "储蓄卡", "436742 621081 621284 621700 622280 622700"},
            {"交通银行", "储蓄卡", "405512 601428 622258 622260 622261 622262"},
            {"招商银行", "储蓄卡", "410062 468203 512425 524011 621286 621483 621485 621486 622580 622588 622609"},
            {"招商银行", "信用卡", "439225 439226 622575 622576 622581 622582"},
            {"中国邮政储蓄银行", "储蓄卡", "620062 621098 621799 622150 622151 622188"},
            {"中信银行", "储蓄卡", "621768 622690 622691 622692 622696 622698"},
            {"浦发银行", "储蓄卡", "621791 621792 622521 622522 622523"},
            {"中国民生银行", "储蓄卡", "415599 421393 622615 622617 622619 622622"},
            {"中国光大银行", "储蓄卡", "622660 622661 622662 622663 622664 622665 622666"},
            {"兴业银行", "储蓄卡", "622908 622909"},
            {"平安银行", "储蓄卡", "621626 622155 622156 623058"},
    };
    private String bankName = "";
    private String cardType = "";

    public BankInfoBean(String cardNumber) {
        // A number of fewer than 6 characters leaves both fields as "", and a null cardNumber
        // throws NullPointerException.
        if (cardNumber.length() < 6) return;
        String bin = cardNumber.substring(0, 6);
        for (String[] row : BINS) {
            // Spaces around both strings force a whole-prefix match. A bin such as "0 6212", cut
            // from input that contains spaces, would otherwise match across "620200 621225".
            if ((" " + row[2] + " ").contains(" " + bin + " ")) {
                bankName = row[0];
                cardType = row[1];
                return;
            }
        }
    }

    public String getBankName() {
        return bankName;
    }

    public String getCardType() {
        return cardType;
    }
}
