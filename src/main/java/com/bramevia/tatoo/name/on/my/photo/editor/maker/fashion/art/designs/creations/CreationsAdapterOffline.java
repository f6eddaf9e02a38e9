/*
 * Grid adapter that shows each saved image path from Creations.imagePaths as a square thumbnail
 * labelled with its file's modification time, and draws a border on selected items.
 * onCreateViewHolder inflates one cell layout. The holder sizes that cell to half the screen width
 * and forwards taps and long presses to a ClickListener. onBindViewHolder loads the image with
 * Glide and formats the date. The item count and positions come straight from the shared path
 * list, so an adapter position is also an image index.
 */
package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.creations;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CreationsAdapterOffline extends  SelectableAdapter<RecyclerView.ViewHolder>{

    private MenuItemViewHolder.ClickListener clickListener;
    private Context mContext;
    /**
     * These are static so the static view holder can read them; the constructor sets them, so they
     * hold the metrics of the most recently built adapter.
     */
    public static DisplayMetrics displayMetrics;
    public static Resources resources;
    CreationsAdapterOffline(MenuItemViewHolder.ClickListener clickListener, Context context){

        mContext = context;
        this.clickListener = clickListener;
        displayMetrics = context.getResources().getDisplayMetrics();

        resources = mContext.getResources();
    }

    @Override
    public int getItemCount() {
        return Creations.imagePaths.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {



            CreationsAdapterOffline.MenuItemViewHolder itemHolder = (CreationsAdapterOffline.MenuItemViewHolder) holder;



            Glide.with(mContext).load(new File(Creations.imagePaths.get(position))).into(itemHolder.thumbnail);


            Date date = new Date(new File(Creations.imagePaths.get(position)).lastModified());

            String month = (String) DateFormat.format("MMM", date);
            Format formatter = new SimpleDateFormat("hh:mm a");
            String time = formatter.format(date);

            // Produces text such as "Mar 5 02:30 PM": the short month, the unpadded day of month
            // from getDate, then the 12-hour time with its AM/PM marker.
            String dateString = month + " " + date.getDate() + " " + time;
            itemHolder.dateText.setText(dateString);


        // Selection is looked up by adapter position, which here equals the path index; resource 0
        // clears a border left by an earlier bind of this recycled holder.
        if (isSelected(position)){
            itemHolder.container.setBackgroundResource(R.drawable.boarder_crations);
        }else {

            itemHolder.container.setBackgroundResource(0);
        }
        }

    @Override
    public int getItemViewType(int position) {

        // There is a single view type, because this list holds only images.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item1, parent, false);

            return new CreationsAdapterOffline.MenuItemViewHolder(view, clickListener);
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
                // Worked example: on a screen 1080 px wide at density 3, 10 dip is 30 px, so the
                // cell becomes 1080/2 − 30 = 510 px square.
                int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, resources.getDisplayMetrics());
                ViewGroup.LayoutParams params = container.getLayoutParams();
                params.width = CreationsAdapterOffline.displayMetrics.widthPixels/2 - px;
                params.height = CreationsAdapterOffline.displayMetrics.widthPixels/2 - px;
                container.setLayoutParams(params);

            }

                this.listener = listener;
                // Only the thumbnail listens for taps, not the whole cell.
                thumbnail.setOnClickListener(this);
                thumbnail.setOnLongClickListener(this);



        }





        @Override
        public void onClick(View v) {
            if(listener != null) {

                // getLayoutPosition gives the position as currently laid out, which is also the
                // index into Creations.imagePaths.
                listener.onItemClicked(getLayoutPosition());

            }
        }

        @Override
        public boolean onLongClick(View v) {
            if(listener != null) {

                // Returns the listener's answer, where true consumes the long press; with no
                // listener, the press is left unhandled.
                return listener.onItemLongClicked(getLayoutPosition());

            }
            else {

                return false;
            }
        }


        /**
         * Callback the holder reports to, passing the tapped item's position.
         */
        public interface ClickListener {
            /**
             * Called when the view is clicked.
             */
            void onItemClicked(int position);

            boolean onItemLongClicked(int position);
        }

    }

}
