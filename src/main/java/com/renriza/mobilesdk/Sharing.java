/*
 * Tracks the aliases something is shared with and a hidden flag. The share list is created on the
 * first add and kept free of duplicates by addToShareList, and clone copies the list so the copies
 * stay independent. The hidden flag is either set directly or derived from a media-flags bitmask.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Sharing implements Cloneable {
	private static final int HIDDEN_MASK = 0x00040000;

	/**
	 * Null until the first add or until Gson fills it; the query and remove methods treat null as
	 * empty.
	 */
	@SerializedName("sharedWith")
	private List<String> shareList;

	@Expose
	@SerializedName("hidden")
	private Boolean hidden;

	@Override
	protected Sharing clone() {
		Sharing clone = null;
		try {
			// super.clone copies field references, so the list is rebuilt to keep later edits to
			// the clone from reaching the original.
			clone = (Sharing) super.clone();
			if (this.shareList != null) {
				clone.shareList = new ArrayList<String>();
				clone.shareList.addAll(this.shareList);
			}
		}
		catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		return clone;
	}

	public List<String> getShareList() {
		return shareList;
	}

	public void addToShareList(String alias) {
	    LogUtils.println("addToShareList -----");
		if (shareList == null) {
			shareList = new ArrayList<String>();
		}

		if (!shareList.contains(alias)) {
			shareList.add(alias);
		}
	}

	public void removeFromShareList(String alias) {
		if (shareList != null) {
			// List.remove(Object) drops only the first match, so the loop repeats until no copy of
			// the alias is left.
			while (shareList.remove(alias)) {
			}
		}
	}

	public boolean isSharedWith(String alias) {
		if (shareList != null) {
			return shareList.contains(alias);
		}

		return false;
	}

	/**
	 * Returns null until the flag is set directly or from flags.
	 */
	public Boolean isHidden() {
		return this.hidden;
	}

	public void setHidden(Boolean hidden) {
		this.hidden = hidden;
	}

	void updateHiddenFromFlags(int mediaFlags) {
		// Example: flags with the HIDDEN_MASK bit set give true, and flags of 0 give false; all
		// other bits are ignored.
		if ((mediaFlags & HIDDEN_MASK) != 0) {
			this.hidden = true;
		}
		else {
			this.hidden = false;
		}
	}
}
