package com.liquid.union.sdk.utils;

import com.liquid.union.sdk.UnionAd;

import java.util.Comparator;

/**
 * Orders cached ads by cpm, highest first. A cpm that is missing or not a number counts as 0.
 */
public class ComparatorSort implements Comparator<UnionAd> {
    @Override
    public int compare(UnionAd first, UnionAd second) {
        // Arguments are swapped to sort highest first: cpm "50" goes before "40". A null, "" or
        // "abc" cpm counts as 0.
        return Double.compare(cpm(second), cpm(first));
    }

    static double cpm(UnionAd ad) {
        try {
            return Double.parseDouble(ad.getCpm());
        } catch (Exception e) {
            return 0;
        }
    }
}
