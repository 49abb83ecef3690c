/*
 * Builds the CardApplication for a given Clipper DESFire application type. The public create
 * starts from defaults: a standard data file, linear fixed layout, XFER_MODE_MACD reads and
 * writes, the key set from createAppSecurity and a 32-byte size. The switch then overrides file
 * type, read mode, size or security per type. The private create looks up the file id and builds a
 * chunking ClipperCardApplication with a single record. Load history and commit types return their
 * own classes instead, and any type not listed yields null.
 */
package com.miravex.vpos.cardapplication.clipper;

import com.miravex.devicecommons.card.app.DesFireAppType;
import com.miravex.devicecommons.card.security.AppSecurity;
import com.miravex.devicecommons.card.security.KeyIndex;
import com.miravex.vpos.cardapplication.APPTYPE_ID_TYPE;
import com.miravex.vpos.cardapplication.CSCTYPE_ID;
import com.miravex.vpos.cardapplication.CardApplication;
import com.miravex.vpos.cardapplication.CommitCardApplication;
import com.miravex.vpos.cardapplication.DESFR_KEY_NUM;
import com.miravex.vpos.cardapplication.DesFireFileType;
import com.miravex.vpos.cardapplication.SecurityMode;

public class ClipperCardApplicationCreator {

    /**
     * File sizes in bytes, passed on as the record size; any size above 48 is read in several
     * commands by ClipperCardApplication.
     */
    public static final  int CLIPPER_ISSUER_FILE_SIZE = 64;

    public static final  int CLIPPER_TRANSIT_SERVICE_FILE_SIZE = 32;

    static final int CLIPPER_CONTRACT_LIST_FILE_SIZE = 64;

    static final int CLIPPER_INDEX_FILE_SIZE = 64;

    static final int CLIPPER_CARD_ID_FILE_SIZE = 32;

    static final int CLIPPER_LOAD_HISTORY_RECORD_SIZE = 32;

    /**
     * Read as 11 commands: ten of 48 bytes and one of 32.
     */
    static final int CLIPPER_RIDE_HISTORY_FILE_SIZE = 512;
    
    /**
     * Read as 27 commands: 26 of 48 bytes (1248) and one of 32.
     */
    static final int CLIPPER_CONTRACT_RECORDS_FILE_SIZE = 1280;

    public static CardApplication create(byte[] appData, DesFireAppType appType) {
        DesFireFileType fileType = DesFireFileType.STANDARD_DATA_FILE;
        APPTYPE_ID_TYPE appTypeId = APPTYPE_ID_TYPE.LINEAR_FIXED_FILE;
        SecurityMode writeMode = SecurityMode.XFER_MODE_MACD;
        SecurityMode readMode = SecurityMode.XFER_MODE_MACD;
        // A new AppSecurity is built on each call, so applications do not share one object.
        AppSecurity appSecurity = createAppSecurity();
        int recordSize = CLIPPER_TRANSIT_SERVICE_FILE_SIZE;
        
        switch (appType) {
                case MPC_CLIPPER_TRANSIT_SERVICE:
                        fileType = DesFireFileType.BACKUP_DATA_FILE;
                        recordSize = CLIPPER_TRANSIT_SERVICE_FILE_SIZE;   
                        break;

                case MPC_CLIPPER_ISSUER:
                        fileType = DesFireFileType.BACKUP_DATA_FILE;
                        readMode = SecurityMode.XFER_MODE_PLAIN;
                        recordSize = CLIPPER_ISSUER_FILE_SIZE;            
                        break;
    
                case MPC_CLIPPER_RIDE_HISTORY:
                        recordSize = CLIPPER_RIDE_HISTORY_FILE_SIZE;      
                        break;
    
                case MPC_CLIPPER_CONTRACT_LIST:
                        fileType = DesFireFileType.BACKUP_DATA_FILE;
                        recordSize = CLIPPER_CONTRACT_LIST_FILE_SIZE;     
                        break;

                case MPC_CLIPPER_CONTRACT_RECORDS:
                        recordSize = CLIPPER_CONTRACT_RECORDS_FILE_SIZE;     
                        break;
                        
                case MPC_CLIPPER_INDEX:
                        fileType = DesFireFileType.BACKUP_DATA_FILE;
                        recordSize = CLIPPER_INDEX_FILE_SIZE;             
                        break;
    
                // Card ID keeps the 32-byte default size and standard data file, but it is read in
                // plain mode with the free-read key set.
                case MPC_CLIPPER_CARD_ID:
                        readMode = SecurityMode.XFER_MODE_PLAIN;
                        appSecurity = createFreeReadAppSecurity();
                        break;
                        
                case MPC_CLIPPER_LOAD_HISTORY_RECORDS:
                        // The load history class fixes its own cyclic-record layout, so the
                        // defaults chosen above are not used.
                        return new ClipperLoadHistoryCardApplication(appData, createAppSecurity());

                case MPC_CLIPPER_COMMIT:
                        // Commit passes CSCTYPE_DESFR rather than the EV1 type, together with the
                        // default XFER_MODE_MACD modes.
                        return new CommitCardApplication(DesFireAppType.MPC_CLIPPER_COMMIT, CSCTYPE_ID.CSCTYPE_DESFR, readMode, writeMode, createAppSecurity(), appData);

            // Types not listed return null, so callers must check the result.
            default:
                return null;
        }

        // Every type that reaches here is built as a single-record file.
        return ClipperCardApplicationCreator.create(appData, appType, fileType, appTypeId, recordSize, 1, readMode, writeMode, appSecurity);
    }
    


    private static CardApplication create(byte[] appData, DesFireAppType appType, DesFireFileType fileType, APPTYPE_ID_TYPE appTypeId, int recordSize,
                    int maxNumRecords, SecurityMode readMode, SecurityMode writeMode, AppSecurity appSecurity) {
            // The file id comes from the enum constant, so each application type maps to a fixed
            // file number.
            int fileId = appType.getFileId();
            return new ClipperCardApplication(appType, CSCTYPE_ID.CSCTYPE_DESFR_EV1, fileType, appTypeId, fileId, recordSize,
                            maxNumRecords, readMode, writeMode, appSecurity, appData);
    }


    public static AppSecurity createAppSecurity() {
            // The same KeyIndex is given to both AppSecurity arguments; its four ids alternate
            // DESFR_APP3 and DESFR_APP2.
            KeyIndex rwAccess = new KeyIndex(DESFR_KEY_NUM.DESFR_APP3.getId(), DESFR_KEY_NUM.DESFR_APP2.getId(), DESFR_KEY_NUM.DESFR_APP3.getId(),
                            DESFR_KEY_NUM.DESFR_APP2.getId());
            AppSecurity appSecurity = new AppSecurity(rwAccess, rwAccess);
            return appSecurity;
    }

    public static AppSecurity createFreeReadAppSecurity() {
            // Alternates free-access and deny-access ids; create uses this for the card ID file,
            // which is read in plain mode.
            KeyIndex rwAccess = new KeyIndex(DESFR_KEY_NUM.DESFR_FREE_ACCESS.getId(), DESFR_KEY_NUM.DESFR_DENY_ACCESS.getId(),
                            DESFR_KEY_NUM.DESFR_FREE_ACCESS.getId(), DESFR_KEY_NUM.DESFR_DENY_ACCESS.getId());
            AppSecurity appSecurity = new AppSecurity(rwAccess, rwAccess);
            return appSecurity;
    }
	
}
