/*
 * A debug row whose layout and wiring depend on the action it was built with. A switch action
 * gives a checkbox row, otherwise button text gives a button row, and otherwise it is a plain
 * title-and-value row. Each public constructor fills one of these combinations through the private
 * one. A button tap goes to the click listener when one is set, else to the button action with the
 * row's activity. Exceptions from actions are caught and logged with the row title instead of
 * propagating.
 */
package com.velsavan.core.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velsavan.core.LogTool;
import com.velsavan.core.R;
import com.velsavan.core.ui.listview.ListItem;

/**
 * A debug row: a title with a value, and a button or a switch when it has an action.
 */
public class ZenListProperty extends ListItem {
    public final String title;
    public final String value;
    public final String buttonText;
    public final boolean checked;
    private final ZenCallable<View, Activity> buttonAction;
    private final ZenCallable<View, Boolean> switchAction;
    private final View.OnClickListener clickListener;

    /**
     * Any of the two actions and the listener may be null; which are non-null decides the layout
     * in getLayoutId and the wiring in bind.
     */
    private ZenListProperty(String title, String value, String buttonText, boolean checked,
                            ZenCallable<View, Activity> buttonAction, ZenCallable<View, Boolean> switchAction,
                            View.OnClickListener clickListener) {
        this.title = title;
        this.value = value;
        this.buttonText = buttonText;
        this.checked = checked;
        this.buttonAction = buttonAction;
        this.switchAction = switchAction;
        this.clickListener = clickListener;
    }

    public ZenListProperty(String title, String value) {
        this(title, value, null, false, null, null, null);
    }

    public ZenListProperty(String title, String buttonText, ZenCallable<View, Activity> action) {
        // The value is empty text rather than null, so the subtitle shows nothing.
        this(title, "", buttonText, false, action, null, null);
    }

    public ZenListProperty(String title, String value, String buttonText, ZenCallable<View, Activity> action) {
        this(title, value, buttonText, false, action, null, null);
    }

    public ZenListProperty(String title, String value, String buttonText, View.OnClickListener listener) {
        this(title, value, buttonText, false, null, null, listener);
    }

    public ZenListProperty(String title, String value, boolean checked, ZenCallable<View, Boolean> action) {
        this(title, value, null, checked, null, action, null);
    }

    @Override
    public int getLayoutId() {
        // The switch is checked first; no public constructor sets both a switch action and button
        // text.
        if (switchAction != null) {
            return R.layout.listitem_checkbox;
        }
        return buttonText != null ? R.layout.listitem_button : R.layout.listitem_basicinfo;
    }

    @Override
    public void bind(View view) {
        ((TextView) view.findViewById(R.id.title)).setText(title);
        TextView subtitle = view.findViewById(R.id.subtitle);
        subtitle.setText(value);
        // Follows the same order as getLayoutId, so each branch looks up the views of the layout
        // that was chosen.
        if (switchAction != null) {
            CheckBox checkBox = view.findViewById(R.id.checkbox);
            checkBox.setChecked(checked);
            // setChecked runs before the listener is attached, so showing the stored state does
            // not call the switch action.
            checkBox.setOnCheckedChangeListener((button, isChecked) -> run(() -> switchAction.call(button, isChecked)));
        } else if (buttonText != null) {
            Button button = view.findViewById(R.id.button);
            button.setText(buttonText);
            button.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onClick(v);
                } else if (buttonAction != null) {
                    // The Activity cast happens inside run, so a button whose context is not an
                    // Activity ends in a logged ClassCastException.
                    run(() -> buttonAction.call(v, (Activity) v.getContext()));
                }
            });
        }
    }

    private interface Action {
        Object run() throws Exception;
    }

    /**
     * The action's return value is ignored; only Exception is caught, so Errors still propagate.
     */
    private void run(Action action) {
        try {
            action.run();
        } catch (Exception e) {
            LogTool.e("ZenListProperty", "%s failed: %s", title, e.toString());
        }
    }
}
