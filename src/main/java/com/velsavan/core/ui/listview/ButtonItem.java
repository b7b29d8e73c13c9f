/*
 * A row on the button layout with a title and a button labelled with the given text, or "Go" by
 * default. A tap calls the listener directly with the button view.
 */
package com.velsavan.core.ui.listview;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velsavan.core.R;

/**
 * A title with a button that runs the listener.
 */
public class ButtonItem extends ListItem {
    public final String title;
    public final String buttonText;
    public final View.OnClickListener listener;

    public ButtonItem(String title, View.OnClickListener listener) {
        this(title, "Go", listener);
    }

    public ButtonItem(String title, String buttonText, View.OnClickListener listener) {
        this.title = title;
        this.buttonText = buttonText;
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.listitem_button;
    }

    @Override
    public void bind(View view) {
        ((TextView) view.findViewById(R.id.title)).setText(title);
        Button button = view.findViewById(R.id.button);
        button.setText(buttonText);
        // A null listener leaves the button without a click handler.
        button.setOnClickListener(listener);
    }
}
