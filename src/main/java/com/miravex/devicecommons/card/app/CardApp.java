package com.miravex.devicecommons.card.app;

/**
 * A card application identified by its id.
 */
public class CardApp {

    private final int id;

    public CardApp(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * The DESFire application type of this app, or null for an app that is not DESFire.
     */
    public DesFireAppType asDesFireApp() {
        return null;
    }
}
