package ru.velrefen.helpers;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.regex.Pattern;

public final class InputsHelper {

    private InputsHelper() {
    }

    /**
     * Hides the soft keyboard of the activity's focused view; nothing happens without one.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Focuses the view and shows the soft keyboard for it.
     */
    public static void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Lets a number field hold at most digitsBefore digits before the decimal separator (a point
     * or a comma) and digitsAfter after it; with digitsAfter 0 no separator is accepted. For
     * (6, 2): "123456.78" is accepted, "1234567" and "1.234" are not.
     */
    public static class DecimalDigitsInputFilter implements InputFilter {

        private final Pattern pattern;

        public DecimalDigitsInputFilter(int digitsBefore, int digitsAfter) {
            String fraction = digitsAfter > 0 ? "([.,][0-9]{0," + digitsAfter + "})?" : "";
            pattern = Pattern.compile("[0-9]{0," + digitsBefore + "}" + fraction);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String result = dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length());
            // null keeps the change, "" rejects it
            return pattern.matcher(result).matches() ? null : "";
        }
    }
}
