package org.bouncycastle.crypto.engines;

/**
 * Stand-in for the HC129Engine of the patched BouncyCastle build that the original app shipped
 * (books of format TALDEDOR4 and later). That build can't be had; this stand-in produces the
 * HC-128 key stream, so books made for it must be written with HC-128 as well.
 */
public class HC129Engine extends HC128Engine {

	@Override
	public String getAlgorithmName() {
		return "HC-129";
	}
}
