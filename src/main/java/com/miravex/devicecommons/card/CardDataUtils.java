package com.miravex.devicecommons.card;

import com.miravex.devicecommons.HexUtils;
import com.miravex.devicecommons.card.format.lu.LUCardRecord;
import com.miravex.devicecommons.card.format.lu.LUCardRecords;
import com.miravex.devicecommons.card.format.lu.LUDataFormat;

public class CardDataUtils {

    private CardDataUtils() {
    }

    /**
     * True for hex text of whole bytes: not null or empty, hex digits only, even length.
     */
    public static boolean isValidCscHexData(String cscHexData) {
        return HexUtils.isValidHexString(cscHexData) && cscHexData.length() % 2 == 0;
    }

    /**
     * LU card data with the DAC of every record that has one replaced by dac, in either LU
     * layout; null when the card data or the DAC is not valid.
     */
    public static byte[] replaceDAC(byte[] cardData, byte[] dac) {
        LUCardRecords records = LUDataFormat.getLuCardRecords(cardData);
        if (!records.isValid() || dac == null || dac.length != LUDataFormat.DAC_BYTES) {
            return null;
        }
        for (LUCardRecord record : records) {
            if (record.hasDac()) {
                record.setDac(dac);
            }
        }
        return records.toCscByteArr();
    }
}
