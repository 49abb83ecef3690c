/*
 * Builds the CardApplication descriptors for the OTT static file, the OTT dynamic file and a
 * commit command on the dynamic file's AID. Each factory fills a new descriptor from fixed values
 * and takes its keys from createAppSecurity. The two file descriptors use enciphered transfer and
 * pass null for the CSC type, while the commit is MACed.
 */
package com.miravex.vpos.cardapplication.ott;

import com.miravex.devicecommons.card.app.DesFireAppType;
import com.miravex.devicecommons.card.security.AppSecurity;
import com.miravex.devicecommons.card.security.KeyIndex;
import com.miravex.vpos.cardapplication.APPTYPE_ID_TYPE;
import com.miravex.vpos.cardapplication.CardApplication;
import com.miravex.vpos.cardapplication.CommitCardApplication;
import com.miravex.vpos.cardapplication.DesFireFileType;
import com.miravex.vpos.cardapplication.SecurityMode;

public class OttCardApplicationCreator {
	
	/**
	 * Uses the 11-argument constructor, which takes no DesFireFileType: file type 0x00, length 60,
	 * one record, and the static file's own AID as file id.
	 */
	public static CardApplication createOttStaticApp(){
		CardApplication ret = null;
		byte[] fileId = DesFireAppType.MPC_OTT_STATIC_FILE.getAid();
		DesFireAppType cardAppId = DesFireAppType.MPC_OTT_STATIC_FILE;
		APPTYPE_ID_TYPE appIdType = APPTYPE_ID_TYPE.AID_TYPE;
		
		Integer fileLength = 60;
		Integer numberOfRecords = 1;
		Integer fileType = 0x00;
		SecurityMode createLockTransferMode = SecurityMode.XFER_MODE_ENCIPHERED;
		
		AppSecurity addFileAccess = createAppSecurity();
		
		ret = new CardApplication(cardAppId, null, appIdType, fileType.intValue(), fileLength.intValue(), numberOfRecords.intValue(), createLockTransferMode, addFileAccess, fileId, null, null);
		return ret;
	}
	
	/**
	 * Differs from the static app in file type 0x01, length 80 and the extra BACKUP_DATA_FILE
	 * argument passed to the 12-argument constructor.
	 */
	public static CardApplication createOttDynamicApp(){
		CardApplication ret = null;
		byte[] fileId = DesFireAppType.MPC_OTT_DYNAMIC_FILE.getAid();
		DesFireAppType cardAppId = DesFireAppType.MPC_OTT_DYNAMIC_FILE;
		APPTYPE_ID_TYPE idType = APPTYPE_ID_TYPE.AID_TYPE;
		DesFireFileType desFireFileType = DesFireFileType.BACKUP_DATA_FILE;
		
		Integer fileLength = 80;	
		Integer numberOfRecords = 1;
		Integer fileType = 0x01;
		SecurityMode createLockTransferMode = SecurityMode.XFER_MODE_ENCIPHERED;
		
		AppSecurity addFileAccess = createAppSecurity();
		ret = new CardApplication(cardAppId, null, idType, fileType.intValue(), fileLength.intValue(), numberOfRecords.intValue(), createLockTransferMode, addFileAccess, fileId, null, null, desFireFileType);
		return ret;
	}
	
	/**
	 * The id is the dynamic file's AID, not one tied to MPC_OTT_COMMIT, so the commit targets the
	 * same AID as createOttDynamicApp; wrapping and transfer are both MACed.
	 */
	public static CardApplication createCommitCommand(){
		byte[] id = DesFireAppType.MPC_OTT_DYNAMIC_FILE.getAid();
		DesFireAppType cardAppId = DesFireAppType.MPC_OTT_COMMIT;
		SecurityMode wrappingMode = SecurityMode.XFER_MODE_MACD;
		SecurityMode transferMode = SecurityMode.XFER_MODE_MACD;
		
		AppSecurity writeAccess = createAppSecurity();
		
		CommitCardApplication ret = new CommitCardApplication(cardAppId, null, wrappingMode, transferMode, writeAccess, id);	
		return ret;
	}
	
	/**
	 * Key index 2 fills all four positions of both KeyIndex objects, and each call builds a new
	 * AppSecurity.
	 */
	private static AppSecurity createAppSecurity(){	
		KeyIndex fileAccess = new KeyIndex(2, 2, 2, 2);		
		KeyIndex changeKey = new KeyIndex(2, 2, 2, 2);				
		AppSecurity ret = new AppSecurity(fileAccess, changeKey);
		return ret;
	}
}
