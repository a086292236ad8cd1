/*
 * Holds one image entry from the server's image lists as a serializable bean, with a getter and
 * setter for each string field. The server sends the name, URL, id and purchase method. file_name
 * is left empty by parsing and set afterwards by the loaders to the local file name.
 */
package com.tordera.map2p.ws.client;

import java.io.Serializable;

/**
 * One image of the server's lists. file_name is not sent: the loaders set it to the local name.
 */
public class ImageBean implements Serializable {
	/**
	 * Fixed at 1, so serialized instances stay readable as long as the set of fields does not
	 * change.
	 */
	private static final long serialVersionUID = 1L;

	private String img_name;
	private String img_url;
	private String file_name;
	private String image_id;
	private String purchase_method_id;

	public String getImg_name() {
		return img_name;
	}

	public void setImg_name(String img_name) {
		this.img_name = img_name;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getFile_name() {
		return file_name;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

	public String getImage_id() {
		return image_id;
	}

	public void setImage_id(String image_id) {
		this.image_id = image_id;
	}

	public String getPurchase_method_id() {
		return purchase_method_id;
	}

	public void setPurchase_method_id(String purchase_method_id) {
		this.purchase_method_id = purchase_method_id;
	}
}
