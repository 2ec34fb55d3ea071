/*
 * Holds six descriptive strings for a device, set one by one and read back for display. Serial
 * number, hardware and software version, and vendor name read as "-" while unset, but boot ROM
 * version and model number are returned as stored and can be null.
 */
package com.cisco.sereno.RPDModel;

public class DeviceInfo {

    private String serialNumber;
    private String hwVersion;
    private String swVersion;
    private String bootRomVersion;
    private String modelNumber;
    private String vendorName;

    public String getSerialNumber() {
        return serialNumber == null ? "-" : serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getHwVersion() {
        return hwVersion == null ? "-" : hwVersion;
    }

    public void setHwVersion(String hwVersion) {
        this.hwVersion = hwVersion;
    }

    public String getSwVersion() {
        return swVersion == null ? "-" : swVersion;
    }

    public void setSwVersion(String swVersion) {
        this.swVersion = swVersion;
    }

    /**
     * No "-" fallback here or in getModelNumber, so callers must handle null for these two.
     */
    public String getBootRomVersion() {
        return bootRomVersion;
    }

    public void setBootRomVersion(String bootRomVersion) {
        this.bootRomVersion = bootRomVersion;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public String getVendorName() {
        return vendorName == null ? "-" : vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

}
