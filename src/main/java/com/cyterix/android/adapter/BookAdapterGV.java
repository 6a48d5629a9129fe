package com.cyterix.android.adapter;

import android.app.Activity;

import com.cyterix.android.interfaces.OnClick;
import com.cyterix.android.item.BookList;

import java.util.List;

/**
 * The grid form of the book list. Books shows it only when isListView is false, which nothing sets,
 * so it keeps BookAdapterLV's rows.
 */
public class BookAdapterGV extends BookAdapterLV {

    public BookAdapterGV(Activity activity, List<BookList> bookLists, String type, OnClick onClick) {
        super(activity, bookLists, type, onClick);
    }
}
