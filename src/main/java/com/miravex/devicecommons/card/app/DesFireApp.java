/*
 * Wraps a DesFireAppType as a card application, passing the type's numeric id to the CardApp
 * constructor and returning the stored type from asDesFireApp.
 */
package com.miravex.devicecommons.card.app;

/**
 * A card application identified by a Desfire application type.
 */
public class DesFireApp extends CardApp {

    private DesFireAppType desFireAppType;

    /**
     * A null type throws NullPointerException at getId, before the field is set.
     */
    public DesFireApp(DesFireAppType desFireAppType) {
        super(desFireAppType.getId());
        this.desFireAppType = desFireAppType;
    }

    @Override
    public DesFireAppType asDesFireApp() {
        return desFireAppType;
    }

    public DesFireAppType getDesFireAppType() {
        return desFireAppType;
    }

    public void setDesFireAppType(DesFireAppType desFireAppType) {
        this.desFireAppType = desFireAppType;
    }

}
