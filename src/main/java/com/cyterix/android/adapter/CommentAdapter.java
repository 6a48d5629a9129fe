/*
 * Binds a list of book comments to rows showing the avatar, name, date, text, like and reply
 * counts, and an author badge when the commenter's id equals authorId. A delete menu appears only
 * to a signed-in user who wrote the comment or whose id equals authorId. Taps on a row open
 * Profile or AuthorBook for the commenter, or ReplyComment in "reply" or "view" mode. Likes go
 * through method.likeComment, whose callback edits the like count and state in commentLists and
 * redraws. A delete posts a Retrofit request; on success the item is removed and
 * Events.DeleteComment is posted on GlobalBus.
 */
package com.cyterix.android.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {

    /**
     * Assigned by reference from the constructor, so likes and removals made here change the
     * caller's list too.
     */
    private List<CommentList> commentLists;
    private Activity activity;
    /**
     * Id of the book's author. Each commenter's id and the signed-in user's id are compared
     * against it for the badge and delete rights.
     */
    private String authorId;
    private Method method;
    /**
     * Loaded once and replayed on the more icon each time it is tapped.
     */
    private Animation myAnim;

    public CommentAdapter(Activity activity, List<CommentList> commentLists, String authorId) {
        this.activity = activity;
        method = new Method(activity);
        this.commentLists = commentLists;
        this.authorId =authorId;
        myAnim = AnimationUtils.loadAnimation(activity, R.anim.bounce);

    }

    @NonNull
    @Override
    public CommentAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // root view
        View root = LayoutInflater.from(activity).inflate(R.layout.new_comment_adapter, parent, false);
        return new CommentAdapter.ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        // An empty profile URL clears any Glide load on the view, so a recycled row stops showing
        // the previous commenter's avatar. getUser_profile() must not be null.
        if (!commentLists.get(position).getUser_profile().equals("")){
            Glide.with(activity).load(commentLists.get(position).getUser_profile()).placeholder(R.drawable.profile).into(holder.circleImageView);
        }else {
            Glide.with(activity).clear(holder.circleImageView);

        }
        // Example: signed-in user "7" sees the more icon on comments by "7", and on every comment
        // when authorId is "7". Signed-out users never see it.
        if (method.isLogin()){
            if (method.userId().equals(commentLists.get(position).getUser_id()) || method.userId().equals(authorId)) {
                holder.imageViewMore.setVisibility(View.VISIBLE);
            } else {
                holder.imageViewMore.setVisibility(View.GONE);
            }
        }else{
            holder.imageViewMore.setVisibility(View.GONE);
        }
        holder.textViewName.setText(commentLists.get(position).getUser_name());
        holder.textViewDate.setText(commentLists.get(position).getComment_date());
        holder.textViewComment.setText(commentLists.get(position).getComment_text());
        holder.textViewLikeCount.setText(commentLists.get(position).getTotal_likes());
        holder.textViewReplyCount.setText(commentLists.get(position).getTotal_reply());
        // INVISIBLE rather than GONE keeps the row's layout fixed. A count is shown only when it
        // is non-null and not "0", so "0" leaves the number hidden while its text is still set.
        if (commentLists.get(position).getTotal_likes()!=null && !commentLists.get(position).getTotal_likes().equals("0")){
            holder.textViewLikeCount.setVisibility(View.VISIBLE);
        }else{
            holder.textViewLikeCount.setVisibility(View.INVISIBLE);
        }
        if (commentLists.get(position).getTotal_reply()!=null && !commentLists.get(position).getTotal_reply().equals("0")){
            holder.textViewReplyCount.setVisibility(View.VISIBLE);
        }else{
            holder.textViewReplyCount.setVisibility(View.INVISIBLE);
        }

        // getUser_id() must not be null here, unlike the null-checked counts above.
        if (commentLists.get(position).getUser_id().equals(authorId)) {
            holder.textViewLabel.setVisibility(View.VISIBLE);
            holder.imageViewLabel.setVisibility(View.VISIBLE);
        } else {
            holder.textViewLabel.setVisibility(View.GONE);
            holder.imageViewLabel.setVisibility(View.GONE);
        }
        // is_liked is stored as a string, and only the exact value "true" gets the selected tint.
        if (commentLists.get(position).getIs_liked()!=null && commentLists.get(position).getIs_liked().equals("true")){
            holder.imageViewLike.setColorFilter(activity.getResources().getColor(R.color.read_bottom_bar_icon_selected_color));
        }else{
            holder.imageViewLike.setColorFilter(activity.getResources().getColor(R.color.textView_badge_comment_adapter));
        }

        // Listeners are set again on every bind, replacing those of the row's previous item, and
        // each captures the position passed to this bind.
        holder.circleImageView.setOnClickListener(view -> {
            viewAuthor(commentLists.get(position).getUser_id(),commentLists.get(position).getUser_name());
        });
        holder.textViewName.setOnClickListener(view -> {
            viewAuthor(commentLists.get(position).getUser_id(),commentLists.get(position).getUser_name());
        });
        holder.imageViewMore.setOnClickListener(view -> {
            holder.imageViewMore.startAnimation(myAnim);
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity,R.style.DialogTitleTextStyle);
            builder.setMessage(activity.getResources().getString(R.string.delete_comment));
            // Not cancelable, so only the two buttons close the dialog.
            builder.setCancelable(false);
            builder.setPositiveButton(activity.getResources().getString(R.string.delete), (di, i) -> {
                delete(commentLists.get(position).getBook_id(),commentLists.get(position).getComment_id(),position);
            });
            builder.setNegativeButton(activity.getResources().getString(R.string.cancel), (di, i) -> {
                di.dismiss();
            });
            builder.create().show();
        });

        holder.imageViewComment.setOnClickListener(view -> {
            // The reply icon opens ReplyComment with type "reply", and the bubble opens it with
            // "view". Both pass the same comment, book and author ids.
            commentReply(commentLists.get(position).getComment_id(),commentLists.get(position).getBook_id(),authorId,"reply");
        });
        holder.conReplyBubble.setOnClickListener(view -> {
            commentReply(commentLists.get(position).getComment_id(),commentLists.get(position).getBook_id(),authorId,"view");
        });
        holder.imageViewLike.setOnClickListener(view -> {
            likeComment(commentLists.get(position).getComment_id(),position);
        });



    }

    @Override
    public int getItemCount() {
        return commentLists.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView circleImageView;
        private MaterialTextView textViewName,textViewDate,textViewComment,textViewLabel,textViewReplyCount,textViewLikeCount;
        private ImageView imageViewMore,imageViewComment,imageViewLike,imageViewLabel;
        private ConstraintLayout conReplyBubble;

        public ViewHolder(@NonNull View itemView) {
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

    /**
     * Opens Profile when the id is the signed-in user's. Any other id opens AuthorBook with the
     * name as "title", the id as "id" and an empty "type".
     */
    public void viewAuthor(String userId,String userName){
        if(userId.equals(method.userId())){
            activity.startActivity(new Intent(activity, Profile.class));
        }
        else{
            activity.startActivity(new Intent(activity, AuthorBook.class).putExtra("title",userName).putExtra("id",userId).putExtra("type",""));
        }
    }
    public void commentReply(String commentId, String bookId, String authorId, String type){
        activity.startActivity(new Intent(activity, ReplyComment.class).putExtra("type",type).putExtra("comment_id",commentId).putExtra("author_id",authorId).putExtra("book_id",bookId));
    }
    /**
     * Signed-out users get Method.loginBack set to true before Login opens. No like request is
     * sent then.
     */
    public void likeComment(String commentId,int position){
        if (method.isLogin()) {
            // isLiked is the new like state. An empty answer changes nothing. "true" adds one like, and
            // any other value removes one. For example, "3" becomes "4" on "true" and "2"
            // otherwise. getTotal_likes() must parse as an integer.
            LikeIF lif = (isLiked, extra) -> {
                if (!isLiked.equals("")) {
                    if (isLiked.equals("true")) {
                        commentLists.get(position).setTotal_likes(
                                "" + (Integer.parseInt(commentLists.get(position).getTotal_likes()) + 1));

                    } else {
                        // A count already at "0" stays "0", so an unlike never drives it negative.
                        if (!commentLists.get(position).getTotal_likes().equals("0")) {
                            commentLists.get(position).setTotal_likes(
                                    "" + (Integer.parseInt(commentLists.get(position).getTotal_likes()) - 1));
                        }
                    }
                    commentLists.get(position).setIs_liked(isLiked);
                    // Redraws every row, not just this position.
                    notifyDataSetChanged();
                }
            };
            // The request runs in method.likeComment, and the list is changed only when lif is
            // called back.
            method.likeComment(commentId, method.userId(), lif);
        } else {
            Method.loginBack = true;
            activity.startActivity(new Intent(activity, Login.class));
        }
    }

    /**
     * Shows a non-cancelable progress dialog, then enqueues the delete_comment request. The row is
     * removed only when both status and success are "1", and the dialog is dismissed in both
     * callbacks.
     */
    public void delete(String bookId,String commentId, int position){

        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.show();
        progressDialog.setMessage(activity.getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);
        // Gson turns the API object's fields into a JSON tree, and the request fields are added on
        // top of it. The whole object is then passed through API.toBase64 as the request body.
        JsonObject jsObj = (JsonObject) new Gson().toJsonTree(new API(activity));
        jsObj.addProperty("book_id", bookId);
        jsObj.addProperty("comment_id", commentId);
        jsObj.addProperty("method_name", "delete_comment");
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<UserCommentRP> call = apiInterface.deleteComment(API.toBase64(jsObj.toString()));
        call.enqueue(new Callback<UserCommentRP>() {
            @Override
            public void onResponse(Call<UserCommentRP> call, Response<UserCommentRP> response) {
                try {
                    UserCommentRP commentRP = response.body();
                    assert commentRP != null;
                    // A status other than "1" shows getMessage(). A status of "1" with success
                    // other than "1" shows getMsg().
                    if (commentRP.getStatus().equals("1")) {
                        if (commentRP.getSuccess().equals("1")){

                            commentLists.remove(position);
                            notifyDataSetChanged();
                            // Carries the server's new total comment count, the book and comment
                            // ids, and the kind "comment", so other subscribers can update their
                            // own counts.
                            GlobalBus.getBus().post(new Events.DeleteComment(commentRP.getTotal_comment(),bookId,commentId,"comment"));
                            Toast.makeText(activity, commentRP.getMsg(), Toast.LENGTH_SHORT).show();

                        }
                        else method.alertBox(commentRP.getMsg());
                    } else {
                        method.alertBox(commentRP.getMessage());
                    }

                } catch (Exception e) {
                    // Any exception while reading the response, such as a missing field causing a
                    // null dereference, ends here with the generic error alert.
                    Log.d("exception_error", e.toString());
                    method.alertBox(activity.getResources().getString(R.string.wrong));
                }
                if (null != progressDialog)
                    progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<UserCommentRP> call, Throwable t) {
                // A failed call is only logged and the dialog closed, with no message shown to the
                // user.
                Log.e("fail", t.toString());
                if (null != progressDialog)
                    progressDialog.dismiss();
            }
        });

    }
}
