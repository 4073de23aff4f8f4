/*
 * ArrayAdapter that shows combobox options like the default adapter but applies a fixed font size,
 * in sp, to each row's text.
 */
package com.syrotro.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ComboboxFormFieldOptsListAdapter<tableType> extends ArrayAdapter<tableType>{

    private float fontSize;
    public ComboboxFormFieldOptsListAdapter(@NonNull Context context, int resource, @NonNull tableType[] objects,float fontSize) {
        super(context, resource,objects);
        this.fontSize=fontSize;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Lets ArrayAdapter build the row, then resizes its android.R.id.text1 TextView; the
        // layout resource must contain that id as a TextView.
        View view=super.getView(position, convertView, parent);
        ((TextView)view.findViewById(android.R.id.text1)).setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        return view;
    }

}
