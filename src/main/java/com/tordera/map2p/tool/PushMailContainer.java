/*
 * Keeps an in-memory list of PushMailElement groups, one per title, saved with Java serialization
 * to pushmail.file, and also calls a remote HTTP server to list messages, fetch message bodies and
 * register a push token. setRootDir must run before load or store, and load must run before the
 * add and remove methods, which all work on the shared static list. Titles are matched through
 * PushMailElement.equals, so adding to an existing title moves that group to the end of the list.
 * Server replies are plain text that is split on fixed delimiters.
 */
package com.tordera.map2p.tool;

import androidx.core.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class PushMailContainer {

	/**
	 * Registration token.
	 */
	public static final String PROPERTY_REG_TOKEN = "registration_token";
	/**
	 * appVersion.
	 */
	public static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * platform.
	 */
	public static final String PROPERTY_PLATFORM = "platform";
	/**
	 * Log Category of push
	 */
	public static final String LOG_TAG = "Messaging";
	
	private static final String TAG = PushMailContainer.class.getSimpleName();
	
	/**
	 * Target file for store and load; null until setRootDir is called.
	 */
	private static File saveFile;
	
	private static boolean isStart;
	
	private static ArrayList<PushMailElement> pushMails;
	
	
	public static void setRootDir(File root) {
		saveFile = new File(root, "pushmail.file");
	}
	
	/**
	 * Writes the whole list as one serialized object, replacing whatever the file held before.
	 */
	public static void store() throws IOException {
		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(saveFile));
		oos.writeObject(pushMails);
		oos.close();
	}
	
	@SuppressWarnings("unchecked")
	public static void load() throws IOException, ClassNotFoundException {
		// Loads at most once: once the list is non-null, later calls return without rereading the
		// file, so later changes to the file are not picked up.
		if (pushMails!=null) return;
		
		// With no saved file the container starts with an empty list instead of failing.
		if(saveFile.exists()){
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(saveFile));
			try {
				// Throws if the stored classes no longer match the current PushMailElement, for
				// example when serialVersionUID differs.
				pushMails = (ArrayList<PushMailElement>) ois.readObject();
			} finally {
				ois.close();
			}
		}
		else {
			pushMails = new ArrayList<PushMailElement>();
		}
	}
	
	public static void addMessage(String title, String msg) {
		// A probe element carrying only the title, used to find an existing group through title
		// equality.
		PushMailElement ele = new PushMailElement(title);
		
		int elePos = pushMails.indexOf(ele);
		
		if (elePos!=-1) {
			// An existing group is taken out and re-added at the end with its earlier messages
			// kept: [A, B] plus a message for A becomes [B, A], with A holding both messages.
			ele = pushMails.remove(elePos);
		}
		
		pushMails.add(ele);
		ele.addMessage(msg);
	}
	
	public static void removeMessage(String title) {
		PushMailElement ele = new PushMailElement(title);
		int elePos = pushMails.indexOf(ele);
		
		if (elePos!=-1) {
			pushMails.remove(elePos);
		}
	}
	
	public static void removeMessage(String title, String content) {
		PushMailElement ele = new PushMailElement(title);
		
		int elePos = pushMails.indexOf(ele);
		if (elePos==-1) return;
		
		// Swaps the probe for the stored element, because only the stored one holds the messages.
		ele = pushMails.get(elePos);

		ArrayList<String> msgs = ele.getMsgs();
		int pos = msgs.indexOf(content);
		if (pos!=-1) {
			// Removes only the first matching text; duplicate messages stay.
			msgs.remove(pos);
		}
		
		// A group left with no messages is dropped, so titles with an empty message list are not
		// kept.
		if (msgs.size()==0) {
			pushMails.remove(elePos);
		}
	}
	
	/**
	 * Returns the live list, so changes made by the caller affect the stored state.
	 */
	public static ArrayList<PushMailElement> getPushMails() {
		return pushMails;
	}

	//항목정보들을 얻는다.
	public static ArrayList<PushMailItem> getPushMailItems(String myudid)		{
		// This local list shadows the static field, so fetching items never touches the stored
		// groups.
		ArrayList<PushMailItem> pushMails = new ArrayList<PushMailItem>();
		
		String strUrl = Constant.xtshopRemoteHost + "PNSServer/message_list.php";
		
		List<Pair<String, String>> paramsList = new ArrayList<Pair<String,String>>();
		paramsList.add(new Pair<String, String>("udid", myudid));
		
		String content = ApiTool.getInstance().sendHttpRequest(strUrl, paramsList);

		if(content.length() == 0)
			return pushMails;

		// The reply holds entries separated by "||", each "id@title": "7@Hello||9@Sale" gives two
		// items.
		String[] IdNumArray = content.split("\\|\\|");
		
		for(String aIdNum:IdNumArray)
		{
			PushMailItem aPMI = buildPushMailItem(aIdNum);
			pushMails.add(aPMI);
		}
		
		return pushMails;
	}

	private static PushMailItem buildPushMailItem(String IdNumValue)
	{
		PushMailItem aPush = new PushMailItem();
		// Only the first two "@" fields are used: "7@a@b" gives id "7" and title "a".
		String[] arrVal = IdNumValue.split("@");
		aPush.setId(arrVal[0]);
		aPush.setTitle(arrVal[1]);

		return aPush;
	}
	
	public static PushMailItem getPushMailItemContent(PushMailItem pmItem)
	{
		String strUrl = Constant.xtshopRemoteHost + "PNSServer/message_content.php";
		
		List<Pair<String, String>> paramsList = new ArrayList<Pair<String,String>>();
		paramsList.add(new Pair<String, String>("idNum", pmItem.getId()));
		
		String content = ApiTool.getInstance().sendHttpRequest(strUrl, paramsList);

		// An empty reply returns the item unchanged, without content.
		if(content.length() == 0)
			return pmItem;
		
		pmItem.setContent(content);

		return pmItem;
	}
	
	//항목정보를 얻는다.
	private static PushMailItem getPushMailItem(String IdNumValue)		
	{
		// Parses the entry and fetches its body in one step; on an empty reply it returns an item
		// with no id, title or content set.
		PushMailItem aPush = new PushMailItem();
		String strIdNum = "";
		String strTitle = "";
		String strContent = "";
		String[] arrVal = IdNumValue.split("@");
		strIdNum = arrVal[0];
		strTitle = arrVal[1];
		
		String strUrl = Constant.xtshopRemoteHost + "PNSServer/message_content.php";
		
		List<Pair<String, String>> paramsList = new ArrayList<Pair<String,String>>();
		paramsList.add(new Pair<String, String>("idNum", strIdNum));
		
		String content = ApiTool.getInstance().sendHttpRequest(strUrl, paramsList);

		if(content.length() == 0)
			return aPush;
		
		strContent = content;

		aPush.setId(strIdNum);
		aPush.setTitle(strTitle);
		aPush.setContent(strContent);

		return aPush;
	}

	public static boolean isStart() {
		return isStart;
	}
	
	/**
	 * Sends fixed values os "2" and appClass "1" along with the token, and returns true only when
	 * the reply body is exactly "000"; any other reply gives false.
	 */
	public static boolean registerTokenToServer(String token, String udid, String pns_platform) throws Exception {
		String strUrl = Constant.xtshopRemoteHost + "PNSServer/insertToken_4_0.php";

		final String APP_CLASS_MV2P = "1";

		List<Pair<String, String>> paramsList = new ArrayList<Pair<String,String>>();
		paramsList.add(new Pair<String, String>("os", "2"));
		paramsList.add(new Pair<String, String>("appClass", APP_CLASS_MV2P));
		paramsList.add(new Pair<String, String>("token", token));
		paramsList.add(new Pair<String, String>("udid", udid));
		paramsList.add(new Pair<String, String>("push_platform", pns_platform));

		String content = ApiTool.getInstance().sendHttpRequest(strUrl, paramsList);

		return content.equals("000");
	}
	
}
