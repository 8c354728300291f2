// Stand-in for the ad SDK's DDAd: one impression, each worth the same USD revenue.
package com.adControler.model;

public class DDAd {
    private static volatile double revenue = 0.04;

    /** Sets the revenue of every impression, as a test's own call. */
    public static void setRevenue(double value) {
        revenue = value;
    }

    public double getRevenue() {
        return revenue;
    }
}
