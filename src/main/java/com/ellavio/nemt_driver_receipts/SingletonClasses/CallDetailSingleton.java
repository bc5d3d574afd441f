/*
 * One process-wide holder, created when the class loads, for the trip the detail screen shows; the
 * trip list or the test helpers set it first, and a get before any set returns null.
 */
package com.ellavio.nemt_driver_receipts.SingletonClasses;

import com.ellavio.nemt_driver_receipts.DataModels.SchedualListMangerDataModel.SchedualObjectDataModel;

/** Holds the trip that the trip list hands to the detail screen. */
public class CallDetailSingleton {

    private static final CallDetailSingleton instance = new CallDetailSingleton();
    private SchedualObjectDataModel schedualObjectDataModel;

    public static CallDetailSingleton getInstance() {
        return instance;
    }

    public SchedualObjectDataModel getSchedualObjectDataModel() {
        return schedualObjectDataModel;
    }

    public void setSchedualObjectDataModel(SchedualObjectDataModel schedualObjectDataModel) {
        this.schedualObjectDataModel = schedualObjectDataModel;
    }
}
