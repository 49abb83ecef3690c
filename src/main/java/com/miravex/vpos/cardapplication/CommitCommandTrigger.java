/*
 * Settable flag marking a commit command as due, until clearTrigger resets it.
 */
package com.miravex.vpos.cardapplication;

public class CommitCommandTrigger {
    boolean triggered;

    public void trigger() {
        triggered = true;
    }

    public void clearTrigger() {
        triggered = false;
    }

    public boolean isTriggered() {
        return triggered;
    }
}
