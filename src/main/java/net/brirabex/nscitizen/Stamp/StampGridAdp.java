/*
 * Binds StampGridItem entries to grid cells, choosing each cell's layout from the item and showing
 * either a cleared badge or a clickable in-progress card. getView decides whether to inflate or
 * reuse a view using a run counter for position 0 and a per-position flag persisted in shared
 * preferences. It then fills a ViewHolder stored as the view's tag. Taps on unfinished stamps are
 * forwarded to the listener set through setOnButtonClickListener, which must be registered before
 * the grid can be tapped.
 */
package net.brirabex.nscitizen.Stamp;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.brirabex.nscitizen.Common.Consts;
import net.brirabex.nscitizen.Common.StampItemResize;
import net.brirabex.nscitizen.R;

public class StampGridAdp extends ArrayAdapter<StampGridItem> {
    /**
     * Same list instance handed to the superclass, so getView reads the items the ArrayAdapter
     * holds.
     */
    private ArrayList<StampGridItem> gridItems;
    Context ctx;
    int layout;
    boolean firstTime=false;
    /**
     * Counts consecutive getView calls for position 0; any other position resets it to zero.
     */
    int gridPos=0;

    public StampGridAdp(Context context, int _layout, ArrayList<StampGridItem> _gridItems) {
        super(context, _layout, _gridItems);
        gridItems = _gridItems;
        ctx = context;
        layout = _layout;

        //공통변수 초기
        Consts.cache_set = ctx.getSharedPreferences("cache_set", Context.MODE_PRIVATE);
        // getView reads and writes the gridView flags through these static preferences, so they
        // are set up here before any cell is drawn.
        Consts.cache_set_editor = Consts.cache_set.edit();
    }

    //listener 등록: callback핸들러
    private  onButtonClickListener adpCallback=null;
    public void setOnButtonClickListener(onButtonClickListener _adpCallback) {
        adpCallback = _adpCallback;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final StampGridItem item;

        ViewHolder viewHolder;
        item = gridItems.get(position); //해당 포지션에 대한 아이템 선택

        // From the second consecutive call for position 0 onward, gridPos is 2 or more and the
        // passed convertView is reused as it is; only a missing one is inflated.
        if(position == 0 ) {
            gridPos += 1;
        } else {
            gridPos = 0;
        }

        if(item != null) {
            // The item's layout type replaces the constructor layout, so each cell can inflate a
            // different resource id.
            layout = item.getStamp_layoutType();
        }

        //0번째 위치가 연달아 두 번 넘게 호출되면 뷰를 새로 만들지 않음
        if(gridPos < 2 || v == null) {

            //해당 위치를 처음 그릴 때는 재사용 뷰를 쓰지 않고 새로 생성
            if (!Consts.cache_set.getBoolean("gridView"+position, false)) {
                // The flag is committed to preferences, so only the first drawing of each position
                // ever discards the recycled view; later drawings, even by a later adapter, may
                // reuse it.
                Consts.cache_set_editor.putBoolean("gridView"+position, true);
                Consts.cache_set_editor.commit();
                v = null;
            }


            // Fresh views get a ViewHolder tag; a reused convertView is expected to carry the tag
            // this adapter set earlier, since it is read back below.
            if (v == null) {
                LayoutInflater vi;
                vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(layout, null);
                viewHolder = new ViewHolder();
                viewHolder.stamp_list_searching_item = v.findViewById(R.id.stamp_list_searching_item);
                viewHolder.stamp_list_searching_item_currentScore = v.findViewById(R.id.stamp_list_searching_item_currentScore);
                viewHolder.stamp_list_searching_item_totalScore = v.findViewById(R.id.stamp_list_searching_item_totalScore);
                viewHolder.stamp_list_searching_item_title = v.findViewById(R.id.stamp_list_searching_item_title);

                viewHolder.stamp_list_clear_item = v.findViewById(R.id.stamp_list_clear_item);
                viewHolder.stamp_list_clear_item_currentScore = v.findViewById(R.id.stamp_list_clear_item_currentScore);

                v.setTag(viewHolder);
            }

        }


        if (item != null) {
            viewHolder = (ViewHolder) v.getTag();

            // Scores are compared as integers: a current score at or above the limit marks the
            // stamp cleared, e.g. limit "3" with current "3" shows the badge, while current "2"
            // shows the clickable card.
            if(Integer.parseInt(item.getStamp_limitScore()) <= Integer.parseInt(item.getStamp_currentScore())){
                //달성한 스탬프로 구분했습니다.
                viewHolder.stamp_list_clear_item.setVisibility(View.VISIBLE);
                // Cleared stamps cannot be tapped, and the title colour is reset to black in case
                // a recycled view had it red.
                viewHolder.stamp_list_searching_item.setClickable(false);
                viewHolder.stamp_list_searching_item_title.setTextColor(Color.parseColor("#000000"));
            } else {

                viewHolder.stamp_list_clear_item.setVisibility(View.GONE);

                //스탬프 코드가 6자리 초과면 제목을 빨간색으로 강조
                if (item.getStamp_code().length() > 6) {
                    viewHolder.stamp_list_searching_item_title.setTextColor(Color.parseColor("#ff4f4f"));
                } else {
                    viewHolder.stamp_list_searching_item_title.setTextColor(Color.parseColor("#000000"));
                }

                // Each bind attaches a new listener capturing this item and position, replacing
                // the one left from the view's previous item.
                viewHolder.stamp_list_searching_item.setClickable(true);
                viewHolder.stamp_list_searching_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Relies on setOnButtonClickListener having been called; the listener gets
                        // the item and its grid position.
                        adpCallback.onListClick(item, position);
                    }
                });
            }
            // Texts are rewritten on every bind so a reused view never shows another item's
            // scores.
            viewHolder.stamp_list_searching_item_currentScore.setText("획득" + item.getStamp_currentScore());
            viewHolder.stamp_list_searching_item_totalScore.setText("총" + item.getStamp_limitScore());
            viewHolder.stamp_list_searching_item_title.setText(item.getStamp_title());

            viewHolder.stamp_list_clear_item_currentScore.setText("획득" + item.getStamp_currentScore());
        }

        return v;
    }

    //인터페이스 생성
    public interface onButtonClickListener{
        /**
         * Called when an unfinished stamp card is tapped.
         */
        void onListClick(StampGridItem item, int position);
    }

    /**
     * Caches the child views found at inflation so rebinding skips findViewById.
     */
    class ViewHolder{
        StampItemResize stamp_list_searching_item;
        TextView stamp_list_searching_item_currentScore;
        TextView stamp_list_searching_item_totalScore;
        TextView stamp_list_searching_item_title;

        StampItemResize stamp_list_clear_item;
        TextView stamp_list_clear_item_currentScore;

    }
}
