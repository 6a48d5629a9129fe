/*
 * Shows a genre grid in a RecyclerView where each list item becomes either a genre tile or a
 * native ad slot, followed by one trailing loading footer. getItemCount reports the list size plus
 * one, getItemViewType maps that extra last position to the loading type and every other position
 * to ad or tile by the item's isIs_ads flag, and onCreateViewHolder inflates the matching layout.
 * Tiles open content through the shared Method helper's onClickAd. Ad slots load either an AdMob
 * template ad or a com.facebook.ads native ad, chosen by the item's native ad type string.
 * hideHeader hides the footer's spinner through a static field that is set when a loading holder
 * is built.
 */
package com.cyterix.android.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.cyterix.android.R;
import com.cyterix.android.interfaces.OnClick;
import com.cyterix.android.item.GenreList;
import com.cyterix.android.util.Method;
import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.List;

public class GenreAdapter extends RecyclerView.Adapter {
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder, so the three values must stay distinct.
     */
    private final int VIEW_TYPE_LOADING = 0;
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_Ad = 2;
    /**
     * The caller's list is stored by reference and read by position, so changes made to it
     * elsewhere must be followed by a RecyclerView notify call.
     */
    private List<GenreList> genreLists;
    private Activity activity;
    private String type;
    /**
     * Pixel basis for tile height, set once in the constructor; each tile is a third of it tall.
     */
    private int columnWidth;
    private Method method;

    public GenreAdapter(Activity activity, List<GenreList> genreLists, String type, OnClick onClick) {
        this.activity = activity;
        this.type = type;
        this.genreLists = genreLists;
        // Helper built with this activity and the click callback; tile taps go through its
        // onClickAd.
        method = new Method(activity, onClick);
        float padding = 3;
        // Converts 3 dp to pixels with the screen density, e.g. 3 × 2.0 = 6 px on a density-2
        // screen.
        float padding_space = padding * activity.getResources().getDisplayMetrics().density;
        // Subtracts eight paddings from the screen width, e.g. if getScreenWidth returns 1080 at
        // density 2.0 this gives 1080 − 48 = 1032, so tiles are 1032 / 3 = 344 px tall.
        columnWidth = (int) (method.getScreenWidth() - ((padding_space * 8)));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the three codes, and getItemViewType returns
        // only those three.
        RecyclerView.ViewHolder vh = null;
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(activity).inflate(R.layout.genre_adapter, parent, false);
            vh = new GenreAdapter.ViewHolder(view);

        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_loading_item, parent, false);
            vh = new GenreAdapter.ProgressViewHolder(view);

        } else if (viewType == VIEW_TYPE_Ad) {
            View view = LayoutInflater.from(activity).inflate(R.layout.adview_adapter, parent, false);
            vh = new GenreAdapter.AdOption(view);

        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Loading footers get no binding here; their spinner is changed only through hideHeader.
        if (holder.getItemViewType() == VIEW_TYPE_ITEM) {
            ViewHolder viewHolder = ((ViewHolder) holder);

            // The height is set on every bind, so the tile size follows columnWidth rather than
            // the layout file, and the width fills the parent.
            viewHolder.constraintLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, columnWidth / 3));

            // The genre name also serves as the tile's accessibility description for screen
            // readers.
            viewHolder.constraintLayout.setContentDescription(genreLists.get(position).getGenre_name());

            viewHolder.textView.setText(genreLists.get(position).getGenre_name());

            Glide.with(activity).load(genreLists.get(position).getGen_image_thumb()).placeholder(R.drawable.placeholder_portable).into(viewHolder.imageView);

            // The listener captures the bind-time position and passes it to onClickAd along with
            // the adapter type, the genre id and the name.
            viewHolder.constraintLayout.setOnClickListener(view -> {
                method.onClickAd(position, type, genreLists.get(position).getGid(), "", genreLists.get(position).getGenre_name(), "", "", "");
            });

        } else if (holder.getItemViewType() == VIEW_TYPE_Ad) {
            AdOption adOption = ((AdOption) holder);

            // A holder whose container already has a child is left as it is, so the ad view is
            // built and loaded only on the first bind of each ad holder.
            if (adOption.conAdView.getChildCount() == 0) {
                // Any value other than "admob" takes the com.facebook.ads branch.
                if (genreLists.get(position).getNative_ad_type().equals("admob")) {
                    View adLayout = activity.getLayoutInflater().inflate(R.layout.admob_ad, null, true);
                    TemplateView templateView = adLayout.findViewById(R.id.my_template);

                    // The template is detached from its inflated root because a view that already
                    // has a parent cannot be added to another one; addView would throw
                    // IllegalStateException.
                    if (templateView.getParent() != null) {
                        ((ViewGroup) templateView.getParent()).removeView(templateView);
                    }
                    adOption.conAdView.addView(templateView);

                    // When a unified native ad arrives, the template gets a default style first
                    // and then the ad.
                    AdLoader adLoader = new AdLoader.Builder(activity, genreLists.get(position).getNative_ad_id()).forUnifiedNativeAd(unifiedNativeAd -> {
                        NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
                        templateView.setStyles(styles);
                        templateView.setNativeAd(unifiedNativeAd);
                    }).build();

                    AdRequest adRequest;
                    // Static flag from Method; when it is false, the request carries the "npa" =
                    // "1" extra through AdMobAdapter, which asks AdMob for non-personalized ads.
                    if (Method.personalizationAd) {
                        adRequest = new AdRequest.Builder().build();
                    } else {
                        Bundle extras = new Bundle();
                        extras.putString("npa", "1");
                        adRequest = new AdRequest.Builder()
                                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                .build();
                    }

                    adLoader.loadAd(adRequest);
                } else {
                    // Inflated against conAdView for its layout params but not attached, because
                    // it is added by hand below.
                    LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(activity)
                            .inflate(R.layout.native_ad_layout, adOption.conAdView, false);

                    NativeAd nativeAd = new NativeAd(activity, genreLists.get(position).getNative_ad_id());

                    LinearLayout adChoicesContainer = linearLayout.findViewById(R.id.ad_choices_container);
                    MediaView nativeAdIcon = linearLayout.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = linearLayout.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = linearLayout.findViewById(R.id.native_ad_media);
                    TextView nativeAdSocialContext = linearLayout.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdBody = linearLayout.findViewById(R.id.native_ad_body);
                    TextView sponsoredLabel = linearLayout.findViewById(R.id.native_ad_sponsored_label);
                    Button nativeAdCallToAction = linearLayout.findViewById(R.id.native_ad_call_to_action);

                    // Added before loading, so the slot holds the empty layout until onAdLoaded
                    // fills it.
                    adOption.conAdView.addView(linearLayout);

                    NativeAdListener nativeAdListener = new NativeAdListener() {
                        @Override
                        public void onMediaDownloaded(Ad ad) {
                            Log.e("status_data", "Native ad finished downloading all assets.");
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            Log.e("status_data", "Native ad failed to load: " + adError.getErrorMessage());
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            Log.d("status_data", "Native ad is loaded and ready to be displayed!");
                            // Ignores a callback for any ad object other than the one this bind
                            // created.
                            if (nativeAd != ad) {
                                return;
                            }
                            Log.d("status_data", "on load " + ad.toString());

                            NativeAdLayout adLayout = new NativeAdLayout(activity);
                            // The choices icon replaces whatever the container held before.
                            AdOptionsView adOptionsView = new AdOptionsView(activity, nativeAd, adLayout);
                            adChoicesContainer.removeAllViews();
                            adChoicesContainer.addView(adOptionsView, 0);

                            // Set the Text.
                            nativeAdTitle.setText(nativeAd.getAdvertiserName());
                            nativeAdBody.setText(nativeAd.getAdBodyText());
                            nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                            // The call-to-action button is made invisible, not gone, when the ad
                            // has none, so it keeps its space in the layout.
                            nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                            sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                            // Create a list of clickable views
                            List<View> clickableViews = new ArrayList<>();
                            clickableViews.add(nativeAdTitle);
                            clickableViews.add(nativeAdCallToAction);

                            // Register the Title and CTA button to listen for clicks.
                            nativeAd.registerViewForInteraction(adOption.conAdView, nativeAdMedia, nativeAdIcon, clickableViews);
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            Log.d("status_data", "Native ad clicked!");
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                            Log.d("status_data", "Native ad impression logged!");
                        }
                    };

                    // Loading is asynchronous: all view filling happens in onAdLoaded, while a
                    // failure is only logged and leaves the empty layout in place.
                    nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the loading footer, so an empty list still shows one row.
        return genreLists.size() + 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private MaterialTextView textView;
        private ConstraintLayout constraintLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView_gen_adapter);
            textView = itemView.findViewById(R.id.textViewName_gen_adapter);
            constraintLayout = itemView.findViewById(R.id.con_gen_adapter);
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        /**
         * Static, so every ProgressViewHolder writes the same field and the one created last wins.
         */
        public static ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar_loading);
        }
    }

    public void hideHeader() {
        // Hides the spinner of the most recently created loading holder; the field is set only by
        // that holder's constructor, so a loading row must have been created first.
        ProgressViewHolder.progressBar.setVisibility(View.GONE);
    }

    @Override
    public int getItemViewType(int position) {
        // A position equal to the list size is the footer slot that getItemCount adds, e.g. with
        // 10 genres, position 10 is the loading row.
        if (genreLists.size() == position) {
            return VIEW_TYPE_LOADING;
        } else {
            if (genreLists.get(position).isIs_ads()) {
                return VIEW_TYPE_Ad;
            } else {
                return VIEW_TYPE_ITEM;
            }
        }
    }

    public class AdOption extends RecyclerView.ViewHolder {
        /**
         * Holds the ad view; its child count is the marker onBindViewHolder uses to tell whether
         * the slot is already filled.
         */
        private ConstraintLayout conAdView;

        public AdOption(View itemView) {
            super(itemView);
            conAdView = itemView.findViewById(R.id.con_adView);
        }
    }
}
