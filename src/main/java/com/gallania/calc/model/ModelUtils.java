package com.gallania.calc.model;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Utility class for our Calculator model.<br/>
 * <br/>
 * <br/>
 * 
 */
public class ModelUtils
{
    /** A name the expression parser takes as a variable. */
    public static final Pattern PATTERN_FOR_VARIABLE_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    /** A plain number, as a variable's value. */
    public static final Pattern PATTERN_FOR_DOUBLE = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");

    private static final String[] OPERATORS = { "-", "+", "/", "\u00f7", "*" };

    /**
     * True when the trimmed expression ends with - + / ÷ or *.
     */
    public static final boolean endsWithOperator(String expression)
    {
        String txt = StringUtils.trimToEmpty(expression);
        for (int i = 0; i < OPERATORS.length; i++)
        {
            if (txt.endsWith(OPERATORS[i]))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Clean-up expression written with the given decimal symbol: the symbol becomes '.', then
     * {@link #cleanupExpression(String)} applies.
     */
    public static final String cleanupExpression(String expression, String decimalChar)
    {
        if (expression != null && decimalChar != null && !".".equals(decimalChar))
        {
            expression = StringUtils.replace(expression, decimalChar, ".");
        }
        return cleanupExpression(expression);
    }

    /**
     * Clean-up expression:<br/>
     * - Replace division sign (÷) with /<br/>
     * - Remove any comma (',')<br/>
     * - Remove space (' ')<br/>
     * - Remove apostrophe ('\'')<br/>
     * - Remove consecutive repetition of '.', '+', '*', '/' and '÷'.
     * 
     * @param expression
     * @return
     */
    public static final String cleanupExpression(String expression)
    {
        if (!StringUtils.isBlank(expression))
        {
            expression = expression.replace('÷', '/');

            final String[] thousandsSeparators = new String[] { ",", " ", "'" };
            for (int i = 0; i < thousandsSeparators.length; i++)
            {
                expression = StringUtils.replace(expression,
                        thousandsSeparators[i], ""); //$NON-NLS-1$
            }

            expression = cleanupDuplicateChars(expression);
        }
        return expression;
    }

    /**
     * Remove consecutive repetition of '.', '+', '*', '/' and '÷'.
     * 
     * @param expression
     * @return
     */
    public static final String cleanupDuplicateChars(String expression)
    {
        if (!StringUtils.isBlank(expression))
        {
            expression = cleanupDuplicateChars(expression, '*');
            expression = cleanupDuplicateChars(expression, '+');
            expression = cleanupDuplicateChars(expression, '/');
            expression = cleanupDuplicateChars(expression, '.');
            expression = cleanupDuplicateChars(expression, '÷');
        }
        return expression;
    }

    /**
     * Remove consecutive ocurrence of the characther given in parameter.
     * 
     * @param expression
     * @param c
     * @return
     */
    private static final String cleanupDuplicateChars(String expression, char c)
    {
        final String dup = "" + c + c; //$NON-NLS-1$
        while (expression.indexOf(dup) != -1)
        {
            expression = StringUtils.replace(expression, dup, "" + c); //$NON-NLS-1$
        }
        return expression;
    }

    /**
     * Return formated number.
     * 
     * @param result The big decimal to format.
     * @param scale The number of decimal. If -1, all decimal will be shown.
     * @param groupingSeparator Set to <code>true</code> to display grouping
     *            separator.
     * @param sepChar Grouping separator char
     * @return The big decimal represent as string.
     */
    public static final String formatBigDecimalAsString(BigDecimal result,
            int scale, boolean groupingSeparator, String sepChar)
    {
        return formatBigDecimalAsString(result, scale, ".", groupingSeparator, sepChar);
    }

    /**
     * Return formated number, with the given decimal symbol.
     */
    public static final String formatBigDecimalAsString(BigDecimal result,
            int scale, String decimalChar, boolean groupingSeparator, String sepChar)
    {
        if (result == null)
        {
            return ""; //$NON-NLS-1$
        }

        String decimalPart = ""; //$NON-NLS-1$
        if (scale == -1)
        {
            decimalPart = "##########"; //$NON-NLS-1$
        }
        else
        {
            for (int i = 0; i < scale; i++)
            {
                decimalPart += "0"; //$NON-NLS-1$
            }
        }

        String integerPart;
        if (groupingSeparator)
        {
            integerPart = "#,##0"; //$NON-NLS-1$
        }
        else
        {
            integerPart = "#0"; //$NON-NLS-1$
        }

        if (!StringUtils.isBlank(decimalPart))
        {
            integerPart += "."; //$NON-NLS-1$
        }

        DecimalFormat fmt = (DecimalFormat) NumberFormat.getInstance();
        DecimalFormatSymbols dfs = fmt.getDecimalFormatSymbols();
        dfs.setDecimalSeparator(decimalChar.charAt(0));
        dfs.setGroupingSeparator(sepChar.charAt(0));
        DecimalFormat df = new DecimalFormat(integerPart + decimalPart, dfs);
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(result);
    }

    /**
     * Return string without trailing zeros if it represents a decimal number.
     * (10.500 => 10.5, .75 => 0.75)
     * 
     * @param value The string to check
     * @return The string representing a number without any trailing zeros
     */
    public static final String removeTrailingZerosFromDecimalPart(String value)
    {
        return removeTrailingZerosFromDecimalPart(".", value);
    }

    /**
     * The same, for a number written with the given decimal symbol.
     */
    public static final String removeTrailingZerosFromDecimalPart(String decimalSymbol, String value)
    {
        if (value.indexOf(decimalSymbol) == -1)
        {
            return value;
        }

        if (value.startsWith(decimalSymbol))
        {
            value = "0" + value; //$NON-NLS-1$
        }
        if (value.endsWith(decimalSymbol))
        {
            return value;
        }

        final String[] parts = value.split(Pattern.quote(decimalSymbol));
        final String decimalPart = parts[1];

        int nbOfZeroToRemove = 0;
        for (int i = decimalPart.length() - 1; i >= 0; i--)
        {
            if (decimalPart.charAt(i) == '0')
            {
                nbOfZeroToRemove++;
            }
            else
            {
                break;
            }
        }

        if (nbOfZeroToRemove > 0)
        {
            if (decimalPart.length() == nbOfZeroToRemove)
            {
                return parts[0];
            }

            final String newDecimalPart = decimalPart.substring(0, decimalPart
                    .length()
                    - nbOfZeroToRemove);
            return parts[0] + decimalSymbol + newDecimalPart;
        }

        return value;
    }

    /**
     * Return string representing a number (with no grouping chars) with the
     * correct amount of decimal parts. (getDefaultZeroNumber(0) would give '0'
     * getDefaultZeroNumber(2) would give '0.00')
     * 
     * @param scale The number of decimals.
     * @return The String representing a number.
     */
    public static final String getDefaultZeroNumber(int scale)
    {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < scale; i++)
        {
            sb.append(0);
        }
        final String decimalPart = sb.toString();
        String value;
        if (decimalPart.length() > 0)
        {
            value = "0." + decimalPart; //$NON-NLS-1$
        }
        else
        {
            value = "0"; //$NON-NLS-1$
        }
        return value;
    }

    /**
     * Escapes '%', '|' and '~' so a text field fits in a '|'-separated record of a '~'-separated
     * file.
     */
    public static final String escapeField(String field)
    {
        String s = StringUtils.defaultString(field);
        s = StringUtils.replace(s, "%", "%25"); //$NON-NLS-1$
        s = StringUtils.replace(s, "|", "%7C"); //$NON-NLS-1$
        return StringUtils.replace(s, "~", "%7E"); //$NON-NLS-1$
    }

    public static final String unescapeField(String field)
    {
        String s = StringUtils.replace(field, "%7E", "~"); //$NON-NLS-1$
        s = StringUtils.replace(s, "%7C", "|"); //$NON-NLS-1$
        return StringUtils.replace(s, "%25", "%"); //$NON-NLS-1$
    }
}
