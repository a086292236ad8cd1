/*
 * Carries nine string values named by code, each with a getter and setter pair that stores and
 * returns the value unchanged. All of them start null, and no setter checks or converts its input.
 */
package com.tordera.map2p.ws.client;

public class NVBean {
	/**
	 * The fields keep their upper-case names, so the accessors read getNV03 and setNV03 while each
	 * setter parameter starts with a lower-case n.
	 */
	private String NV03;
	private String NV04;
	private String NV05;
	private String NV07;
	private String NV08;
	private String NV09;
	private String NV10;
	private String NV11;
	private String NV16;

	public String getNV03() {
		return NV03;
	}

	public void setNV03(String nV03) {
		NV03 = nV03;
	}

	public String getNV04() {
		return NV04;
	}

	public void setNV04(String nV04) {
		NV04 = nV04;
	}

	public String getNV05() {
		return NV05;
	}

	public void setNV05(String nV05) {
		NV05 = nV05;
	}

	public String getNV07() {
		return NV07;
	}

	public void setNV07(String nV07) {
		NV07 = nV07;
	}

	public String getNV08() {
		return NV08;
	}

	public void setNV08(String nV08) {
		NV08 = nV08;
	}

	public String getNV09() {
		return NV09;
	}

	public void setNV09(String nV09) {
		NV09 = nV09;
	}

	public String getNV10() {
		return NV10;
	}

	public void setNV10(String nV10) {
		NV10 = nV10;
	}

	public String getNV11() {
		return NV11;
	}

	public void setNV11(String nV11) {
		NV11 = nV11;
	}

	public String getNV16() {
		return NV16;
	}

	public void setNV16(String nV16) {
		NV16 = nV16;
	}
}
