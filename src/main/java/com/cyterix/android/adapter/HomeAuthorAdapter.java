/*
 * Binds a list of authors to rows showing a photo, the name, the follower count and a follow
 * button, and routes row taps through the Method helper's onClickAd. The follow button either
 * sends a user who is not logged in to Login or calls method.addToFollow with a FollowIF callback.
 * That callback writes the new follow state and an adjusted follower count back into the list item
 * and redraws the same holder, so the item stays the source of truth on the next bind. Unfollowing
 * asks for confirmation first; following does not.
 */
package com.cyterix.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.cyterix.android.R;
import com.cyterix.android.activity.Login;
import com.cyterix.android.interfaces.FollowIF;
import com.cyterix.android.interfaces.OnClick;
import com.cyterix.android.item.AuthorList;
import com.cyterix.android.util.Method;
import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textview.MaterialTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class HomeAuthorAdapter extends RecyclerView.Adapter<HomeAuthorAdapter.ViewHolder> {
    private List<AuthorList> authorLists;
    private Activity activity;
    private String type;
    private Method method;

    /**
     * The caller's list is stored directly, and the follow callback changes its items in place.
     */
    public HomeAuthorAdapter(Activity activity, List<AuthorList> authorLists, String type, OnClick onClick) {
        this.activity = activity;
        this.type = type;
        this.authorLists = authorLists;
        method = new Method(activity, onClick);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.home_author_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        Glide.with(activity).load(authorLists.get(position).getAuthor_image()).placeholder(R.drawable.profile).into(holder.imageView);

        holder.textView.setText(authorLists.get(position).getAuthor_name());

        // The follower count is stored as a string and must parse as a decimal int, otherwise
        // Integer.parseInt throws NumberFormatException during binding.
        holder.followerView.setText(Method.Format(Integer.parseInt(authorLists.get(position).getAuthor_followers())) + " " + activity.getResources().getString(R.string.followers));

        // Only the exact string "true" counts as following; any other value gets the follow style.
        if (authorLists.get(position).getIs_follow().equals("true")) {

            holder.buttonFollow.setText(activity.getResources().getString(R.string.author_following));
            holder.buttonFollow.setTextColor(activity.getResources().getColor(R.color.button_bg));
            holder.buttonFollow.setBackgroundColor(activity.getResources().getColor(R.color.authorDetail_bg_authorBook));

        } else {

            holder.buttonFollow.setText(activity.getResources().getString(R.string.author_follow));
            holder.buttonFollow.setTextColor(activity.getResources().getColor(R.color.white));
            holder.buttonFollow.setBackgroundColor(activity.getResources().getColor(R.color.button_bg));

        }

        holder.buttonFollow.setOnClickListener(view -> {

            if (method.isLogin()) {

                // Result callback for addToFollow: an empty isFollow leaves the item and button
                // unchanged, and any other value becomes the item's new state.
                FollowIF fif = (isFollow, extra) -> {
                    if (!isFollow.equals("")) {
                        authorLists.get(position).setIs_follow(isFollow);
                        if (isFollow.equals("true")) {

                            holder.buttonFollow.setText(activity.getResources().getString(R.string.author_following));
                            holder.buttonFollow.setTextColor(activity.getResources().getColor(R.color.button_bg));
                            holder.buttonFollow.setBackgroundColor(activity.getResources().getColor(R.color.authorDetail_bg_authorBook));

                            // The count changes by one locally instead of being reloaded, e.g.
                            // "41" becomes "42" after a follow and "41" again after an unfollow.
                            Integer followers = Integer.parseInt(authorLists.get(position).getAuthor_followers()) + 1;
                            authorLists.get(position).setAuthor_followers(followers.toString());

                            holder.followerView.setText(Method.Format(followers) + " " + activity.getResources().getString(R.string.followers));

                        } else {

                            holder.buttonFollow.setText(activity.getResources().getString(R.string.author_follow));
                            holder.buttonFollow.setTextColor(activity.getResources().getColor(R.color.white));
                            holder.buttonFollow.setBackgroundColor(activity.getResources().getColor(R.color.button_bg));

                            Integer followers = Integer.parseInt(authorLists.get(position).getAuthor_followers()) - 1;
                            authorLists.get(position).setAuthor_followers(followers.toString());

                            holder.followerView.setText(Method.Format(followers) + " " + activity.getResources().getString(R.string.followers));

                        }
                    }
                };

                // Reads the state at click time, which an earlier callback may have changed, so
                // the dialog appears only while the item currently says "true".
                if (authorLists.get(position).getIs_follow().equals("true")) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, R.style.DialogTitleTextStyle);
                    builder.setMessage(activity.getResources().getString(R.string.unfollow_msg));
                    builder.setCancelable(true);

                    // Yes sends the same addToFollow call used for following; the value passed
                    // back to fif decides which style is drawn.
                    builder.setPositiveButton(activity.getResources().getString(R.string.yes), (dialog, which) -> method.addToFollow(authorLists.get(position).getAuthor_id(), method.userId(), fif));

                    builder.setNegativeButton(activity.getResources().getString(R.string.no), (dialog, which) -> dialog.dismiss());
                    builder.create().show();
                } else {
                    method.addToFollow(authorLists.get(position).getAuthor_id(), method.userId(), fif);
                }

            } else {
                Method.loginBack = true;
                activity.startActivity(new Intent(activity, Login.class));
            }

        });

        // A row tap passes the position, adapter type, author id and name to onClickAd, and the
        // empty strings fill its remaining arguments.
        holder.constraintLayout.setOnClickListener(view -> method.onClickAd(position, type, authorLists.get(position).getAuthor_id(), "", authorLists.get(position).getAuthor_name(), "", "", ""));
    }

    @Override
    public int getItemCount() {
        return authorLists.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView imageView;
        private MaterialTextView textView, followerView;
        private ConstraintLayout constraintLayout;
        private MaterialButton buttonFollow;

        public ViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageView_homeAuthor_adapter);
            textView = itemView.findViewById(R.id.textView_homeAuthor_adapter);
            constraintLayout = itemView.findViewById(R.id.con_homeAuthor_adapter);
            followerView = itemView.findViewById(R.id.follower_homeAuthor_adapter);
            buttonFollow = itemView.findViewById(R.id.button_homeAuthor_adapter);
        }
    }
}
