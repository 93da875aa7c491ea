/*
 * ListView adapter over DIDLObject entries such as containers and items from a UPnP
 * ContentDirectory browse. getView picks an icon and a description for each entry by
 * prefix-matching its UPnP class string, testing container classes before item classes. Entries
 * whose class is missing or unrecognised fall back to a test on their Java type. add, remove and
 * clear mutate the backing list and refresh the view; insert mutates without refreshing.
 */
package com.obbetia.dcling.gui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.dcling.R;

import java.util.ArrayList;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.container.MovieGenre;
import org.teleal.cling.support.model.container.MusicAlbum;
import org.teleal.cling.support.model.container.MusicArtist;
import org.teleal.cling.support.model.container.PhotoAlbum;
import org.teleal.cling.support.model.item.AudioItem;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.VideoItem;

public class DMSContentAdapter extends BaseAdapter {

    /**
     * View lookups for one row, kept as the row view's tag so recycled rows skip findViewById.
     */
    class Holder {
        public ImageView image;
        public TextView title;
        public TextView desc;
    }

    private Context context;
    private ArrayList<DIDLObject> objects;
    private Resources res;

    public DMSContentAdapter(Context context) {
        this.context = context;
        objects = new ArrayList<DIDLObject>();
        res = context.getResources();
    }

    @Override
    public int getCount() {
        return objects == null ? 0 : objects.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions yield null rather than throwing.
        return (objects == null || position < 0 || position > objects.size() - 1) ? null
                : objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (objects == null || position < 0 || position > objects.size() - 1) {
            return null;
        }
        // A fresh row is inflated only when there is no recycled view; otherwise the holder stored
        // in its tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.dms_content_item, null);
            Holder holder = new Holder();
            holder.image = (ImageView) convertView
                    .findViewById(R.id.content_image);
            holder.title = (TextView) convertView
                    .findViewById(R.id.content_title);
            holder.desc = (TextView) convertView.findViewById(R.id.content_desc);
            convertView.setTag(holder);
        }
        Holder holder = (Holder) convertView.getTag();
        DIDLObject object = objects.get(position);
        // The class may be absent, giving a null string; invalidString then routes the object to
        // the instanceof fallbacks at the end.
        String itemClass = (object.getClazz() == null) ? null : object
                .getClazz().getValue();
        String title = object.getTitle();
        String desc = null;
        int imageId;
        // Prefix matching means any class string extending a known prefix also matches. These
        // branches cast to Container on the strength of the class string alone.
        if (!invalidString(itemClass)
                && itemClass.startsWith(MovieGenre.CLASS.getValue())) { // Video
            Container container = (Container) object;
            // The description is the container_desc format filled with a type label and the child
            // count, where a null count is shown as 0.
            desc = String.format(res.getString(R.string.container_desc),
                    res.getString(R.string.container_video),
                    container.getChildCount() == null ? 0 : container
                            .getChildCount());
            imageId = R.drawable.remote_video_container;
        } else if (!invalidString(itemClass)
                && (itemClass.startsWith(MusicAlbum.CLASS.getValue())
                || itemClass.startsWith(MusicArtist.CLASS.getValue()))) { // Audio
            Container container = (Container) object;
            desc = String.format(res.getString(R.string.container_desc),
                    res.getString(R.string.container_audio),
                    container.getChildCount() == null ? 0 : container
                            .getChildCount());
            imageId = R.drawable.remote_audio_container;
        } else if (!invalidString(itemClass)
                && itemClass.startsWith(PhotoAlbum.CLASS.getValue())) { // Image
            Container container = (Container) object;
            desc = String.format(res.getString(R.string.container_desc),
                    res.getString(R.string.container_image),
                    container.getChildCount() == null ? 0 : container
                            .getChildCount());
            imageId = R.drawable.remote_image_container;
        } else if (!invalidString(itemClass)
                && itemClass.startsWith(VideoItem.CLASS.getValue())) { // Video
            desc = String.format(res.getString(R.string.item_desc),
                    res.getString(R.string.item_video));
            imageId = R.drawable.remote_video_thumb;
        } else if (!invalidString(itemClass)
                && itemClass.startsWith(AudioItem.CLASS.getValue())) { // Audio
            desc = String.format(res.getString(R.string.item_desc),
                    res.getString(R.string.item_audio));
            imageId = R.drawable.remote_audio_thumb;
        } else if (!invalidString(itemClass)
                && itemClass.startsWith(ImageItem.CLASS.getValue())) { // Image
            desc = String.format(res.getString(R.string.item_desc),
                    res.getString(R.string.item_image));
            imageId = R.drawable.remote_image_thumb;
        } else if (object instanceof Container) { // Container
            Container container = (Container) object;
            desc = String.format(res.getString(R.string.container_desc),
                    res.getString(R.string.container_other),
                    container.getChildCount() == null ? 0 : container
                            .getChildCount());
            imageId = R.drawable.default_container;
        } else if (object instanceof Item) { // Item
            desc = String.format(res.getString(R.string.item_desc),
                    res.getString(R.string.item_other));
            imageId = R.drawable.default_unknown_item;
        } else { // other
            // An object that is neither Container nor Item produces a null row view.
            return null;
        }
        holder.image.setImageResource(imageId);
        holder.title.setText(title);
        holder.desc.setText(desc);
        return convertView;
    }

    /**
     * Entries are matched by equals. An equal entry already present is replaced at the same index,
     * e.g. [A,B,C] plus B' equal to B gives [A,B',C]; new entries are appended.
     */
    public void add(DIDLObject object) {
        if (objects != null) {
            if (objects.contains(object)) {
                int index = objects.indexOf(object);
                objects.remove(object);
                objects.add(index, object);
            } else {
                objects.add(object);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * ArrayList.add throws if position exceeds the size. Unlike the other mutators, this one does
     * not call notifyDataSetChanged.
     */
    public void insert(DIDLObject object, int position) {
        if (objects != null && position >= 0) {
            objects.add(position, object);
        }
    }

    public void remove(int position) {
        if (objects != null && position >= 0
                && position <= objects.size() - 1) {
            objects.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the first equal entry, if any, and refreshes even when nothing was removed.
     */
    public void remove(DIDLObject object) {
        if (objects != null) {
            objects.remove(object);
            notifyDataSetChanged();
        }
    }

    public boolean contains(DIDLObject object) {
        return (objects != null) ? objects.contains(object) : false;
    }

    public void clear() {
        if (objects != null) {
            objects.clear();
            notifyDataSetChanged();
        }
    }

    private boolean invalidString(String str) {
        return (str == null || "".equals(str));
    }
}
