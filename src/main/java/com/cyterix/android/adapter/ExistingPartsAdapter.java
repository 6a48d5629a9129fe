/*
 * Lists books as rows with a cover, title, published date and checkbox, alternating two background
 * colors. Checkbox clicks store the state in each BookList's is_selected flag, so recycled rows
 * redraw it correctly. They also add or remove the book's id in selectedBooks, which
 * getSelectedBooks returns. ProgressViewHolder keeps its ProgressBar in a static field, which
 * hideHeader hides when it is set.
 */
package com.cyterix.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.cyterix.android.R;
import com.cyterix.android.database.DatabaseHandler;
import com.cyterix.android.item.BookList;
import com.cyterix.android.util.Method;
import com.bumptech.glide.Glide;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.List;

public class ExistingPartsAdapter extends RecyclerView.Adapter<ExistingPartsAdapter.ViewHolder> {


    private Activity activity;
    private List<BookList> bookLists;
    private String type;
    private DatabaseHandler db;
    private Animation myAnim;
    private Method method;
    /**
     * Starts empty and changes only through checkbox clicks, holding book ids in the order they
     * were checked.
     */
    private ArrayList<String> selectedBooks = new ArrayList<>();

    public ExistingPartsAdapter(Activity activity, List<BookList> bookLists,String type) {
        this.activity = activity;
        this.type =type;
        this.bookLists = bookLists;
        this.db = new DatabaseHandler(activity);
        myAnim = AnimationUtils.loadAnimation(activity, R.anim.bounce);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(activity).inflate(R.layout.add_existing_adapter, parent, false);
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder,final int position){
        // Even positions (0, 2, 4…) get the first color and odd positions get the second, giving
        // striped rows.
        if (position % 2 == 0) {
            holder.constraintLayout.setBackgroundColor(activity.getResources().getColor(R.color.bg_one_download_adapter));
        } else {
            holder.constraintLayout.setBackgroundColor(activity.getResources().getColor(R.color.bg_two_download_adapter));
        }
        holder.textViewName.setText(bookLists.get(position).getBook_title());

        holder.textViewDate.setText("Published date: "+bookLists.get(position).getPublish_date());
        // The checked state comes from the model, not the recycled view, so a reused row does not
        // keep the previous item's tick.
        holder.checkBox.setChecked(bookLists.get(position).getIs_selected());
        // getBook_cover_img() must not be null. An empty value loads the placeholder directly.
        if (!bookLists.get(position).getBook_cover_img().equals("")){
            Glide.with(activity).load(bookLists.get(position).getBook_cover_img()).placeholder(R.drawable.placeholder_portable).into(holder.imageView);
        }
        else{
            Glide.with(activity).load(R.drawable.placeholder_portable).into(holder.imageView);
        }
        holder.checkBox.setOnClickListener(view -> {
            // The click listener runs after the toggle, so isChecked() is already the new state.
            // Checking then unchecking row 3 adds its id and then removes it again.
            if (holder.checkBox.isChecked()){
                bookLists.get(position).setIs_selected(true);
                selectedBooks.add(bookLists.get(position).getId());
            }
            else if(!holder.checkBox.isChecked()){
                bookLists.get(position).setIs_selected(false);
                selectedBooks.remove(bookLists.get(position).getId());
            }

        });


    }

    @Override
    public int getItemCount() {
        return bookLists.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout constraintLayout;
        private ImageView imageView;
        private MaterialTextView textViewName,textViewDate;
        private CheckBox checkBox;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            constraintLayout = itemView.findViewById(R.id.con_download_adapter);
            imageView = itemView.findViewById(R.id.imageView_download_adapter);
            textViewName = itemView.findViewById(R.id.textViewName_download_adapter);
            textViewDate = itemView.findViewById(R.id.textView_subTitle_download_adapter);
            checkBox=itemView.findViewById(R.id.checkbox_select_adapter);

        }
    }
    /**
     * The ProgressBar field is static, so each new holder overwrites it and hideHeader reaches
     * only the last one created.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public static ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar_loading);
        }

    }

    /**
     * Hides this adapter's own loading bar. onCreateViewHolder never creates one, so the field can
     * be null.
     */
    public void hideHeader(){
        if (ProgressViewHolder.progressBar != null) {
            ProgressViewHolder.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the live list, so later checkbox clicks keep changing what the caller holds.
     */
    public ArrayList<String> getSelectedBooks() {
        return selectedBooks;
    }

}
