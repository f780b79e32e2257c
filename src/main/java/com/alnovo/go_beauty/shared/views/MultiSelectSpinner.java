package com.alnovo.go_beauty.shared.views;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner whose click opens a list of check boxes (or radio buttons in single-select mode). The
 * spinner itself shows the chosen items' texts joined by commas.
 */
public class MultiSelectSpinner extends AppCompatSpinner {

    private String[] items = new String[0];
    private boolean[] selected = new boolean[0];
    private boolean singleSelect;
    private boolean firstIsNone;
    private boolean showFirstWhenEmpty;
    private ArrayAdapter<String> displayAdapter;

    public MultiSelectSpinner(Context context) {
        super(context);
        init(context);
    }

    public MultiSelectSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MultiSelectSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        displayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        setAdapter(displayAdapter);
    }

    /**
     * @param firstIsNone        item 0 stands for "no preference": choosing it clears the other
     *                           items, and choosing another item clears it
     * @param showFirstWhenEmpty with nothing chosen the spinner shows item 0's text
     */
    public void configure(boolean firstIsNone, boolean showFirstWhenEmpty) {
        this.firstIsNone = firstIsNone;
        this.showFirstWhenEmpty = showFirstWhenEmpty;
        refreshText();
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    /**
     * Replaces the items and clears the selection.
     */
    public void setItems(List<String> items) {
        setItems(items.toArray(new String[0]));
    }

    public void setItems(String[] items) {
        this.items = items;
        this.selected = new boolean[items.length];
        refreshText();
    }

    /**
     * Selects exactly the items whose texts are given; texts not among the items are ignored.
     */
    public void setSelection(List<String> selection) {
        for (int i = 0; i < items.length; i++) {
            selected[i] = selection.contains(items[i]);
        }
        refreshText();
    }

    /**
     * Selects only the item at index; an index outside the items clears the selection.
     */
    @Override
    public void setSelection(int index) {
        // Also reached from the platform spinner's own set-up, before the items exist.
        if (selected == null) {
            super.setSelection(index);
            return;
        }
        for (int i = 0; i < selected.length; i++) {
            selected[i] = i == index;
        }
        refreshText();
    }

    public boolean hasSelection() {
        for (boolean b : selected) {
            if (b) return true;
        }
        return false;
    }

    public List<Integer> getSelectedIndices() {
        List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) indices.add(i);
        }
        return indices;
    }

    @Override
    public boolean performClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (singleSelect) {
            int checked = -1;
            for (int i = 0; i < selected.length; i++) {
                if (selected[i]) checked = i;
            }
            builder.setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setSelection(which);
                    dialog.dismiss();
                }
            });
        } else {
            builder.setMultiChoiceItems(items, selected, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    onItemChecked((AlertDialog) dialog, which, isChecked);
                }
            });
            builder.setPositiveButton(android.R.string.ok, null);
        }
        builder.show();
        return true;
    }

    private void onItemChecked(AlertDialog dialog, int which, boolean isChecked) {
        selected[which] = isChecked;
        if (firstIsNone && isChecked) {
            // "No preference" and a real choice exclude each other.
            for (int i = 0; i < selected.length; i++) {
                if ((which == 0) != (i == 0) && selected[i]) {
                    selected[i] = false;
                    dialog.getListView().setItemChecked(i, false);
                }
            }
        }
        refreshText();
    }

    private void refreshText() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) names.add(items[i]);
        }
        String text = TextUtils.join(", ", names);
        if (names.isEmpty() && showFirstWhenEmpty && items.length > 0) {
            text = items[0];
        }
        displayAdapter.clear();
        displayAdapter.add(text);
    }
}
