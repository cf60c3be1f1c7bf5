/*
 * Holds the data for one row of the sorted list, with getters and setters over public fields.
 */
package com.velrivex.common.chatpage;

public class SortItemInfo {
	public String iconUrl;
	public String msg;
	public String name;
	public String letters;
	public String id;
	public String role;
	public boolean isChooose;

	/**
	 * A null or blank id is replaced by "_null" and stored, so later reads of the field see that
	 * value too.
	 */
	public String getId() {
		if (id == null || id.trim().length() == 0) {
			id = "_null";
		}
		return id;
	}

	public void setId(String mStrOfFileId) {
		this.id = mStrOfFileId;
	}

	public SortItemInfo() {
	}

	public SortItemInfo(String imageUrl, String msg, String name, String id) {
		this.iconUrl = imageUrl;
		this.msg = msg;
		this.name = name;
		this.id = id;
	}

	public SortItemInfo(String imageUrl, String msg, String id) {
		this.iconUrl = imageUrl;
		this.msg = msg;
		this.id = id;
	}

	public String getUserIcon() {
		return iconUrl;
	}

	public void setUserIcon(String userIcon) {
		this.iconUrl = userIcon;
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

	/**
	 * Returns letters, the text shown in the row header, whose first character SortAdapter uses
	 * for grouping.
	 */
	public String getSortLetters() {
		return letters;
	}

	public void setSortLetters(String sortLetters) {
		this.letters = sortLetters;
	}

	public boolean isChoose() {
		return isChooose;
	}

	public void setChoose(boolean isChooose) {
		this.isChooose = isChooose;
	}

}
