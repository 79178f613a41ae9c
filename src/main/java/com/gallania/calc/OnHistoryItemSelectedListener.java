/*
 * Callback that the history adapter fires when a row's operands or result are tapped.
 */
package com.gallania.calc;

import com.gallania.calc.model.CalcModel;

public interface OnHistoryItemSelectedListener {
	void onMemoryItemSelected(CalcModel item);
}
