/*
 * Calls two SOAP web services through ksoap2, each on a background thread started by ApiTool,
 * while the calling thread blocks and polls for the result. One lazily created instance holds a
 * WS-Security header and a Gson parser; the header is built once in the constructor and attached
 * to every outgoing envelope. NVBeanService parses the achievement reply into an NVBean, and
 * authService parses the validation reply into a map. When a task is started, the caller waits at
 * least one second and at most about thirty, and gets null if the call failed or did not finish in
 * time.
 */
package com.tordera.map2p.ws.client;

import android.os.SystemClock;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tordera.map2p.tool.ApiTool;
import com.tordera.map2p.tool.Constant;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class Echo {

	private static final String TAG = "Echo";
	/**
	 * Single shared instance, created on first use by getEcho.
	 */
	private static Echo EchoInstance;

	/**
	 * Target type for parsing authService replies into Map<String, Object>; the anonymous
	 * TypeToken subclass keeps the generic arguments available at runtime.
	 */
	private Type type;

	private Gson gson;

	/**
	 * One-element array set as headerOut on every envelope, so each request carries the same
	 * Security element.
	 */
	private Element[] security = new Element[1];

	private Echo() {
		this.security[0] = setHeader();
		gson = new Gson();
		type = new TypeToken<Map<String, Object>>() {
		}.getType();
	}

	/**
	 * The outer test skips locking once the instance exists, and the inner test stops two threads
	 * that both saw null from each building one; the lock is ApiTool.class, shared with any code
	 * synchronizing on that class.
	 */
	public static Echo getEcho() {
		if (EchoInstance == null) {
			synchronized (ApiTool.class) {
				if (EchoInstance == null) {
					EchoInstance = new Echo();
				}
			}
		}
		return EchoInstance;
	}

	public NVBean NVBeanService(final String distCode, final int ym, final String area) {

		// Each call has its own flag, so another call's completion cannot end this wait.
		final AtomicBoolean completed = new AtomicBoolean();
		// A one-element array lets the anonymous Runnable hand its result back, because captured
		// locals must be effectively final.
		final NVBean[] result = new NVBean[1];

		// When executeThread returns false, no wait happens and null is returned at once.
		if (ApiTool.getInstance().executeThread(new Runnable() {

			@Override
			public void run() {
				try {
					result[0] = NVBeanService_(distCode, ym, area);
				} catch (Exception e) {
					Log.e(TAG, e + "");
				} finally {
					// Setting the flag in finally means a thrown SOAP or parse error still ends
					// the caller's wait early instead of running out all 30 seconds.
					completed.set(true);
				}
			}
		})) {
			// Wait up to 30 seconds for the background call to finish
			for (int count = 0; count < 30; count++) {
				// The loop sleeps before its first check, so even a fast reply costs one second.
				// After 30 checks it returns whatever result[0] holds, possibly null.
				SystemClock.sleep(1000);
				if (completed.get()) {
					break;
				}
			}
			return result[0];
		} else {
			return null;
		}
	}

	private NVBean NVBeanService_(String distCode, int ym, String area) throws Exception {
		SoapObject request = new SoapObject(Constant.NAMESPACE, "getAchievement");
		request.addProperty("ID", distCode);
		request.addProperty("YM", ym);
		request.addProperty("AREA", area);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.headerOut = security;
		envelope.setOutputSoapObject(request);
		// With dotNet set, ksoap2 writes the request parameters in the form a .NET service
		// expects.
		envelope.dotNet = true;

		HttpTransportSE androidHttpTransport = new HttpTransportSE(Constant.MEMBER_URL);
		androidHttpTransport.debug = true;

		androidHttpTransport.call(Constant.MEMBER_SOAP_ACTION, envelope);
		// The reply is expected as a primitive holding JSON text; a complex reply makes this cast
		// throw, and the caller's catch logs it.
		SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

		return gson.fromJson(response.toString(), NVBean.class);
	}

	public Map<String, Object> authService(final String distCode, final String password,
			final String portal) {

		final AtomicBoolean completed = new AtomicBoolean();
		final String[] result = new String[1];
		if (ApiTool.getInstance().executeThread(new Runnable() {

			@Override
			public void run() {
				try {
					result[0] = authService_(distCode, password, portal);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					completed.set(true);
				}
			}
		})) {
			// Wait up to 30 seconds for the background call to finish
			for (int count = 0; count < 30; count++) {
				SystemClock.sleep(1000);
				if (completed.get()) {
					break;
				}
			}
			// A null result covers both an exception in authService_ and a timeout, so nothing is
			// parsed in those cases.
			if (result[0] != null) {
				// Parsing into Object values leaves numbers as Double under Gson's default
				// handling.
				return gson.fromJson(result[0], type);
			}
		}
		return null;
	}

	private String authService_(String distCode, String password, String portal) throws Exception {
		SoapObject request = new SoapObject(Constant.NAMESPACE, "validAllInJson1");
		request.addProperty("userId", distCode);
		request.addProperty("password", password);
		request.addProperty("portal", portal);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.headerOut = security;
		envelope.setOutputSoapObject(request);
		envelope.dotNet = true;

		HttpTransportSE androidHttpTransport = new HttpTransportSE(Constant.AUTH_URL);
		androidHttpTransport.debug = true;

		androidHttpTransport.call(Constant.AUTH_SOAP_ACTION, envelope);
		SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

		// The raw text is returned so that parsing happens on the calling thread after the wait.
		return response.toString();
	}

	// Builds the WS-Security UsernameToken header
	private Element setHeader() {
		final Map<String, String> map = new HashMap<String, String>();
		map.put("username", "map2p");
		map.put("password", "YOUR_PASSWORD");
		map.put("nonce", "YOUR_NONCE");
		map.put("created", "2011-04-07T01:55:00.689Z");

		Element username = new Element().createElement(
				"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd",
				"Username");
		username.addChild(Node.TEXT, map.get("username"));

		Element password = new Element().createElement(
				"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd",
				"Password");
		password.addChild(Node.TEXT, map.get("password"));

		Element nonce = new Element().createElement(
				"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd",
				"Nonce");
		nonce.addChild(Node.TEXT, map.get("nonce"));

		Element created = new Element().createElement(
				"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd",
				"Created");
		created.addChild(Node.TEXT, map.get("created"));

		Element usernametoken = new Element().createElement(
				"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd",
				"UsernameToken");
		// The token holds its four children in Username, Password, Nonce, Created order.
		usernametoken.addChild(Node.ELEMENT, username);
		usernametoken.addChild(Node.ELEMENT, password);
		usernametoken.addChild(Node.ELEMENT, nonce);
		usernametoken.addChild(Node.ELEMENT, created);

		Element security = new Element().createElement(
				"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd",
				"Security");
		// Binding the wsse prefix on the outer Security element makes its nested secext-namespace
		// elements serialize under that prefix.
		security.setPrefix("wsse",
				"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd");
		security.addChild(Node.ELEMENT, usernametoken);
		return security;
	}
}
