/*
 * Turns doubles into display strings: money in the default locale's currency format, and
 * percentages with a chosen number of decimals, each first rounded half-up through BigDecimal.
 */
package com.gallania.percent;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.apache.commons.lang.StringUtils;

public class FormatUtils {


    public static final String formatAmount(double amount) {

        BigDecimal bd = new BigDecimal(amount);
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);

        NumberFormat fmtWithCurrency = DecimalFormat.getCurrencyInstance();
        String valueToDisplay = fmtWithCurrency.format(bd.doubleValue());
        return valueToDisplay;

    }

    public static final String formatPercent(double amount, int nbDecimals) {

        BigDecimal bd = new BigDecimal(amount);
        bd = bd.setScale(nbDecimals, BigDecimal.ROUND_HALF_UP);

        // For 2 decimals the pattern is "#0.00", giving "15.70"; for 0 the plain "#0" is used,
        // since a pattern ending in "." would always print the point.
        String fmtString = "#0." + StringUtils.repeat("0",nbDecimals);
        if (nbDecimals==0) {
            fmtString = "#0";
        }

        DecimalFormat fmt = new DecimalFormat(fmtString);
        String valueToDisplay = fmt.format(bd.doubleValue());
        return valueToDisplay;

    }

}
