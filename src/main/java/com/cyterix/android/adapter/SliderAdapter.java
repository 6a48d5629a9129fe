/*
 * Builds each page of a ViewPager slider from a list of books. instantiateItem inflates a fresh
 * page, fills it and adds it to the container. The view itself is the key object, which
 * isViewFromObject checks and destroyItem removes. A tap passes the book's values, with the type
 * from the constructor, through Method.onClickAd to the caller's OnClick.
 */
package com.cyterix.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.cyterix.android.R;
import com.cyterix.android.interfaces.OnClick;
import com.cyterix.android.item.BookList;
import com.cyterix.android.util.Method;
import com.bumptech.glide.Glide;
import com.google.android.material.textview.MaterialTextView;

import java.util.List;

/**
 * Pages of the home slider: a cover with the book's title and author.
 */
public class SliderAdapter extends PagerAdapter {

    private Activity activity;
    private Method method;
    private String type;
    private List<BookList> sliderLists;

    public SliderAdapter(Activity activity, String type, List<BookList> sliderLists, OnClick onClick) {
        this.activity = activity;
        this.type = type;
        this.sliderLists = sliderLists;
        method = new Method(activity, onClick);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated without attaching, because the page is added to the container explicitly below.
        View view = LayoutInflater.from(activity).inflate(R.layout.slider_adapter, container, false);

        ConstraintLayout constraintLayout = view.findViewById(R.id.con_slider_adapter);
        ImageView imageView = view.findViewById(R.id.imageView_slider_adapter);
        MaterialTextView textViewTitle = view.findViewById(R.id.textView_title_slider_adapter);
        MaterialTextView textViewAuthor = view.findViewById(R.id.textView_author_slider_adapter);

        BookList book = sliderLists.get(position);

        Glide.with(activity).load(book.getBook_cover_img()).placeholder(R.drawable.placeholder_portable).into(imageView);
        textViewTitle.setText(book.getBook_title());
        textViewAuthor.setText(book.getAuthor_name());

        // Arg 8 is the series flag: "1" makes the receiver open the series whose id is arg 3.
        constraintLayout.setOnClickListener(v -> method.onClickAd(position, type, book.getId(), book.getAuthor_id(), book.getBook_title(), book.getBook_cover_img(), "", book.getIs_series()));

        // A PagerAdapter must add the page itself. The returned view is the key for this position.
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        return sliderLists.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Pages are keyed by their own view, so identity is the test.
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the view that instantiateItem added. Views are never reused; each page is
        // inflated anew.
        container.removeView((View) object);
    }
}
