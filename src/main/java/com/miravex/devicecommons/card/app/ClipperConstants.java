/*
 * Holds fixed numbers for the Clipper card: an application id base and the file numbers that
 * DesFireAppType pairs with its Clipper entries.
 */
package com.miravex.devicecommons.card.app;

public class ClipperConstants {

    /**
     * Equals the id of MPC_CLIPPER_ISSUER in DesFireAppType, and the other Clipper entries there
     * count up by one from it.
     */
    public static final int CLIPPER_APPLICATION_ID_BASE = 0x000000006F;

    public static final int CLIPPER_ISSUER_FILE_NO = 0x01;
    public static final int CLIPPER_TRANSIT_SERVICE_FILE_NO = 0x02;
    public static final int CLIPPER_CONTRACT_LIST_FILE_NO = 0x05;
    public static final int CLIPPER_INDEX_FILE_NO = 0x06;
    public static final int CLIPPER_CARD_ID_FILE_NO = 0x08;
    public static final int CLIPPER_RIDE_HISTORY_FILE_NO = 0x0E;
    public static final int CLIPPER_CONTRACT_RECORDS_FILE_NO = 0x0F;
    public static final int CLIPPER_LOAD_HISTORY_FILE_NO = 0x04;

}
