/*
 * Android input filter that allows or blocks each edit to a numeric text field. Returning null
 * keeps the edit and returning "" drops it. Mode 0 limits length and decimal places; every other
 * mode checks the whole resulting text against a number range.
 */
package unnamed;

import android.text.InputFilter;
import android.text.Spanned;

public final class NumberInputFilter implements InputFilter {

    public final int mode;

    public NumberInputFilter(int mode) {
        this.mode = mode;
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        switch (this.mode) {
            case 0-> {
                int length = dest.length();

                // Hedef en fazla 6 karakter olabilir; boşken "." veya "+" ile başlanamaz.
                if (length < 7 && (length != 0 || !source.equals(".") && !source.equals("+"))) {
                    // Ondalık ayırıcının konumunu bul.
                    int separatorIndex = -1;
                    for (int x = 0; x < length; x++) {
                        char c = dest.charAt(x);
                        if (c == '.' || c == ',') {
                            separatorIndex = x;
                            break;
                        }
                    }

                    // Accepts when there is no separator yet, or when a non-separator is typed
                    // either before the separator or while at most one digit follows it. For "12."
                    // (3-2=1) and "12.5" (4-2=2) typing is accepted, but "12.55" (5-2=3) blocks a
                    // third decimal. A second separator is always refused.
                    if (separatorIndex < 0 || !source.equals(".") && !source.equals(",") && (dend <= separatorIndex || length - separatorIndex <= 2)) return null;

                    return "";
                }

                return "";
            }
            default -> {
                // Kabul edilen girişte null, reddedilen girişte "" döndürülür.
                String val = dest.toString();
                // Builds the text the edit would produce, so the checks see the full result rather
                // than only the typed characters.
                String newValue = val.substring(0, dstart) + source.subSequence(start, end) + val.substring(dend);

                if (!newValue.isEmpty()) {
                    boolean valid = newValue.isEmpty() || newValue.equals(".") || newValue.matches("^\\d*\\.?\\d*$");

                    // Ondalık kısmı dolu olan değerler reddedilir.
                    if (valid && newValue.contains(".")) {
                        String[] parts = newValue.split("\\.");
                        if (parts.length == 2 && parts[1].length() > 0) valid = false;
                    }

                    if (valid) {
                        // "." ile biten değerler kabul edilir.
                        if (newValue.equals(".") || newValue.endsWith(".") && newValue.length() > 1) return null;

                        try {
                            // 1 ile 16777 arasındaki değerler ve "1.0" değerinin önekleri kabul edilir.
                            double d = Double.parseDouble(newValue);
                            // Whole values from 1 to 16777 pass. For example "250" is kept, while
                            // "0" and "20000" are refused by the return below.
                            if (!(d < 1.0) && !(d > 16777.0)) return null;
                            String minText = String.valueOf(1.0);
                            if (minText.startsWith(newValue) && newValue.length() < minText.length()) return null;
                        } catch (NumberFormatException ignored) {}
                    }
                    return "";
                }
                return null;
            }
        }
    }
}
