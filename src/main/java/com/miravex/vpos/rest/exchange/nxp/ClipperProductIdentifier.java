/*
 * Pair of fare instrument ID and instance number identifying one Clipper product; values are set
 * only through the two-argument constructor.
 */
package com.miravex.vpos.rest.exchange.nxp;

import lombok.Getter;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Getter
public class ClipperProductIdentifier {

	private int fareInstrumentId;

	private int fareInstrumentInstance;

	public ClipperProductIdentifier(final int fareInstrumentId, final int fareInstrumentInstance) {
		this.fareInstrumentId = fareInstrumentId;
		this.fareInstrumentInstance = fareInstrumentInstance;
	}

}
