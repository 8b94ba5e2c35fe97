/*
 * Shows MyStyleResponseModel.Images entries as image tiles and loads each URL with
 * Utils.picassoLoadImage. A tap on a tile passes that entry to the OnFeetImageClickListener given
 * to the constructor.
 */
package com.nornevik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nornevik.android.R;
import com.nornevik.interfaces.OnFeetImageClickListener;
import com.nornevik.model.MyStyleResponseModel;
import com.nornevik.utills.Utils;

import java.util.List;

public class OnFeetImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Called on every tile tap, so it must not be null by the time a tile is clicked.
     */
    public OnFeetImageClickListener onFeetImageClickListener;

    private List<MyStyleResponseModel.Images> moviesList;

    public OnFeetImagesAdapter(List<MyStyleResponseModel.Images> moviesList, OnFeetImageClickListener onFeetImageClickListener) {
        this.moviesList = moviesList;
        this.onFeetImageClickListener = onFeetImageClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_onfeet, null);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {


        if (holder instanceof MyViewHolder) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            // The entry is captured as final, so the click reports the entry that was bound at
            // this position.
            final MyStyleResponseModel.Images movie = moviesList.get(position);
            Utils.picassoLoadImage(movie.imageUrl, myViewHolder.imgStyle);

            myViewHolder.imgStyle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onFeetImageClickListener.onFeetImageClick(movie);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, giving no rows.
        return moviesList != null ? moviesList.size() : 0;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgStyle;

        public MyViewHolder(@NonNull View itemView) {

            super(itemView);
            // The tile's image view is both the target for the image load and the click target.
            imgStyle = itemView.findViewById(R.id.img_title);
        }

    }
}
