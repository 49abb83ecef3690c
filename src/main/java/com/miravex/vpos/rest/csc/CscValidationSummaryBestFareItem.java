/*
 * Holds one best-fare entry of a card validation summary as twelve text fields, which Jackson
 * reads and writes through the getters and setters below. Each value stays a string exactly as
 * received; nothing here parses it, checks its range or relates one field to another. The class
 * annotations leave null fields out of the output and fix the order of the fields that are
 * written. equals and hashCode cover the same twelve fields, so instances compare and hash by
 * content.
 */
package com.miravex.vpos.rest.csc;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Objects;

/**
 * NON_NULL means an unset count or price point is left out of the JSON instead of appearing as
 * null; the order list decides where each written property appears.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"cscValidationSummaryPassItems", "unitsToday", "unitsThisWeek", "unitsThisWeekMinus1",
        "unitsThisWeekMinus2", "unitsThisWeekMinus3",
        "todayPricePoint", "weekPricePoint", "weekMinus1PricePoint", "weekMinus2PricePoint", "weekMinus3PricePoint",
        "schemeID", "bestFareType"})
public class CscValidationSummaryBestFareItem extends BaseCsc {

    // The five unit counts are raw strings, not numbers, so values such as "007" and "7" stay
    // distinct and are compared as text by equals.
    private String unitsToday;
    private String unitsThisWeek;
    private String unitsThisWeekMinus1;
    private String unitsThisWeekMinus2;
    private String unitsThisWeekMinus3;

    // Each price point lines up by its suffix with a unit count above, but the class does not
    // require both of a pair to be set.
    private String todayPricePoint;
    private String weekPricePoint;
    private String weekMinus1PricePoint;
    private String weekMinus2PricePoint;
    private String weekMinus3PricePoint;

    // Scheme ID and best-fare type are free text; nothing in this class checks them against a set
    // of allowed values.
    private String schemeID;
    private String bestFareType;

    public String getUnitsToday() {
        return this.unitsToday;
    }

    public void setSchemeID(String schemeID) {
        this.schemeID = schemeID;
    }

    public String getUnitsThisWeekMinus3() {
        return this.unitsThisWeekMinus3;
    }

    public String getUnitsThisWeekMinus2() {
        return this.unitsThisWeekMinus2;
    }

    public String getBestFareType() {
        return this.bestFareType;
    }

    public void setUnitsToday(String unitsToday) {
        this.unitsToday = unitsToday;
    }

    public void setUnitsThisWeekMinus2(String value) {
        this.unitsThisWeekMinus2 = value;
    }

    public void setWeekMinus1PricePoint(String value) {
        this.weekMinus1PricePoint = value;
    }

    public void setTodayPricePoint(String todayPricePoint) {
        this.todayPricePoint = todayPricePoint;
    }

    public void setWeekMinus3PricePoint(String value) {
        this.weekMinus3PricePoint = value;
    }

    public String getSchemeID() {
        return this.schemeID;
    }

    public String getWeekMinus1PricePoint() {
        return this.weekMinus1PricePoint;
    }

    public String getWeekPricePoint() {
        return this.weekPricePoint;
    }

    public void setWeekPricePoint(String weekPricePoint) {
        this.weekPricePoint = weekPricePoint;
    }

    public String getUnitsThisWeekMinus1() {
        return this.unitsThisWeekMinus1;
    }

    public String getWeekMinus2PricePoint() {
        return this.weekMinus2PricePoint;
    }

    public void setWeekMinus2PricePoint(String value) {
        this.weekMinus2PricePoint = value;
    }

    public void setUnitsThisWeekMinus3(String value) {
        this.unitsThisWeekMinus3 = value;
    }

    public String getTodayPricePoint() {
        return this.todayPricePoint;
    }

    public void setUnitsThisWeek(String unitsThisWeek) {
        this.unitsThisWeek = unitsThisWeek;
    }

    public String getWeekMinus3PricePoint() {
        return this.weekMinus3PricePoint;
    }

    public void setBestFareType(String value) {
        this.bestFareType = value;
    }

    public String getUnitsThisWeek() {
        return this.unitsThisWeek;
    }

    public void setUnitsThisWeekMinus1(String value) {
        this.unitsThisWeekMinus1 = value;
    }

    // Compares field by field with Objects.equals, so two nulls match and a null against a value
    // does not; the first differing field ends the check, and an instance of a subclass also
    // passes the instanceof test.
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof CscValidationSummaryBestFareItem)) {
            return false;
        }

        CscValidationSummaryBestFareItem p = (CscValidationSummaryBestFareItem) (o);
        if (!Objects.equals(p.getUnitsToday(), this.getUnitsToday())) {
            return false;
        }
        if (!Objects.equals(p.getUnitsThisWeek(), this.getUnitsThisWeek())) {
            return false;
        }
        if (!Objects.equals(p.getUnitsThisWeekMinus1(), this.getUnitsThisWeekMinus1())) {
            return false;
        }
        if (!Objects.equals(p.getUnitsThisWeekMinus2(), this.getUnitsThisWeekMinus2())) {
            return false;
        }
        if (!Objects.equals(p.getUnitsThisWeekMinus3(), this.getUnitsThisWeekMinus3())) {
            return false;
        }

        if (!Objects.equals(p.getTodayPricePoint(), this.getTodayPricePoint())) {
            return false;
        }
        if (!Objects.equals(p.getWeekPricePoint(), this.getWeekPricePoint())) {
            return false;
        }
        if (!Objects.equals(p.getWeekMinus1PricePoint(), this.getWeekMinus1PricePoint())) {
            return false;
        }
        if (!Objects.equals(p.getWeekMinus2PricePoint(), this.getWeekMinus2PricePoint())) {
            return false;
        }
        if (!Objects.equals(p.getWeekMinus3PricePoint(), this.getWeekMinus3PricePoint())) {
            return false;
        }

        if (!Objects.equals(p.getSchemeID(), this.getSchemeID())) {
            return false;
        }
        if (!Objects.equals(p.getBestFareType(), this.getBestFareType())) {
            return false;
        }

        return true;
    }

    // Hashes the same twelve fields that equals compares, so objects that are equal by content get
    // the same hash; with every field null the call still returns a fixed value rather than
    // failing.
    public int hashCode() {
        return Objects.hash(unitsToday, unitsThisWeek, unitsThisWeekMinus1, unitsThisWeekMinus2, unitsThisWeekMinus3,
                todayPricePoint, weekPricePoint, weekMinus1PricePoint, weekMinus2PricePoint, weekMinus3PricePoint, schemeID,
                bestFareType);
    }

}
