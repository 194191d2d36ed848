/*
 * RecyclerView adapter that shows the chosen pictures in a grid, with one add cell after them.
 * setData keeps the caller's list itself, so a delete made here removes the item from that same
 * list. Both kinds of cell use one layout. The add cell shows a system plus icon and calls the add
 * listener, while a picture cell loads its image with Glide and shows a delete icon.
 */
package net.fenrevia.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;

import net.fenrevia.q5.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片的九宫格，最后一格为添加按钮；点删除图标移除该图片
 */
public class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.ViewHolder> {

    private static final int TYPE_ADD = 1;
    private static final int TYPE_PICTURE = 2;

    public interface OnAddClickListener {
        void onAddClick();
    }

    private final LayoutInflater inflater;
    private final OnAddClickListener addClickListener;
    private List<LocalMedia> list = new ArrayList<>();

    public PictureAdapter(Context context, OnAddClickListener addClickListener) {
        this.inflater = LayoutInflater.from(context);
        this.addClickListener = addClickListener;
    }

    public void setData(List<LocalMedia> list) {
        this.list = list;
    }

    @Override
    public int getItemCount() {
        // One extra cell for add: an empty list gives a count of 1, with the add cell at position
        // 0.
        return list.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == list.size() ? TYPE_ADD : TYPE_PICTURE;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.lib_image_item_picture, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            holder.picture.setImageResource(android.R.drawable.ic_input_add);
            holder.delete.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != addClickListener) {
                        addClickListener.onAddClick();
                    }
                }
            });
            return;
        }
        LocalMedia media = list.get(position);
        // Shows the compressed file when one was made, otherwise the original path.
        String path = media.isCompressed() ? media.getCompressPath() : media.getPath();
        Glide.with(holder.itemView.getContext()).load(path).centerCrop().into(holder.picture);
        holder.delete.setVisibility(View.VISIBLE);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, because earlier deletes shift the
                // items that follow.
                int index = holder.getAdapterPosition();
                if (index != RecyclerView.NO_POSITION && index < list.size()) {
                    list.remove(index);
                    notifyItemRemoved(index);
                    // Rebinds from the removed index through the add cell: with 3 pictures,
                    // deleting at 1 leaves 2, so the range 1 to 2 covers the last picture and the
                    // add cell.
                    notifyItemRangeChanged(index, list.size() + 1 - index);
                }
            }
        });
        // Holders are reused between the two kinds, so a cell that was the add cell must drop its
        // add listener.
        holder.itemView.setOnClickListener(null);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView picture;
        final ImageView delete;

        ViewHolder(View itemView) {
            super(itemView);
            picture = itemView.findViewById(R.id.iv_picture);
            delete = itemView.findViewById(R.id.iv_picture_delete);
        }
    }
}
