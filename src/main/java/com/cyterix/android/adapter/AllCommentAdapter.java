/*
 * Shows a book's comments in a RecyclerView, with one loading row after the last comment. Each
 * comment row shows the writer, date, text, like and reply counts, and an author badge. Taps open
 * the writer's page, the reply screen, a like toggle through Method, or a delete request sent to
 * the server. The shared commentLists is changed in place by the like and delete callbacks, each
 * followed by notifyDataSetChanged, and a successful delete posts a DeleteComment event on
 * GlobalBus.
 */
package com.cyterix.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.cyterix.android.R;
import com.cyterix.android.activity.AuthorBook;
import com.cyterix.android.activity.Login;
import com.cyterix.android.activity.Profile;
import com.cyterix.android.activity.ReplyComment;
import com.cyterix.android.interfaces.LikeIF;
import com.cyterix.android.item.CommentList;
import com.cyterix.android.response.UserCommentRP;
import com.cyterix.android.rest.ApiClient;
import com.cyterix.android.rest.ApiInterface;
import com.cyterix.android.util.API;
import com.cyterix.android.util.Events;
import com.cyterix.android.util.GlobalBus;
import com.cyterix.android.util.Method;
import com.bumptech.glide.Glide;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Binds two row kinds: comment rows and a single trailing loading row. The kind is chosen by
 * position alone, in getItemViewType.
 */
public class AllCommentAdapter extends RecyclerView.Adapter{

    private Activity activity;
    private Method method;
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; 0 marks
     * the loading row.
     */
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_LOADING = 0;
    /**
     * User id of the book's author. A comment's user id is compared with it for the delete icon
     * and the author badge, and it is passed on to ReplyComment.
     */
    private String authorId;
    /**
     * Held by reference, so removals made by delete also change the list the caller passed in.
     */
    private List<CommentList> commentLists;
    /**
     * Bounce animation loaded once in the constructor and replayed on the more icon at each tap.
     */
    private Animation myAnim;

    public AllCommentAdapter(Activity activity, List<CommentList> commentLists,String authorId) {
        this.activity = activity;
        // Method supplies the login state and current user id that the bind and click logic check.
        method = new Method(activity);
        this.commentLists=commentLists;
        this.authorId=authorId;
        myAnim = AnimationUtils.loadAnimation(activity, R.anim.bounce);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == VIEW_TYPE_ITEM) {
            view = LayoutInflater.from(activity).inflate(R.layout.new_comment_adapter, parent, false);
            return new AllCommentAdapter.ViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
                view = LayoutInflater.from(activity).inflate(R.layout.layout_loading_item, parent, false);
                return new AllCommentAdapter.ProgressViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Only comment rows are bound; the loading row keeps its inflated state and is hidden
        // through hideHeader.
        if(viewHolder.getItemViewType() == VIEW_TYPE_ITEM){
            ViewHolder holder = (ViewHolder) viewHolder;

            // An empty profile URL clears whatever Glide had put into this recycled view, so a
            // previous writer's picture does not remain.
            if(!commentLists.get(position).getUser_profile().equals("")){
                Glide.with(activity).load(commentLists.get(position).getUser_profile()).placeholder(R.drawable.profile).into(holder.circleImageView);
            }else {
                Glide.with(activity).clear(holder.circleImageView);
            }

            // hide the delete option if not login.
            if (method.isLogin()) {
                // The more icon, which opens the delete dialog, is shown only when the logged-in
                // user wrote the comment or is the book's author.
                if (method.userId().equals(commentLists.get(position).getUser_id()) || method.userId().equals(authorId)) {
                    // show delete option only if the comment is of the user or the book author
                    holder.imageViewMore.setVisibility(View.VISIBLE);
                } else {
                    holder.imageViewMore.setVisibility(View.GONE);
                }
            }else {
                holder.imageViewMore.setVisibility(View.GONE);
            }

            holder.textViewName.setText(commentLists.get(position).getUser_name());
            holder.textViewDate.setText(commentLists.get(position).getComment_date());
            holder.textViewComment.setText(commentLists.get(position).getComment_text());
            // Counts arrive as strings and are shown as they are; the checks below decide whether
            // they are visible.
            holder.textViewLikeCount.setText(commentLists.get(position).getTotal_likes());
            holder.textViewReplyCount.setText(commentLists.get(position).getTotal_reply());

            // INVISIBLE rather than GONE keeps the space, so the layout does not shift. A null or
            // "0" count hides it, e.g. "0" hidden, "3" shown.
            if (((commentLists.get(position).getTotal_likes() != null) && (!commentLists.get(position).getTotal_likes().equals("0")))) {
                holder.textViewLikeCount.setVisibility(View.VISIBLE);
            } else {
                holder.textViewLikeCount.setVisibility(View.INVISIBLE);
            }

            if (((commentLists.get(position).getTotal_reply() != null) && (!commentLists.get(position).getTotal_reply().equals("0")))) {
                holder.textViewReplyCount.setVisibility(View.VISIBLE);
            } else {
                holder.textViewReplyCount.setVisibility(View.INVISIBLE);
            }

            // set the author label if the author made the comment
            if (commentLists.get(position).getUser_id().equals(authorId)) {
                holder.textViewLabel.setVisibility(View.VISIBLE);
                holder.imageViewLabel.setVisibility(View.VISIBLE);
            } else {
                holder.textViewLabel.setVisibility(View.GONE);
                holder.imageViewLabel.setVisibility(View.GONE);
            }

            // Only the exact string "true" gives the selected tint; null or any other value uses
            // the badge colour.
            if (commentLists.get(position).getIs_liked() != null && commentLists.get(position).getIs_liked().equals("true")) {
                holder.imageViewLike.setColorFilter(activity.getResources().getColor(R.color.read_bottom_bar_icon_selected_color));
            }
            else {
                holder.imageViewLike.setColorFilter(activity.getResources().getColor(R.color.textView_badge_comment_adapter));
            }

            holder.textViewName.setText(commentLists.get(position).getUser_name());
            holder.textViewDate.setText(commentLists.get(position).getComment_date());
            holder.textViewComment.setText(commentLists.get(position).getComment_text());
            // Avatar and name both lead to viewAuthor with this comment's writer.
            holder.circleImageView.setOnClickListener(view -> viewAuthor(commentLists.get(position).getUser_id(), commentLists.get(position).getUser_name()));
            holder.textViewName.setOnClickListener(view -> viewAuthor(commentLists.get(position).getUser_id(), commentLists.get(position).getUser_name()));

            // The dialog cannot be dismissed from outside, so it closes only through Delete or
            // Cancel.
            holder.imageViewMore.setOnClickListener(v -> {
                holder.imageViewMore.startAnimation(myAnim);
                final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, R.style.DialogTitleTextStyle);
                builder.setMessage(activity.getResources().getString(R.string.delete_comment));
                builder.setCancelable(false);
                builder.setPositiveButton(activity.getResources().getString(R.string.delete), (dialogInterface, i) ->
                        delete(commentLists.get(position).getBook_id(),
                                commentLists.get(position).getComment_id(),
                                position));
                builder.setNegativeButton(activity.getResources().getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
                AlertDialog alert = builder.create();
                alert.show();
            });

            // Reply icon and reply bubble open the same screen, told apart by the type extra
            // "reply" or "view".
            holder.imageViewComment.setOnClickListener(view -> commentReply(commentLists.get(position).getComment_id(),
                    commentLists.get(position).getBook_id(),
                    authorId,
                    "reply"));
            holder.conReplyBubble.setOnClickListener(view -> commentReply(commentLists.get(position).getComment_id(),
                    commentLists.get(position).getBook_id(),
                    authorId,
                    "view"));

            holder.imageViewLike.setOnClickListener(view -> likeComment(commentLists.get(position).getComment_id(), position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The position equal to the list size is the loading row. With 5 comments, positions 0 to
        // 4 are comments and 5 is the loading row.
        return isHeader(position) ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    /**
     * Looks up every view of a comment row once, so binding does no findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        // Comments
        private CircleImageView circleImageView;
        private MaterialTextView textViewName, textViewDate, textViewComment, textViewLikeCount, textViewReplyCount, textViewLabel;
        private ImageView imageViewMore, imageViewComment, imageViewLike, imageViewLabel;
        private ConstraintLayout conReplyBubble;

        public ViewHolder(View itemView) {
            super(itemView);
            circleImageView = itemView.findViewById(R.id.imageView_comment_adapter);
            textViewName = itemView.findViewById(R.id.textView_userName_comment_adapter);
            textViewDate = itemView.findViewById(R.id.textView_date_comment_adapter);
            textViewComment = itemView.findViewById(R.id.textView_comment_adapter);
            imageViewMore = itemView.findViewById(R.id.icon_more_comment_adapter);
            conReplyBubble = itemView.findViewById(R.id.con_bubble_comment_adapter);
            textViewReplyCount = itemView.findViewById(R.id.textView_comment_comment_adapter);
            textViewLikeCount = itemView.findViewById(R.id.textView_like_comment_adapter);
            imageViewComment = itemView.findViewById(R.id.icon_comment_comment_adapter);
            imageViewLike = itemView.findViewById(R.id.icon_like_comment_adapter);
            textViewLabel = itemView.findViewById(R.id.textView_author_comment_adapter);
            imageViewLabel = itemView.findViewById(R.id.author_icon_comment_adapter);

        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the loading row, added only when there are comments: 5 comments give
        // 6 items, an empty list gives 0 and shows no spinner.
        return commentLists.size() != 0 ? commentLists.size() + 1 : commentLists.size();
    }

    public void hideHeader() {
        // Reaches the bar through the static field, which holds the bar of the most recently
        // created ProgressViewHolder.
        ProgressViewHolder.progressBar.setVisibility(View.GONE);
    }

    private boolean isHeader(int position) {
        if (position == commentLists.size()) {
            return true;
        } else {
            return false;
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        /**
         * Static, so each new ProgressViewHolder overwrites it; hideHeader uses it without needing
         * a holder.
         */
        public static ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar_loading);
        }
    }

    // When clicked on Author's name or profile
    public void viewAuthor(String id, String name) {
        // The current user's own comments open Profile. Anyone else opens AuthorBook with their
        // name as the title, their id, and an empty type.
        if (id.equals(method.userId())) {
            activity.startActivity(new Intent(activity, Profile.class));
        } else {
            activity.startActivity(new Intent(activity, AuthorBook.class).putExtra("title", name)
                    .putExtra("id", id).putExtra("type", ""));
        }
    }

    public void commentReply(String commentId, String bookId, String authorId, String type) {
        // All four values travel as string extras; the book author id lets the reply screen apply
        // the same author rules.
        activity.startActivity(new Intent(activity, ReplyComment.class)
                .putExtra("type", type)
                .putExtra("comment_id", commentId)
                .putExtra("author_id", authorId)
                .putExtra("book_id", bookId));
    }

    public void likeComment(String commentId, int position) {
        // When logged out, Method.loginBack is set before Login opens, and no like is sent.
        if (method.isLogin()) {
            LikeIF lif = (isLiked, extra) -> {
                // The callback gets the new like state as a string, and an empty string leaves the
                // row unchanged. "true" adds one to the count and anything else subtracts one
                // unless it is already "0": with "3", "true" gives "4" and "false" gives "2".
                if (!isLiked.equals("")) {
                    if (isLiked.equals("true")) {
                        commentLists.get(position).setTotal_likes("" + (Integer.parseInt(commentLists.get(position).getTotal_likes()) + 1));
                    } else if (!commentLists.get(position).getTotal_likes().equals("0")) {
                        commentLists.get(position).setTotal_likes("" + (Integer.parseInt(commentLists.get(position).getTotal_likes()) - 1));
                    }
                    commentLists.get(position).setIs_liked(isLiked);
                    // Stores the new state and redraws the whole list so the tint and the count
                    // visibility are re-evaluated.
                    notifyDataSetChanged();
                }
            };
            method.likeComment(commentId, method.userId(), lif);
        } else {
            Method.loginBack = true;
            activity.startActivity(new Intent(activity, Login.class));
        }
    }

    public void delete(String bookId, String commentId, int position) {
        API api = new API(activity);
        Gson gson = new Gson();
        // The API object is turned into a JSON tree by Gson, so its fields form the base of the
        // request and the delete parameters are added next to them.
        JsonObject jsObj = gson.toJsonTree(api).getAsJsonObject();
        jsObj.addProperty("book_id", bookId);
        jsObj.addProperty("comment_id", commentId);
        jsObj.addProperty("method_name", "delete_comment");

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // The whole JSON text is Base64-encoded through API.toBase64 before it is sent as the
        // deleteComment payload.
        Call<UserCommentRP> call = apiInterface.deleteComment(API.toBase64(jsObj.toString()));

        // Asynchronous; the list is untouched until the server answers.
        call.enqueue(new Callback<UserCommentRP>() {
            @Override
            public void onResponse(Call<UserCommentRP> call, Response<UserCommentRP> response) {
                try {
                    UserCommentRP rp = response.body();
                    // Status "1" means the request was accepted and success "1" means the comment
                    // was removed. Otherwise the server's text is shown, taken from getMsg or
                    // getMessage depending on which check failed.
                    if (rp.getStatus().equals("1")) {
                        if (rp.getSuccess().equals("1")) {
                            // The row is removed only after the server confirms. It is found by
                            // its id, since an earlier delete may have moved it.
                            for (int i = 0; i < commentLists.size(); i++) {
                                if (commentLists.get(i).getComment_id().equals(commentId)) {
                                    commentLists.remove(i);
                                    break;
                                }
                            }
                            // Redraws every row, so positions captured by the remaining rows'
                            // listeners are rebound.
                            notifyDataSetChanged();

                            // Post total comment count
                            GlobalBus.getBus().post(new Events.DeleteComment(rp.getTotal_comment(), bookId, commentId, "all_comment"));
                        } else {
                            method.alertBox(rp.getMsg());
                        }
                    }
                    else {
                        method.alertBox(rp.getMessage());
                    }
                } catch (Exception e) {
                    // Any error in handling, such as a null body making rp.getStatus throw, is
                    // logged and shown as the generic "wrong" message.
                    Log.d("exception_error", e.toString());
                    method.alertBox(activity.getResources().getString(R.string.wrong));
                }
            }

            @Override
            public void onFailure(Call<UserCommentRP> call, Throwable t) {
                // A network failure is only logged: no alert appears and the list stays as it was.
                Log.e("fail", t.toString());
            }
        });
    }
}
