/*
 * Gson model of one article with id, title and detail strings; id and title together identify it
 * for lookups and likes.
 */
package com.belvalix.answer.home.review.entry;

/** A review-mode article (Gson). */
public class Data2Entry {

    private String id;
    private String title;
    private String detail;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }
}
