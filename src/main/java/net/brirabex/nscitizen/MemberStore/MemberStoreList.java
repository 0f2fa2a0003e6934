/*
 * Loads the member-store list from the server and shows it in a grid, with a spinner that cannot
 * be cancelled during the load. onCreate requests SERVER_URL plus MEMBER_LIST_URL through
 * HttpDataConnect. The callback parses the "data" array into grid items and an array of image
 * paths. It attaches the adapter at once when the stored "memberList_complete" flag is true and
 * the cache file for every image exists; otherwise it downloads all images through
 * DownImageFromServer first. Tapping a cell opens MemberStoreView with the store's mng_no.
 * getLayoutId gives the base class the layout id.
 */
package net.brirabex.nscitizen.MemberStore;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;

import net.brirabex.nscitizen.Common.Consts;
import net.brirabex.nscitizen.Common.DownImageFromServer;
import net.brirabex.nscitizen.Common.HttpDataConnect;
import net.brirabex.nscitizen.Navigation.NavActivity;
import net.brirabex.nscitizen.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberStoreList extends NavActivity {
    Consts consts;
    GridView member_grid; // 회원사정보 그리드
    ProgressDialog dialog;
    MemberStoreGridAdp memberStoreGridAdp;
    /**
     * This list is cleared before each load and then shared with the adapter.
     */
    ArrayList<MemberStoreGridItem> memberStoreGridItems = new ArrayList<MemberStoreGridItem>();
    String imgSrc;
    /**
     * This array is resized to the response length and holds one image path for each item, in the
     * same order.
     */
    String[] image_array = {};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        consts  = new Consts(getApplicationContext());

        //프리퍼런스 초기화
        Consts.cache_set = getSharedPreferences("cache_set", MODE_PRIVATE);
        Consts.cache_set_editor = Consts.cache_set.edit();

        // The dialog cannot be cancelled. It is dismissed once the load has ended, whether or not
        // it worked.
        dialog = new ProgressDialog(this); //큰 원형 로딩바
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("가맹점정보 불러오는 중");
        dialog.setCancelable(false);
        dialog.show();
        memberStoreGridItems.clear();
        new HttpDataConnect(getApplicationContext(), new HttpDataConnect.OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String result) {
                // Only the literal text "null" is handled here. Any other text, including
                // malformed JSON, goes on to parsing and ends in the catch.
                if(!result.equals("null")) { // 빈 값이 넘어올 경우 예외처리
                    try {
                        JSONObject jsonObject       = new JSONObject(result);
                        JSONArray jsonArray         = jsonObject.getJSONArray("data");
                        image_array = new String[jsonArray.length()];

                        // Every entry needs all six keys. A missing key throws JSONException,
                        // which abandons the whole list, but items added before it stay in
                        // memberStoreGridItems.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String memberStore_mngNo    = jsonArray.getJSONObject(i).getString("mng_no");
                            String memberStore_title    = jsonArray.getJSONObject(i).getString("title");
                            String memberStore_type     = jsonArray.getJSONObject(i).getString("kind");
                            String memberStore_phone    = jsonArray.getJSONObject(i).getString("tel");
                            String memberStore_addr     = jsonArray.getJSONObject(i).getString("addr");
                            imgSrc                      = jsonArray.getJSONObject(i).getString("imgSrc");

                            image_array[i]              = imgSrc; // 이미지 다운로드를 위한 배열에 이미지주소 삽입

                            MemberStoreGridItem memberStoreGridItem = new MemberStoreGridItem(
                                    memberStore_mngNo,
                                    imgSrc,
                                    memberStore_title,
                                    memberStore_phone,
                                    memberStore_addr,
                                    memberStore_type
                            );

                            memberStoreGridItems.add(memberStoreGridItem); // 회원사정보 아이템에 삽입

                        }

                        member_grid = findViewById(R.id.member_grid);

                        // 회원사정보 아이템 그리드뷰에 뿌려줌
                        memberStoreGridAdp = new MemberStoreGridAdp(
                                getApplicationContext(),
                                R.layout.grid_member_item,
                                memberStoreGridItems
                        );

                        // 첫 진입 시 이미지를 모두 로컬 캐시에 담는다.
                        boolean isCached = true;
                        // The cache file name is built the same way as in the adapter, so for
                        // example "/upload/a1.jpg" is checked as the cache directory plus "/a1".
                        // isCached stays true only if every file exists, and it is also true for
                        // an empty list.
                        for (String image : image_array) {
                            String imageUrl = Consts.SERVER_URL + image;
                            isCached &= new File(getCacheDir().getAbsolutePath() + imageUrl.substring(imageUrl.lastIndexOf("/")).split("\\.")[0]).exists();
                        }
                        if(Consts.cache_set.getBoolean("memberList_complete", false) == true && isCached) {
                            // Once "memberList_complete" is true, later launches skip the download
                            // while every image is still in the cache.
                            dialog.dismiss();
                            member_grid.setAdapter(memberStoreGridAdp);
                        } else {
                            // The download runs when the flag is false or any file is missing. The
                            // full image_array is passed, not just the missing files.
                            new DownImageFromServer(getApplicationContext(), new DownImageFromServer.OnTaskCompleted() {
                                @Override
                                public void onTaskCompleted(boolean result) {
                                    // The flag is stored only when the download reports success.
                                    // On false, the grid shows without the missing images.
                                    if(result == true) {
                                        Consts.cache_set_editor.putBoolean("memberList_complete",result);
                                        Consts.cache_set_editor.commit();
                                    }
                                    // The dialog is dismissed and the adapter attached whether or
                                    // not the download reported success.
                                    dialog.dismiss();
                                    member_grid.setAdapter(memberStoreGridAdp);
                                }
                            }).execute(image_array);
                        }

                        // 그리드 아이템 클릭 시 가맹점 상세보기 액티비티 실행
                        memberStoreGridAdp.setOnButtonClickListener(new MemberStoreGridAdp.onButtonClickListener() {
                            @Override
                            public void onListClick(MemberStoreGridItem memberStoreGridItem, int position) {
                                // The detail screen gets only the management number, not the whole
                                // item.
                                Intent intent = new Intent()
                                        .setClass(getApplicationContext(), MemberStoreView.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                ;

                                intent.putExtra("mng_no",memberStoreGridItem.getMemberStore_mngNo());
                                startActivity(intent);
                            }
                        });
                    } catch (JSONException e) {
                        // On a parse failure the spinner is dismissed and a toast is shown, and
                        // the grid is left with no adapter.
                        System.out.println("예외 발생");
                        dialog.dismiss();
                        consts.customToast("데이터 로드에 실패했습니다.");
                    }
                } else {
                    // For a "null" response the grid is likewise left with no adapter.
                    dialog.dismiss();
                    consts.customToast("데이터 로드에 실패했습니다.");
                }
            }
        }).execute((Consts.SERVER_URL + Consts.MEMBER_LIST_URL));
    }

    @Override
    public int getLayoutId() {
        // The base class gets the activity_member_store_list layout from this method.
        return R.layout.activity_member_store_list;
    }
}
