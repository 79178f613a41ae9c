/*
 * Holds one colour choice for the pad pickers: a name shown in the list and a key that
 * ColorItemAdapter turns into a background drawable.
 */
package com.gallania.com.pref.color;

public class ColorItem {
	
	private String name;
	/**
	 * A map key, not a resource id; it must exist in CalcController.BUTTON_DRAWABLE_MAP.
	 */
	private String backgroundDrawableId;
	
	public ColorItem() {
		
	}
	
	public ColorItem(String name, String buttonCode) {
		this.name = name;
		this.backgroundDrawableId = buttonCode;
	}
	
	public String getBackgroundDrawableId() {
		return backgroundDrawableId;
	}
	
	public void setBackgroundDrawableId(String buttonCode) {
		this.backgroundDrawableId = buttonCode;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
}
