/*
 * Maps one-byte card token type codes to constants with a short description, and resolves an
 * integer code back to its constant.
 */
package com.miravex.devicecommons.card.format.ott;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum TokenType {
  REGULAR_CARD((byte) 0x06, "Card is valid if the negative list does not contain it."), SFP_CARD((byte) 0x07, "Card is only valid if the positive list contains it."), INVALID(
      (byte) 0xFF, "Card type unknown.");

  private final byte value;
  private final String description;
  private static final int TOKEN_TYPE_HEX_STR_LENGTH = 2;

  private TokenType(byte value, String
      description) {
    this.value = value;
    this.description = description;
  }

  private static final Logger LOGGER = LoggerFactory.getLogger(TokenType.class);

  public static TokenType fromInt(int i) {
    // Each stored byte widens to int before the comparison, so fromInt(6) gives REGULAR_CARD and
    // fromInt(7) gives SFP_CARD; any other value, even 255, ends at INVALID, since the INVALID
    // byte widens to -1.
    for (TokenType tokenType : TokenType.values())
      if (tokenType.value == i)
        return tokenType;
    return INVALID;
  }

  /**
   * 
   * @return a short sentence describing the meaning of this token type
   */
  public String getDescription() {
    return description;
  }

  public byte getValue() {
    return value;
  }

}
