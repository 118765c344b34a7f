/*
 * Gson model with only getters: the withdrawn amount kept as a String, a title, a content text and
 * an integer next level, which reads 0 when absent.
 */
package com.belvalix.answer.home.me.withdraw;

/** The result of a withdraw (/behaviors/extract_cash, Gson). */
public class WithdrawSuccessEntity {

    private String cash_num;
    private String title;
    private String content;
    private int next_level;

    public String getCash_num() {
        return cash_num;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getNext_level() {
        return next_level;
    }
}
