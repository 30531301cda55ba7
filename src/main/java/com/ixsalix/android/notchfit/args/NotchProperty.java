/*
 * Carries one notch measurement from an INotch to its callback: the manufacturer, whether a notch
 * was found, and its height in pixels. GooglePNotch.notchReady fills it so the flag is true
 * exactly when the height is above 0.
 */
package com.ixsalix.android.notchfit.args;

/**
 * 刘海屏属性
 **/
public class NotchProperty {
    /**
     * 厂商
     */
    private String manufacturer;
    /**
     * 是否有刘海
     */
    private boolean notch;
    /**
     * 刘海高度(px)
     */
    private int notchHeight;

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public boolean isNotch() {
        return notch;
    }

    public void setNotch(boolean notch) {
        this.notch = notch;
    }

    public int getNotchHeight() {
        return notchHeight;
    }

    public void setNotchHeight(int notchHeight) {
        this.notchHeight = notchHeight;
    }
}
