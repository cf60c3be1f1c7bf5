/*
 * Holds one contact row's text, sort letter and avatar url for SortAdapter, exposed through plain
 * getters and setters.
 */
package com.gardenix.common.chatpage;

public class SortItemInfo {
	public String msg;
	public String name;
	public String id;
	public boolean isChooose;
	public String letters;
	public String role;
	public String iconUrl;

	/**
	 * A null or blank id is replaced by "_null" and stored, so every later read, including the
	 * field itself, returns that value.
	 */
	public String getId() {
		if (id == null || id.trim().length() == 0)
			id = "_null";
		return id;
	}

	public void setId(String mStrOfFileId) {
		this.id = mStrOfFileId;
	}

	public SortItemInfo() {
	}

	public SortItemInfo(String iconUrl, String msg, String name, String id) {
		this.iconUrl = iconUrl;
		this.msg = msg;
		this.name = name;
		this.id = id;
	}

	public SortItemInfo(String iconUrl, String msg, String id) {
		this.iconUrl = iconUrl;
		this.msg = msg;
		this.id = id;
	}

	public String getUserIcon() {
		return iconUrl;
	}

	public void setUserIcon(String url) {
		this.iconUrl = url;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return letters;
	}

	public void setSortLetters(String letters) {
		this.letters = letters;
	}

	public boolean isChoose() {
		return isChooose;
	}

	public void setChoose(boolean isChooose) {
		this.isChooose = isChooose;
	}
}
