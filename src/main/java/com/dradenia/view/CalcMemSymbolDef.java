/*
 * Holds a mutable pair of horizontal and vertical scale factors for one symbol.
 */
package com.dradenia.view;

public class CalcMemSymbolDef {

	public float scaleX;
	public float scaleY;

	public CalcMemSymbolDef(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

}
