/* Stand-in for the Baidu Location SDK's LocationClientOption: how LocationClient asks for fixes. */
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;
    int scanSpan;
    int timeOut = 12000;

    /** True adds the GPS provider to the network one. */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /**
     * Android gives WGS84 coordinates and the stand-in hands them on unchanged, whatever type is
     * asked for (the SDK would convert to bd09ll or gcj02).
     */
    public void setCoorType(String coorType) {
    }

    /** Milliseconds between fixes; under 1000 means a single fix per start(). */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /** Milliseconds to wait for a fix before falling back on the last known one. */
    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }
}
