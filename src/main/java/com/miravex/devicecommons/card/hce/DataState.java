/*
 * Labels whether a block of bytes is invalid, decrypted or encrypted.
 */
package com.miravex.devicecommons.card.hce;

public enum DataState {
	INVALID,
	DECRYPTED,
	ENCRYPTED
}
