/*
 * Shows drawable icons in a RecyclerView, one Glide-loaded image per item, and tracks one selected
 * position that is drawn 10% larger. The selection lives in lastclicked. A tap or setPosition
 * changes it and redraws every item through notifyDataSetChanged. For SHADERS items a tap also
 * reports the position to the context, which must then implement onAdapterClicked.
 */
package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.Recyclerview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.R;
import com.bumptech.glide.Glide;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

    private final int[] icons;
    private Context context;
    private LayoutInflater inflater;
    private Temp_values.FrameType type;
    /**
     * Position drawn as selected. init resets it to 0, so it is only nonzero when set after init
     * runs.
     */
    private int lastclicked = 0;

    /**
     * Instantiates a new adapter that shows the given icons and highlights the selected one.
     *
     * @param context     the context, also notified of clicks for {@link Temp_values.FrameType#SHADERS}
     * @param icons       the drawable resources of the icons to show
     * @param type        the kind of items shown
     * @param lastpressed the position that starts selected
     */
    public MyAdapter(Context context, int[] icons, Temp_values.FrameType type, int lastpressed) {
        this.icons = icons;
        init(context, type);
        // Must come after init, which would otherwise overwrite the starting position with 0.
        this.lastclicked = lastpressed;
    }

    public MyAdapter(Context context, int[] icons, Temp_values.FrameType type) {
        this.icons = icons;
        init(context, type);
    }

    private void init(Context context, Temp_values.FrameType type) {
        this.type = type;
        this.context = context;
        inflater = LayoutInflater.from(context);
        lastclicked = 0;
    }

    @Override
    public int getItemCount() {
        return icons.length;
    }

    /**
     * Moves the selection without a tap and rebinds every item, so the old item shrinks back and
     * the new one grows. The position is not checked against icons.length.
     */
    public void setPosition(int position) {
        lastclicked = position;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Item views are recycled, so each bind sets the scale and clears the filter instead of
        // relying on the view's earlier state.
        if (lastclicked == position) {
            holder.iv.setScaleX(1.1f);
            holder.iv.setScaleY(1.1f);
        } else {
            holder.iv.clearColorFilter();
            holder.iv.setScaleX(1f);
            holder.iv.setScaleY(1f);
        }

            Glide.with(context)
                    .load(icons[position])
                    .thumbnail(0.1f)
                    .into(holder.iv);
        // The listener keeps the position from this bind. The full refresh after each tap rebinds
        // every item, so those kept positions are renewed.
        holder.iv.setOnClickListener(v -> {
            lastclicked = position;
            // The cast on the next line throws ClassCastException if the context does not
            // implement onAdapterClicked.
            if (type == Temp_values.FrameType.SHADERS)
                ((onAdapterClicked) context).onShadersClicked(position);
            notifyDataSetChanged();
        });
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.recycle_layout, null);
        return new MyViewHolder(convertView);
    }

    public interface onAdapterClicked {
        void onShadersClicked(int position);
    }


    class MyViewHolder extends RecyclerView.ViewHolder {

        private final ImageView iv;

        MyViewHolder(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.effect);
            // setPadding takes pixels, so this is 15 pixels on each side.
            iv.setPadding(15, 15, 15, 15);

        }
    }
}
