/*
 * Shows the replies to a comment in a RecyclerView, with one loading footer row after the last
 * reply once the list is non-empty. onBindViewHolder fills each reply row from the shared
 * commentLists and wires its taps. The avatar and name open a profile through viewAuthor, and the
 * like icon goes through likeComment. The more icon confirms before calling delete, and the reply
 * text is passed to Method with the row's data. likeComment and delete edit commentLists in place
 * and then refresh every row with notifyDataSetChanged, while authorId decides both the author
 * badge and who may delete any reply.
 */
package com.cyterix.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyterix.android.R;
import com.cyterix.android.activity.AuthorBook;
import com.cyterix.android.activity.Login;
import com.cyterix.android.activity.Profile;
import com.cyterix.android.interfaces.LikeIF;
import com.cyterix.android.interfaces.OnClick;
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

public class ReplyAdapter extends RecyclerView.Adapter {
    /**
     * View-type codes returned by getItemViewType: 0 selects the loading footer and 1 a reply row.
     */
    private final int VIEW_TYPE_LOADING = 0;
    private final int VIEW_TYPE_ITEM = 1;

    private Activity activity;
    private Method method;
    private Animation myAnim;
    /**
     * Backing list shared with the caller; every bind reads it, and the like and delete callbacks
     * change its entries or remove them.
     */
    private List<CommentList> commentLists;
    /**
     * Id of the book's author: rows written by this user get the author label, and a logged-in
     * viewer with this id sees the delete icon on every reply.
     */
    private String authorId;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reply rows and the footer inflate different layouts; any other view type returns null,
        // though getItemViewType only ever yields these two.
        if(viewType==VIEW_TYPE_ITEM)
        {
            View view = LayoutInflater.from(activity).inflate(R.layout.reply_adapter,parent,false);
            return new ViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View v = LayoutInflater.from(activity).inflate(R.layout.layout_loading_item, parent, false);
            return new ProgressViewHolder(v);
        }
        return null;
    }

    public ReplyAdapter(Activity activity, List<CommentList> commentLists, String authorId, OnClick onClick) {
        this.activity = activity;
        // Method receives the caller's OnClick, and reply taps are handed to method.onSimpleClick.
        this.method = new Method(activity,onClick);
        this.commentLists =  commentLists;
        this.authorId = authorId;
        // One bounce animation is loaded here and reused for every tap on a more icon.
        this.myAnim = AnimationUtils.loadAnimation(activity, R.anim.bounce);
    }

    @Override
    public void onBindViewHolder(@NonNull  RecyclerView.ViewHolder holder,  int position) {
        // Footer holders get no binding at all; their progress bar is reached only through
        // hideHeader.
        if (holder.getItemViewType() ==VIEW_TYPE_ITEM) {
            ViewHolder viewHolder = ((ViewHolder) holder);
            // An empty profile URL clears the view through Glide, so a recycled holder drops the
            // previous image or pending load instead of keeping it.
            if (!commentLists.get(position).getUser_profile().equals("")) {
                Glide.with(activity)
                        .load(commentLists.get(position).getUser_profile())
                        .placeholder(R.drawable.profile)
                        .into(viewHolder.circleImageView);
            } else {
                Glide.with(activity).clear(viewHolder.circleImageView);
            }
            // The delete icon shows only to a logged-in viewer who wrote this reply or is the
            // author; for example, viewer 7 sees it on a reply by user 7, and on every reply when
            // authorId is 7.
            if (method.isLogin()) {
                if (method.userId().equals(commentLists.get(position).getUser_id()) ||
                        method.userId().equals(authorId)) {
                    viewHolder.imageViewMore.setVisibility(View.VISIBLE);
                } else
                    viewHolder.imageViewMore.setVisibility(View.GONE);
            } else {
                viewHolder.imageViewMore.setVisibility(View.GONE);
            }

            viewHolder.textViewName.setText(commentLists.get(position).getUser_name());
            viewHolder.textViewDate.setText(commentLists.get(position).getComment_date());
            // A reply_id of "0" shows the plain text; any other value prefixes the text with the
            // replied-to user's name through getSpannableText.
            if (commentLists.get(position).getReply_id().equals("0")) {
                viewHolder.textViewComment.setText(commentLists.get(position).getComment_text());
            } else {
                viewHolder.textViewComment.setText(getSpannableText(commentLists.get(position).getReply_user_name(), commentLists.get(position).getComment_text()));
            }
            viewHolder.textViewLikeCount.setText(commentLists.get(position).getTotal_likes());
            // A null or "0" count is made INVISIBLE rather than GONE, so the view still keeps its
            // space in the row.
            if (commentLists.get(position).getTotal_likes() != null && !(commentLists.get(position).getTotal_likes().equals("0"))) {
                viewHolder.textViewLikeCount.setVisibility(View.VISIBLE);
            } else {
                viewHolder.textViewLikeCount.setVisibility(View.INVISIBLE);
            }
            if (commentLists.get(position).getUser_id().equals(authorId)) {
                viewHolder.textViewLabel.setVisibility(View.VISIBLE);
                viewHolder.imageViewLabel.setVisibility(View.VISIBLE);
            } else {
                viewHolder.textViewLabel.setVisibility(View.GONE);
                viewHolder.imageViewLabel.setVisibility(View.GONE);
            }
            // The selected tint is used only when is_liked is exactly "true"; null or any other
            // value gets the normal tint. likeComment writes this field before refreshing, so the
            // icon color follows the latest result.
            if (commentLists.get(position).getIs_liked() != null && commentLists.get(position).getIs_liked().equals("true")) {
                viewHolder.imageViewLike.setColorFilter(activity.getResources().getColor(R.color.read_bottom_bar_icon_selected_color));
            } else {
                viewHolder.imageViewLike.setColorFilter(activity.getResources().getColor(R.color.textView_badge_comment_adapter));
            }

            // The listeners capture position at bind time; every change here ends in
            // notifyDataSetChanged, which rebinds the rows with fresh positions.
            viewHolder.circleImageView.setOnClickListener(view -> viewAuthor(commentLists.get(position).getUser_id(), commentLists.get(position).getUser_name()));

            viewHolder.textViewName.setOnClickListener(view -> viewAuthor(commentLists.get(position).getUser_id(), commentLists.get(position).getUser_name()));

            viewHolder.imageViewMore.setOnClickListener(view -> {
                viewHolder.imageViewMore.startAnimation(myAnim);
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity,R.style.DialogTitleTextStyle);
                builder.setMessage(activity.getResources().getString(R.string.delete_comment));
                builder.setCancelable(false);
                // Deletion needs a confirmation that cannot be cancelled by tapping outside; the
                // book and comment ids are read from the list when the button is pressed.
                builder.setPositiveButton(activity.getResources().getString(R.string.delete), (dialogInterface, i) -> delete(commentLists.get(position).getBook_id(), commentLists.get(position).getComment_id(), position));
                builder.setNegativeButton(activity.getResources().getString(R.string.cancel), (dialogInterface, i) -> dialogInterface.dismiss());
                builder.create().show();
            });

            // Passes the position, the "reply" tag, and the id and name of the reply's writer,
            // with empty strings in the other slots.
            viewHolder.textViewReply.setOnClickListener(view -> method.onSimpleClick(position, "reply", commentLists.get(position).getUser_id(), "", commentLists.get(position).getUser_name(),
                    "", "", ""));

            viewHolder.imageViewLike.setOnClickListener(view -> likeComment(commentLists.get(position).getComment_id(), position));
        }
    }

    @Override
    public int getItemCount() {
        // One extra row at the end holds the loading footer
        if (commentLists.size() != 0) {
            // For example, 3 replies give 4 rows: positions 0 to 2 are replies and 3 is the
            // footer. An empty list gives 0 rows, so no footer appears.
            return commentLists.size() + 1;
        } else {
            return commentLists.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the row at index commentLists.size() is the footer; every lower position is a
        // reply.
        return isHeader(position)
                ? VIEW_TYPE_LOADING
                : VIEW_TYPE_ITEM;
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        /**
         * Static, so each new ProgressViewHolder overwrites it; it holds the most recently created
         * footer bar and is shared by all ReplyAdapter instances.
         */
        public static ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar_loading);
        }
    }

    public void hideHeader() {
        // Hides the progress bar of the last footer created, while the footer row itself stays in
        // the list.
        ProgressViewHolder.progressBar.setVisibility(View.GONE);
    }

    private boolean isHeader(int pos) {
        return pos == commentLists.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView circleImageView;
        private MaterialTextView textViewName,textViewDate,textViewComment,textViewReply,textViewLikeCount,textViewLabel;
        private ImageView imageViewMore,imageViewLike,imageViewLabel;
        public ViewHolder(@NonNull View view) {
            super(view);
            circleImageView = view.findViewById(R.id.imageView_comment_adapter);
            textViewName = view.findViewById(R.id.textView_userName_comment_adapter);
            textViewDate = view.findViewById(R.id.textView_date_comment_adapter);
            textViewComment = view.findViewById(R.id.textView_comment_adapter);
            imageViewMore = view.findViewById(R.id.icon_more_comment_adapter);
            textViewReply = view.findViewById(R.id.textView_comment_comment_adapter);
            textViewLikeCount = view.findViewById(R.id.textView_like_comment_adapter);
            imageViewLike = view.findViewById(R.id.icon_like_comment_adapter);
            textViewLabel = view.findViewById(R.id.textView_author_comment_adapter);
            imageViewLabel = view.findViewById(R.id.author_icon_comment_adapter);
        }
    }

    private Spannable getSpannableText(String userName, String commentText) {
        // The trailing space is part of the mention, so only "@name " is colored. For user "ann"
        // and text "hi" the result is "@ann hi", with characters 0 to 4 tinted.
        String mention = "@" + userName + " ";
        Spannable spannable = new SpannableString(mention + commentText);
        spannable.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.layout_icon_selected)), 0, mention.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public void viewAuthor(String userId, String userName) {
        // Tapping your own avatar or name opens Profile; any other user opens AuthorBook with that
        // user's id, their name as the title and an empty type extra.
        if (!userId.equals(method.userId())) {
            activity.startActivity(new Intent(activity, AuthorBook.class)
                    .putExtra("title", userName)
                    .putExtra("id", userId)
                    .putExtra("type", ""));
        } else {
            activity.startActivity(new Intent(activity, Profile.class));
        }
    }

    public void likeComment(String commentId, int pos) {
        // Logged-out users are sent to Login with Method.loginBack set, and no like request is
        // made.
        if (this.method.isLogin()) {
            LikeIF lif = (isLiked, extra) -> {
                // An empty isLiked leaves both the count and the liked state unchanged.
                if (!isLiked.equals("")) {
                    // "true" adds one like. Any other value removes one unless the count is
                    // already "0", so it never drops below zero.
                    if (isLiked.equals("true")) {
                        // For example, a stored count of "4" becomes "5" and is written back as a
                        // string.
                        int like = Integer.parseInt(commentLists.get(pos).getTotal_likes()) + 1;
                        commentLists.get(pos).setTotal_likes(like + "");
                    } else {
                        if (!commentLists.get(pos).getTotal_likes().equals("0")) {
                            int unlike = Integer.parseInt(commentLists.get(pos).getTotal_likes()) - 1;
                            commentLists.get(pos).setTotal_likes(unlike + "");
                        }
                    }
                    // The isLiked string is stored as is_liked, so the icon color set in
                    // onBindViewHolder follows it.
                    commentLists.get(pos).setIs_liked(isLiked);
                    notifyDataSetChanged();
                }
            };
            // Method makes the like request; lif then runs with its result and edits row pos in
            // place.
            this.method.likeComment(commentId, this.method.userId(), lif);
        } else {
            Method.loginBack = true;
            activity.startActivity(new Intent(activity, Login.class));
        }
    }

    public void delete(String bookId,String commentId,int pos)
    {
        // The request body starts as the JSON form of API(activity), then gains book_id,
        // comment_id and the delete_comment method name, and is sent Base64-encoded.
        JsonObject parameter = (JsonObject) new Gson().toJsonTree(new API(activity));
        parameter.addProperty("book_id",bookId);
        parameter.addProperty("comment_id",commentId);
        parameter.addProperty("method_name","delete_comment");
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<UserCommentRP> call = apiInterface.deleteComment(API.toBase64(parameter.toString()));
        call.enqueue(new Callback<UserCommentRP>() {
            @Override
            public void onResponse(@NonNull Call<UserCommentRP> call, @NonNull Response<UserCommentRP> response) {
                try {
                    UserCommentRP rp = response.body();
                    // Status "1" with success "1" means the comment was deleted. A failed success
                    // shows msg, and a failed status shows message.
                    if(rp.getStatus().equals("1"))
                    {
                        if(rp.getSuccess().equals("1"))
                        {
                            // Found by its id, since an earlier delete may have moved the row.
                            for (int i = 0; i < commentLists.size(); i++) {
                                if (commentLists.get(i).getComment_id().equals(commentId)) {
                                    commentLists.remove(i);
                                    break;
                                }
                            }
                            notifyDataSetChanged();
                            // The new total comment count, the book id and the comment id are
                            // posted on the global event bus, tagged "reply_all_comment".
                            Events.DeleteComment deleteComment = new Events.DeleteComment(rp.getTotal_comment(),bookId,commentId,"reply_all_comment");
                            GlobalBus.getBus().post(deleteComment);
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
                    // Any exception here, such as one from a null body, is logged and reported;
                    // the list is unchanged.
                    Log.d("exception_error", e.toString());
                    method.alertBox(activity.getResources().getString(R.string.wrong));
                }
            }
            @Override
            public void onFailure(@NonNull Call<UserCommentRP> call, @NonNull Throwable t) {
                // A network failure is logged and reported, and the list stays as it was.
                Log.e("fail", t.toString());
                method.alertBox(activity.getResources().getString(R.string.wrong));
            }
        });
    }
}
