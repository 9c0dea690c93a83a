/*
 * Stand-in for the BetterSpinner library, which no registry here serves; written from the app's
 * callers (log_in, btn18, btn19). A drop-down picker on the framework's AutoCompleteTextView: a tap
 * opens the whole list instead of a keyboard, and a pick shows the item and reaches the
 * framework's OnItemClickListener with its position.
 */
package com.weiwangcn.betterspinner.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;

public class BetterSpinner extends AutoCompleteTextView {

    public BetterSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setKeyListener(null);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDropDown();
            }
        });
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // the list always offers every item, whatever the field shows
        super.performFiltering("", keyCode);
    }
}
