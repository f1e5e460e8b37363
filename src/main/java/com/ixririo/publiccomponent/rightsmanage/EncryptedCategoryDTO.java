/*
 * Plain holder with getters and setters and no checks; IsOpen is an int that starts at 0 until
 * set.
 */
package com.ixririo.publiccomponent.rightsmanage;

/**
 * A password-protected category: Key is its id, Value the MD5 of its password, IsOpen 1 once the right password was given.
 */
public class EncryptedCategoryDTO {
	private String Key;
	private String Value;
	private int IsOpen;

	public String getKey() {
		return Key;
	}

	public void setKey(String key) {
		this.Key = key;
	}

	public String getValue() {
		return Value;
	}

	public void setValue(String value) {
		this.Value = value;
	}

	public int getIsOpen() {
		return IsOpen;
	}

	public void setIsOpen(int isOpen) {
		this.IsOpen = isOpen;
	}
}
