/*
 * Holds a color choice's display name and the key string that selects its button background
 * drawable.
 */
package com.gallania.calc.pref.color;

/**
 * Represent one selectable color item.<br>
 */
public class ColorItem {

	private String name;
	/**
	 * This id is the key to {@link com.gallania.calc.model.CalcController#BUTTON_DRAWABLE_MAP}.
	 */
	private String backgroundDrawableId;

	/**
	 * Leaves the name and key null until the setters are called.
	 */
	public ColorItem() {

	}

	/**
	 * The buttonCode argument is stored as the background drawable key.
	 */
	public ColorItem(String name, String buttonCode) {
		super();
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
