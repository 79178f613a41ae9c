package com.graphbuilder.math;

/**
 * Parse exceptions. A MESPException contains the MESP internal
 *  description of the exception, as well as character positional
 *  information pertaining to the input expression that was being
 *  parsed when the exception occurred.
 */

public class MESPException extends RuntimeException {

    private String descrip = null;
	private int index = 0;

	/**
	 * @param descrip The internal description of the exception.
	 * @param index The character index of the start of the parsed token.
	 */
    public MESPException(String descrip, int index) {
		this.descrip = descrip;
		this.index = index;
	}

	/**
	 * Returns the internal description of the exception.
	 */
	public String getDescription() {
		return descrip;
	}

	/**
	 * getMessage returns the bare description, so the index appears only through toString or
	 * getIndex.
	 */
	public String getMessage() {
		return getDescription();
	}

	/**
	 * @return The character index of the start of the parsed token.
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * The index is put in front in parentheses: index 5 with "unexpected" gives "(5) unexpected".
	 */
	public String toString() {
		return "(" + index + ") " + descrip;
	}

}
