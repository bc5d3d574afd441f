package com.ellavio.nemt_driver_receipts.DataModels;

/**
 * The trip list's data. The detail, update and payment screens read the chosen trip as a
 * SchedualObjectDataModel.
 */
public class SchedualListMangerDataModel {

    /**
     * One trip as the server sends it. The screens call isEmpty() and equalsIgnoreCase() on the
     * strings, so a field that a trip doesn't give holds "" rather than null.
     */
    public static class SchedualObjectDataModel {
        public String tdid = "", status = "", mod = "", paid = "", legcharges = "", combine_legs_charges = "";
        public String signature_option = "", date = "", type = "", trip_miles = "", helpers = "", trip_user = "", wc = "";
        public String pck_time = "", picklocation = "", pck_add = "", pck_add_withoutroom = "", pick_latlong = "";
        public String pickup_tel = "", trip_tel = "", pickup_instruction = "";
        public String drp_time = "", droplocation = "", drp_add = "", drp_add_withoutroom = "", drop_latlong = "";
        public String d_phnum = "", destination_instruction = "";
        public String patient_weight = "", v_pref = "", trip_remarks = "", team = "", team_members = "";
        public String stretcher = "", dstretcher = "", bar_stretcher = "", escort = "", wchair = "", dwchair = "", oxygen = "";
        public boolean nextDayTrip;
    }
}
