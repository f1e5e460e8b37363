/*
 * Holds one playlist's id, name, entry count and two int flags, all set freely with no checks.
 */
package com.ixririo.publiccomponent.entity;

/** A playlist of the user's: a fixed one (IsSystem 1) or one the user made; IsUpload 0 until the server has it. */
public class ExtPlayList {
	private String Id;
	private String Name;
	private int Count;
	/**
	 * A fresh object has IsSystem 0 and IsUpload 0, so until both are set it reads as a user-made
	 * playlist not yet on the server.
	 */
	private int IsSystem;
	private int IsUpload;

	public String getId() {
		return Id;
	}

	public void setId(String Id) {
		this.Id = Id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	public int getCount() {
		return Count;
	}

	public void setCount(int Count) {
		this.Count = Count;
	}

	public int getIsSystem() {
		return IsSystem;
	}

	public void setIsSystem(int IsSystem) {
		this.IsSystem = IsSystem;
	}

	public int getIsUpload() {
		return IsUpload;
	}

	public void setIsUpload(int IsUpload) {
		this.IsUpload = IsUpload;
	}
}
