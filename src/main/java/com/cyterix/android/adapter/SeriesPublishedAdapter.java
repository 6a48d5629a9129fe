/*
 * Shows the parts of a series as rows giving each part's position, title, publish date, rating,
 * view count and reading time. A row tap goes to Method.onClickAd, which reports through the
 * OnClick given to the constructor. The drag handle passes the row to an OnStartDragListener. The
 * overflow menu opens the Compose screen to edit a part, or shows a confirmation dialog that sends
 * a remove or unpublish request. When the server reports success, a RefreshPage event is posted on
 * the GlobalBus so the owner can reload the list. The activate flag, set through activateReorder,
 * decides on each bind whether a row shows its drag handle or its number.
 */
package com.cyterix.android.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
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
import com.cyterix.android.util.Events;
import com.cyterix.android.util.GlobalBus;
import com.cyterix.android.util.Method;
import com.cyterix.android.util.OnStartDragListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SeriesPublishedAdapter extends RecyclerView.Adapter<SeriesPublishedAdapter.ViewHolder> {

    private Activity activity;
    private String type;
    /**
     * Read by position when a row is bound and again when its listeners fire, so the list and the
     * adapter's notifications must change together.
     */
    List<BookList> partLists;
    private DatabaseHandler db;
    Method method;
    private Animation myAnim;
    /**
     * Reorder mode. When true, rows show the drag handle instead of their number.
     */
    private Boolean activate = false;
    private final OnStartDragListener mDragStartListener;

    /**
     * The OnClick is passed into Method, so row taps reach the caller through method.onClickAd
     * rather than through this adapter.
     */
    public SeriesPublishedAdapter(Activity activity , List<BookList> partLists , String type , OnClick click, OnStartDragListener dragStartListener) {
        this.activity = activity;
        this.type = type;
        this.partLists = partLists;
        db = new DatabaseHandler(activity);
        method = new Method(activity , click);
        myAnim = AnimationUtils.loadAnimation(activity, R.anim.bounce);
        mDragStartListener = dragStartListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(activity).inflate(R.layout.series_published_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Numbers are 1-based for display: position 0 shows "1" and position 4 shows "5".
        holder.textViewIndex.setText(position+1 + "");
        holder.textViewTitle.setText(partLists.get(position).getBook_title());
        holder.textViewDate.setText("Published date : "+partLists.get(position).getPublish_date());
        holder.textViewRating.setText(partLists.get(position).getRate_avg());
        // Book views and reading time must be decimal integer strings, or Integer.parseInt throws
        // NumberFormatException during the bind. Method formats the parsed values, for example
        // turning minutes into an hours-and-minutes label.
        holder.textViewViews.setText(Method.Format(Integer.parseInt(partLists.get(position).getBook_views())));
        holder.textViewTime.setText(method.convertToHrMin(Integer.parseInt(partLists.get(position).getReading_time())));

        holder.constraintLayout.setOnClickListener(v -> {
            // The row's type, the part id, the constant "0" and the title go to Method, which
            // reports the click through the caller's OnClick.
            method.onClickAd(position , type , partLists.get(position).getId() , "0" , partLists.get(position).getBook_title() , "" , "" , "");
        });

        // Touching the handle starts the drag at once on ACTION_DOWN, so there is no long-press
        // delay before a row can be moved.
        holder.imageViewReorder.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mDragStartListener.onStartDrag(holder);
            }
            // Returning false leaves the touch unconsumed, so the view's own handling still runs.
            return false;
        });

        holder.imageViewMore.setOnClickListener(v -> {
            // The PopupMenu style is applied through a ContextThemeWrapper, because PopupMenu
            // takes its look from the context it is built with.
            Context wrapper = new ContextThemeWrapper(activity, R.style.PopupMenu);
            PopupMenu popupMenu = new PopupMenu(wrapper, holder.imageViewMore);
            //inflating menu from xml resource
            popupMenu.inflate(R.menu.parts_menu);

            //adding click listener
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Edit passes the part id and category id. Remove and unpublish pass the part
                    // id and parent id, which the server receives as series_id.
                    switch (item.getItemId()) {
                        case R.id.edit:
                            editPart(partLists.get(position).getId() , partLists.get(position).getCat_id());
                            break;
                        case R.id.remove:
                            removePart(partLists.get(position).getId() , partLists.get(position).getParent_id());
                            break;
                        case R.id.unpublish:
                            unpublishPart(partLists.get(position).getId() , partLists.get(position).getParent_id());
                            break;
                    }
                    return false;
                }
            });
            //displaying the popup
            popupMenu.show();
        });

        // Both branches set both views, so a recycled holder never keeps the visibility left by
        // its previous row.
        if(activate) {
            holder.imageViewReorder.setVisibility(View.VISIBLE);
            holder.textViewIndex.setVisibility(View.GONE);
        }else {
            holder.imageViewReorder.setVisibility(View.GONE);
            holder.textViewIndex.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return partLists.size();
    }

    /**
     * Hides this adapter's own loading bar. onCreateViewHolder never creates one, so the field can
     * be null.
     */
    public void hideHeader() {
        if (ProgressViewHolder.progressBar != null) {
            ProgressViewHolder.progressBar.setVisibility(View.GONE);
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        /**
         * Static, so every ProgressViewHolder writes to the same field: the bar found by the most
         * recently built holder is the one hideHeader hides.
         */
        public static ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar_loading);

        }
    }

    /**
     * notifyDataSetChanged makes every visible row bind again, so each row switches between handle
     * and number at once.
     */
    public void activateReorder(boolean active) {
        activate = active;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout constraintLayout;
        private MaterialTextView textViewTitle , textViewDate , textViewViews , textViewRating, textViewTime,textViewIndex;
        private ImageView imageViewReorder, imageViewMore;

        public ViewHolder(View itemView) {
            super(itemView);

            constraintLayout = itemView.findViewById(R.id.con_parts_adapter);
            textViewTitle = itemView.findViewById(R.id.textView_name_partsView_adapter);
            textViewDate = itemView.findViewById(R.id.textView_date_partsView_adapter);
            textViewViews = itemView.findViewById(R.id.textView_view_partsView_adapter);
            textViewRating = itemView.findViewById(R.id.textView_rating_partsView_adapter);
            textViewTime = itemView.findViewById(R.id.textView_time_partsView_adapter);
            textViewIndex = itemView.findViewById(R.id.textView_index_partsView_adapter);
            imageViewReorder = itemView.findViewById(R.id.imageView_reorder_partsView_adapter);
            imageViewMore = itemView.findViewById(R.id.imageView_more_partsView_adapter);


        }
    }

    /**
     * Opens Compose in update mode for the given part. Compose reads the part and its category
     * from the bookId and categoryId extras.
     */
    public void editPart(String bookId , String catId) {
        activity.startActivity(new Intent(activity , Compose.class)
                .putExtra("bookId" , bookId)
                .putExtra("action" , "update")
                .putExtra("categoryId" , catId));
    }

    public void removePart(String bookId , String seriesId) {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, R.style.DialogTitleTextStyle);
        builder.setTitle(activity.getResources().getString(R.string.remove_part_series));
        builder.setMessage(activity.getResources().getString(R.string.remove_part_series_msg));
        // With setCancelable(false), the back key and taps outside do not close the dialog, so the
        // user has to pick yes or no.
        builder.setCancelable(false);

        builder.setPositiveButton(activity.getResources().getString(R.string.yes), (dialog, which) -> {
            // The request starts from the fields of a fresh API object, serialised by Gson.
            // book_id, series_id and method_name are added to it, and the whole JSON string is
            // Base64-encoded into the single argument of removeBookSeries.
            JsonObject paramObject = new Gson().toJsonTree(new API(activity)).getAsJsonObject();
            paramObject.addProperty("book_id" , bookId);
            paramObject.addProperty("series_id" , seriesId);
            paramObject.addProperty("method_name", "remove_book_series");
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<DataRP> call = apiService.removeBookSeries(API.toBase64(paramObject.toString()));
            call.enqueue(new Callback<DataRP>() {
                @Override
                public void onResponse(Call<DataRP> call, Response<DataRP> response) {
                    try {
                        // The body is null on a non-2xx response. The resulting exception is
                        // caught below, logged and reported.
                        DataRP dataRP = response.body();
                        // Status and success must both be "1" before the refresh event is posted.
                        // If the request is accepted but the action fails, getMsg is shown. If the
                        // request itself is rejected, getMessage is shown.
                        if (dataRP.getStatus().equals("1")) {
                            if (dataRP.getSuccess().equals("1")) {
                                // The refresh event carries the "series_adapter" tag. The list on
                                // screen changes only when a subscriber reacts to that event.
                                GlobalBus.getBus().post(new Events.RefreshPage(true , "series_adapter"));
                            } else {
                                method.alertBox(dataRP.getMsg());
                            }
                        } else {
                            method.alertBox(dataRP.getMessage());
                        }
                    } catch (Exception e) {
                        Log.d("exception_error", e.toString());
                        method.alertBox(activity.getResources().getString(R.string.wrong));
                    }

                }

                // A transport failure is logged but shows the user nothing. The dialog has already
                // closed, so the row stays as it was.
                @Override
                public void onFailure(Call<DataRP> call, Throwable t) {
                    // Log error here since request failed
                    Log.e("fail", t.toString());
                }
            });
        });

        builder.setNegativeButton(activity.getResources().getString(R.string.no), (dialog, which) -> {
            dialog.dismiss();
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Same request flow as removePart, but the dialog has a message and no title, the method name
     * is "unpublish_book", and the request goes to unpublishBook.
     */
    public void unpublishPart(String bookId , String seriesId) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, R.style.DialogTitleTextStyle);
        builder.setMessage(activity.getResources().getString(R.string.unpublish_msg));
        builder.setCancelable(false);

        builder.setPositiveButton(activity.getResources().getString(R.string.yes), (dialog, which) -> {
            JsonObject paramObject = new Gson().toJsonTree(new API(activity)).getAsJsonObject();
            paramObject.addProperty("book_id" , bookId);
            paramObject.addProperty("series_id" , seriesId);
            paramObject.addProperty("method_name", "unpublish_book");
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<DataRP> call = apiService.unpublishBook(API.toBase64(paramObject.toString()));
            call.enqueue(new Callback<DataRP>() {
                @Override
                public void onResponse(Call<DataRP> call, Response<DataRP> response) {
                    try {
                        // A null body on a non-2xx response makes the next line throw. The catch
                        // below logs that and shows the generic error text.
                        DataRP dataRP = response.body();
                        if (dataRP.getStatus().equals("1")) {
                            if (dataRP.getSuccess().equals("1")) {
                                GlobalBus.getBus().post(new Events.RefreshPage(true , "series_adapter"));
                            } else {
                                method.alertBox(dataRP.getMsg());
                            }
                        } else {
                            method.alertBox(dataRP.getMessage());
                        }
                    } catch (Exception e) {
                        Log.d("exception_error", e.toString());
                        method.alertBox(activity.getResources().getString(R.string.wrong));
                    }

                }

                @Override
                public void onFailure(Call<DataRP> call, Throwable t) {
                    // Log error here since request failed
                    Log.e("fail", t.toString());
                }
            });
        });

        builder.setNegativeButton(activity.getResources().getString(R.string.no), (dialog, which) -> {
            dialog.dismiss();
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
