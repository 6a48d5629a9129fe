/*
 * Shows a list of drafts in a RecyclerView, each row with its cover loaded by Glide, its title and
 * its category name. The caller's OnClick is handed to a Method built once in the constructor. A
 * tap on a row calls that Method with the row position, the type string given at construction, the
 * draft id, its title and its category id. Every row uses the one ViewHolder type that
 * onCreateViewHolder creates.
 */
package com.cyterix.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.cyterix.android.R;
import com.cyterix.android.interfaces.OnClick;
import com.cyterix.android.item.DraftList;
import com.cyterix.android.util.Method;
import com.bumptech.glide.Glide;
import com.google.android.material.textview.MaterialTextView;

import java.util.List;

/**
 * The user's drafts, one row each. The list is not paged, so no loading row is shown.
 */
public class WriteDraftAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private Method method;
    /**
     * Not used for display; it is only forwarded as the second argument of each row's click.
     */
    private String type;
    private List<DraftList> draftLists;

    public WriteDraftAdapter(Activity activity, List<DraftList> draftLists, String type, OnClick onClick) {
        this.activity = activity;
        this.draftLists = draftLists;
        this.type = type;
        // One Method per adapter, shared by the click listeners of all rows.
        method = new Method(activity, onClick);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.write_draft_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates this ViewHolder.
        ViewHolder holder = (ViewHolder) viewHolder;
        DraftList draft = draftLists.get(position);

        // The placeholder is shown in the row until Glide has the cover image.
        Glide.with(activity).load(draft.getBook_cover_img()).placeholder(R.drawable.placeholder_portable).into(holder.imageView);

        holder.textViewName.setText(draft.getBook_title());
        holder.textViewCategory.setText(draft.getCategory_name());

        // Arg 8 carries the draft's category id, which Compose needs.
        holder.constraintLayout.setOnClickListener(view -> method.onClickAd(position, type, draft.getId(), "", draft.getBook_title(), "", "", draft.getCategory_id()));
    }

    @Override
    public int getItemCount() {
        return draftLists.size();
    }

    /**
     * Looks up the row's four views once when the row is inflated, so binding does not repeat
     * findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout constraintLayout;
        private ImageView imageView;
        private MaterialTextView textViewName, textViewCategory;

        public ViewHolder(View itemView) {
            super(itemView);
            constraintLayout = itemView.findViewById(R.id.con_writeDraft_adapter);
            imageView = itemView.findViewById(R.id.imageView_writeDraft_adapter);
            textViewName = itemView.findViewById(R.id.textView_name_writeDraft_adapter);
            textViewCategory = itemView.findViewById(R.id.textView_category_writeDraft_adapter);
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        /**
         * Static, so it holds the bar of the most recently created loading row.
         */
        public static ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar_loading);
        }
    }
}
