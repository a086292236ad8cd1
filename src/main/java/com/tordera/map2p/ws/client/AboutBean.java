package com.tordera.map2p.ws.client;

/**
 * About-screen response: an image version that AboutLoader compares to decide when to clear cached
 * images, an error code, and the image list.
 */
public class AboutBean {

	/**
	 * 關於此App 的圖片版本號
	 */
	private String about_images_version;
	
	/**
	 * 錯誤代碼
	 */
	private String error;

	/**
	 * 關於此App 的圖檔
	 */
	private ImageBean[] about_images;

	/**
	 * @return the about_images_version
	 */
	public String getAbout_images_version() {
		return about_images_version;
	}

	/**
	 * @param version
	 *            the about_images_version to set
	 */
	public void setAbout_images_version(String version) {
		this.about_images_version = version;
	}

	/**
	 * @return the error
	 */
	public String getError() {
		return error;
	}

	/**
	 * @param error
	 *            the error to set
	 */
	public void setError(String error) {
		this.error = error;
	}

	/**
	 * @return the about_images
	 */
	public ImageBean[] getAbout_images() {
		// Returns the stored array itself, so AboutLoader's file-name changes land on these same
		// elements.
		return about_images;
	}

	/**
	 * @param about_images
	 *            the about_images to set
	 */
	public void setAbout_images(ImageBean[] about_images) {
		this.about_images = about_images;
	}
}
