/*
 * Holds shared constants; the business type has only Tracking.
 */
package com.reyun.tracking.common;

public class ReYunConst {

    /**
     * The kinds of reporting that keep their own device monitors.
     */
    public enum BusinessType {
        Tracking
    }
}
