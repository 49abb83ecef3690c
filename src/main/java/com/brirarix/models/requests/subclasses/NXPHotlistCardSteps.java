/*
 * Names the step strings of the NXP hotlist flow. CARD_READ and HOTLIST_CARD share their text with
 * two of the ConvertCardSteps values.
 */
package com.brirarix.models.requests.subclasses;

public interface NXPHotlistCardSteps {
    String INITIATE_CARD_READ = "InitiatePhysicalCardRead";
    String CARD_READ = "PhysicalCardRead";
    String INITIATE_HOTLIST_CARD = "InitiateHotlistPhysicalCard";
    String HOTLIST_CARD = "HotlistPhysicalCard";
    String COMPLETED = "Completed";
}
