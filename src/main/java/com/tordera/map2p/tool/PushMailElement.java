/*
 * A serializable group of message strings under one title. Equality and hashCode use only the
 * title, so PushMailContainer can find a group with a probe that carries just the title.
 */
package com.tordera.map2p.tool;

import java.io.Serializable;
import java.util.ArrayList;

public class PushMailElement implements Serializable {

	private static final long serialVersionUID = 457797326345506L;

	private String title;
	
	private ArrayList<String>msgs;
	
	public PushMailElement(String title) {
		this.title = title;
		this.msgs = new ArrayList<String>();
	}

	public void addMessage(String msg) {
		msgs.add(msg);
	}
	
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the msgs
	 */
	public ArrayList<String> getMsgs() {
		// Returns the live list, which PushMailContainer edits directly.
		return msgs;
	}
	
	public boolean equals(Object ele) {
		if (!(ele instanceof PushMailElement))
			return false;
		String eleTitle = ((PushMailElement)ele).title;
		if (eleTitle==null) return false;
		// An element with a null title is never equal to anything, not even itself.
		if (title==null) return false;
		return (eleTitle.equals(title));
	}
	
	public int hashCode() {
		return title.hashCode();
	}
	
	public String toString() {
		return String.format("%s[%s]", title, msgs);
	}
	
}
