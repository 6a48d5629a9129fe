/*
 * Shows writing categories as full-width rows, each given a height from the screen width and a
 * background colour and icon picked by the category id. Tapping a row sends its position, the
 * adapter's type, the category id and the category name to Method.onClickAd, which reports through
 * the OnClick given to the constructor.
 */
package com.cyterix.android.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.cyterix.android.R;
import com.cyterix.android.interfaces.OnClick;
import com.cyterix.android.item.CategoryList;
import com.cyterix.android.util.Method;
import com.google.android.material.textview.MaterialTextView;

import java.util.List;

public class WriteCatAdapter extends RecyclerView.Adapter<WriteCatAdapter.ViewHolder> {

    private Activity activity;
    private String type;
    private List<CategoryList> categoryLists;
    private Method method;
    private int columnWidth;
    /**
     * Category ids as the server sends them. They are strings because getCid returns a String, and
     * the switch in onBindViewHolder matches them with String equality.
     */
    private final String CAT_STORY = "11";
    private final String CAT_POEM = "10";
    private final String CAT_BOOK_REVIEW = "9";
    private final String CAT_TRAVELOGUE = "6";
    private final String CAT_NON_FICTION = "3";
    private final String CAT_AUDIO = "2";

    public WriteCatAdapter(Activity activity , List<CategoryList> list , String type , OnClick click) {
        this.activity = activity;
        this.type = type;
        this.categoryLists = list;
        this.method = new Method(activity , click);
        // The row height comes from the screen width minus eight 3dp paddings converted to pixels.
        // At density 2.0 the padding is 6px, so 48px is taken off; a width of 1080 gives a
        // columnWidth of 1032.
        float paddingDp = 3;
        float density = activity.getResources().getDisplayMetrics().density;
        float padding = paddingDp * density;
        this.columnWidth = (int) ((method.getScreenWidth()) - (padding * 8));
    }
    @NonNull
    @Override
    public WriteCatAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(activity).inflate(R.layout.category_adapter, parent, false);
        return new WriteCatAdapter.ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull WriteCatAdapter.ViewHolder holder, int position) {
        // Each row is a third of columnWidth high; 1032 / 3 gives 344px. The height is set again
        // on every bind, which keeps recycled rows the same size.
        holder.constraintLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, columnWidth/3));
        holder.textView.setText(categoryLists.get(position).getCategory_name());
        // A cid that matches none of the constants changes neither the background nor the icon.
        switch (categoryLists.get(position).getCid()) {
            case CAT_STORY:
                holder.constraintLayout.setBackgroundColor(activity.getResources().getColor(R.color.story_write));
                holder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.story));
                break;
            case CAT_POEM:
                holder.constraintLayout.setBackgroundColor(activity.getResources().getColor(R.color.poem_write));
                holder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.poem));
                break;
            case CAT_BOOK_REVIEW:
                holder.constraintLayout.setBackgroundColor(activity.getResources().getColor(R.color.book_review_write));
                holder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.rate));
                break;
            case CAT_TRAVELOGUE :
                holder.constraintLayout.setBackgroundColor(activity.getResources().getColor(R.color.travelogue_write));
                holder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.travel));
                break;
            case CAT_NON_FICTION:
                holder.constraintLayout.setBackgroundColor(activity.getResources().getColor(R.color.non_fiction_write));
                holder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.non));
                break;
            case CAT_AUDIO:
                holder.constraintLayout.setBackgroundColor(activity.getResources().getColor(R.color.audio_write));
                holder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.audio));
                break;
        }



        holder.constraintLayout.setOnClickListener(v -> {
            // The empty strings fill Method.onClickAd's unused slots; the category id and name
            // identify the category chosen.
            method.onClickAd(position ,type , categoryLists.get(position).getCid() , "" , categoryLists.get(position).getCategory_name() , "" , "" , "");
        });
    }

    @Override
    public int getItemCount() {
        return categoryLists.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout constraintLayout;
        private ImageView imageView;
        private MaterialTextView textView;
        public ViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageView_cat_adapter);
            textView = itemView.findViewById(R.id.textViewName_cat_adapter);
            constraintLayout = itemView.findViewById(R.id.con_cat_adapter);
        }
    }
}
