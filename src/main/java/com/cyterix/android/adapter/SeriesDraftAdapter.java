/*
 * Lists the draft parts of a series, one row per entry of the shared partLists, each showing the
 * part's title and last-edited date. Tapping a row opens Compose for that part in series mode. The
 * overflow menu offers preview, which opens Compose in update mode, and discard, which asks for
 * confirmation before delete sends the server request. After the server confirms a delete, the
 * entry is removed from partLists and every row is refreshed.
 */
package com.cyterix.android.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.cyterix.android.R;
import com.cyterix.android.activity.Compose;
import com.cyterix.android.database.DatabaseHandler;
import com.cyterix.android.interfaces.OnClick;
import com.cyterix.android.item.BookList;
import com.cyterix.android.response.DataRP;
import com.cyterix.android.rest.ApiClient;
import com.cyterix.android.rest.ApiInterface;
import com.cyterix.android.util.API;
import com.cyterix.android.util.Method;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SeriesDraftAdapter extends RecyclerView.Adapter<SeriesDraftAdapter.ViewHolder>{

    /**
     * Shared with the caller; delete removes an entry from it after a successful server response.
     */
    List<BookList> partLists;
    private Activity activity;
    private DatabaseHandler db ;
    private String type;
    private Method method;
    private Animation myAnim;
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is only one row layout; viewType is ignored and no loading footer is ever created.
        View view = LayoutInflater.from(activity).inflate(R.layout.series_draft_adapter,parent,false);
        return new ViewHolder(view);
    }

    public SeriesDraftAdapter(Activity activity,List<BookList> partLists,String type, OnClick onClick) {
        this.activity = activity;
        this.type = type;
        this.partLists = partLists;
        this.db = new DatabaseHandler(activity);
        this.method = new Method(activity,onClick);
        this.myAnim = AnimationUtils.loadAnimation(activity, R.anim.bounce);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.textViewTitle.setText(partLists.get(position).getBook_title());
        // The publish date is shown as the last edit time, after a fixed English prefix.
        holder.textViewDate.setText("Last edited on : "+partLists.get(position).getPublish_date());
        holder.imageViewMore.setOnClickListener(view -> {
            // The themed wrapper applies the PopupMenu style to the overflow menu.
            ContextThemeWrapper wrapper = new ContextThemeWrapper(activity, R.style.PopupMenu);
            PopupMenu popup = new PopupMenu(wrapper, holder.imageViewMore);
            popup.inflate(R.menu.parts_draft_menu);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    int itemId = menuItem.getItemId();
                    if (itemId == R.id.discard) {
                        confirmDelete(partLists.get(position).getId(),position);
                    } else if (itemId == R.id.preview) {
                        previewBook(partLists.get(position).getId(),partLists.get(position).getCat_id());
                    }
                    // Returns false for every item, whether or not it matched discard or preview.
                    return false;
                }
            });
            popup.show();
        });

        // Opens Compose with the part id, its parent series id, its category and type "series".
        holder.constraintLayout.setOnClickListener(view -> activity.startActivity(new Intent(activity,Compose.class).putExtra("bookId",partLists.get(position).getId()).putExtra("seriesId",partLists.get(position).getParent_id()).putExtra("type","series").putExtra("categoryId",partLists.get(position).getCat_id())));
    }

    @Override
    public int getItemCount() {
        return partLists.size();
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        /**
         * Static, so each new ProgressViewHolder overwrites it and all instances share it.
         */
        public static ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar_loading);
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout constraintLayout;
        private ImageView imageViewMore;
        private MaterialTextView textViewTitle,textViewDate;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            constraintLayout = itemView.findViewById(R.id.con_parts_adapter);
            textViewTitle = itemView.findViewById(R.id.textView_name_draft_adapter);
            textViewDate = itemView.findViewById(R.id.textView_date_draft_adapter);
            imageViewMore = itemView.findViewById(R.id.imageView_more_draft_bookEdit);
        }
    }

    public void hideHeader() {
        // This adapter's own loading bar. onCreateViewHolder never creates one, so it can be null.
        if (ProgressViewHolder.progressBar != null) {
            ProgressViewHolder.progressBar.setVisibility(View.GONE);
        }
    }

    public void confirmDelete(String book_id,int pos) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity,R.style.DialogTitleTextStyle);
        builder.setMessage(activity.getResources().getString(R.string.delete_msg));
        builder.setCancelable(false);
        // Only the positive button reaches delete, and the dialog cannot be cancelled by tapping
        // outside.
        builder.setPositiveButton(activity.getResources().getString(R.string.delete), (dialogInterface, i) -> delete(book_id,pos));
        builder.setNegativeButton(activity.getResources().getString(R.string.cancel), (dialogInterface, i) -> dialogInterface.dismiss());
        builder.create().show();
    }

    public void delete(String book_id,int pos)
    {
        // A non-cancelable progress dialog stays up during the request and is dismissed in both
        // callbacks.
        ProgressDialog pd = new ProgressDialog(activity);
        pd.show();
        pd.setMessage(activity.getResources().getString(R.string.loading));
        pd.setCancelable(false);
        // The body is the JSON of API(activity) plus book_id and the delete_book method name, sent
        // Base64-encoded.
        JsonObject parameter = (JsonObject) new Gson().toJsonTree(new API(activity));
        parameter.addProperty("book_id",book_id);
        parameter.addProperty("method_name","delete_book");
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<DataRP> call = apiInterface.deleteBook(API.toBase64(parameter.toString()));
        call.enqueue(new Callback<DataRP>() {
            @Override
            public void onResponse(@NonNull Call<DataRP> call, @NonNull Response<DataRP> response) {
                try {
                    DataRP rp = response.body();
                    if(rp.getStatus().equals("1"))
                    {
                        if(rp.getSuccess().equals("1"))
                        {
                            // Removes the entry at the position passed from the tapped row.
                            partLists.remove(pos);
                            notifyDataSetChanged();
                        }
                        else
                        {
                            method.alertBox(rp.getMsg());
                        }
                    }
                    else
                    {
                        method.alertBox(rp.getMessage());
                    }
                }
                catch (Exception e)
                {
                    // Any exception here, such as one from a null body, is logged and reported,
                    // and the list stays as it was.
                    Log.d("exception_error", e.toString());
                    method.alertBox(activity.getResources().getString(R.string.wrong));
                }

                // Dismissal runs after the success, error and catch branches alike.
                if (pd != null) {
                    pd.dismiss();
                }
            }
            @Override
            public void onFailure(@NonNull Call<DataRP> call, @NonNull Throwable t) {
                // A network failure is only logged; no alert is shown and the list is unchanged.
                Log.e("fail", t.toString());
                if (pd != null) {
                    pd.dismiss();
                }
            }
        });
    }

    public void previewBook(String bookId,String catId)
    {
        // Preview opens Compose with action "update" and the category, but no series id or type
        // extra.
        activity.startActivity(new Intent(activity, Compose.class).putExtra("bookId",bookId).putExtra("action","update").putExtra("categoryId",catId));
    }
}
