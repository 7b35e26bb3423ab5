package com.redmadrobot.inputmask;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Stand-in for the input-mask library (com.redmadrobot:input-mask-android is not served here): a small working mask
 * with the constructor the app calls. Text outside brackets is literal; each "0" inside brackets takes one digit.
 * The digits typed are laid into the mask as the user types; a literal is written once a digit follows it. With
 * autocomplete, a field that is not empty shows at least the fixed prefix (the text before the first bracket).
 */
public class MaskedTextChangedListener implements TextWatcher {

    public interface ValueListener {
        void onTextChanged(boolean maskFilled, String extractedValue, String formattedValue);
    }

    private final String format;
    private final EditText field;
    private final TextWatcher listener;
    private final ValueListener valueListener;
    private final boolean autocomplete;
    private boolean editing;

    public MaskedTextChangedListener(String format, boolean autocomplete, EditText field,
                                     TextWatcher listener, ValueListener valueListener) {
        this.format = format;
        this.field = field;
        this.listener = listener;
        this.valueListener = valueListener;
        this.autocomplete = autocomplete;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (listener != null) listener.beforeTextChanged(s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (listener != null) listener.onTextChanged(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (editing) return;
        String prefix = fixedPrefix();
        String text = s.toString();
        if (text.startsWith(prefix)) text = text.substring(prefix.length());
        else if (text.startsWith(prefix.trim())) text = text.substring(prefix.trim().length());
        StringBuilder digits = new StringBuilder();
        for (char c : text.toCharArray()) if (Character.isDigit(c)) digits.append(c);
        StringBuilder out = new StringBuilder();
        StringBuilder pending = new StringBuilder();
        int next = 0, slots = 0;
        boolean inSlot = false;
        for (char c : format.toCharArray()) {
            if (c == '[') { inSlot = true; continue; }
            if (c == ']') { inSlot = false; continue; }
            if (inSlot) {
                slots++;
                if (next < digits.length()) { out.append(pending).append(digits.charAt(next++)); pending.setLength(0); }
            } else {
                pending.append(c);
            }
        }
        if (next > 0 && next == slots) out.append(pending);
        if (next == 0 && autocomplete && s.length() > 0) out.append(prefix);
        String formatted = out.toString();
        if (!formatted.equals(s.toString())) {
            editing = true;
            s.replace(0, s.length(), formatted);
            editing = false;
        }
        if (field.getText() == s) field.setSelection(s.length());
        if (valueListener != null) valueListener.onTextChanged(next == slots, digits.substring(0, next), formatted);
        if (listener != null) listener.afterTextChanged(s);
    }

    private String fixedPrefix() {
        int bracket = format.indexOf('[');
        return bracket < 0 ? format : format.substring(0, bracket);
    }
}
