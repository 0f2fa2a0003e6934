/*
 * Binds member-store items to grid cells. Each getView call either reuses a cell through its
 * ViewHolder tag or inflates a new one, then fills it. The image comes from a file in the app
 * cache directory named after the last path segment of the image URL, and the colour and icon of
 * the badge come from the store's type text. Title, phone and address are also set. Tapping a cell
 * passes the item and position to the listener given to setOnButtonClickListener, which must be
 * set before any cell is tapped. The fields phone_number and type_number hold the values of the
 * cell bound most recently.
 */
package net.brirabex.nscitizen.MemberStore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import net.brirabex.nscitizen.Common.Consts;
import net.brirabex.nscitizen.R;

public class MemberStoreGridAdp extends ArrayAdapter<MemberStoreGridItem> {
    Context ctx;
    int layout;
    private ArrayList<MemberStoreGridItem> gridItems;
    /**
     * A scratch value for each bind, overwritten by every getView call.
     */
    String phone_number = "";
    int gridPos = 0;
    /**
     * A scratch value for each bind: "1" to "6" for a known type, and "" otherwise.
     */
    String type_number;
    /**
     * This stays null until setOnButtonClickListener is called.
     */
    private onButtonClickListener adpCallback = null;

    public MemberStoreGridAdp(Context ctx, int layout, ArrayList<MemberStoreGridItem> gridItems) {
        super(ctx, layout, gridItems);
        this.gridItems = gridItems;
        this.ctx = ctx;
        this.layout = layout;
    }

    public void setOnButtonClickListener(onButtonClickListener adpCallback) {
        this.adpCallback = adpCallback;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // gridPos counts consecutive getView calls for position 0, and any other position resets
        // it. For example, three position-0 calls in a row give gridPos 1, 2, 3. A view is
        // inflated whenever no recycled convertView is supplied.
        if(position == 0 ) {
            gridPos++;
        } else {
            gridPos = 0;
        }

        if(convertView == null) {
            LayoutInflater vi = (LayoutInflater)ctx.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE
            );
            convertView = vi.inflate(layout, null);

            // The holder keeps the child lookups so that recycled cells skip findViewById. The tag
            // is read back below for both new and reused views.
            ViewHolder viewHolder = new ViewHolder();

            viewHolder.member_grid_item = convertView.findViewById(R.id.member_grid_item);
            viewHolder.member_grid_item_image = convertView.findViewById(R.id.member_grid_item_image);
            viewHolder.member_grid_item_type_bg = convertView.findViewById(R.id.member_grid_item_type_bg);
            viewHolder.member_grid_item_type = convertView.findViewById(R.id.member_grid_item_type);
            viewHolder.member_grid_item_title = convertView.findViewById(R.id.member_grid_item_title);
            viewHolder.member_grid_item_phone = convertView.findViewById(R.id.member_grid_item_phone);
            viewHolder.member_grid_item_addr = convertView.findViewById(R.id.member_grid_item_addr);

            convertView.setTag(viewHolder);
        }
        // If the item is null, the cell is returned as inflated, or as it was last bound if it was
        // recycled.
        final MemberStoreGridItem item = gridItems.get(position);
        if(item != null) {
            ViewHolder holder = (ViewHolder)convertView.getTag();

            holder.member_grid_item.setBackground(new Consts(this.ctx).layoutMask(R.drawable.layout_radius5_rectangle_gray));
            holder.member_grid_item.setClipToOutline(true);

            // For example, the image "/upload/a1.jpg" gives the substring "/a1.jpg" from the last
            // slash. Splitting at dots keeps "/a1", so the path is the cache directory plus "/a1".
            // A name with several dots keeps only the part before its first dot. MemberStoreList
            // uses the same derivation to test the cache.
            String filename = Consts.SERVER_URL + item.getMemberStore_image();
            String filedir= ctx.getCacheDir().getAbsolutePath() + filename.substring(
                    filename.lastIndexOf("/"),
                    filename.length()
            ).split("\\.")[0]
            ;

            File f = new File(filedir);
            // When no cached file exists, the image view is cleared so a recycled cell shows no
            // other store's image.
            if(f.exists()){
                // decodeFile returns null for a file it cannot decode, which also leaves the image
                // view empty.
                Bitmap myBitmap = BitmapFactory.decodeFile(filedir);
                holder.member_grid_item_image.setImageBitmap(myBitmap);
            } else {
                holder.member_grid_item_image.setImageDrawable(null);
            }

            int cate_type = -1;

            // A type not listed here leaves cate_type at -1, which shows no badge.
            switch (item.getMemberStore_type()){
                case "카페":
                    cate_type = 0;
                    break;
                case "청년상인" :
                    cate_type = 1;
                    break;
                case "농촌문화체험연구회" :
                    cate_type = 2;
                    break;
                case "음식점" :
                    cate_type = 3;
                    break;
                case "강경젓갈착한명품가게" :
                    cate_type = 4;
                    break;
                case "농어촌민박" :
                    cate_type = 5;
                    break;
            }

            // Each known type maps to a number string and a coloured circle. For example, "음식점"
            // gives cate_type 3, type_number "4", a green circle and the icon "ic_member_cate4".
            // The default case clears the background with resource 0 and looks up the icon
            // "ic_member_cate".
            switch(cate_type){
                case 0:
                    type_number = "1";
                    holder.member_grid_item_type_bg.setBackgroundResource(R.drawable.layout_circle_pupple);
                    break;
                case 1:
                    type_number = "2";
                    holder.member_grid_item_type_bg.setBackgroundResource(R.drawable.layout_circle_blue);
                    break;
                case 2:
                    type_number = "3";
                    holder.member_grid_item_type_bg.setBackgroundResource(R.drawable.layout_circle_yellow);
                    break;
                case 3:
                    type_number = "4";
                    holder.member_grid_item_type_bg.setBackgroundResource(R.drawable.layout_circle_green);
                    break;
                case 4:
                    type_number = "5";
                    holder.member_grid_item_type_bg.setBackgroundResource(R.drawable.layout_circle_red);
                    break;
                case 5:
                    type_number = "6";
                    holder.member_grid_item_type_bg.setBackgroundResource(R.drawable.layout_circle_brown);
                    break;
                default:
                    type_number = "";
                    holder.member_grid_item_type_bg.setBackgroundResource(0);
                    break;
            }

            // The text "041--" is shown as "-". The phone value must not be null, because equals
            // is called on it.
            if(item.getMemberStore_phone().equals("041--")){
                phone_number = "-";
            } else {
                phone_number = item.getMemberStore_phone();
            }

            holder.member_grid_item_type.setImageResource(Consts.stringToresource("ic_member_cate"+type_number,"drawable"));
            holder.member_grid_item_title.setText(item.getMemberStore_title());
            holder.member_grid_item_phone.setText(phone_number);
            holder.member_grid_item_addr.setText(item.getMemberStore_addr());

            // The listener is set again on every bind, so a recycled cell reports its current item
            // and position and not the earlier ones.
            holder.member_grid_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adpCallback.onListClick(item, position);
                }
            });
        }
        return convertView;
    }

    public interface onButtonClickListener {
        void onListClick(MemberStoreGridItem item, int position);
    }

    /**
     * Holds the cell's child views once they are found, and is stored as the tag of the inflated
     * view.
     */
    class ViewHolder {
        RelativeLayout member_grid_item;
        ImageView member_grid_item_image;
        RelativeLayout member_grid_item_type_bg;
        ImageView member_grid_item_type;
        TextView member_grid_item_title;
        TextView member_grid_item_phone;
        TextView member_grid_item_addr;
    }

}
