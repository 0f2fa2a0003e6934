/*
 * Binds side-menu entries to list rows and passes row taps back to the screen that owns the list.
 * getView fills a row's icon and label from the GnbListItem at that position. A tap on the row's
 * inner container is forwarded, with the item and its position, to the one listener stored by
 * setOnButtonClickListener.
 */
package net.brirabex.nscitizen.Navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.brirabex.nscitizen.Common.Consts;
import net.brirabex.nscitizen.R;

public class GnbListAdp extends ArrayAdapter<GnbListItem> {

    Context ctx;
    int layout;
    /**
     * Same list object given to the superclass, kept so getView can read entries by position.
     */
    private ArrayList<GnbListItem> listItems;
    // 콜백 함수를 위한 인터페이스 객체 선언한다.
    private onButtonClickListener adpCallback = null;

    public interface onButtonClickListener {
        void onListClick(GnbListItem gnbListItem, int pos);
    }

    public GnbListAdp(Context ctx, int layout, ArrayList<GnbListItem> listItems) {
        super(ctx, layout, listItems);
        this.listItems = listItems;
        this.ctx = ctx;
        this.layout = layout;
    }

    // 콜백 함수 등록한다.
    public void setOnButtonClickListener(onButtonClickListener iBTNListener) {
        adpCallback = iBTNListener;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {

        if ( v==null ){
            LayoutInflater inflater = (LayoutInflater) this.ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated only when the ListView has no recycled row to reuse.
            v = inflater.inflate(layout, null);
        }

        final GnbListItem item = listItems.get(position);

        if (item != null) {
            LinearLayout gnb_list_item = v.findViewById(R.id.gnb_list_item);
            ImageView gnb_list_icon = v.findViewById(R.id.gnb_list_icon);
            TextView gnb_list_name = v.findViewById(R.id.gnb_list_name);

            gnb_list_icon.setImageResource(Consts.stringToresource(item.getGnb_list_icon(), "drawable"));
            gnb_list_name.setText(item.getGnb_list_name());

            gnb_list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Needs a listener registered beforehand; NavActivity registers one right
                    // after it builds the adapter.
                    adpCallback.onListClick(item, position);
                }
            });
        }
        return v;
    }
}
