package com.miravex.devicecommons.card.mediatype;

public abstract class DesFireEV1Virtual extends Csc7Buid {
	public static final int RID_LENGTH = 8;
	/**
	 * constructor for DesFireEV1Virtual
	 * 
	 * @param uid
	 * @param manufactureId
	 */
	public DesFireEV1Virtual(String uid, int manufactureId) {
		super(uid, manufactureId);
	}

	@Override
	public boolean validUid() {
		// Accepts either a 14-character UID or an 8-character RID. A null UID throws here.
		if (getUid().length() == Csc7Buid.CSC_7_BUID_STR_LENGTH) {
			return super.validUid();
	    } else if (getUid().length() == RID_LENGTH) { /* support RID */
	        return CscMediaType.validUid(getUid(), RID_LENGTH);
		} else {
			return false;
		}
	}

	@Override
	public String getPrintedHwSn() {
		// If it's an rid return it as it is
		if (getUid().length() == RID_LENGTH) {
			return getUid();

		} else {
			return super.getPrintedHwSn();
		}

	}

	@Override
	public boolean supportsRid() {
	    return true;
	}
}
