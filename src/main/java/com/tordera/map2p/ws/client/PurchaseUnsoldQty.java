/*
 * Pairs a Qty value with an error string in a mutable holder. The two-argument constructor routes
 * both values through the setters, and toString prints both fields.
 */
package com.tordera.map2p.ws.client;

import com.tordera.map2p.Qty;

public class PurchaseUnsoldQty {

	/**
	 * Leaves both fields null until the setters run.
	 */
	public PurchaseUnsoldQty() {
	}

	public PurchaseUnsoldQty(Qty psuqw,String error){
		setPurchase_method_unsold_qty_word(psuqw);
		setError(error);
	}
	private Qty purchase_method_unsold_qty_word;
	private String error;
	public Qty getPurchase_method_unsold_qty_word() {
		return purchase_method_unsold_qty_word;
	}
	public void setPurchase_method_unsold_qty_word(Qty purchase_method_unsold_qty_word) {
		this.purchase_method_unsold_qty_word = purchase_method_unsold_qty_word;
	}
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
	@Override
	public String toString() {
		return "PurchaseUnsoldQty [purchase_method_unsold_qty_word="
				+ purchase_method_unsold_qty_word + ", error=" + error + "]";
	}
	
	
}
