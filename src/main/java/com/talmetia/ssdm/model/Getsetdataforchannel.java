/*
 * Wraps one list of chanelldatalist videos; the field starts as an empty list, not null, and the
 * setter stores the caller's list itself, not a copy.
 */
package com.talmetia.ssdm.model;

import java.util.ArrayList;

/**
 * Holds one channel's video list.
 */
public class Getsetdataforchannel {
    ArrayList<chanelldatalist> channeldatalist = new ArrayList<>();

    public ArrayList<chanelldatalist> getChanneldatalist() {
        return channeldatalist;
    }

    public void setChanneldatalist(ArrayList<chanelldatalist> channeldatalist) {
        this.channeldatalist = channeldatalist;
    }
}
