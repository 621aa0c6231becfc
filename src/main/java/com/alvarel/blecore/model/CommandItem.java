/*
 * Serializable record of one timed command: an order string, a mid value, start and end times as
 * doubles, and a CommandDetail with its drawing settings. VideoData keeps a list of these.
 */
package com.alvarel.blecore.model;

import java.io.Serializable;

public class CommandItem implements Serializable {

    private CommandDetail detail;
    /**
     * The setters accept any pair of times, including an endTime earlier than startTime.
     */
    private double endTime;
    private int mid;
    private String order;
    private double startTime;

    public CommandDetail getDetail() {
        return detail;
    }

    public void setDetail(CommandDetail detail) {
        this.detail = detail;
    }

    public double getEndTime() {
        return endTime;
    }

    public void setEndTime(double endTime) {
        this.endTime = endTime;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public double getStartTime() {
        return startTime;
    }

    public void setStartTime(double startTime) {
        this.startTime = startTime;
    }
}
