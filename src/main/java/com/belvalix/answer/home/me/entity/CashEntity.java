/*
 * Gson model holding two lists of the same Item shape, one for cash tiles and one for coin tiles.
 * Each Item carries a title text, an amount as a float and a list of integer limits. Missing keys
 * leave the lists null and the amount 0.
 */
package com.belvalix.answer.home.me.entity;

import java.util.List;

/** The withdraw denominations of /behaviors/extract_cash_denomination (Gson): cash and coin (yb) tiles. */
public class CashEntity {

    private List<Item> extract_cashs;
    private List<Item> yb_extract;

    public List<Item> getExtract_cashs() {
        return extract_cashs;
    }

    public List<Item> getYb_extract() {
        return yb_extract;
    }

    public static class Item {
        private String title_desc;
        private float extract_advance;
        private List<Integer> extract_advance_limit;

        public String getTitle_desc() {
            return title_desc;
        }

        public float getExtract_advance() {
            return extract_advance;
        }

        public List<Integer> getExtract_advance_limit() {
            return extract_advance_limit;
        }
    }
}
