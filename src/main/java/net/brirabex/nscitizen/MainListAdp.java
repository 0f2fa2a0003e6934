/*
 * Array adapter for the home grid. Each of the four positions inflates its own layout, fills an
 * icon and a label from the MainListItem at that position, and forwards taps on the cell to the
 * single callback set through setOnButtonClickListener. MainActivity registers that callback and
 * turns the reported position into a screen.
 */
package net.brirabex.nscitizen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.brirabex.nscitizen.Common.Consts;

public class MainListAdp extends ArrayAdapter<MainListItem> {

    private ArrayList<MainListItem> gridItems;
    /**
     * Must be set before any cell is tapped, because the click listener calls it without a null
     * check.
     */
    private onButtonClickListener adpCallback = null;  //callback
    Context ctx;
    int layout;

    public interface onButtonClickListener {void onListClick(MainListItem item, int position);}

    public void setOnButtonClickListener(onButtonClickListener callback){
        adpCallback = callback;
    }

    public MainListAdp(Context context, int layout, ArrayList<MainListItem> gridList) {
        super(context, layout, gridList);
        this.gridItems = gridList;
        ctx = context;
        this.layout = layout;
    }

    // 칸마다 레이아웃이 달라서 같은 칸의 뷰만 재사용되게 한다
    @Override
    public int getViewTypeCount() {
        // Four types, together with getItemViewType returning the position, give each cell its own
        // recycled view, so a convertView already has the layout for its position; this holds only
        // for positions 0 to 3.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation happens only when no recycled view is passed in; a reused view keeps its
        // layout and is just refilled below.
        View arrayView = convertView;
        if (arrayView == null) {
            LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // 위치별 레이아웃 선택
            switch(position) {
                // The chosen layout is written into the layout field, replacing the one passed to
                // the constructor; for a position above 3 the field keeps whatever it last held.
                case 0:
                    layout = R.layout.grid_main_item1;
                    break;
                case 1:
                    layout = R.layout.grid_main_item2;
                    break;
                case 2:
                    layout = R.layout.grid_main_item3;
                    break;
                case 3:
                    layout = R.layout.grid_main_item4;
                    break;
                default:
            }
            arrayView = inflater.inflate(layout, null);
        }
        final MainListItem item = gridItems.get(position);
        if (item != null) {
            // 각각의 한줄 아이템...
            RelativeLayout main_list_item = arrayView.findViewById(R.id.main_list_item);
            ImageView main_list_icon = arrayView.findViewById(R.id.main_list_icon);       // 아이콘
            TextView main_list_name = arrayView.findViewById(R.id.main_list_name);          // 이름
            main_list_icon.setImageResource(Consts.stringToresource(item.getMain_list_icon(), "drawable"));
            main_list_name.setText(item.getMain_list_name());

            // The listener is replaced on every bind so it captures this call's item and position;
            // for example, the cell at position 2 reports position 2.
            main_list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {adpCallback.onListClick(item, position); }     //callback 함수호출
            });
        }

        return arrayView;

    }
}
