/*
 * Maps calculator symbol strings to scale factors and falls back to DEFAULT for any symbol not
 * listed. The static initializer fills the table and then multiplies every entry, and DEFAULT, by
 * 0.6 in place, so lookups return values that are already scaled.
 */
package com.dradenia.view;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class CalcSymbolsDefinitions {

	/**
	 * Lookups hand out these shared instances, so changing a returned definition changes it for
	 * every later caller.
	 */
	public static final Map<String, CalcMemSymbolDef> CALC_MEM_SYMBOLS_DEFINITIONS = new HashMap<String, CalcMemSymbolDef>();

	public static final CalcMemSymbolDef DEFAULT = new CalcMemSymbolDef(0.5f, 0.6f);

	static {
		CALC_MEM_SYMBOLS_DEFINITIONS.put("1", new CalcMemSymbolDef(0.2f, 0.6f));
		CALC_MEM_SYMBOLS_DEFINITIONS.put("(", new CalcMemSymbolDef(0.4f, 0.6f));
		CALC_MEM_SYMBOLS_DEFINITIONS.put(")", new CalcMemSymbolDef(0.4f, 0.6f));
		CALC_MEM_SYMBOLS_DEFINITIONS.put("-", new CalcMemSymbolDef(0.4f, 0.15f));
		CALC_MEM_SYMBOLS_DEFINITIONS.put(".", new CalcMemSymbolDef(0.15f, 0.15f));
		CALC_MEM_SYMBOLS_DEFINITIONS.put("ms", new CalcMemSymbolDef(0.7f, 0.6f));
		CALC_MEM_SYMBOLS_DEFINITIONS.put("mr", new CalcMemSymbolDef(0.7f, 0.6f));
		CALC_MEM_SYMBOLS_DEFINITIONS.put("mc", new CalcMemSymbolDef(0.7f, 0.6f));
		CALC_MEM_SYMBOLS_DEFINITIONS.put("m-", new CalcMemSymbolDef(0.7f, 0.6f));
		CALC_MEM_SYMBOLS_DEFINITIONS.put("m+", new CalcMemSymbolDef(0.75f, 0.6f));
		CALC_MEM_SYMBOLS_DEFINITIONS.put("√", new CalcMemSymbolDef(0.65f, 0.6f));
		CALC_MEM_SYMBOLS_DEFINITIONS.put("x²", new CalcMemSymbolDef(0.7f, 0.6f));
		CALC_MEM_SYMBOLS_DEFINITIONS.put("x³", new CalcMemSymbolDef(0.7f, 0.6f));
		CALC_MEM_SYMBOLS_DEFINITIONS.put("[v]", new CalcMemSymbolDef(0.7f, 0.6f));
		CALC_MEM_SYMBOLS_DEFINITIONS.put("ƒn", new CalcMemSymbolDef(0.7f, 0.6f));
		
		// Must run after all puts, because entries added later are not scaled; for example "1"
		// becomes about 0.12 by 0.36.
		processFactor(0.6f);
	}
	
	public static final CalcMemSymbolDef getCalcMemSymbolDef(String symbol) {
		// Matching is exact and case-sensitive; a null or unknown symbol gets DEFAULT.
		CalcMemSymbolDef ret = CALC_MEM_SYMBOLS_DEFINITIONS.get(symbol);
		if(ret==null) {
			ret = DEFAULT;
		}
		
		return ret;
	}
	
	/**
	 * Each map value is a distinct object, so none is scaled twice; DEFAULT is not in the map and
	 * is scaled separately.
	 */
	private static void processFactor(final float factor) {
		Collection<CalcMemSymbolDef> values = CALC_MEM_SYMBOLS_DEFINITIONS.values();
		for(CalcMemSymbolDef def : values) {
			def.scaleX *= factor;
			def.scaleY *= factor;
		}
		DEFAULT.scaleX *= factor;
		DEFAULT.scaleY *= factor;
	}
	
}
