/*
 * Binds a list of WorldInfo entries to rows that show a title, a date and a thumbnail. setItems
 * takes the caller's list itself and sorts it in place into descending natural order. getView
 * reuses recycled rows through a holder stored in each view's tag. It loads the thumbnail with
 * Fresco from a local path or a URI, downsampled to a small size.
 */
package com.talderex.isometricviewer;

import android.net.Uri;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Adapter
 */
public class ItemListAdapter extends BaseAdapter {

    private ArrayList<WorldInfo> items;

    public ItemListAdapter(ArrayList<WorldInfo> data) {
        setItems(data);
    }

    /**
     * The list must not be null, because it is sorted here. The caller's list is reordered as
     * well.
     */
    public void setItems(ArrayList<WorldInfo> items) {
        this.items = items;
        // reverse natural order
        Collections.sort(items);
        Collections.reverse(items);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Throws IndexOutOfBoundsException for positions outside 0..getCount()-1.
     */
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever setItems reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        View view;

        // Inflation and view lookups happen only for new rows; recycled rows get their holder back
        // from the tag.
        if (convertView == null) {
            holder = new ItemViewHolder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            try {
                view = inflater.inflate(ResourceIds.Layout.listItem, parent, false);
            }
            catch (InflateException e) {
                // fall back to the alternative item layout
                view = inflater.inflate(ResourceIds.Layout.listItemFallback, parent, false);
            }
            holder.titleView = view.findViewById(ResourceIds.Id.itemTitle);
            holder.subtitleView = view.findViewById(ResourceIds.Id.itemSubtitle);
            holder.thumbnailView = view.findViewById(ResourceIds.Id.itemThumbnail);
            view.setTag(holder);
        }
        else {
            view = convertView;
            holder = (ItemViewHolder) view.getTag();
        }

        WorldInfo worldInfo = items.get(position);
        if (worldInfo != null) {
            holder.titleView.setText(worldInfo.getLevelName());
            holder.subtitleView.setText(worldInfo.getDateString());

            // findViewById returns null when the inflated layout has no thumbnail view, and this
            // check allows for that.
            if (holder.thumbnailView != null) {
                GenericDraweeHierarchy hierarchy = holder.thumbnailView.getHierarchy();
                hierarchy.setPlaceholderImage(ResourceIds.DrawableIds.thumbnailDefault);

                Uri uri;
                // A local icon path wins over the icon URI and is turned into a file URI.
                if (worldInfo.getIconPath() != null) {
                    uri = Uri.parse("file://" + worldInfo.getIconPath());
                }
                else if (worldInfo.getIconUri() != null) {
                    uri = worldInfo.getIconUri();
                }
                else {
                    // Without any icon, this URI still gives the request builder a non-null
                    // source.
                    uri = Uri.parse("null");
                }

                // ResizeOptions asks Fresco to decode near 256x144, a 16:9 size, instead of at
                // full resolution.
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                        .setResizeOptions(new ResizeOptions(256, 144))
                        .build();
                // Passing the recycled row's controller lets Fresco reuse it instead of building a
                // new one on each bind.
                holder.thumbnailView.setController(Fresco.newDraweeControllerBuilder()
                        .setOldController(holder.thumbnailView.getController())
                        .setImageRequest(request)
                        .build());
            }
        }

        return view;
    }

    /**
     * Caches the three view lookups for one row.
     */
    private static class ItemViewHolder {
        TextView titleView;
        TextView subtitleView;
        SimpleDraweeView thumbnailView;
    }
}
