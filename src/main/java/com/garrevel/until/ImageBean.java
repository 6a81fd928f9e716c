package com.garrevel.until;

/**
 * An image folder: the path of its cover, how many images it holds, and its name.
 */
public class ImageBean {
	private String toppath;
	private int piccounts;
	private String foldername;

	public String getToppath() {
		return toppath;
	}

	public void setToppath(String toppath) {
		this.toppath = toppath;
	}

	public int getPiccounts() {
		return piccounts;
	}

	public void setPiccounts(int piccounts) {
		this.piccounts = piccounts;
	}

	public String getFoldername() {
		return foldername;
	}

	public void setFoldername(String foldername) {
		this.foldername = foldername;
	}
}
