package com.miravex.devicecommons.card.mediatype;

import com.miravex.devicecommons.exception.ProcessingException;
import com.miravex.devicecommons.nis.enums.MediaType;

import org.apache.commons.lang.StringUtils;

/**
 * Maps each card technology to its media class, card-type string, media type and short technology
 * code.
 */
public enum CscType {
  
  /**
   * DESFIRE_EV1 and DESFIRE_D40 share a card type and technology code, so those values do not
   * identify a single constant.
   */
  DESFIRE_EV1(DesFireEV1.class, "DESFIRE_EV1", "CardTypeMifareDESFire", MediaType.CSC, "MFDF"),
  DESFIRE_D40(DesFireD40.class, "DESFIRE_D40", "CardTypeMifareDESFire", MediaType.CSC, "MFDF"),
  MIFARE_CLASSIC(MifareClassic.class, "MIFARE_CLASSIC", "CardTypeMifare1", MediaType.CSC, "MFC"),
  MIFARE_CLASSIC_7BUID(MifareClassic7Buid.class, "MIFARE_CLASSIC_7BUID", "CardTypeMifareClassic7buid1k", MediaType.CSC, "MFC"),
  MIFARE_LIMITED_USE(MifareLimitedUse.class, "MIFARE_LIMITED_USE", "CardTypeMifareUltralight1", MediaType.PaperCSC, "MFUL"), 
  MIFARE_PLUS(MifarePlus.class, "MIFARE_PLUS", "CardTypeMifarePlusX2k", MediaType.CSC, "MFP"),
  HOST_CARD_EMULATION (HostCardEmulation.class, "HOST_CARD_EMULATION", "CardTypeHCE", MediaType.CSC, "HCE"),
  DESFIRE_EV1_IOS (DesFireEV1IOS.class, "DESFIRE_EV1_IOS", "CardTypeEndor", MediaType.CSC, "IOSMFDF"), 
  DESFIRE_EV1_NXP (DesFireEV1NXP.class, "DESFIRE_EV1_NXP", "CardTypeMifare2Go", MediaType.CSC, "NXPMFDF");

  private Class<? extends ICscMediaType> cscMediaType;
  /**
   * This field equals each constant's own name, so toString output round-trips through valueOf and
   * fromString.
   */
  private String name;
  private String cardType;
  private MediaType mediaType;
  private String cardTechnology;
  
  /**
   * Constructor for CscType Enumeration
   * 
   * @param cscMediaType - Class
   * @param name
   * @param cardType
   * @param mediaType
   * @param cardTechnology
   */
  private CscType(Class<? extends ICscMediaType> cscMediaType, String name, String cardType, MediaType mediaType, String cardTechnology) {
    this.cscMediaType = cscMediaType;
    this.name = name;
    this.cardType = cardType;
    this.mediaType = mediaType;
    this.cardTechnology = cardTechnology;
  }
  
  /**
   * @param cscType - String
   * 
   * @return ICscMediaType
   */
  public static ICscMediaType getCscMediaType(String cscType) {
    // valueOf needs the exact constant name. It throws IllegalArgumentException for unknown names
    // and NullPointerException for null.
    return valueOf(cscType).getCscMediaType();
  }
  
  /**
   * @return ICscMediaType
   */
  public ICscMediaType getCscMediaType() {
    try {
      // The class needs an accessible no-argument constructor. The DESFire and HCE classes define
      // one that passes a null UID.
      return cscMediaType.newInstance();
    } catch (InstantiationException | IllegalAccessException e) {
      throw new ProcessingException("cannot create %s", name());
    }
  }
  
  /**
   * Get cardType.
   * @return cardType - String
   */
  public String getCardType() {
    return cardType;
  }

  /**
   * Get mediaType.
   * @return mediaType - MediaType
   */
  public MediaType getMediaType() {
    return mediaType;
  }

  /**
   * Get cardTechnology.
   * @return cardTechnology - String
   */
  public String getCardTechnology() {
    return cardTechnology;
  }

  /**
   * Checks if the enumerator contains a specified cardType, returning true if its contains it or false if its not.
   * @param cardType - String
   * @return boolean - true or false
   */
  public static boolean contains(String cardType) {
    // Matching ignores case. Blank or null input gives false.
    if (StringUtils.isBlank(cardType)) {
      return false;
    } else {
      for(CscType cscType : CscType.values()) {
        if(cscType.cardType.equalsIgnoreCase(cardType)) {
          return true;
        }
      }
    }
    return false;
  }
  
  @Override
  public String toString() {
    return this.name;
  }

  /**
   * @param name - String
   *
   * @return CscType
   */
  public static CscType fromString(String name) {
    // Unlike valueOf, this ignores case. Null never matches and ends in the exception.
    for (CscType type : CscType.values()) {
      if (type.name.equalsIgnoreCase(name)) {
        return type;
      }
    }
    throw new IllegalArgumentException("Invalid cscType: " + name);
  }

}
