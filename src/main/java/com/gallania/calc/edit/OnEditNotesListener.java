package com.gallania.calc.edit;

import com.gallania.calc.model.CalcModel;

/**
 * Edit & save listener
 */
public interface OnEditNotesListener {
	/**
	 * Listener invoked when an item is about to be edited<br>
	 * @param calcModel : the item to be edited
	 */
	void onEditNotes(CalcModel calcModel);
}
