/*
 * Callback that receives the RecyclerView row whose drag should begin.
 */
package com.cyterix.android.util;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
