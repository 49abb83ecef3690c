/*
 * Turns a DesFireAppType into a CardApplication descriptor. The public createCardApplication
 * switch builds the MPC_0 and MPC_1 directory entries and the eight RIS applications locally. It
 * hands the RTA and OTT types to their own creator classes and sends every remaining type, with
 * the card ATR, to ClipperCardApplicationCreator. Each local builder makes a read/write KeyIndex
 * and a read KeyIndex from DESFR_KEY_NUM ids and the constants below, then wraps them in an
 * AppSecurity. It passes them to the CardApplication constructor with chip type CSCTYPE_DESFR. No
 * state is kept between calls beyond these constants.
 */
package com.miravex.vpos.cardapplication;

import com.miravex.devicecommons.card.app.CardApp;
import com.miravex.devicecommons.card.app.DesFireAppType;
import com.miravex.devicecommons.card.app.MpcRISCoreApp;
import com.miravex.devicecommons.card.security.AppSecurity;
import com.miravex.devicecommons.card.security.KeyIndex;
import com.miravex.vpos.cardapplication.clipper.ClipperCardApplicationCreator;
import com.miravex.vpos.cardapplication.ott.OttCardApplicationCreator;
import com.miravex.vpos.cardapplication.rta.RtaCardApplicationCreator;
import com.miravex.vpos.exception.VposException;
import com.miravex.vpos.rest.exchange.ErrorCode;

/**
 * Factory class to create a {@link CardApplication}.
 */
public class CardApplicationFactory {
    private static final int DESFIRE_MASTER_FACTORY = 0;
    private static final int MIAMI_RIS_PO_X = 1;
    private static final int MIAMI_RIS_A0_X = 2;
    /**
     * FILE0 fills the last two KeyIndex arguments of the MPC_0 entry, and FILE2 is the last
     * KeyIndex argument of the MPC_RIS entry.
     */
    private static final int FILE0 = 0;
    private static final int FILE1 = 1;
    private static final int FILE2 = 2;
    private static final int FILE3 = 3;
    private static final int FILE4 = 4;
    private static final int FILE5 = 5;
    private static final int FILE6 = 6;


    /**
     * Key-index pairs for RIS applications 141 to 147. In each builder the X pair goes to the
     * read/write KeyIndex and the Y pair to the read KeyIndex. Every Y value is its X value plus
     * 15; for example, 141 has read 5 to 20 and read-write 4 to 19, and 142 has 7 to 22 in both.
     */
    private static final int MIAMI_RIS_141_READ_X = 5;
    private static final int MIAMI_RIS_141_READ_WRITE_X = 4;
    private static final int MIAMI_RIS_141_READ_Y = 20;
    private static final int MIAMI_RIS_141_READ_WRITE_Y = 19;
    private static final int MIAMI_RIS_142_READ_X = 7;
    private static final int MIAMI_RIS_142_READ_WRITE_X = 7;
    private static final int MIAMI_RIS_142_READ_Y = 22;
    private static final int MIAMI_RIS_142_READ_WRITE_Y = 22;
    private static final int MIAMI_RIS_143_READ_X = 5;
    private static final int MIAMI_RIS_143_READ_WRITE_X = 8;
    private static final int MIAMI_RIS_143_READ_Y = 20;
    private static final int MIAMI_RIS_143_READ_WRITE_Y = 23;
    private static final int MIAMI_RIS_144_READ_X = 5;
    private static final int MIAMI_RIS_144_READ_WRITE_X = 9;
    private static final int MIAMI_RIS_144_READ_Y = 20;
    private static final int MIAMI_RIS_144_READ_WRITE_Y = 24;
    private static final int MIAMI_RIS_145_READ_X = 5;
    private static final int MIAMI_RIS_145_READ_WRITE_X = 10;
    private static final int MIAMI_RIS_145_READ_Y = 20;
    private static final int MIAMI_RIS_145_READ_WRITE_Y = 25;
    private static final int MIAMI_RIS_146_READ_X = 5;
    private static final int MIAMI_RIS_146_READ_WRITE_X = 11;
    private static final int MIAMI_RIS_146_READ_Y = 20;
    private static final int MIAMI_RIS_146_READ_WRITE_Y = 26;
    private static final int MIAMI_RIS_147_READ_X = 5;
    private static final int MIAMI_RIS_147_READ_WRITE_X = 12;
    private static final int MIAMI_RIS_147_READ_Y = 20;
    private static final int MIAMI_RIS_147_READ_WRITE_Y = 27;

    private static final int VAN_RTA_22_READ_X = 4;
    private static final int VAN_RTA_22_READ_Y = 8;
    private static final int VAN_RTA_22_READ_WRITE_X = 5;
    private static final int VAN_RTA_22_READ_WRITE_Y = 9;

    /**
     * The class holds only static builders, so the private constructor blocks instantiation.
     */
    private CardApplicationFactory() {
    }

    /**
     * Package-level overload that converts the CardApp with asDesFireApp and reuses the public
     * dispatch. A null app fails with NullPointerException here, before the null check below. A
     * null result from asDesFireApp reaches that check and raises VposException.
     */
    static CardApplication createCardApplication(final CardApp app, final byte[] cardAtr, final int offset) {
        return createCardApplication(app.asDesFireApp(), cardAtr, offset);
    }

    /**
     * Dispatches on the type and returns a new descriptor for it. cardAtr is read only on the
     * default branch and offset only for MPC_RTA_EVENT, so other types may pass any value for
     * them.
     */
    public static CardApplication createCardApplication(final DesFireAppType appType, final byte[] cardAtr, final int offset) {
        CardApplication result = null;

        // A null type cannot be switched on, since that would raise NullPointerException. It is
        // therefore turned into a VposException with INTERNAL_VPOS_SYSTEM_ERROR in the else
        // branch.
        if(appType != null) {
            switch (appType) {
                case MPC_0 :
                    result = createDESFIREFactoryApplication();
                    break;
                case MPC_1 :
                    result = createMiamiMasterApplication();
                    break;
                case MPC_RIS :
                    result = createRISAIDApp140();
                    break;
                case MPC_RIS_R :
                    result = createRISCoreApp141();
                    break;
                case MPC_RIS_X :
                    result = createRISPHPOExtApp142();
                    break;
                case MPC_RIS_T :
                    result = createRISTPURSEApp143();
                    break;
                case MPC_RIS_1 :
                    result = createRISAgency1();
                    break;
                case MPC_RIS_2 :
                    result = createRISAgency2();
                    break;
                case MPC_RIS_3 :
                    result = createRISAgency3();
                    break;
                case MPC_RIS_4 :
                    result = createRISAgency4();
                    break;
                case MPC_RTA_DATA:
                    result = RtaCardApplicationCreator.createRTADataFile();
                    break;
                case MPC_RTA_TRANSIT_SUMMARY:
                    result = RtaCardApplicationCreator.createRTATransitSummaryFile();
                    break;
                case MPC_RTA_EVENT:
                    // Only the RTA event file depends on the caller's offset; every other case
                    // ignores it.
                    result = RtaCardApplicationCreator.createRTAEventFile(offset);
                    break;
                case MPC_RTA_COMMIT:
                    result = RtaCardApplicationCreator.createCommitCommand();
                    break;
                case MPC_RTA_CSN:
                    result = RtaCardApplicationCreator.createRTACSN();
                    break;
                case MPC_OTT_STATIC_FILE:
                    result = OttCardApplicationCreator.createOttStaticApp();
                    break;
                case MPC_OTT_DYNAMIC_FILE:
                    result = OttCardApplicationCreator.createOttDynamicApp();
                    break;
                case MPC_OTT_COMMIT:
                    result = OttCardApplicationCreator.createCommitCommand();
                    break;
                default:
                    // Types not named above are Clipper types, and the ATR is passed along to
                    // build them. For example, MPC_RIS_2 never reaches here because it has its own
                    // case.
                    result = ClipperCardApplicationCreator.create(cardAtr, appType);
                    // A null from the Clipper creator means the type is not supported. It becomes
                    // a VposException, so this branch never returns null.
                    if (result == null) {
                        throw new VposException("cannot create app: " + appType,
                                ErrorCode.INTERNAL_VPOS_SYSTEM_ERROR);
                    }
                    break;
            }
        } else {
            throw new VposException("DesFireAppType is null",
                    ErrorCode.INTERNAL_VPOS_SYSTEM_ERROR);
        }
        return result;
    }

    /**
     * Builds the MPC_0 directory entry. Both KeyIndex objects are identical: the DESFR_MASTER id
     * twice, then FILE0 twice. It uses plain transfer mode, all-zero file ids, zero for the three
     * ints, and null for the last two arguments.
     */
    private static CardApplication createDESFIREFactoryApplication() {
        final int key = DESFR_KEY_NUM.DESFR_MASTER.getId();
        final KeyIndex readWrite = new KeyIndex(key, key, FILE0, FILE0);
        final KeyIndex read = new KeyIndex(key, key, FILE0, FILE0);
        final AppSecurity appSecurity = new AppSecurity(readWrite, read);

        final byte[] fileIds = {0, 0, 0};

        return new CardApplication(DesFireAppType.MPC_0,
                CSCTYPE_ID.CSCTYPE_DESFR,
                APPTYPE_ID_TYPE.APPTYPE_ID_IS_A_DIR,
                0, 0, 0,
                SecurityMode.XFER_MODE_PLAIN,
                appSecurity,
                fileIds, null, null);
    }

    /**
     * Builds the MPC_1 directory entry. It matches MPC_0 except that the last two KeyIndex
     * arguments are 1 instead of 0.
     */
    private static CardApplication createMiamiMasterApplication() {
        final int key = DESFR_KEY_NUM.DESFR_MASTER.getId();
        final KeyIndex readWrite = new KeyIndex(key, key, 1, 1);
        final KeyIndex read = new KeyIndex(key, key, 1, 1);
        final AppSecurity appSecurity = new AppSecurity(readWrite, read);

        final byte[] fileIds = {0, 0, 0};

        return new CardApplication(DesFireAppType.MPC_1,
                CSCTYPE_ID.CSCTYPE_DESFR,
                APPTYPE_ID_TYPE.APPTYPE_ID_IS_A_DIR,
                0, 0, 0,
                SecurityMode.XFER_MODE_PLAIN,
                appSecurity,
                fileIds, null, null);
    }


    /**
     * Builds the MPC_RIS entry, which is typed AID_TYPE rather than a directory. Its KeyIndex has
     * -1 in the first and third positions, DESFR_MASTER in the second and FILE2 in the fourth. The
     * ints are 0, 16 and 1, and transfer is plain.
     */
    private static CardApplication createRISAIDApp140() {
        // the same key index serves for both read/write and read access
        final KeyIndex keyIndex = new KeyIndex(-1, DESFR_KEY_NUM.DESFR_MASTER.getId(), -1, FILE2);
        final AppSecurity appSecurity = new AppSecurity(keyIndex, keyIndex);

        final byte[] fileIds = {1, 0, 0};

        return new CardApplication(DesFireAppType.MPC_RIS,
                CSCTYPE_ID.CSCTYPE_DESFR,
                APPTYPE_ID_TYPE.AID_TYPE,
                0, 16, 1,
                SecurityMode.XFER_MODE_PLAIN,
                appSecurity, fileIds, null, null);
    }

    /**
     * Builds RIS application 141 with key ids APP1 and APP2 and MAC'd transfer. Its record count
     * comes from MpcRISCoreApp.RECORD_COUNT. It is the only builder here that passes non-null
     * final arguments: the tear-proof write order and the PIO records, both from MpcRISCoreApp.
     */
    private static CardApplication createRISCoreApp141() {
        final KeyIndex readWrite = new KeyIndex(DESFR_KEY_NUM.DESFR_APP1.getId(), DESFR_KEY_NUM.DESFR_APP2.getId(), MIAMI_RIS_141_READ_X, MIAMI_RIS_141_READ_WRITE_X);
        final KeyIndex read = new KeyIndex(DESFR_KEY_NUM.DESFR_APP1.getId(), DESFR_KEY_NUM.DESFR_APP2.getId(), MIAMI_RIS_141_READ_Y, MIAMI_RIS_141_READ_WRITE_Y);
        final AppSecurity appSecurity = new AppSecurity(readWrite, read);

        final int numRecords = MpcRISCoreApp.RECORD_COUNT;
        final byte[] fileIds = {1, 0, 0};
        return new CardApplication(DesFireAppType.MPC_RIS_R,
                CSCTYPE_ID.CSCTYPE_DESFR,
                APPTYPE_ID_TYPE.AID_TYPE,
                0, 16, numRecords,
                SecurityMode.XFER_MODE_MACD,
                appSecurity, fileIds, MpcRISCoreApp.getRISCoreTearProofWriteOrder(),
                MpcRISCoreApp.getPIORecords());
    }

    /**
     * Builds RIS application 142. It uses APP3 for both key ids, so the read/write and read
     * KeyIndex differ only in their 142 X and Y pairs. The first int is 1 and it has 4 records.
     */
    private static CardApplication createRISPHPOExtApp142() {
        final KeyIndex readWrite = new KeyIndex(DESFR_KEY_NUM.DESFR_APP3.getId(), DESFR_KEY_NUM.DESFR_APP3.getId(), MIAMI_RIS_142_READ_X, MIAMI_RIS_142_READ_WRITE_X);
        final KeyIndex read = new KeyIndex(DESFR_KEY_NUM.DESFR_APP3.getId(), DESFR_KEY_NUM.DESFR_APP3.getId(), MIAMI_RIS_142_READ_Y, MIAMI_RIS_142_READ_WRITE_Y);
        final AppSecurity appSecurity = new AppSecurity(readWrite, read);

        final int numRecords = 4;
        final byte[] fileIds = {1, 0, 0};
        return new CardApplication(DesFireAppType.MPC_RIS_X,
                CSCTYPE_ID.CSCTYPE_DESFR,
                APPTYPE_ID_TYPE.AID_TYPE,
                1, 16, numRecords,
                SecurityMode.XFER_MODE_MACD,
                appSecurity, fileIds, null, null);
    }

    /**
     * Builds RIS application 143 with key ids APP1 and APP4, the 143 X/Y pairs, a first int of 2
     * and 2 records.
     */
    private static CardApplication createRISTPURSEApp143() {
        final KeyIndex readWrite = new KeyIndex(DESFR_KEY_NUM.DESFR_APP1.getId(), DESFR_KEY_NUM.DESFR_APP4.getId(), MIAMI_RIS_143_READ_X, MIAMI_RIS_143_READ_WRITE_X);
        final KeyIndex read = new KeyIndex(DESFR_KEY_NUM.DESFR_APP1.getId(), DESFR_KEY_NUM.DESFR_APP4.getId(), MIAMI_RIS_143_READ_Y, MIAMI_RIS_143_READ_WRITE_Y);
        final AppSecurity appSecurity = new AppSecurity(readWrite, read);

        final int numRecords = 2;
        final byte[] fileIds = {1, 0, 0};
        return new CardApplication(DesFireAppType.MPC_RIS_T,
                CSCTYPE_ID.CSCTYPE_DESFR,
                APPTYPE_ID_TYPE.AID_TYPE,
                2, 16, numRecords,
                SecurityMode.XFER_MODE_MACD,
                appSecurity, fileIds, null, null);
    }


    /**
     * Builds agency 1. The four agency builders differ only in three things. The second key id
     * steps from APP5 to APP8, the constant set from 144 to 147, and the first int from 3 to 6.
     * All of them use APP1 as the first key id, 16 records and MAC'd transfer.
     */
    private static CardApplication createRISAgency1() {
        final KeyIndex readWrite = new KeyIndex(DESFR_KEY_NUM.DESFR_APP1.getId(), DESFR_KEY_NUM.DESFR_APP5.getId(), MIAMI_RIS_144_READ_X, MIAMI_RIS_144_READ_WRITE_X);
        final KeyIndex read = new KeyIndex(DESFR_KEY_NUM.DESFR_APP1.getId(), DESFR_KEY_NUM.DESFR_APP5.getId(), MIAMI_RIS_144_READ_Y, MIAMI_RIS_144_READ_WRITE_Y);
        final AppSecurity appSecurity = new AppSecurity(readWrite, read);

        final int numRecords = 16;
        final byte[] fileIds = {1, 0, 0};
        return new CardApplication(DesFireAppType.MPC_RIS_1,
                CSCTYPE_ID.CSCTYPE_DESFR,
                APPTYPE_ID_TYPE.AID_TYPE, 3, 16, numRecords,
                SecurityMode.XFER_MODE_MACD,
                appSecurity, fileIds, null, null);
    }

    /**
     * Builds agency 2 with APP6, the 145 constants and a first int of 4.
     */
    private static CardApplication createRISAgency2() {
        final KeyIndex readWrite = new KeyIndex(DESFR_KEY_NUM.DESFR_APP1.getId(), DESFR_KEY_NUM.DESFR_APP6.getId(), MIAMI_RIS_145_READ_X, MIAMI_RIS_145_READ_WRITE_X);
        final KeyIndex read = new KeyIndex(DESFR_KEY_NUM.DESFR_APP1.getId(), DESFR_KEY_NUM.DESFR_APP6.getId(), MIAMI_RIS_145_READ_Y, MIAMI_RIS_145_READ_WRITE_Y);
        final AppSecurity appSecurity = new AppSecurity(readWrite, read);

        final int numRecords = 16;
        final byte[] fileIds = {1, 0, 0};
        return new CardApplication(DesFireAppType.MPC_RIS_2,
                CSCTYPE_ID.CSCTYPE_DESFR,
                APPTYPE_ID_TYPE.AID_TYPE, 4, 16, numRecords,
                SecurityMode.XFER_MODE_MACD,
                appSecurity, fileIds, null, null);
    }

    /**
     * Builds agency 3 with APP7, the 146 constants and a first int of 5.
     */
    private static CardApplication createRISAgency3() {
        final KeyIndex readWrite = new KeyIndex(DESFR_KEY_NUM.DESFR_APP1.getId(), DESFR_KEY_NUM.DESFR_APP7.getId(), MIAMI_RIS_146_READ_X, MIAMI_RIS_146_READ_WRITE_X);
        final KeyIndex read = new KeyIndex(DESFR_KEY_NUM.DESFR_APP1.getId(), DESFR_KEY_NUM.DESFR_APP7.getId(), MIAMI_RIS_146_READ_Y, MIAMI_RIS_146_READ_WRITE_Y);
        final AppSecurity appSecurity = new AppSecurity(readWrite, read);

        final int numRecords = 16;
        final byte[] fileIds = {1, 0, 0};
        return new CardApplication(DesFireAppType.MPC_RIS_3,
                CSCTYPE_ID.CSCTYPE_DESFR,
                APPTYPE_ID_TYPE.AID_TYPE, 5, 16, numRecords,
                SecurityMode.XFER_MODE_MACD,
                appSecurity, fileIds, null, null);
    }

    /**
     * Builds agency 4 with APP8, the 147 constants and a first int of 6. This is the highest first
     * int among the RIS builders.
     */
    private static CardApplication createRISAgency4() {
        final KeyIndex readWrite = new KeyIndex(DESFR_KEY_NUM.DESFR_APP1.getId(), DESFR_KEY_NUM.DESFR_APP8.getId(), MIAMI_RIS_147_READ_X, MIAMI_RIS_147_READ_WRITE_X);
        final KeyIndex read = new KeyIndex(DESFR_KEY_NUM.DESFR_APP1.getId(), DESFR_KEY_NUM.DESFR_APP8.getId(), MIAMI_RIS_147_READ_Y, MIAMI_RIS_147_READ_WRITE_Y);
        final AppSecurity appSecurity = new AppSecurity(readWrite, read);

        final int numRecords = 16;
        final byte[] fileIds = {1, 0, 0};
        return new CardApplication(DesFireAppType.MPC_RIS_4,
                CSCTYPE_ID.CSCTYPE_DESFR,
                APPTYPE_ID_TYPE.AID_TYPE, 6, 16, numRecords,
                SecurityMode.XFER_MODE_MACD,
                appSecurity, fileIds, null, null);
    }
}
