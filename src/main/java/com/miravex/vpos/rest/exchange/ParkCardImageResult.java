/*
 * Carries the same fields as FareCardResult plus a raw card image and its CardDataFormat, both
 * written to JSON in the property order listed. The two-argument constructor fills the inherited
 * result code and TRM commands. The no-argument one leaves them as the superclass sets them.
 */
package com.miravex.vpos.rest.exchange;

import com.miravex.devicecommons.card.format.CardDataFormat;
import com.miravex.vpos.communication.ResultCode;
import com.miravex.vpos.trm.TrmCommands;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude (Include.NON_EMPTY)
@JsonPropertyOrder({
				"trmCommands",
				"resultCode",
				"fareCardSummary",
				"transactionNumbers",
				"serialNumber",
				"printedSerialNumber", 
				"clientMessage", 
				"saleForRefund",
				"cardState",
				"mediaType",
				"previousTransactionStatus",
				"cardImage",
				"cardDataFormat",
				"NonCXISummaryData"
        		})

public class ParkCardImageResult extends FareCardResult { 
        // The setter keeps the caller's array itself, so later changes to that array show up here.
        // With NON_EMPTY, an empty array is left out of the JSON.
        private byte[] cardImage;
        private CardDataFormat cardDataFormat;

        public ParkCardImageResult() 
        {
                
        }

        public ParkCardImageResult(ResultCode resultCode, TrmCommands trmCommands) 
        {
                
                // resultCode and trmCommands are inherited fields, assigned directly here.
                this.resultCode = resultCode;
                this.trmCommands = trmCommands;
        }

        public byte[] getCardImage()
        {
                return cardImage;
        }

        public void setCardImage(byte[] cardImage)
        {
                this.cardImage = cardImage;
        }

        public CardDataFormat getCardDataFormat()
        {
                return cardDataFormat;
        }

        public void setCardDataFormat(CardDataFormat cardDataFormat)
        {
                this.cardDataFormat = cardDataFormat;
        }
}
