/*
 * Grid adapter that mixes native ad cells with saved-image cells. mRecyclerViewItems decides each
 * position's type: a NativeAd gives type 1 and anything else gives type 0.
 * mRecyclerViewItems_positions maps each adapter position to an index into Creations.imagePaths.
 * onCreateViewHolder builds either an ad holder or a square image cell. onBindViewHolder fills an
 * ad through populateNativeAdView, or loads an image and its modification time, and holder clicks
 * turn the tapped position back into an image index before calling ClickListener. Both lists must
 * stay aligned by position and be set before the grid is laid out.
 */
package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.creations;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.R;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.UnifiedNativeAdViewHolder;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.File;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CreationsAdapterOnline extends SelectableAdapter<RecyclerView.ViewHolder> {

    /**
     * This is static so the static view holder can translate positions in its click handlers; each
     * new adapter replaces it for every holder.
     */
    private static List<Object> mRecyclerViewItems;
    /**
     * Holds one entry per adapter position; for image cells it is the index into
     * Creations.imagePaths. For example, with an ad at position 2, position 3 can map to image
     * index 2.
     */
    private static List<Integer> mRecyclerViewItems_positions;
    private MenuItemViewHolder.ClickListener clickListener;
    private Context mContext;
    /**
     * Set by the constructor and read by MenuItemViewHolder to size its cells.
     */
    public static DisplayMetrics displayMetrics;

    public static Resources resources;


    CreationsAdapterOnline(MenuItemViewHolder.ClickListener clickListener, Context context, List<Object> recyclerViewItems, List<Integer> recyclerViewItems_positions) {

        mContext = context;
        this.clickListener = clickListener;
        mRecyclerViewItems = recyclerViewItems;
        displayMetrics = context.getResources().getDisplayMetrics();
        mRecyclerViewItems_positions = recyclerViewItems_positions;
        resources = mContext.getResources();
    }

    /**
     * Fills the views that the ad layout exposes through adView's getters; each getter must return
     * a registered view of the cast type for the setText and setRating calls to work.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {

        // Some assets are guaranteed to be in every NativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // These assets aren't guaranteed to be in every NativeAd, so it's important to
        // check before trying to display them.
        NativeAd.Image icon = nativeAd.getIcon();

        // INVISIBLE rather than GONE keeps the empty slot's space, so the ad layout does not shift
        // from one ad to the next.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }

    @Override
    public int getItemCount() {
        // Counts ads and images together, so it matches the length of the mixed list, not the
        // length of Creations.imagePaths.
        return mRecyclerViewItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object recyclerViewItem = null;
        // A failed lookup, such as an out-of-range position, leaves the item null, which falls
        // through to type 0.
        try {
            recyclerViewItem  = mRecyclerViewItems.get(position);
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        if (recyclerViewItem instanceof NativeAd) {
            return 1;
        }
        return 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the same type that getItemViewType gave onCreateViewHolder, so the casts
        // below match the holder built for this position.
        switch (getItemViewType(position)) {

            case 1:


                NativeAd nativeAd = (NativeAd) mRecyclerViewItems.get(position);
                populateNativeAdView(nativeAd, ((UnifiedNativeAdViewHolder) holder).getAdView());

                break;
            case 0:

                // Images are addressed through the position map rather than by adapter position,
                // because ads take up slots in the grid.
                int imageIndex = mRecyclerViewItems_positions.get(position);

                MenuItemViewHolder itemHolder = (MenuItemViewHolder) holder;




                    Glide.with(mContext).load(new File(Creations.imagePaths.get(imageIndex))).into(itemHolder.thumbnail);
                Date date = new Date(new File(Creations.imagePaths.get(imageIndex)).lastModified());

                String month = (String) DateFormat.format("MMM", date);
                Format formatter = new SimpleDateFormat("hh:mm a");
                String time = formatter.format(date);

                // Uses the same format as the offline grid: short month, unpadded day, then
                // 12-hour time, for example "Mar 5 02:30 PM".
                String dateString = month + " " + date.getDate() + " " + time;
                itemHolder.dateText.setText(dateString);

                // Selection is keyed by image index, so it refers to the same image index that the
                // click handlers report.
                if (isSelected(imageIndex)) {
                    itemHolder.container.setBackgroundResource(R.drawable.boarder_crations);
                } else {

                    // Clears a border left over from an earlier bind of this recycled holder.
                    itemHolder.container.setBackgroundResource(0);
                }



                break;


        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Any type other than 1 builds an image cell.
        switch (viewType) {

            case 1:

                View unifiedNativeLayoutView = LayoutInflater.from(
                        parent.getContext()).inflate(R.layout.ad_unified,
                        parent, false);
                return new UnifiedNativeAdViewHolder(unifiedNativeLayoutView);

            default:


                View menuItemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item1, parent, false);
                return new CreationsAdapterOnline.MenuItemViewHolder(menuItemLayoutView, clickListener);
        }

    }


    public static class MenuItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {


        ImageView thumbnail;
        TextView dateText;
        LinearLayout container;

        ClickListener listener;

        MenuItemViewHolder(View itemView, ClickListener listener) {
            super(itemView);


            thumbnail = itemView.findViewById(R.id.imageView1);
            dateText = itemView.findViewById(R.id.textViewgallewryt);

            container = itemView.findViewById(R.id.hello);
            if (container != null) {

                float dip = 10f;
                // Worked example: on a screen 720 px wide at density 2, 10 dip is 20 px, so each
                // cell is 720/2 − 20 = 340 px square.
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, resources.getDisplayMetrics());
                ViewGroup.LayoutParams params = container.getLayoutParams();
                params.width = CreationsAdapterOnline.displayMetrics.widthPixels / 2 - px;
                params.height = CreationsAdapterOnline.displayMetrics.widthPixels / 2 - px;
                container.setLayoutParams(params);

            }

            this.listener = listener;
            thumbnail.setOnClickListener(this);
            thumbnail.setOnLongClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Converts the laid-out position to an image index through the shared map before
                // notifying, so the listener receives image indices rather than grid positions.
                listener.onItemClicked(mRecyclerViewItems_positions.get(getLayoutPosition()));
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                // Applies the same translation for long presses; the listener's return value
                // decides whether the press is consumed.
                return listener.onItemLongClicked(mRecyclerViewItems_positions.get(getLayoutPosition()));
            } else {
                return false;
            }
        }


        /**
         * Callback that receives indices into Creations.imagePaths, not adapter positions.
         */
        public interface ClickListener {
            /**
             * Called when the view is clicked.
             */
            void onItemClicked(int imageIndex);

            boolean onItemLongClicked(int imageIndex);
        }

    }
}
