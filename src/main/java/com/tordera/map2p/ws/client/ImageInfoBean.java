/*
 * Holds one record of string fields plus an array of ImageBean entries, each read and written
 * through a getter and setter pair with no checks or conversion. Every field starts null until its
 * setter runs.
 */
package com.tordera.map2p.ws.client;

public class ImageInfoBean {
	private String psd_unsold_qty;
	private String products_id;
	public String getPsd_unsold_qty() {
		return psd_unsold_qty;
	}

	public void setPsd_unsold_qty(String psd_unsold_qty) {
		this.psd_unsold_qty = psd_unsold_qty;
	}

	public String getProducts_id() {
		return products_id;
	}

	public void setProducts_id(String productsId) {
		products_id = productsId;
	}

	private String psd_year;
	private String psd_month;
	
	public String getPsd_year() {
		return psd_year;
	}

	public void setPsd_year(String psdYear) {
		psd_year = psdYear;
	}

	public String getPsd_month() {
		return psd_month;
	}

	public void setPsd_month(String psdMonth) {
		psd_month = psdMonth;
	}

	private String products_images_version;
	/**
	 * The getter returns the same array reference the setter stored, so edits a caller makes to
	 * its elements are visible through this bean and to anyone else holding the array.
	 */
	private ImageBean[] products_images;
	
	public String getProducts_images_version() {
		return products_images_version;
	}
	
	public void setProducts_images_version(String products_images_version) {
		this.products_images_version = products_images_version;
	}
	
	public ImageBean[] getProducts_images() {
		return products_images;
	}
	
	public void setProducts_images(ImageBean[] products_images) {
		this.products_images = products_images;
	}
}
