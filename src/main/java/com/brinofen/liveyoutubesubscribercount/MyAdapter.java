/*
 * Fills a RecyclerView from a list of CreateList rows. Each row's title is split at "<-!->": the
 * name becomes the row text and the id picks the picture file files/ytpx/<id>.jpg, with
 * R.drawable.profile when that file can't be decoded. A tap broadcasts "custom-event-nname" with
 * the id as the "id" extra through LocalBroadcastManager.
 */
package com.brinofen.liveyoutubesubscribercount;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows each favourite's name and saved picture; a tap sends "custom-event-nname" with its id.
 */
public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
    /**
     * The caller's list is held as is. Later changes to it show only after a notify call on the
     * adapter.
     */
    private ArrayList<CreateList> galleryList;
    private Context context;

    public MyAdapter(Context context, ArrayList<CreateList> galleryList) {
        this.galleryList = galleryList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fav_row, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // "name<-!->id", as fav joins them
        final String[] parts = galleryList.get(i).getImage_title().split("<-!->");
        viewHolder.title.setText(parts[0]);
        // decodeFile returns null when the file is missing or not a readable image.
        Bitmap bitmap = BitmapFactory.decodeFile(new File(new File(context.getFilesDir(), "ytpx"), parts[1] + ".jpg").getPath());
        if (bitmap != null) {
            viewHolder.img.setImageBitmap(bitmap);
        } else {
            // Set explicitly because a recycled holder would otherwise keep the previous row's
            // picture.
            viewHolder.img.setImageResource(R.drawable.profile);
        }
        // The listener is replaced on every bind, so a recycled row sends its current id.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("custom-event-nname");
                intent.putExtra("id", parts[1]);
                // A local broadcast is delivered only to receivers registered in this app's
                // process.
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return galleryList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView img;

        public ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            img = view.findViewById(R.id.img);
        }
    }
}
