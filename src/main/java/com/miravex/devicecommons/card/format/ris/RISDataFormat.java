/*
 * Defines the RIS image layout of 52 records of 16 bytes and checks images and records by length
 * alone, after a hex check for text input. Two index tables say which slots carry an extension in
 * the next slot and which slots hold extension data. RISCardImage uses these tables to group slots
 * into record objects.
 */
package com.miravex.devicecommons.card.format.ris;

import com.miravex.devicecommons.card.CardDataUtils;
import com.miravex.devicecommons.card.app.MpcRISCoreApp;
import com.miravex.devicecommons.card.format.ICardDataFormat;

import java.util.stream.IntStream;

import javax.xml.bind.DatatypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validates data formatted as an RIS image.
 * 
 * A RIS image is a byte[] of 52 16-byte records, 832 bytes in total. Some records are extended by the following
 * 16-byte record, taking the standard card record layout from 16 bytes to 32 bytes.
 */
public enum RISDataFormat implements ICardDataFormat {
  /**
   * A single constant serves the ICardDataFormat methods; everything else here is static.
   */
  INSTANCE;

  public static final int BYTES_PER_RECORD = 16;
  public static final int TOTAL_RECORDS = 52;
  public static final int RECORDS_PER_CORE_APPLICATION = 50;
  public static final int RECORDS_PER_T_PURSE_APPLICATION = 2;
  /**
   * 52 × 16 = 832 bytes.
   */
  public static final int TOTAL_BYTES = TOTAL_RECORDS * BYTES_PER_RECORD;
  private static final int DIO_IDX = 0;
  private static final int DIO_EXT_IDX = 1;
  private static final int PIO_0_IDX = 4;
  private static final int PIO_0_EXT_IDX = 5;
  private static final int PIO_1_IDX = 6;
  private static final int PIO_1_EXT_IDX = 7;
  private static final int PIO_2_EXT_IDX = 8;
  private static final int PIO_3_EXT_IDX = 9;
  private static final int PIO_4_EXT_IDX = 10;
  private static final int PIO_5_EXT_IDX = 11;
  private static final int PRODUCTS_0_EXT_IDX = 35;
  private static final int PRODUCTS_1_EXT_IDX = 37;
  private static final int PRODUCTS_2_EXT_IDX = 39;
  private static final int PRODUCTS_3_EXT_IDX = 41;
  private static final int PRODUCTS_4_EXT_IDX = 43;
  private static final int PRODUCTS_5_EXT_IDX = 45;
  private static final int PRODUCTS_6_EXT_IDX = 47;
  private static final int PRODUCTS_7_EXT_IDX = 49;

  /**
   * Slots 0, 4 and 6, whose next slots 1, 5 and 7 hold their extensions. The length of 3 is
   * subtracted from 52 to give the 49 records an image parses into.
   */
  static final int[] RIS_RECORD_WITH_EXTENSION_INDICES = new int[] {DIO_IDX, PIO_0_IDX, PIO_1_IDX};

  /**
   * Fifteen extension slots; twelve of them, 8 to 11 and the odd slots 35 to 49, follow no record
   * with an extension and stand alone.
   */
  static final int[] RIS_RECORD_EXTENSION_INDICES = new int[] {DIO_EXT_IDX, PIO_0_EXT_IDX, PIO_1_EXT_IDX,
      PIO_2_EXT_IDX, PIO_3_EXT_IDX, PIO_4_EXT_IDX, PIO_5_EXT_IDX,

      PRODUCTS_0_EXT_IDX, PRODUCTS_1_EXT_IDX, PRODUCTS_2_EXT_IDX, PRODUCTS_3_EXT_IDX, PRODUCTS_4_EXT_IDX,
      PRODUCTS_5_EXT_IDX, PRODUCTS_6_EXT_IDX, PRODUCTS_7_EXT_IDX};

  private static final Logger LOGGER = LoggerFactory.getLogger(RISDataFormat.class);

  public static boolean isValidData(String imageStr) {
    boolean isValid = false;

    // Text must pass the hex check and then decode to exactly 832 bytes, i.e. 1664 hex characters.
    if (CardDataUtils.isValidCscHexData(imageStr)) {
      byte[] imageDataArray = DatatypeConverter.parseHexBinary(imageStr);

      isValid = isValidData(imageDataArray);
    }

    return isValid;
  }

  public static boolean isValidData(final byte[] imageDataArray) {
    boolean isValid = false;

    if (imageDataArray != null) {
      // Null, or any length other than 832, is rejected.
      isValid = imageDataArray.length == TOTAL_BYTES;
    }

    return isValid;
  }

  public static boolean isValidRecord(String recordDataStr) {
    boolean isValid = false;

    if (CardDataUtils.isValidCscHexData(recordDataStr)) {
      byte[] recordDataArray = DatatypeConverter.parseHexBinary(recordDataStr);

      isValid = isValidRecord(recordDataArray);
    }

    return isValid;
  }

  public static boolean isValidRecord(byte[] recordDataArray) {
    boolean isValid = false;

    if (recordDataArray != null) {
      isValid = recordDataArray.length == BYTES_PER_RECORD;
    }

    return isValid;
  }

  public static boolean isRisExtensionIndex(final int idx) {
    IntStream ris = IntStream.of(RIS_RECORD_EXTENSION_INDICES);

    // Linear scan of the 15 entries; the stream is closed once the answer is known.
    boolean isExt = ris.anyMatch(x -> x == idx);

    ris.close();

    return isExt;
  }

  public static boolean isRisRecordWithExtension(final int idx) {
    IntStream ris = IntStream.of(RIS_RECORD_WITH_EXTENSION_INDICES);

    boolean hasExt = ris.anyMatch(x -> x == idx);

    ris.close();

    return hasExt;
  }

  /**
   * ICardDataFormat
   */
  @Override
  public boolean containsCrc(int recordNum) {
    boolean containsCrc = false;

    if (recordNum >= 0) {
      // Negative record numbers never contain a CRC; other numbers do unless the core app counts
      // them as extension records.
      containsCrc = !MpcRISCoreApp.isExtRecord(recordNum);
    }

    return containsCrc;
  }

  /**
   * ICardDataFormat
   */
  @Override
  public boolean isValidDataForFormat(String imageStr) {
    return RISDataFormat.isValidData(imageStr);
  }
}
