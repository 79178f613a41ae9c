package com.gallania.com.model;

import com.gallania.com.utils.StringUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

/**
 * Utility class for our Calculator model.<br/>
 * <br/>
 * <br/>
 * 
 */
public class ModelUtils
{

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
        String tmp;
        while (expression.indexOf(dup) != -1)
        {
            tmp = expression;
            expression = StringUtils.replace(tmp, dup, "" + c); //$NON-NLS-1$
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
        dfs.setDecimalSeparator('.');
        dfs.setGroupingSeparator(sepChar.charAt(0));
        DecimalFormat df = new DecimalFormat(integerPart + decimalPart, dfs);
        return df.format(result.doubleValue());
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
        if (value.indexOf('.') == -1)
        {
            return value;
        }

        if (value.startsWith(".")) //$NON-NLS-1$
        {
            value = "0" + value; //$NON-NLS-1$
        }
        if (value.endsWith(".")) //$NON-NLS-1$
        {
            return value;
        }

        final String[] parts = value.split("[.]"); //$NON-NLS-1$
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
            return parts[0] + "." + newDecimalPart; //$NON-NLS-1$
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
}
