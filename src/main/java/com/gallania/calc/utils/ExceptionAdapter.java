package com.gallania.calc.utils;

/**
 * Carries a checked exception out of a method that declares none.
 */
public class ExceptionAdapter extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public final Exception originalException;

	public ExceptionAdapter(Exception e) {
		super(e.toString(), e);
		originalException = e;
	}
}
