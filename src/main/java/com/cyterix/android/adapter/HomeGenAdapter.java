/*
 * Binds genres to card tiles showing a name and a thumbnail, one card per list item, with no
 * footer or ad rows. Tapping a card passes the position, adapter type, genre id, "0" and the genre
 * name to the shared Method helper's onClickAd.
 */
package com.cyterix.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyterix.android.R;
import com.cyterix.android.interfaces.OnClick;
import com.cyterix.android.item.GenreList;
import com.cyterix.android.util.Method;
import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import java.util.List;

public class HomeGenAdapter extends RecyclerView.Adapter<HomeGenAdapter.ViewHolder> {

    private List<GenreList> genreLists;
    private Activity activity;
    private String type;
    private Method method;

    public HomeGenAdapter(Activity activity, List<GenreList> genreLists, String type, OnClick onClick) {
        this.activity = activity;
        this.type = type;
        this.genreLists = genreLists;
        method = new Method(activity, onClick);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.home_genre_adapter, parent, false);
        return new HomeGenAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.textView.setText(genreLists.get(position).getGenre_name());

        // Glide shows the portable placeholder until the thumbnail has loaded.
        Glide.with(activity).load(genreLists.get(position).getGen_image_thumb()).placeholder(R.drawable.placeholder_portable).into(holder.imageView);

        // The genre name is set as the card's accessibility description for screen readers.
        holder.cardView.setContentDescription(genreLists.get(position).getGenre_name());

        // Unlike GenreAdapter, this passes "0" rather than an empty string as the fourth onClickAd
        // argument.
        holder.cardView.setOnClickListener(view -> method.onClickAd(position, type, genreLists.get(position).getGid(), "0", genreLists.get(position).getGenre_name(), "", "", ""));

    }

    @Override
    public int getItemCount() {
        // One card per genre; an empty list shows nothing.
        return genreLists.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private MaterialTextView textView;
        private MaterialCardView cardView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView_homeGenre_adapter);
            textView = itemView.findViewById(R.id.textView_homeGenre_adapter);
            cardView = itemView.findViewById(R.id.cardView_homeGenre_adapter);
        }
    }
}
