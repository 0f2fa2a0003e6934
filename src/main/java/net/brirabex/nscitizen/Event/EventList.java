/*
 * Screen that loads the event list from the server and shows it with cached thumbnails. onCreate
 * shows a spinner and starts HttpDataConnect on the event URL; its callback parses the data array
 * into EventListItem rows and collects each thumbnail path. When the eventList_complete flag is
 * set and every thumbnail file is in the cache directory, the adapter is attached at once;
 * otherwise DownImageFromServer fetches the images first. Each path ends by dismissing the
 * spinner, and the task field holds the latest request so onDestroy can cancel it.
 */
package net.brirabex.nscitizen.Event;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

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

public class EventList extends NavActivity {

    ListView event_list;
    ArrayList<EventListItem> eventListItems =new ArrayList<>();
    EventListAdp eventListAdp;
    ProgressDialog dialog;
    Consts consts;
    String link_url;
    /**
     * Thumbnail paths, one per event in list order; used both for the cache check and as the
     * download input.
     */
    String[] image_array = {};
    String event_thumb;
    AsyncTask<String, Void, ?> task; // 진행 중인 요청 - 화면을 닫을 때 취소

    @Override
    public int getLayoutId() {
        return R.layout.activity_event_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        consts = new Consts(getApplicationContext());

        // These static preference fields are read elsewhere too, such as by TaskService when the
        // task is removed.
        Consts.cache_set = getSharedPreferences("cache_set", MODE_PRIVATE);
        Consts.cache_set_editor = Consts.cache_set.edit();

        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("이벤트정보 불러오는 중");
        // The dialog cannot be dismissed by the user. dismiss() is called once the load has ended,
        // whether or not it worked.
        dialog.setCancelable(false);
        dialog.show();

        eventListItems.clear();
        task = new HttpDataConnect(getApplicationContext(), new HttpDataConnect.OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String result) {

                // The string "null" marks a failed load.
                if (!result.equals("null")) {

                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        image_array = new String[jsonArray.length()];
                        for (int i=0;i < jsonArray.length(); i++) {
                            // The HTML entity for an apostrophe in titles is turned back into the
                            // character.
                            String event_content = jsonArray.getJSONObject(i).getString("title").replace("&#039;","'");
                            String event_date_content = jsonArray.getJSONObject(i).getString("sedate");
                            String event_result_date_content = jsonArray.getJSONObject(i).getString("rdate");
                            event_thumb = jsonArray.getJSONObject(i).getString("image_link");
                            String event_view_url = jsonArray.getJSONObject(i).getString("v_link");
                            String event_result_url = jsonArray.getJSONObject(i).getString("rst_v_link");
                            image_array[i] = event_thumb;
                            // The button string is label, comma, absolute URL, and a non-empty
                            // result link wins over the detail link. For example, an empty
                            // rst_v_link with v_link "/ev/view?id=3" gives the detail label, a
                            // comma and SERVER_URL + "/ev/view?id=3".
                            if(event_result_url.length()>0) {
                                link_url = "결과보기,"+Consts.SERVER_URL+event_result_url;
                            }else{
                                link_url = "상세보기,"+Consts.SERVER_URL+event_view_url;
                            }

                            EventListItem eventListItem = new EventListItem(event_thumb, event_content, event_date_content, event_result_date_content, link_url);
                            eventListItems.add(eventListItem);
                        }

                        event_list = findViewById(R.id.event_list);
                        eventListAdp = new EventListAdp(getApplicationContext(), R.layout.list_event_item, eventListItems);

                        // After one successful download run the flag stays true. Later visits then
                        // skip downloading while every thumbnail is still in the cache directory.
                        boolean isCached = true;
                        for (String image : image_array) {
                            String imageUrl = Consts.SERVER_URL + image;
                            // The cache file name is the last path segment from its slash up to
                            // the first dot, so "/upload/ev1.jpg" maps to cacheDir + "/ev1";
                            // EventListAdp looks images up by the same rule. An empty array leaves
                            // isCached true.
                            isCached &= new File(getCacheDir().getAbsolutePath() + imageUrl.substring(imageUrl.lastIndexOf("/")).split("\\.")[0]).exists();
                        }
                        if(Consts.cache_set.getBoolean("eventList_complete", false) && isCached) {

                            dialog.dismiss();

                            event_list.setAdapter(eventListAdp);

                        } else {

                            // Reassigning task makes onDestroy cancel the image download rather
                            // than the finished data request.
                            task = new DownImageFromServer(getApplicationContext(), new DownImageFromServer.OnTaskCompleted() {
                                @Override
                                public void onTaskCompleted(boolean result) {
                                    // Only a true result stores the flag. The spinner closes and
                                    // the list shows either way, without the missing images.
                                    if (result) {

                                        Consts.cache_set_editor.putBoolean("eventList_complete", result);
                                        Consts.cache_set_editor.commit();
                                    }

                                    dialog.dismiss();

                                    event_list.setAdapter(eventListAdp);
                                }
                            }).execute(image_array);

                        }

                        eventListAdp.setOnButtonClickListener(new EventListAdp.onButtonClickListener() {
                            @Override
                            public void onListClick(final EventListItem eventListItem, int position) {
                                // Opens the URL part after the comma.
                                consts.openChrome(eventListItem.getEvent_list_button().split("\\,")[1]);
                            }
                        });

                    } catch (JSONException ex) {
                        // Reached when the JSON is malformed or a row lacks one of the read keys;
                        // the list is then left without an adapter.
                        System.out.println("예외 발생");
                        dialog.dismiss();
                        consts.customToast("데이터 로드에 실패했습니다.");
                    }


                } else {
                    dialog.dismiss();
                    consts.customToast("데이터 로드에 실패했습니다.");
                }
            }
        }).execute(Consts.SERVER_URL + Consts.EVENT_URL);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels whichever request is still assigned, so its completion callback does not run
        // after the screen is gone.
        task.cancel(true);
    }
}
