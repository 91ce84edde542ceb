/*
 * Three states of signature handling: no support, unsigned and signed.
 */
package com.ralsadex.pustaka.mupdf;

enum SignatureState {
	NoSupport,
	Unsigned,
	Signed
}
