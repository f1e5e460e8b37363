/*
 * Mutable theme record with an int id, a name, an int colour and a checked flag, all behind plain
 * accessors.
 */
package com.jh.ccp.bean;

/**
 * A theme of the chat screens: its id, name and colour.
 */
public class ThemeDTO {
	private int themeId;
	private String name;
	private int color;
	/**
	 * false until set; nothing here clears the other themes when one is checked.
	 */
	private boolean checked;

	public int getThemeId() {
		return themeId;
	}

	public void setThemeId(int themeId) {
		this.themeId = themeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
