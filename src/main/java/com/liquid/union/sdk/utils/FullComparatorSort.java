package com.liquid.union.sdk.utils;

import com.liquid.union.sdk.UnionAd;

import java.util.Comparator;

/**
 * Orders cached full-screen video ads by cpm, highest first, as ComparatorSort does.
 */
public class FullComparatorSort implements Comparator<UnionAd> {
    @Override
    public int compare(UnionAd first, UnionAd second) {
        // Uses the same cpm parsing, with the arguments swapped so the highest cpm comes first.
        return Double.compare(ComparatorSort.cpm(second), ComparatorSort.cpm(first));
    }
}
