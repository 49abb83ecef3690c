/*
 * Lists DESFire application entries, each with a numeric id and, for file-based entries, a file
 * number. Callers look up an entry by id with valueOf(int) and get its three-byte wire form from
 * getAid.
 */
package com.miravex.devicecommons.card.app;

/**
 * Type of supported Desfire Applications
 */
public enum DesFireAppType {

    MPC_0(0x00),
    MPC_1(0x01),
    /**
     * Shares id 0x01 with MPC_1, so valueOf(0x01) returns MPC_1, the first declared match.
     */
    MPC_RTA_DATA(0x01),
    MPC_RTA_TRANSIT_SUMMARY(0x02),
    MPC_RTA_EVENT(0x03),
    MPC_RTA_CSN(0x0E),
    MPC_RIS(0x8C),
    MPC_RIS_R(0x8D),
    MPC_RIS_X(0x8E),
    MPC_RIS_T(0x8F),
    MPC_RIS_1(0x90),
    MPC_RIS_2(0x91),
    MPC_RIS_3(0x92),
    MPC_RIS_4(0x93),
    /**
     * Both OTT entries share one application id and differ only by file number, so
     * valueOf(0xF21380) yields MPC_OTT_STATIC_FILE.
     */
    MPC_OTT_STATIC_FILE(0xF21380, 0),
    MPC_OTT_DYNAMIC_FILE(0xF21380, 1),
    MPC_CLIPPER_ISSUER(0x6F, ClipperConstants.CLIPPER_ISSUER_FILE_NO),
    MPC_CLIPPER_TRANSIT_SERVICE(0x70, ClipperConstants.CLIPPER_TRANSIT_SERVICE_FILE_NO),
    MPC_CLIPPER_CONTRACT_LIST(0x71, ClipperConstants.CLIPPER_CONTRACT_LIST_FILE_NO),
    MPC_CLIPPER_INDEX(0x72, ClipperConstants.CLIPPER_INDEX_FILE_NO),
    MPC_CLIPPER_CARD_ID(0x73, ClipperConstants.CLIPPER_CARD_ID_FILE_NO),
    MPC_CLIPPER_RIDE_HISTORY(0x74, ClipperConstants.CLIPPER_RIDE_HISTORY_FILE_NO),
    MPC_CLIPPER_CONTRACT_RECORDS(0x75, ClipperConstants.CLIPPER_CONTRACT_RECORDS_FILE_NO),
    MPC_CLIPPER_LOAD_HISTORY_RECORDS(0x76, ClipperConstants.CLIPPER_LOAD_HISTORY_FILE_NO),
    /**
     * Commit entries use ids above the 24-bit AID range and file number -1.
     */
    MPC_CLIPPER_COMMIT(0x7FFFFFFF, -1),
    MPC_RTA_COMMIT(0x7FFFFFFE, -1),
    MPC_OTT_COMMIT(0x7FFFFFFD, -1);


    private static final int AID_LENGTH = 3;
    private int id;
    private int fileId;

    /**
     * Leaves fileId at the int default of 0.
     */
    DesFireAppType(int id) {
        this.id = id;
    }

    DesFireAppType(int id, int fileId) {
        this.id = id;
        this.fileId = fileId;
    }

    /**
     * Scans in declaration order and returns the first entry with that id, or null when none
     * matches.
     */
    public static DesFireAppType valueOf(int id) {
        for (DesFireAppType e : DesFireAppType.values()) {
            if (e.getId() == id) {
                return e;
            }
        }
        return null;
    }


    /**
     * Returns Desfire Application Id as integer.
     *
     * @return Desfire Application Id as integer
     */
    public int getId() {
        return id;
    }


    /**
     * Returns the 3 byte application id, least significant byte first.
     *
     * @return the 3 bytes
     */
    public byte[] getAid() {
        // For example, id 0xF21380 gives {0x80, 0x13, 0xF2}. Bits above the low 24 are dropped, so
        // 0x7FFFFFFF gives {0xFF, 0xFF, 0xFF}.
        byte[] aid = new byte[AID_LENGTH];
        aid[0] = (byte) (id & 0xFF);
        aid[1] = (byte) ((id >> 8) & 0xFF);
        aid[2] = (byte) ((id >> 16) & 0xFF);
        return aid;
    }

    public int getFileId(){
        return fileId;
    }
}
