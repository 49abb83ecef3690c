/*
 * Names the three step strings used by the card conversion flow.
 */
package com.brirarix.models.requests.subclasses;

public interface ConvertCardSteps {
    String PHYSICAL_CARD_READ = "PhysicalCardRead";
    String HOTLIST_PHYSICAL_CARD = "HotlistPhysicalCard";
    String CLOSE_SESSION = "CloseSession";
}
