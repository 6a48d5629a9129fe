/*
 * Adapts a list of sub-categories to a spinner. The count and items come straight from the list,
 * and the row id is the position. Each row shows only the sub-category's name, in a view inflated
 * from spinner_sub_cat_adapter or reused from convertView.
 */
package com.cyterix.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyterix.android.R;
import com.cyterix.android.item.SubCatSpinnerList;

import java.util.List;

/**
 * Sub-category choices of the search dialog's spinner. Each view is a bare TextView, because the
 * caller casts the spinner's first child to TextView to recolour it.
 */
public class SpinnerSubCatAdapter extends BaseAdapter {

    private Activity activity;
    private List<SubCatSpinnerList> subCatLists;

    public SpinnerSubCatAdapter(Activity activity, List<SubCatSpinnerList> subCatLists) {
        this.activity = activity;
        this.subCatLists = subCatLists;
    }

    @Override
    public int getCount() {
        return subCatLists.size();
    }

    @Override
    public Object getItem(int position) {
        return subCatLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a row only while the list keeps its
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a view this method returned before, so it is already the
        // inflated TextView and only needs its text reset.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = (TextView) LayoutInflater.from(activity).inflate(R.layout.spinner_sub_cat_adapter, parent, false);
        }
        textView.setText(subCatLists.get(position).getSub_cat_name());
        return textView;
    }
}
