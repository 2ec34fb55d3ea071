package com.cisco.sereno.RPDModel;

/**
 * Without ranges the server answers every RPD; with them, only those inside both.
 */
public class QueryAllRpdDataRequest {

    private Range latitudeRange;
    private Range longitudeRange;

    public void setLatitudeRange(Range latitudeRange) {
        this.latitudeRange = latitudeRange;
    }

    public void setLongitudeRange(Range longitudeRange) {
        this.longitudeRange = longitudeRange;
    }

    public static class Range {
        private double from;
        private double to;

        public void setFrom(double from) {
            this.from = from;
        }

        public void setTo(double to) {
            this.to = to;
        }
    }
}
