/*
 * Shows a text view's content as asterisks by wrapping the source text in a sequence whose length
 * follows the source but whose every character is '*'; one lazily created instance is shared by
 * all callers.
 */
package emo.dialog.password;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * password masker to mask entered password with '*'
 */
public class PasswordMasker extends PasswordTransformationMethod {

    private static PasswordMasker instance;

    public static PasswordMasker getInstance() {
        if (instance == null) {
            instance = new PasswordMasker();
        }
        return instance;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        // Keeps a reference to source rather than its characters, so length() is read from it on
        // each call.
        return new MaskedSequence(source);
    }

    private class MaskedSequence implements CharSequence {
        private CharSequence source;

        MaskedSequence(CharSequence source) {
            this.source = source;
        }

        @Override
        public char charAt(int index) {
            return '*';
        }

        @Override
        public int length() {
            return source.length();
        }

        @Override
        @NonNull
        public  CharSequence subSequence(int start, int end) {
            // Masks the slice as well, so a sub-range of length end - start still shows only
            // asterisks.
            return new MaskedSequence(source.subSequence(start, end));
        }
    }

}
