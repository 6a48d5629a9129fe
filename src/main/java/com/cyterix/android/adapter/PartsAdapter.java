/*
 * Lists the parts of a series as numbered rows showing the title, publish date, rating, views,
 * reading time and comment count, all read from BookList items. A row tap goes through the Method
 * helper's onClickAd with the part id. Tapping the comment count opens AllComment for a logged-in
 * user, or the Login screen otherwise. onCreateViewHolder builds only the part row layout, so each
 * list item maps to exactly one row.
 */
package com.cyterix.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.cyterix.android.R;
import com.cyterix.android.activity.AllComment;
import com.cyterix.android.activity.Login;
import com.cyterix.android.database.DatabaseHandler;
import com.cyterix.android.interfaces.OnClick;
import com.cyterix.android.item.BookList;
import com.cyterix.android.util.Method;
import com.google.android.material.textview.MaterialTextView;

import java.util.List;

public class PartsAdapter extends RecyclerView.Adapter<PartsAdapter.ViewHolder> {

    private List<BookList> partLists;
    private Activity activity;
    private String type;
    private Animation myAnim;
    private DatabaseHandler db;
    private Method method;

    public PartsAdapter(Activity activity, List<BookList> partLists, String type, OnClick onClick) {
        this.activity = activity;
        this.type = type;
        this.partLists = partLists;
        db = new DatabaseHandler(activity);
        method = new Method(activity, onClick);
        myAnim = AnimationUtils.loadAnimation(activity, R.anim.bounce);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.series_parts_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Numbering is one-based, so position 0 shows "1) " before the title.
        holder.textViewTitle.setText((position + 1) + ") " + partLists.get(position).getBook_title());

        holder.textViewDate.setText("Published date : " + partLists.get(position).getPublish_date());

        holder.textViewRating.setText(partLists.get(position).getRate_avg());

        // Views and reading time are stored as strings and must parse as decimal ints, or binding
        // throws NumberFormatException; the time is then formatted by method.convertToHrMin.
        holder.textViewViews.setText(Method.Format(Integer.parseInt(partLists.get(position).getBook_views())));

        holder.textViewTime.setText(method.convertToHrMin(Integer.parseInt(partLists.get(position).getReading_time())));

        // Only the exact string "0" hides the comment link, and the else branch shows it again
        // when a recycled holder was hidden earlier.
        if (partLists.get(position).getTotal_comments().equals("0")) {

            holder.textViewComments.setVisibility(View.GONE);

        } else {

            holder.textViewComments.setVisibility(View.VISIBLE);

            holder.textViewComments.setText(partLists.get(position).getTotal_comments() + " " + activity.getResources().getString(R.string.comments));

        }


        // Passes the position, adapter type, part id, "0" and the title to onClickAd.
        holder.constraintLayout.setOnClickListener(view -> method.onClickAd(position, type, partLists.get(position).getId(), "0", partLists.get(position).getBook_title(), "", "", ""));

        // The comment link keeps its listener even when hidden, but a gone view receives no taps.
        holder.textViewComments.setOnClickListener(view -> {

            if (method.isLogin()) {
                // AllComment receives the part id as "bookId" and its author id as "authorId";
                // without a login, Method.loginBack is set before Login opens.
                view.getContext().startActivity(new Intent(activity, AllComment.class).putExtra("bookId", partLists.get(position).getId()).putExtra("authorId", partLists.get(position).getAuthor_id()));
            } else {
                Method.loginBack = true;
                view.getContext().startActivity(new Intent(activity, Login.class));
            }

        });

    }

    @Override
    public int getItemCount() {
        return partLists.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout constraintLayout;
        private MaterialTextView textViewTitle, textViewDate, textViewViews, textViewRating, textViewTime, textViewComments;

        public ViewHolder(View itemView) {
            super(itemView);

            constraintLayout = itemView.findViewById(R.id.con_parts_adapter);

            textViewTitle = itemView.findViewById(R.id.textView_name_partsView_adapter);
            textViewDate = itemView.findViewById(R.id.textView_date_partsView_adapter);
            textViewViews = itemView.findViewById(R.id.textView_view_partsView_adapter);
            textViewRating = itemView.findViewById(R.id.textView_rating_partsView_adapter);
            textViewTime = itemView.findViewById(R.id.textView_time_partsView_adapter);
            textViewComments = itemView.findViewById(R.id.textView_comments_partsView_adapter);
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        /**
         * Shared by all instances of this holder and assigned only in its constructor.
         */
        public static ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar_loading);
        }
    }

    public void hideHeader() {
        // This adapter's own loading bar. onCreateViewHolder never creates one, so it can be null.
        if (ProgressViewHolder.progressBar != null) {
            ProgressViewHolder.progressBar.setVisibility(View.GONE);
        }
    }
}
