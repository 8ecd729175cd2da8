/*
 * Plain holder of two flags that say whether the home banner and the list banner are shown.
 */
package com.pelneto.laata.model;

public class Ad {

    public boolean homeBanner;
    public boolean listBanner;


    public boolean hasHomeBanner() {
        return homeBanner;
    }

    public boolean hasListBanner() {
        return listBanner;
    }
}
