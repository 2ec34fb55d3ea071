/*
 * Plain holder of six string fields with matching getters and setters and no checks or defaults,
 * so any field that was never set reads as null.
 */
package com.cisco.sereno.RPDModel;

public class QRObject {

    /*
    DM: Device mac
    VN: Vendor
    SN: Serial Number
    MN: Model Number
    HW: Hardware Version
    */

    private String DT;
    private String DM;
    private String VN;
    private String SN;
    private String MN;
    private String HW;

    /**
     * Getters return the raw field, so an absent value stays null rather than becoming an empty
     * string.
     */
    public String getDT() {
        return DT;
    }

    public void setDT(String DT) {
        this.DT = DT;
    }

    public String getDM() {
        return DM;
    }

    public void setDM(String DM) {
        this.DM = DM;
    }

    public String getVN() {
        return VN;
    }

    public void setVN(String VN) {
        this.VN = VN;
    }

    public String getSN() {
        return SN;
    }

    public void setSN(String SN) {
        this.SN = SN;
    }

    public String getMN() {
        return MN;
    }

    public void setMN(String MN) {
        this.MN = MN;
    }

    public String getHW() {
        return HW;
    }

    public void setHW(String HW) {
        this.HW = HW;
    }
}
