/*
 * Formats floats with comma grouping and a fixed number of decimals, using the default locale's
 * separators.
 */
package unnamed;

import java.text.DecimalFormat;

public final class DecimalValueFormatter extends ValueFormatter2 {

   public DecimalFormat decimalFormat;


   public DecimalValueFormatter(int digits) {
      this.setDecimalPlaces(digits);
   }


   @Override
   public final String format(float value) {
      return this.decimalFormat.format(value);
   }

   /**
    * Rebuilds the formatter in place. Example: 2 gives "###,###,###,##0.00", so 1234.5 prints
    * "1,234.50". Zero or a negative count adds no decimal point.
    */
   public final void setDecimalPlaces(int digits) {
      StringBuffer decimals = new StringBuffer();

      for(int i = 0; i < digits; ++i) {
         if (i == 0) {
            decimals.append(".");
         }

         decimals.append("0");
      }

      this.decimalFormat = new DecimalFormat("###,###,###,##0" + decimals.toString());
   }
}
