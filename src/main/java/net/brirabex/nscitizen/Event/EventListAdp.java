/*
 * Adapter that binds EventListItem entries to rows of the given layout for the event list. New
 * rows are inflated and their child views cached in a ViewHolder stored as the view's tag; every
 * call then fills the row from the item at its position. The thumbnail is decoded from the cache
 * directory under the naming rule EventList uses, the button shows the label before the comma, and
 * button taps go to the callback set through setOnButtonClickListener.
 */
package net.brirabex.nscitizen.Event;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import net.brirabex.nscitizen.Common.Consts;
import net.brirabex.nscitizen.R;

public class EventListAdp extends ArrayAdapter<EventListItem> {

    /**
     * The same list object handed to the superclass, so positions here match the adapter's count.
     */
    private ArrayList<EventListItem> listItems;
    Context ctx;
    int layout, listPos = 0;

    /**
     * Null until setOnButtonClickListener is called, so it must be set before any button can be
     * tapped.
     */
    private onButtonClickListener adpCallback = null;
    public interface onButtonClickListener{
        void onListClick(EventListItem eventListItem, int position);
    }

    public void setOnButtonClickListener(onButtonClickListener adpCallback) {
        this.adpCallback = adpCallback;
    }

    public EventListAdp(Context ctx, int layout, ArrayList<EventListItem> listItems) {
        super(ctx, layout, listItems);
        this.listItems = listItems;
        this.ctx = ctx;
        this.layout = layout;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // listPos counts consecutive calls for position 0 and resets to 0 on any other position.
        // A missing convertView is always inflated here.
        if (position == 0) {
            listPos++;
        } else {
            listPos = 0;
        }

        View v = convertView;
        ViewHolder viewHolder = null;

        if (v == null) {

            LayoutInflater vi = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the row is not attached here; the ListView adds it.
            v = vi.inflate(layout, null);

            viewHolder = new ViewHolder();

            viewHolder.event_list_item = v.findViewById(R.id.event_list_item);

            viewHolder.event_list_item_wrap = v.findViewById(R.id.event_list_item_wrap);

            viewHolder.event_list_image = v.findViewById(R.id.event_list_image);
            viewHolder.event_list_title = v.findViewById(R.id.event_list_title);
            viewHolder.event_list_date_content = v.findViewById(R.id.event_list_date_content);
            viewHolder.event_list_result_content = v.findViewById(R.id.event_list_result_content);
            viewHolder.event_list_button = v.findViewById(R.id.event_list_button);

            // Stored as the tag so a recycled row skips the findViewById lookups.
            v.setTag(viewHolder);

        }

        final EventListItem item = listItems.get(position);

        if (item != null) {

            ViewHolder vHolder = (ViewHolder) v.getTag();

            String serverUrl = Consts.SERVER_URL + item.getEvent_list_image();

            // Same naming as EventList: an image "/upload/ev1.jpg" is looked for at cacheDir +
            // "/ev1".
            String localFilePath = ctx.getCacheDir().getAbsolutePath()+serverUrl.substring(serverUrl.lastIndexOf("/"), serverUrl.length()).split("\\.")[0];

            File file = new File(localFilePath);

            // When no cached file exists, the image view is cleared so a recycled row shows no
            // other event's image.
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(localFilePath);
                vHolder.event_list_image.setImageBitmap(bitmap);
            } else {
                vHolder.event_list_image.setImageDrawable(null);
            }

            vHolder.event_list_item_wrap.setBackground(new Consts(ctx).layoutMask(R.drawable.layout_radius5_rectangle_gray));
            // Clips the row's children to the outline of the background just set.
            vHolder.event_list_item_wrap.setClipToOutline(true);

            vHolder.event_list_title.setText(item.getEvent_list_title());
            vHolder.event_list_date_content.setText(item.getEvent_list_date_content());
            vHolder.event_list_result_content.setText(item.getEvent_list_result_content());
            // Shows only the label before the comma; the URL part is used by the click callback.
            vHolder.event_list_button.setText(item.getEvent_list_button().split("\\,")[0]);
            vHolder.event_list_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Captures this row's item and position at bind time, so a recycled row
                    // reports its current item.
                    adpCallback.onListClick(item, position);
                }
            });
        }

        return v;
    }

    /**
     * Holds one row's child views, looked up once at inflation.
     */
    class ViewHolder {
        RelativeLayout event_list_item;
        LinearLayout event_list_item_wrap;
        ImageView event_list_image;
        TextView event_list_title;
        TextView event_list_date_content;
        TextView event_list_result_content;
        TextView event_list_button;
    }
}
