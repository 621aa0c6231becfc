/*
 * Small value holder for a ratio, a region string and a note. It is built either empty and filled
 * through chained setters, or in one step through the three-argument constructor.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

public class SpModel {

    @Expose
    private double ratio;
    @Expose
    private String region;
    @Expose
    private String spNote;

    /**
     * The no-arg constructor leaves ratio at 0.0 and both strings null.
     */
    public SpModel() {
    }

    public SpModel(double ratio, String region, String spNote) {
        this.ratio = ratio;
        this.region = region;
        this.spNote = spNote;
    }

    public double getRatio() {
        return ratio;
    }

    /**
     * Returns this for chaining, e.g. new SpModel().setRatio(0.5).setRegion(r).
     */
    public SpModel setRatio(double ratio) {
        this.ratio = ratio;
        return this;
    }

    public String getRegion() {
        return region;
    }

    public SpModel setRegion(String region) {
        this.region = region;
        return this;
    }

    public String getSpNote() {
        return spNote;
    }

    public SpModel setSpNote(String spNote) {
        this.spNote = spNote;
        return this;
    }
}
