/*
 * Plain mutable holder of an id, a timeId and one int per weekday, Monday through Sunday. The
 * single constructor sets every field, and each field has a getData/setData pair, with no
 * validation or derived state.
 */
package com.solvania.pgsecureapp.model;

public class AgainDataDetails {

    /**
     * Fields are package-private, so other classes in the model package can read and write them
     * without the accessors.
     */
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
     * Parameter order is id, timeId, then mon through sun. Because all nine are ints, passing the
     * days out of order compiles and silently stores them in the wrong fields.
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

    public void setDataSat(int sat) {
        this.sat = sat;
    }

    public int getDataId() {
        return id;
    }

    public void setDataId(int id) {
        this.id = id;
    }

    public int getDataTimeId() {
        return timeId;
    }

    public void setDataTimeId(int timeId) {
        this.timeId = timeId;
    }
    public int getDataMon() {
        return mon;
    }

    public void setDataMon(int mon) {
        this.mon = mon;
    }
    public int getDataTue() {
        return tue;
    }

    public void setDataTue(int tue) {
        this.tue = tue;
    }
    public int getDataWed() {
        return wed;
    }

    public void setDataWed(int wed) {
        this.wed = wed;
    }
    public int getDataSun() {
        return sun;
    }

    public void setDataSun(int sun) {
        this.sun = sun;
    }

}
