/*
 * Holds the scalar fields of a card validation summary, along with a field-by-field copy that
 * moves them between subclass instances such as the adapter and the pojo. dateOfBirth is stored as
 * an untyped Object so JSON can bind either a string or a nested object. Its getter turns an empty
 * object into null before callers, equals or hashing see it. equals compares all 22 scalar values.
 * The field-based hash is in a varargs hashCode overload, to which subclasses pass their own
 * members; the no-argument hashCode does not read any fields.
 */
package com.miravex.vpos.rest.csc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Instances exist only as subclasses, and a subclass's own members count in the hash only if it
 * passes them to hashCode(Object...).
 */
public abstract class CscValidationSummaryBase extends BaseCsc {
    /**
     * Declared as Object rather than String. When Jackson binds a JSON object to an Object-typed
     * setter it produces a Map, and an empty JSON object then prints as "{}", which getDateOfBirth
     * turns into null. A plain JSON string is stored as a String.
     */
    private Object dateOfBirth;

    private String cscRegistered;

    private String depositCode;

    private String expirationDatetime;

    private String hotListState;

    private String lastPaymentType;

    private String maxAddValue;

    private String maxCancelValue;

    private String remainingPostalPurse;

    private String revOrTest;

    private String riderClassification;

    private String svAutoloadSetting;

    private String svFareInstrumentId;

    private String svRecurringAmount;

    private String svRecurringDatetime;

    private String svRemaining;

    private String svThresholdAmount;

    private String totalPasses;

    private String transactionDatetime;

    private String typeTransaction;

    /**
     * These two autoload values are plain strings like the rest, and copy, equals and the varargs
     * hash each include them.
     */
    private String currentAutoloadID;
    private String currentAutoloadMap;

    /**
     * Makes a shallow copy of all 22 scalar fields from the argument into this instance. It reads
     * the argument's private fields directly, which Java allows within the same class. Subclass
     * item lists are not touched, and a null argument throws NullPointerException on the first
     * read. The raw dateOfBirth is copied without the "{}" check that the getter applies.
     */
    public void copy(CscValidationSummaryBase object)
    {
        this.cscRegistered = object.cscRegistered;
        this.dateOfBirth = object.dateOfBirth;
        this.depositCode = object.depositCode;
        this.expirationDatetime = object.expirationDatetime;
        this.hotListState = object.hotListState;
        this.lastPaymentType = object.lastPaymentType;
        this.maxAddValue = object.maxAddValue;
        this.maxCancelValue = object.maxCancelValue;
        this.remainingPostalPurse = object.remainingPostalPurse;
        this.revOrTest = object.revOrTest;
        this.riderClassification = object.riderClassification;
        this.svAutoloadSetting = object.svAutoloadSetting;
        this.svFareInstrumentId = object.svFareInstrumentId;
        this.svRecurringAmount = object.svRecurringAmount;
        this.svRecurringDatetime = object.svRecurringDatetime;
        this.svRemaining = object.svRemaining;
        this.svThresholdAmount = object.svThresholdAmount;
        this.totalPasses = object.totalPasses;
        this.transactionDatetime = object.transactionDatetime;
        this.typeTransaction = object.typeTransaction;
        this.currentAutoloadID = object.currentAutoloadID;
        this.currentAutoloadMap = object.currentAutoloadMap;
    }

    public void setRevOrTest(String revOrTest) {
        this.revOrTest = revOrTest;
    }

    public String getSvThresholdAmount() {
        return svThresholdAmount;
    }

    public void setDateOfBirth(Object dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setMaxAddValue(String maxAddValue) {
        this.maxAddValue = maxAddValue;
    }

    public void setRiderClassification(String riderClassification) {
        this.riderClassification = riderClassification;
    }

    public void setSvThresholdAmount(String svThresholdAmount) {
        this.svThresholdAmount = svThresholdAmount;
    }

    /**
     * The check sets the stored field itself to null, not just the returned value. Every caller of
     * this getter, including equals and hashCode(Object...), can therefore change the object's
     * state. Any other value is returned through its toString, so a String comes back unchanged.
     */
    public String getDateOfBirth() {
        // an empty JSON object is treated as no date of birth
        if(this.dateOfBirth!=null && "{}".equals(this.dateOfBirth.toString())){
            this.dateOfBirth=null;
        }
        return dateOfBirth != null ? dateOfBirth.toString() : null;
    }

    public String getRiderClassification() {
        return riderClassification;
    }

    public void setCscRegistered(String cscRegistered) {
        this.cscRegistered = cscRegistered;
    }

    public String getLastPaymentType() {
        return lastPaymentType;
    }

    public void setHotListState(String hotListState) {
        this.hotListState = hotListState;
    }

    public String getSvFareInstrumentId() {
        return svFareInstrumentId;
    }

    public String getRemainingPostalPurse() {
        return remainingPostalPurse;
    }

    public String getTypeTransaction() {
        return typeTransaction;
    }

    public void setTypeTransaction(String typeTransaction) {
        this.typeTransaction = typeTransaction;
    }

    public void setMaxCancelValue(String maxCancelValue) {
        this.maxCancelValue = maxCancelValue;
    }

    public String getHotListState() {
        return hotListState;
    }

    public String getMaxCancelValue() {
        return maxCancelValue;
    }

    public void setSvRecurringAmount(String svRecurringAmount) {
        this.svRecurringAmount = svRecurringAmount;
    }

    public String getSvRemaining() {
        return svRemaining;
    }

    public void setSvAutoloadSetting(String svAutoloadSetting) {
        this.svAutoloadSetting = svAutoloadSetting;
    }

    public String getSvRecurringDatetime() {
        return svRecurringDatetime;
    }

    public void setTotalPasses(String totalPasses) {
        this.totalPasses = totalPasses;
    }

    public String getCscRegistered() {
        return cscRegistered;
    }

    public void setDepositCode(String depositCode) {
        this.depositCode = depositCode;
    }

    public String getMaxAddValue() {
        return maxAddValue;
    }

    public void setExpirationDatetime(String expirationDatetime) {
        this.expirationDatetime = expirationDatetime;
    }

    public void setSvFareInstrumentId(String svFareInstrumentId) {
        this.svFareInstrumentId = svFareInstrumentId;
    }

    public String getSvRecurringAmount() {
        return svRecurringAmount;
    }

    public String getRevOrTest() {
        return revOrTest;
    }

    public String getExpirationDatetime() {
        return expirationDatetime;
    }

    public String getTransactionDatetime() {
        return transactionDatetime;
    }

    public void setLastPaymentType(String lastPaymentType) {
        this.lastPaymentType = lastPaymentType;
    }

    public void setSvRemaining(String svRemaining) {
        this.svRemaining = svRemaining;
    }

    public void setTransactionDatetime(String transactionDatetime) {
        this.transactionDatetime = transactionDatetime;
    }

    public void setRemainingPostalPurse(String remainingPostalPurse) {
        this.remainingPostalPurse = remainingPostalPurse;
    }

    public String getDepositCode() {
        return depositCode;
    }

    public String getSvAutoloadSetting() {
        return svAutoloadSetting;
    }

    public void setSvRecurringDatetime(String svRecurringDatetime) {
        this.svRecurringDatetime = svRecurringDatetime;
    }

    public String getTotalPasses() {
        return totalPasses;
    }

    public String getCurrentAutoloadID() {
        return currentAutoloadID;
    }

    public void setCurrentAutoloadID(String currentAutoloadID) {
        this.currentAutoloadID = currentAutoloadID;
    }

    public String getCurrentAutoloadMap() {
        return currentAutoloadMap;
    }

    public void setCurrentAutoloadMap(String currentAutoloadMap) {
        this.currentAutoloadMap = currentAutoloadMap;
    }

    /**
     * Compares through getters rather than fields, so a dateOfBirth of "{}" and one of null count
     * as equal. The type check accepts any subclass, so this method alone does not tell an adapter
     * from a pojo; the adapter adds its own type check. The checks stop at the first mismatch, and
     * Objects.equals treats two nulls as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof CscValidationSummaryBase)) {
            return false;
        }

        CscValidationSummaryBase object = (CscValidationSummaryBase)obj;
        if (!Objects.equals(object.getCscRegistered(), getCscRegistered())) {
            return false;
        }
        if (!Objects.equals(object.getDateOfBirth(), getDateOfBirth())) {
            return false;
        }
        if (!Objects.equals(object.getDepositCode(), getDepositCode())) {
            return false;
        }
        if (!Objects.equals(object.getExpirationDatetime(), getExpirationDatetime())) {
            return false;
        }
        if (!Objects.equals(object.getHotListState(), getHotListState())) {
            return false;
        }
        if (!Objects.equals(object.getLastPaymentType(), getLastPaymentType())) {
            return false;
        }
        if (!Objects.equals(object.getMaxAddValue(), getMaxAddValue())) {
            return false;
        }
        if (!Objects.equals(object.getMaxCancelValue(), getMaxCancelValue())) {
            return false;
        }
        if (!Objects.equals(object.getRemainingPostalPurse(), getRemainingPostalPurse())) {
            return false;
        }
        if (!Objects.equals(object.getRevOrTest(), getRevOrTest())) {
            return false;
        }
        if (!Objects.equals(object.getRiderClassification(), getRiderClassification())) {
            return false;
        }
        if (!Objects.equals(object.getSvAutoloadSetting(), getSvAutoloadSetting())) {
            return false;
        }
        if (!Objects.equals(object.getSvFareInstrumentId(), getSvFareInstrumentId())) {
            return false;
        }
        if (!Objects.equals(object.getSvRecurringAmount(), getSvRecurringAmount())) {
            return false;
        }
        if (!Objects.equals(object.getSvRecurringDatetime(), getSvRecurringDatetime())) {
            return false;
        }
        if (!Objects.equals(object.getSvRemaining(), getSvRemaining())) {
            return false;
        }
        if (!Objects.equals(object.getSvThresholdAmount(), getSvThresholdAmount())) {
            return false;
        }
        if (!Objects.equals(object.getTotalPasses(), getTotalPasses())) {
            return false;
        }
        if (!Objects.equals(object.getTransactionDatetime(), getTransactionDatetime())) {
            return false;
        }
        if (!Objects.equals(object.getTypeTransaction(), getTypeTransaction())) {
            return false;
        }
        if (!Objects.equals(object.getCurrentAutoloadID(), getCurrentAutoloadID())) {
            return false;
        }
        if (!Objects.equals(object.getCurrentAutoloadMap(), getCurrentAutoloadMap())) {
            return false;
        }
        return true;
    }

    /**
     * Collects the 22 scalar values in the same order that copy lists them. It uses getDateOfBirth
     * so that an empty-object birth date hashes as null, just as it compares in equals. It then
     * appends the caller's extra values and hashes everything with Arrays.hashCode. That method
     * starts from 1 and computes result = 31*result + element hash, with null adding 0; for
     * example, two nulls give 31*31 = 961. A subclass that passes no extra values hashes only
     * these 22.
     */
    public int hashCode(Object... otherObject) {
        List<Object> list = new ArrayList<>();
        list.add(cscRegistered);
        list.add(getDateOfBirth());
        list.add(depositCode);
        list.add(expirationDatetime);
        list.add(hotListState);
        list.add(lastPaymentType);
        list.add(maxAddValue);
        list.add(maxCancelValue);
        list.add(remainingPostalPurse);
        list.add(revOrTest);
        list.add(riderClassification);
        list.add(svAutoloadSetting);
        list.add(svFareInstrumentId);
        list.add(svRecurringAmount);
        list.add(svRecurringDatetime);
        list.add(svRemaining);
        list.add(svThresholdAmount);
        list.add(totalPasses);
        list.add(transactionDatetime);
        list.add(typeTransaction);
        list.add(currentAutoloadID);
        list.add(currentAutoloadMap);
        list.addAll(Arrays.asList(otherObject));
        return Arrays.hashCode(list.toArray());
    }

    /**
     * Objects.hash with no arguments hashes an empty array and returns 1 for every instance, so
     * this overload ignores the fields. Subclasses get a field-based hash by overriding hashCode
     * and calling the varargs overload, as CscValidationSummaryAdapter does.
     */
    @Override
    public int hashCode() {
        return Objects.hash();
    }
}
