/*
 * Holds the inputs of a bill split (amount, tip percent, tax settings, number of persons and how
 * many of them one pays for) and derives the tax split, tip, total and shares from them.
 * recompute() fills the computed fields in a fixed order: tax split, tip on the pre-tax part,
 * optional rounding of the total up to a whole unit by raising the tip, then per-person and
 * paid-for shares. The computed fields are refreshed only by recompute(), so callers run it after
 * changing inputs and before reading results, asText or asHtml. recompute() also rewrites
 * tipPercent, either flooring it or setting the fraction that yields the rounded total.
 */
package com.gallania.percent;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class Model {

    private double amount;
    /**
     * Default and reset value of 15. The increase and decrease methods hold it between 0 and 100,
     * but setTipPercent takes any value.
     */
    private double tipPercent = 15d;
    private double computedTipValue;
    private double computedTotal;
    private double computedTaxesAmount;
    private double computedAmountWithoutTaxes;
    private double computedTipValuePerPerson;
    private double computedTipForXpersons;

    /**
     * Divisor for the per-person shares. The step methods keep it between 1 and 1000, but
     * setNbPersons does not check it, and 0 would give infinite or NaN shares in the double
     * divisions.
     */
    private int nbPersons = 1;
    private double computedTotalPerPerson;
    private boolean taxesIncluded;
    private double taxesPercent;
    /**
     * How many shares the user covers; its step methods hold it between 1 and nbPersons.
     */
    private int nbPersonsPayFor = 1;
    private double computedTotalForXpersons;
    /**
     * Only stored and returned here; no computation in this class reads it.
     */
    private boolean advancedMode;

    private boolean round;


    /**
     * Restores the main inputs to their starting values; tax settings, advancedMode and the
     * computed fields keep their values until the next recompute.
     */
    public void reset() {
        this.amount = 0;
        this.tipPercent = 15d;
        this.nbPersons = 1;
        this.nbPersonsPayFor = 1;
        this.round = false;
    }

    public void recompute() {


        //______________________________________
        // Full amount
        // |
        // |-- Amount without tx    --> Tip
        //        |
        //        |-- Pre-tx Amount
        //        |-- Taxes Amount
        //______________________________________


        //______________________________________
        // Compute taxes
        //______________________________________
        if (this.taxesIncluded) {
            // A zero or negative tax rate is handled the same as taxes not included.
            if (this.taxesPercent > 0d) {

                // Backs the tax out of a tax-included amount: 115 at 15% gives 115 / 1.15 = 100
                // without taxes and 15 of taxes.
                this.computedAmountWithoutTaxes = amount / (1 + (this.taxesPercent / 100));
                this.computedTaxesAmount = amount - this.computedAmountWithoutTaxes;

            } else {


                this.computedTaxesAmount = 0d;
                this.computedAmountWithoutTaxes = amount;

            }

        } else {


            // Without included taxes, the whole amount is treated as pre-tax and no tax is added
            // to the total.
            this.computedTaxesAmount = 0d;
            this.computedAmountWithoutTaxes = amount;

        }

        //______________________________________
        // Compute tip
        //______________________________________
        this.computedTipValue = this.computedAmountWithoutTaxes * this.tipPercent / 100d;
        // With 100 pre-tax, 15 of taxes and a 15% tip, this gives 100 + 15 + 15 = 130.
        this.computedTotal = this.computedAmountWithoutTaxes + this.computedTaxesAmount + this.computedTipValue;


        //______________________________________
        // Round
        //______________________________________
        if (this.round && computedTotal >0d) {
            // Add decimals to tips

            // A total less than a millionth above a whole unit counts as whole, so the
            // floating-point error left by an earlier rounded pass does not add another unit.
            final double roundedVal = Math.ceil(this.computedTotal - 1e-6);

            // The gap to the next whole unit is added to the tip. For example, a total of 117.30
            // becomes 118 and the tip grows by 0.70. A total that is already whole gets a delta of
            // 0, or a tiny negative one for such an error.
            final double delta = roundedVal - this.computedTotal;

            computedTipValue += delta;// Increase tip value    eg. 0.15$
            // The percent becomes whatever yields the rounded total. For example, an amount of 102
            // without taxes at 15% gives a tip of 15.30 and a total of 117.30; the tip rises to
            // 16.00 and tipPercent to 16 / 102 × 100 ≈ 15.686.
            this.tipPercent = this.computedTipValue / this.computedAmountWithoutTaxes * 100;


            // Tip and total are derived again from the new percent, as in the other branch. The
            // result matches the rounded total only up to floating-point error, which the
            // tolerance above absorbs on the next pass.
            computedTipValue = this.computedAmountWithoutTaxes * tipPercent / 100d;
            computedTotal = computedAmountWithoutTaxes + this.computedTaxesAmount + this.computedTipValue;


        } else {// If not rounding
            // Drops any fraction from the percent, so a value left by a rounded pass, such as
            // 15.686, falls back to 15, and a set value of 15.5 becomes 15.
            this.tipPercent = Math.floor(this.tipPercent);

            this.computedTipValue = this.computedAmountWithoutTaxes * tipPercent / 100d;

            this.computedTotal = this.computedAmountWithoutTaxes + this.computedTaxesAmount + this.computedTipValue;
        }


        //______________________________________
        // Compute others
        //______________________________________
        computedTotalPerPerson = computedTotal / nbPersons;
        // Both shares divide the rounded total and tip, so with round on and 3 persons, a total of
        // 118 gives 39.333... each, which need not be whole.
        computedTipValuePerPerson = computedTipValue / nbPersons;

        // The paid-for amounts scale one share: 4 persons sharing 118 pay 29.50 each, and paying
        // for 2 gives 59.00.
        computedTotalForXpersons =  this.computedTotalPerPerson * nbPersonsPayFor;
        computedTipForXpersons = this.computedTipValuePerPerson * nbPersonsPayFor;

    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getTipPercent() {
        return tipPercent;
    }

    /**
     * new BigDecimal(double) prints the exact binary value, so 15 gives "15", but a fractional
     * percent such as 15.686... prints a long string of digits.
     */
    public String getTipPercentAsString() {
        return new BigDecimal(tipPercent).toString();
    }

    public void setTipPercent(double percent) {
        this.tipPercent = percent;
    }

    public double getComputedTipValue() {
        return computedTipValue;
    }

    /**
     * Overwritten by the next recompute, as are the other computed setters.
     */
    public void setComputedTipValue(double tipValue) {
        this.computedTipValue = tipValue;
    }

    public double getComputedTotal() {
        return computedTotal;
    }

    public void setComputedTotal(double total) {
        this.computedTotal = total;
    }

    public int getNbPersons() {
        return nbPersons;
    }

    /**
     * No range check here, and nbPersonsPayFor is not lowered to match, unlike in
     * nbPersonsDecrease.
     */
    public void setNbPersons(int nbPersons) {
        this.nbPersons = nbPersons;
    }


    public double getComputedTotalPerPerson() {
        return computedTotalPerPerson;
    }

    public void setComputedTotalPerPerson(double totalPerPerson) {
        this.computedTotalPerPerson = totalPerPerson;
    }

    public void tipPercentIncrease() {
        // Flooring first steps a fractional percent to the next whole one: 15.686 becomes 16, not
        // 16.686.
        tipPercent = Math.floor(tipPercent) + 1;

        if (tipPercent > 100) {
            tipPercent = 100d;
        }


    }

    public void tipPercentDecrease() {
        // Flooring before subtracting moves 15.686 down to 14, and a whole 15 also goes to 14.
        tipPercent = Math.floor(tipPercent) - 1;

        if (tipPercent < 0) {
            tipPercent = 0d;
        }

    }

    public void nbPersonsIncrease() {
        // Capped at 1000. nbPersonsPayFor is left as is, since raising the count cannot push it
        // above nbPersons.
        nbPersons = nbPersons + 1;

        if (nbPersons > 1000) {
            nbPersons = 1000;
        }
    }

    public void nbPersonsDecrease() {
        nbPersons = nbPersons - 1;

        // Keeps nbPersons at 1 or more, and nbPersonsPayFor no higher than nbPersons.
        if (nbPersons < 1) {
            nbPersons = 1;
        }
        if (nbPersonsPayFor > nbPersons) {
            nbPersonsPayFor = nbPersons;
        }
    }

    public void nbPersonsPayForDecrease() {
        nbPersonsPayFor = nbPersonsPayFor - 1;

        if (nbPersonsPayFor < 1) {
            nbPersonsPayFor = 1;
        }
    }

    public void nbPersonsPayForIncrease() {
        nbPersonsPayFor = nbPersonsPayFor + 1;

        // Cannot exceed nbPersons, so with 3 persons paying for 3, another increase keeps it at 3.
        if (nbPersonsPayFor > nbPersons) {
            nbPersonsPayFor = nbPersons;
        }
    }

    public int getNbPersonsPayFor() {
        return nbPersonsPayFor;
    }

    public void setNbPersonsPayFor(int nbPersonsPayFor) {
        this.nbPersonsPayFor = nbPersonsPayFor;
    }

    public double getComputedTotalForXpersons() {
        return computedTotalForXpersons;
    }

    public void setComputedTotalForXpersons(double totalForXpersons) {
        this.computedTotalForXpersons = totalForXpersons;
    }

    public boolean isTaxesIncluded() {
        return taxesIncluded;
    }

    public void setTaxesIncluded(boolean taxesIncluded) {
        this.taxesIncluded = taxesIncluded;
    }

    public double getTaxesPercent() {
        return taxesPercent;
    }

    public void setTaxesPercent(double taxesPercent) {
        this.taxesPercent = taxesPercent;
    }

    public double getComputedTaxesAmount() {
        return computedTaxesAmount;
    }

    public void setComputedTaxesAmount(double taxesAmount) {
        this.computedTaxesAmount = taxesAmount;
    }

    public double getComputedAmountWithoutTaxes() {
        return computedAmountWithoutTaxes;
    }

    public void setComputedAmountWithoutTaxes(double computedAmountWithoutTaxes) {
        this.computedAmountWithoutTaxes = computedAmountWithoutTaxes;
    }

    public double getComputedTipValuePerPerson() {
        return computedTipValuePerPerson;
    }

    public void setComputedTipValuePerPerson(double computedTipValuePerPerson) {
        this.computedTipValuePerPerson = computedTipValuePerPerson;
    }

    public double getComputedTipForXpersons() {
        return computedTipForXpersons;
    }

    public void setComputedTipForXpersons(double computedTipForXpersons) {
        this.computedTipForXpersons = computedTipForXpersons;
    }

    /**
     * Plain-text summary read from the stored fields as last computed: amount, tip with its
     * percent to 3 decimals, a rule line, and the total.
     */
    public String asText() {
        StringBuffer sb = new StringBuffer();

        String strAmount = FormatUtils.formatAmount(amount);
        String strComputedTipValue = FormatUtils.formatAmount(computedTipValue);
        String strTipPercent = FormatUtils.formatPercent(tipPercent, 3) + "%";
        String strTotal = FormatUtils.formatAmount(computedTotal);

        sb.append("Amount:  ").append(strAmount).append("\n");
        sb.append("Tip:  ").append(strComputedTipValue).append("  [").append(strTipPercent).append("]").append("\n");
        sb.append(StringUtils.repeat("_", 25)).append("\n");
        sb.append("Total:  ").append(strTotal).append("\n");

        return sb.toString();
    }


    /**
     * Builds an HTML page headed by the current date and time, with one table for the whole bill
     * and one for a single person's share, using the values from the last recompute.
     */
    public String asHtml() {
        StringBuffer sb = new StringBuffer();

        sb.append("<html>");
        sb.append("<head>");
        sb.append("<META http-equiv='Content-Type' content='text/html; charset=utf-8'>");
        sb.append("</head>");
        sb.append("<body>");

        DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dt = fmt.format(new Date());
        sb.append("<h1 style='font-family:\"Courier New\", Courier, monospace;font-size:24px;'>").append(dt).append("</h1>");

        //______________________________________________
        // Pre compute
        //______________________________________________
        String strAmount = FormatUtils.formatAmount(amount);
        String strComputedTipValue = FormatUtils.formatAmount(computedTipValue);
        String strTipPercent = FormatUtils.formatPercent(tipPercent, 3) + "%";
        String strTotal = FormatUtils.formatAmount(computedTotal);

        String strAmtWithoutTx = FormatUtils.formatAmount(this.computedAmountWithoutTaxes);
        String strTxAmt = FormatUtils.formatAmount(this.computedTaxesAmount);
        String strTxPercent = FormatUtils.formatPercent(this.taxesPercent, 3) + "%";


        //______________________________________________
        // X Persons
        //______________________________________________
        sb.append("<table style='width:300px;border: thin gray solid;'>");
        sb.append("<caption style='font-family:\"Courier New\", Courier, monospace;font-size:18px;'>").append(this.nbPersons).append(" Persons").append("</caption>");

        // With taxes included, the amount row shows the pre-tax part and a separate tax row
        // follows; otherwise the entered amount is shown alone.
        if (this.isTaxesIncluded()) {
            sb.append(buildCurrentAsHtml("Amount:", strAmtWithoutTx, "", false));
            sb.append(buildCurrentAsHtml("Tx:", strTxAmt, strTxPercent, false));
        } else {
            sb.append(buildCurrentAsHtml("Amount:", strAmount, "", false));
        }

        sb.append(buildCurrentAsHtml("Tip:", strComputedTipValue, strTipPercent, false));
        sb.append(buildCurrentAsHtml("Total:", strTotal, "", true));

        sb.append("</table>");

        //______________________________________________
        // For 1 person
        //______________________________________________
        String str1persAmount = FormatUtils.formatAmount(amount/this.nbPersons);
        String str1persComputedTipValue = FormatUtils.formatAmount(computedTipValuePerPerson);
        String str1persTotal = FormatUtils.formatAmount(computedTotalPerPerson);

        // The single-person table divides each part by nbPersons and ignores nbPersonsPayFor. The
        // percentages are reused, since they do not change with the split.
        String str1AmtWithoutTx = FormatUtils.formatAmount(this.computedAmountWithoutTaxes/this.nbPersons);
        String str1TxAmt = FormatUtils.formatAmount(this.computedTaxesAmount/this.nbPersons);

        // ________________________________
        // HTML
        // ________________________________
        sb.append("<table style='width:300px;margin-top:20px; border: thin gray solid;'>");
        sb.append("<caption style='font-family:\"Courier New\", Courier, monospace;font-size:18px;'>1 Person").append("</caption>");

        if (this.isTaxesIncluded()) {
            sb.append(buildCurrentAsHtml("Amount:", str1AmtWithoutTx, "", false));
            sb.append(buildCurrentAsHtml("Tx:", str1TxAmt, strTxPercent, false));
        } else {
            sb.append(buildCurrentAsHtml("Amount:", str1persAmount, "", false));
        }

        sb.append(buildCurrentAsHtml("Tip:", str1persComputedTipValue, strTipPercent, false));
        sb.append(buildCurrentAsHtml("Total:", str1persTotal, "", true));
        sb.append("</table>");


        sb.append("</body>");
        sb.append("</html>");

        return sb.toString();
    }


    /**
     * Renders one three-cell table row: label, right-aligned value and blue note. drawLine gives
     * the value cell a top border and bold text, which the total row uses. Label, value and note
     * are appended as given.
     */
    private String buildCurrentAsHtml(String elementTitle, String value, String infos, boolean drawLine) {
        StringBuffer sb = new StringBuffer();

        sb.append("<tr>");

        sb.append("<td style='width:100px;font-family:\"Courier New\", Courier, monospace;font-size:16px;padding-right:40px;'>");

        if (StringUtils.isNotBlank(elementTitle)) {
            sb.append(elementTitle);
        } else {
            // A blank title becomes &nbsp; so the cell is never empty.
            sb.append("&nbsp;");
        }

        sb.append("</td>");


        if (drawLine) {
            sb.append("<td style='width:150px;font-family:\"Courier New\", Courier, monospace;font-size:16px;text-align: right;border-top: thin black solid;font-weight:bold;'>");
        } else {
            sb.append("<td style='width:150px;font-family:\"Courier New\", Courier, monospace;font-size:16px;text-align: right;'>");
        }

        sb.append(value);

        sb.append("</td>");

        sb.append("<td style='width:50px;font-family:\"Courier New\", Courier, monospace;font-size:16px;padding-left:20px;color:blue;;text-align: right'>");
        sb.append(infos);

        sb.append("</td>");

        sb.append("</tr>");

        return sb.toString();
    }


    public boolean isAdvancedMode() {
        return advancedMode;
    }

    public void setAdvancedMode(boolean advancedMode) {
        this.advancedMode = advancedMode;
    }

    public boolean isRound() {
        return round;
    }

    public void setRound(boolean round) {
        this.round = round;
    }
}
