/*
 * Builds CardApplication descriptors for the RTA data, transit summary, event, commit and CSN
 * entries, all tagged with the CSCTYPE_DESFR_EV1_IOS_RTA card type. The first four use the shared
 * aid100 as their identifier, take their keys from createAppSecurity and use MACed transfer.
 * createRTACSN instead takes its AID and file id from DesFireAppType.MPC_RTA_CSN, uses DESFR_APP3
 * for every key and uses enciphered transfer. Every call returns a new descriptor.
 */
package com.miravex.vpos.cardapplication.rta;

import com.miravex.devicecommons.card.app.DesFireAppType;
import com.miravex.devicecommons.card.security.AppSecurity;
import com.miravex.devicecommons.card.security.KeyIndex;
import com.miravex.vpos.cardapplication.APPTYPE_ID_TYPE;
import com.miravex.vpos.cardapplication.CSCTYPE_ID;
import com.miravex.vpos.cardapplication.CardApplication;
import com.miravex.vpos.cardapplication.CommitCardApplication;
import com.miravex.vpos.cardapplication.CyclicRecord;
import com.miravex.vpos.cardapplication.DESFR_KEY_NUM;
import com.miravex.vpos.cardapplication.DesFireFileType;
import com.miravex.vpos.cardapplication.SecurityMode;

public class RtaCardApplicationCreator {
	
	/**
	 * One static array handed to the data, transit summary, event and commit descriptors, so all
	 * four carry the same identifier; createRTACSN does not use it.
	 */
	private static byte []	aid100 = { 0x01,0x00,0x00 };
	
	/**
	 * Single record of length 352 with file type 0x00, built with the 11-argument constructor that
	 * takes no DesFireFileType.
	 */
	public static CardApplication createRTADataFile(){
		CardApplication ret = null;
		
		CSCTYPE_ID 			cscId = CSCTYPE_ID.CSCTYPE_DESFR_EV1_IOS_RTA;
		DesFireAppType 		cardAppId = DesFireAppType.MPC_RTA_DATA;
		APPTYPE_ID_TYPE 	idType = APPTYPE_ID_TYPE.AID_TYPE;
		
		Integer 			fileLength = 352;
		Integer 			numberOfRecords = 1;
		Integer 			fileType = 0x00;
		SecurityMode 		createLockTransferMode = SecurityMode.XFER_MODE_MACD;
		
		AppSecurity			addFileAccess = createAppSecurity();
		ret = new CardApplication(cardAppId, cscId, idType, fileType.intValue(), fileLength.intValue(), numberOfRecords.intValue(), createLockTransferMode, addFileAccess, aid100, null, null);
		
		return ret;
	}
	
	/**
	 * Like the data file but with file type 0x01, length 32, and BACKUP_DATA_FILE passed to the
	 * 12-argument constructor.
	 */
	public static CardApplication createRTATransitSummaryFile(){
		CardApplication ret = null;

		CSCTYPE_ID 			cscId = CSCTYPE_ID.CSCTYPE_DESFR_EV1_IOS_RTA;
		DesFireAppType 		cardAppId = DesFireAppType.MPC_RTA_TRANSIT_SUMMARY;
		APPTYPE_ID_TYPE 	idType = APPTYPE_ID_TYPE.AID_TYPE;
		DesFireFileType		desFireFileType = DesFireFileType.BACKUP_DATA_FILE;
		
		Integer 			fileLength = 32;
		Integer 			numberOfRecords = 1;
		Integer 			fileType = 0x01;
		SecurityMode 		createLockTransferMode = SecurityMode.XFER_MODE_MACD;
		
		AppSecurity			addFileAccess = createAppSecurity();
		ret = new CardApplication(cardAppId, cscId, idType, fileType.intValue(), fileLength.intValue(), numberOfRecords.intValue(), createLockTransferMode, addFileAccess, aid100, null, null, desFireFileType);
		
		return ret;
	}
	
	/**
	 * Builds a CyclicRecord, whose argument order differs from CardApplication: record count, then
	 * record length, then file type. The count is fixed at 15 and recordSize goes in unchecked as
	 * the record length, so createRTAEventFile(24) passes 15 records of length 24.
	 */
	public static CardApplication createRTAEventFile(int recordSize){
		CardApplication ret = null;
			
		CSCTYPE_ID cscId = CSCTYPE_ID.CSCTYPE_DESFR_EV1_IOS_RTA;
		DesFireAppType cardAppId = DesFireAppType.MPC_RTA_EVENT;
		APPTYPE_ID_TYPE idType = APPTYPE_ID_TYPE.AID_TYPE;
		
		Integer fileType = 0x01;
		SecurityMode createLockTransferMode = SecurityMode.XFER_MODE_MACD;
		
		Integer numberOfRecords = 15;
		Integer recordLength = recordSize;
		
		AppSecurity addFileAccess = createAppSecurity();		
		ret = new CyclicRecord(cardAppId, cscId, idType, numberOfRecords, recordLength, fileType, createLockTransferMode, addFileAccess, aid100, null, null);
		
		return ret;
	}
	
	/**
	 * Commit descriptor for the aid100 identifier, with wrapping and transfer both MACed and the
	 * same key layout as the three files.
	 */
	public static CardApplication createCommitCommand(){
		CardApplication ret = null;
		
		CSCTYPE_ID cscId = CSCTYPE_ID.CSCTYPE_DESFR_EV1_IOS_RTA;
		DesFireAppType cardAppId = DesFireAppType.MPC_RTA_COMMIT;
		
		SecurityMode wrappingMode = SecurityMode.XFER_MODE_MACD;
		SecurityMode transferMode = SecurityMode.XFER_MODE_MACD;
		
		AppSecurity	commitAccess = createAppSecurity();
		ret = new CommitCardApplication(cardAppId, cscId, wrappingMode, transferMode, commitAccess, aid100);
		
		return ret;
	}
	
	/**
	 * Both KeyIndex objects alternate DESFR_APP1 and DESFR_APP2 across their four positions; a
	 * fresh AppSecurity is built on each call.
	 */
	private static AppSecurity createAppSecurity(){	
		 
		KeyIndex addFileAccess = new KeyIndex (DESFR_KEY_NUM.DESFR_APP1.getId(), DESFR_KEY_NUM.DESFR_APP2.getId(), DESFR_KEY_NUM.DESFR_APP1.getId(), DESFR_KEY_NUM.DESFR_APP2.getId());
		KeyIndex addE2EKey = new KeyIndex (DESFR_KEY_NUM.DESFR_APP1.getId(), DESFR_KEY_NUM.DESFR_APP2.getId(), DESFR_KEY_NUM.DESFR_APP1.getId(), DESFR_KEY_NUM.DESFR_APP2.getId());	
		AppSecurity ret = new AppSecurity(addFileAccess, addE2EKey);
		return ret;
	}
	
	/**
	 * Unlike the other factories, the fourth constructor argument is the file id read from
	 * MPC_RTA_CSN rather than a literal file type. Its keys are built inline with DESFR_APP3 in
	 * all eight positions instead of through createAppSecurity. It is one record of length 16 with
	 * enciphered transfer.
	 */
	public static CardApplication createRTACSN(){
		
		byte[] fileId = DesFireAppType.MPC_RTA_CSN.getAid();
		int desFireFile = DesFireAppType.MPC_RTA_CSN.getFileId();

		DesFireAppType cardAppId = DesFireAppType.MPC_RTA_CSN;
		APPTYPE_ID_TYPE idType = APPTYPE_ID_TYPE.AID_TYPE;
		CSCTYPE_ID cscId = CSCTYPE_ID.CSCTYPE_DESFR_EV1_IOS_RTA;
		Integer fileLength = 16;
		Integer numberOfRecords = 1;
		
		SecurityMode createLockTransferMode = SecurityMode.XFER_MODE_ENCIPHERED;
		
		KeyIndex fileAccess = new KeyIndex ( DESFR_KEY_NUM.DESFR_APP3.getId(), DESFR_KEY_NUM.DESFR_APP3.getId(), DESFR_KEY_NUM.DESFR_APP3.getId(), DESFR_KEY_NUM.DESFR_APP3.getId());	
		KeyIndex  changeKey = new KeyIndex (DESFR_KEY_NUM.DESFR_APP3.getId(), DESFR_KEY_NUM.DESFR_APP3.getId(), DESFR_KEY_NUM.DESFR_APP3.getId(), DESFR_KEY_NUM.DESFR_APP3.getId());		
		AppSecurity addFileAccess = new AppSecurity(fileAccess, changeKey);
		
		CardApplication ret = new CardApplication(cardAppId, cscId, idType, desFireFile, fileLength, numberOfRecords, createLockTransferMode, addFileAccess, fileId, null, null);
		return ret;
	}

}
