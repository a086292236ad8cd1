package com.tordera.map2p.ws.client;

/**
 * Reply of login_auth. error is a text or a list of texts.
 */
public class AuthBean {
	private String customers_id;
	private String sid;
	private String customers_firstname;
	private Object error;
	private String message;

	public String getCustomers_id() {
		return customers_id;
	}

	public String getSid() {
		return sid;
	}

	public String getCustomers_firstname() {
		return customers_firstname;
	}

	public Object getError() {
		return error;
	}

	public String getMessage() {
		return message;
	}
}
