package com.solvania.pgsecureapp.model;

/**
 * One row of per-weekday values for a time entry, an int for each day from Monday to Sunday.
 * Accessor prefixes mix "Data" and "Dta", and the Saturday getter and setter differ.
 */
public class AgainDataDetails {

    int id;
    int timeId;
    int mon;
    int tue;
    int wed;
    int thu;
    int fri;
    int sat;
    int sun;
    /**
     * Arguments are id, timeId, then Monday through Sunday. They are all int, so swapped days
     * still compile.
     */
    public AgainDataDetails(int id, int timeId,int mon,int tue,int wed,int thu,int fri,int sat,int sun) {
        this.id = id;
        this.timeId = timeId;
        this.mon=mon;
        this.tue=tue;
        this.wed=wed;
        this.thu=thu;
        this.fri=fri;
        this.sat=sat;
        this.sun=sun;
    }

    public int getDataThu() {
        return thu;
    }

    public void setDataThu(int thu) {
        this.thu = thu;
    }

    public int getDataFri() {
        return fri;
    }

    public void setDataFri(int fri) {
        this.fri = fri;
    }

    public int getDataSat() {
        return sat;
    }

    public void setDtaSat(int sat) {
        this.sat = sat;
    }

    public int getDtaId() {
        return id;
    }

    public void setDtaId(int id) {
        this.id = id;
    }

    public int getDtaTimeId() {
        return timeId;
    }

    public void setDtaTimeId(int timeId) {
        this.timeId = timeId;
    }
    public int getDtaMon() {
        return mon;
    }

    public void setDtaMon(int mon) {
        this.mon = mon;
    }
    public int getDtaTue() {
        return tue;
    }

    public void setDtaTue(int tue) {
        this.tue = tue;
    }
    public int getDtaWed() {
        return wed;
    }

    public void setDtaWed(int wed) {
        this.wed = wed;
    }
    public int getDtaSun() {
        return sun;
    }

    public void setDtaSun(int sun) {
        this.sun = sun;
    }

}
