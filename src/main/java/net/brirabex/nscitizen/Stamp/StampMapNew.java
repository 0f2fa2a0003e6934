/*
 * Shows a guest's stamps on a Google map, using area and stamp data from one server endpoint keyed
 * by the guest code in shared preferences. That data fills a bottom grid of areas and becomes map
 * markers. Resuming connects a GoogleApiClient; its connection loads the map fragment, and the
 * ready map draws the markers. Location updates move a position marker and ask the server to grant
 * a stamp once the user is within 25 metres of it. Screens started with request code 1 return
 * result codes that make the map redraw every marker or zoom to one area, linked through the
 * "stamp1" to "stampN" marker keys and "code,limit,found,caught" marker titles.
 */
package net.brirabex.nscitizen.Stamp;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

import net.brirabex.nscitizen.Common.Consts;
import net.brirabex.nscitizen.Common.HttpDataConnect;
import net.brirabex.nscitizen.Guide.GuideFragmentActivity;
import net.brirabex.nscitizen.Navigation.NavActivity;
import net.brirabex.nscitizen.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener, map-ready callback, API-client connection callback and marker
 * click listener, so every entry point below is a method of this activity sharing the fields
 * declared here.
 */
public class StampMapNew extends NavActivity implements View.OnClickListener, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleMap.OnMarkerClickListener{
/**
 * Built once in onCreate with auto-management tied to this activity, connected in onResume and
 * disconnected in onPause; each connection reaches onConnected, which requests the map again.
 */
private GoogleApiClient mGoogleApiClient;

    /**
     * Null until onMapReady; ChangedLocationAtStamp checks for that, while the click, result and
     * zoom paths expect the map to be set already.
     */
    GoogleMap mMap;
    /**
     * Shared cursor: initStampMarker leaves it on the last marker it added and
     * ChangedLocationAtStamp moves it while scanning, so nothing should rely on where it points
     * between calls.
     */
    Marker stamp_markers;

    Intent intent;
    int layout_item;

    StampGridAdp stampGridAdp;
    ArrayList<StampGridItem> stampGridItems = new ArrayList<StampGridItem>();
    /**
     * Replaced with a fresh builder at the start of initStampMarker and zoomToSelectedTourlist,
     * and filled inside their response callbacks.
     */
    LatLngBounds.Builder stampBoundsBuilder;
    /**
     * hashStamp_num counts markers added in the current initStampMarker response and supplies the
     * number in each new key; list_margin is the list's target bottom margin, 0 when open and -300
     * when closed, before calculateDp.
     */
    int hashStamp_num, area_num, list_margin = 0;

    SupportMapFragment stampMapFragment;

    /**
     * geted_area_cd and list_idx arrive with result code 200; list_idx is a 1-based area position
     * held as a string, and null makes zoomToSelectedTourlist look the position up from the area
     * code.
     */
    String stampMap_data, list_idx, more_find_area_cd, geted_area_cd;

    LinearLayout stamp_list_wrap;
    TextView stamp_list_tourlistName, stamp_list_mapType_text;
    CameraUpdate selectedStampCamera;
    /**
     * Filled by zoomToSelectedTourlist: selectedAreaIdx ends as the sum of stamp limits up to and
     * including the chosen area, and stamp_limit_count_byArea as the chosen area's own limit.
     */
    int selectedAreaIdx, stamp_limit_count_byArea;
    GridView stamp_grid;

    /**
     * Last fix seen by ChangedLocationAtStamp, stored even when the map is not ready yet.
     */
    double current_lat, current_lng;
    Marker myMarker;
    ImageView stamp_list_botton_arw;

    /**
     * isReceiveResultCode is raised by every onActivityResult call and stops initStampMarker from
     * fitting the camera to all stamps; only result codes 201 and 203 clear it.
     */
    boolean isListOpened = false, isSatelliteMode= false, isReceiveResultCode = false;

    LocationManager lm;

    /**
     * onMapReady draws markers only while this map is empty; no code in this class adds entries to
     * it.
     */
    HashMap<String,Marker> hashAreaMarker = new HashMap<>();
    /**
     * Stamp markers keyed "stamp1", "stamp2" and so on in the order initStampMarker adds them; the
     * proximity scan and the area zoom rebuild keys from a counter, so numbering must start at 1
     * and have no gaps.
     */
    HashMap<String,Marker> hashStampMarker = new HashMap<>();

    String area_cd;
    LatLngBounds.Builder selectedBoundsBuilder;
    /**
     * Created anew in each onResume; its cache_set preferences hold the guest code, the saved area
     * count and the guide flag read below.
     */
    Consts consts;

    @Override
    public int getLayoutId(){
        return R.layout.activity_stamp_map;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

            // Registers the location and Places APIs with auto-management and a null failure
            // listener; only the connection callback is used here, to obtain the map.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, null)
                    .addConnectionCallbacks(this)
                    .addApi(LocationServices.API)
                    .addApi(Places.GEO_DATA_API)
                    .addApi(Places.PLACE_DETECTION_API).build();

            //쉐어드 프리퍼런스 초기화
            consts.cache_set = getSharedPreferences("cache_set", MODE_PRIVATE);
            consts.cache_set_editor = consts.cache_set.edit();

            // Until the stampIsChecked preference is true, every creation of this activity first
            // opens the guide screen on top of it.
            if (!consts.cache_set.getBoolean("stampIsChecked", false)) {
                intent = new Intent(getApplicationContext(), GuideFragmentActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
    }

    protected void onResume(){
        super.onResume();

        // Must run before the request below, whose URL and callback both read consts.
        consts = new Consts(getApplicationContext());
        intent = getIntent();

        // Connecting leads to onConnected, getMapAsync and onMapReady, which draws the markers;
        // onPause disconnects, so this chain repeats on every resume.
        mGoogleApiClient.connect();

        //-----------레이아웃 상단 변수 선언----------

        RelativeLayout stamp_list_storage = findViewById(R.id.stamp_list_storage);
        ImageView stamp_list_guide = findViewById(R.id.stamp_list_guide);

        //-----------하단리스트 레이아웃 변수----------

        stamp_list_wrap = findViewById(R.id.stamp_list_wrap);
        RelativeLayout stamp_list_botton = findViewById(R.id.stamp_list_botton);
        RelativeLayout stamp_list_mapType = findViewById(R.id.stamp_list_mapType);
        stamp_list_tourlistName = findViewById(R.id.stamp_list_tourlistName);
        stamp_list_botton_arw = findViewById(R.id.stamp_list_botton_arw);
        stamp_list_mapType_text = findViewById(R.id.stamp_list_mapType_text);


        // Emptied first so that each resume rebuilds the grid instead of appending a second copy
        // of every area.
        stampGridItems.clear();

        // 스탬프 DATA 호출 - 호출 후 리스트에 출력
        new HttpDataConnect(this.getApplicationContext(), new HttpDataConnect.OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String s) {

                // The text "null" means no data; any other text is parsed, and a JSON error ends
                // the loop and only prints a message, so the adapter is not replaced.
                if (!s.equals("null")) {
                    try {
                        JSONArray response = new JSONObject(s).getJSONArray("data").getJSONObject(0).getJSONArray("area");
                        // Saved so that onDestroy knows how many gridView flags to reset.
                        consts.cache_set_editor.putInt("areaLength", response.length());
                        consts.cache_set_editor.commit();

                        String area_nm, stamp_count, stamp_limit, stamp_found_count, area_img_url, area_link_url;

                        for (int ii = 0; response.length() > ii; ii++) {

                            area_nm = response.getJSONObject(ii).getString("area_nm");
                            stamp_count = response.getJSONObject(ii).getString("stamp_count");
                            stamp_limit = response.getJSONObject(ii).getString("stamp_limit");
                            stamp_found_count = response.getJSONObject(ii).getString("stamp_found_count");

                            if (geted_area_cd != null) {
                                if (response.getJSONObject(ii).getString("area_cd").equals(geted_area_cd)) {
                                    area_cd = response.getJSONObject(ii).getString("area_cd") + geted_area_cd;
                                } else {
                                    area_cd = response.getJSONObject(ii).getString("area_cd");
                                }
                            } else {
                                area_cd = response.getJSONObject(ii).getString("area_cd");
                            }
                            area_img_url = response.getJSONObject(ii).getString("area_img_url");
                            area_link_url = response.getJSONObject(ii).getString("area_link_url");

                            // One grid item per area in server order, keeping the counts as the
                            // server's strings; the popup's list_idx depends on this order
                            // matching the server list.
                            StampGridItem stampGridItem = new StampGridItem(R.layout.grid_stamp_searching_item, stamp_count, stamp_limit, stamp_found_count, area_nm, area_cd, area_img_url, area_link_url);
                            stampGridItems.add(stampGridItem);
                        }

                        stamp_grid = findViewById(R.id.stamp_grid);
                        stampGridAdp = new StampGridAdp(getApplicationContext(),R.layout.grid_stamp_searching_item,stampGridItems);
                        stamp_grid.setAdapter(stampGridAdp);

                        // A tapped cell opens StampPopup with its 1-based position as list_idx, so
                        // the third cell sends "3"; the popup's result returns to onActivityResult
                        // under request code 1.
                        stampGridAdp.setOnButtonClickListener(new StampGridAdp.onButtonClickListener() {
                            @Override
                            public void onListClick(StampGridItem stampGridItem, int position) { // Grid View 클릭했을 때
                                Intent intent = new Intent(getApplicationContext(), StampPopup.class);
                                intent.putExtra("area_nm", stampGridItem.getStamp_title());
                                intent.putExtra("stamp_count_byArea", stampGridItem.getStamp_totalScore());
                                intent.putExtra("stamp_limit_count_byArea", stampGridItem.getStamp_limitScore());
                                intent.putExtra("stamp_get_count_byArea", stampGridItem.getStamp_currentScore());
                                intent.putExtra("area_cd", stampGridItem.getStamp_code());
                                intent.putExtra("area_img_url", stampGridItem.getStamp_img_url());
                                intent.putExtra("area_link_url", stampGridItem.getStamp_link_url());
                                intent.putExtra("list_idx", Integer.toString(position + 1));
                                // Grid taps always send "N", while marker taps send the tapped
                                // stamp's own caught flag.
                                intent.putExtra("is_catched", "N");
                                startActivityForResult(intent, 1);
                                overridePendingTransition(R.anim.fade_in,R.anim.fade_out);

                            }
                        });
                    } catch (JSONException e) {
                        System.out.println("예외 발생");
                    }
                }
            }
        }).execute(Consts.SERVER_URL+ Consts.STAMP_URL+consts.cache_set.getString("guest_code","null"));

        // All four views are routed to onClick, which tells them apart by view id.
        stamp_list_storage.setOnClickListener(this);
        stamp_list_guide.setOnClickListener(this);
        stamp_list_botton.setOnClickListener(this);
        stamp_list_mapType.setOnClickListener(this);

        // Location updates start here and again whenever a camera move settles after a redraw or
        // zoom; onPause stops them.
        locationServiceSwitch(true, true);
    }

    @Override
    public void onClick(View view){

        switch (view.getId()) {
            case R.id.stamp_list_guide:

                //=================== 스탬프 가이드

                intent = new Intent(getApplicationContext(), GuideFragmentActivity.class);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;

            case R.id.stamp_list_storage:

                //=================== 보관함

                intent = new Intent(getApplicationContext(), StampStorage.class);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;

            case R.id.stamp_list_botton:

                // Closing targets a bottom margin of -300 and opening targets 0, both passed
                // through calculateDp, and the arrow icon is flipped to match.
                if(isListOpened){
                    list_margin = -300;
                    isListOpened = false;
                    stamp_list_botton_arw.setImageResource(R.drawable.ic_stamp_list_up);
                } else {
                    isListOpened = true;
                    list_margin = 0;
                    stamp_list_botton_arw.setImageResource(R.drawable.ic_stamp_list_down);
                }

                // Animates from the margin currently in the layout params to the target over 500
                // ms; each frame writes the value into the params and requests layout, since
                // editing the params field alone does not trigger a new layout pass.
                ValueAnimator anim = ValueAnimator.ofInt(((ViewGroup.MarginLayoutParams) stamp_list_wrap.getLayoutParams()).bottomMargin, consts.calculateDp(list_margin));
                anim.setDuration(500);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Integer value = (Integer) animation.getAnimatedValue();
                        ((ViewGroup.MarginLayoutParams) stamp_list_wrap.getLayoutParams()).bottomMargin = value.intValue();
                        stamp_list_wrap.requestLayout();
                    }
                });
                anim.start();

                break;

            // isSatelliteMode switches between hybrid and normal map types, and the label text
            // comes from consts.stringToresource using a resource name.
            case R.id.stamp_list_mapType:
                if(!isSatelliteMode){
                    isSatelliteMode = true;
                    stamp_list_mapType_text.setText(consts.stringToresource("stamp_mapType_button1", "string"));
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                } else {
                    isSatelliteMode = false;
                    stamp_list_mapType_text.setText(consts.stringToresource("stamp_mapType_button2", "string"));
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data){

        // Raised first so that the marker reload reached through onResume, which Android calls
        // after onActivityResult, skips the camera fit over all stamps.
        isReceiveResultCode = true;

        if(requestCode == 1){

            // Any result under request code 1 first collapses an open list using the same
            // animation as onClick.
            if(isListOpened){
                list_margin = -300;
                isListOpened = false;
                stamp_list_botton_arw.setImageResource(R.drawable.ic_stamp_list_up);
                ValueAnimator anim = ValueAnimator.ofInt(((ViewGroup.MarginLayoutParams) stamp_list_wrap.getLayoutParams()).bottomMargin, consts.calculateDp(list_margin));
                anim.setDuration(500);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Integer value = (Integer) animation.getAnimatedValue();
                        ((ViewGroup.MarginLayoutParams) stamp_list_wrap.getLayoutParams()).bottomMargin = value.intValue();
                        stamp_list_wrap.requestLayout();
                    }
                });
                anim.start();
            }

            // Only result 200 carries area_cd and list_idx. Result 202 carries only the area code,
            // so zoomToSelectedTourlist looks that area's list_idx up.
            if(resultCode == 200){
                // Kept in fields because the delayed runnable, zoomToSelectedTourlist and the grid
                // build in onResume read them later.
                geted_area_cd = data.getStringExtra("area_cd");
                list_idx = data.getStringExtra("list_idx");
            }

            // Created on the main thread, so the runnable below runs there 600 ms after this
            // method returns.
            Handler mHandler = new Handler();

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    switch (resultCode) {

                        case 200:

                            // Zooms to the area the popup reported, using the list_idx that came
                            // with the same result.
                            zoomToSelectedTourlist(geted_area_cd);
                            break;

                        case 201:

                            // Codes 201 and 203 drop the chosen area and redraw every marker;
                            // clearing the flag right after the call turns the fit-to-all-stamps
                            // step of initStampMarker back on.
                            geted_area_cd = null;
                            initStampMarker();
                            isReceiveResultCode = false;
                            break;

                        case 202:

                            // Code 202 carries only an area code, so list_idx is cleared and
                            // zoomToSelectedTourlist finds that area's position in the server
                            // list.
                            more_find_area_cd = data.getStringExtra("MORE_FIND_STAMP_AREA_CD");
                            list_idx = null;
                            zoomToSelectedTourlist(more_find_area_cd);
                            break;

                        case 203:
                            consts.customToast("해당지역의 스탬프를 모두 획득하셨습니다.");
                            geted_area_cd = null;
                            initStampMarker();
                            isReceiveResultCode = false;
                            break;

                        // Any other code, RESULT_OK and RESULT_CANCELED included, only gives the
                        // map its gestures back.
                        default :
                            mMap.getUiSettings().setAllGesturesEnabled(true);
                            break;
                    }
                }
            }, 600);
        }
    }

    @Override
    protected void onPause(){
        super.onPause();

        // Stops location updates and removes the position marker before the client disconnects;
        // onResume turns updates on again and the next fix recreates the marker.
        locationServiceSwitch(false, false);
        mGoogleApiClient.disconnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 스탬프 그리드뷰 sharedpreference 상태 초기화
        for(int i=0; consts.cache_set.getInt("areaLength",0) > i; i++) {
            // Resets the flags gridView0 to gridView(n-1), where n is the area count saved by the
            // last area response; with no saved count the loop does nothing.
            consts.cache_set_editor.putBoolean("gridView"+i, false);
        }
        consts.cache_set_editor.commit();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // The map fragment is only asked for its map once the client connects; the map then
        // arrives in onMapReady.
        stampMapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.stamp_map);
        stampMapFragment.getMapAsync(this);
    }

    @Override
    public void onConnectionSuspended(int cause) {}

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap =  googleMap;

        if(hashAreaMarker.size() == 0){
            initStampMarker();
        }
        mMap.setOnMarkerClickListener(this);
    }

    /**
     * Returning true consumes every tap, so the map never shows its default info window or
     * recentres on the marker.
     */
    @Override
    public boolean onMarkerClick(final Marker marker){

        // 내 위치 마커는 제목이 없고 스탬프가 아니다
        if (marker.getTitle() == null) {
            return true;
        }

        // Titles are "code,limit,found,caught", so index 3 is the Y or N caught flag that is
        // passed on to the popup.
        final String temp_judging_isCatched = marker.getTitle().split(",")[3];

        // Fetches the area list again so that the popup gets the area's counts from the latest
        // response.
        new HttpDataConnect(this.getApplicationContext(), new HttpDataConnect.OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String s) {

                if (!s.equals("null")) {
                    try {
                        JSONArray response = new JSONObject(s).getJSONArray("data").getJSONObject(0).getJSONArray("area");

                        consts.cache_set_editor.putInt("areaLength", response.length());
                        consts.cache_set_editor.commit();

                        String area_cd, area_nm, stamp_count, stamp_limit, stamp_found_count, area_img_url, area_link_url;
                        for(int ii =0 ; response.length() > ii ; ii ++) {

                            // Turns the stamp code into an area code by replacing "STAMP" with
                            // "AREA" and keeping six characters, so an example "STAMP0312" becomes
                            // "AREA03"; each matching area opens the popup with list_idx set to
                            // its 1-based position.
                            if(response.getJSONObject(ii).getString("area_cd").equals(marker.getTitle().split(",")[0].replace("STAMP", "AREA").substring(0, 6))){

                                area_cd = response.getJSONObject(ii).getString("area_cd");
                                area_nm = response.getJSONObject(ii).getString("area_nm");
                                stamp_count = response.getJSONObject(ii).getString("stamp_count");
                                stamp_limit = response.getJSONObject(ii).getString("stamp_limit");
                                stamp_found_count = response.getJSONObject(ii).getString("stamp_found_count");
                                area_img_url = response.getJSONObject(ii).getString("area_img_url");
                                area_link_url = response.getJSONObject(ii).getString("area_link_url");

                                Intent intent = new Intent(getApplicationContext(), StampPopup.class);
                                intent.putExtra("area_cd", area_cd);
                                intent.putExtra("area_nm", area_nm);
                                intent.putExtra("stamp_count_byArea", stamp_count);
                                intent.putExtra("stamp_limit_count_byArea", stamp_limit);
                                intent.putExtra("stamp_get_count_byArea", stamp_found_count);
                                intent.putExtra("area_img_url", area_img_url);
                                intent.putExtra("area_link_url", area_link_url);
                                intent.putExtra("list_idx", Integer.toString(ii+1));
                                intent.putExtra("is_catched", temp_judging_isCatched);
                                startActivityForResult(intent, 1);
                                overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                            }
                        }
                    } catch (JSONException e) {
                        System.out.println("예외 발생");
                    }
                }
            }
        }).execute(Consts.SERVER_URL+ Consts.STAMP_URL+consts.cache_set.getString("guest_code","null"));
        //스탬프 호출

        return true;
    }

    /**
     * True requests GPS and network updates at most every 100 ms or 1 m, but only on API 21 or
     * newer with fine and coarse permission both granted and com_type true; otherwise nothing is
     * requested and nothing is reported. False removes the listener and the position marker.
     */
    public void locationServiceSwitch(boolean location_switch, boolean com_type){
        System.out.println("@@@@@@@@@@@@@@@@@@ locationServiceSwitch ");
        // Looked up again on every call, so the off branch has a manager even after an earlier off
        // call set lm to null.
        lm = (LocationManager)getSystemService(LOCATION_SERVICE);
        if(location_switch) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&  ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                if (lm != null) {
                    if (com_type) {
                        System.out.println("@@@@@@@@@@@@@@@@@@ locationServiceSwitch2 ");
                        // Both providers feed the same listener; requesting again with that
                        // listener replaces its earlier registration for the provider, so repeated
                        // calls do not stack up listeners.
                        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 1.0f, mLocationListener);
                        lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100, 1.0f, mLocationListener);
                    }
                } else {
                    System.out.println("@@@@@@@@@@@@@@@@@@ locationServiceSwitch " + lm);
                }
            }
        }else{

            lm.removeUpdates(mLocationListener);
            lm = null;

            if(myMarker != null){
                myMarker.remove();
                myMarker = null;
            }
        }
    }

    /**
     * Only location changes are used; status and provider events are ignored.
     */
    public LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

            System.out.println(" @@@@@@@@@@@@@@@@@@@@ on");

            ChangedLocationAtStamp(location);
        }
        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) { }
        @Override
        public void onProviderEnabled(String s) { }
        @Override
        public void onProviderDisabled(String s) { }
    };

    /**
     * Finds the drawable by name in this package and scales it to exactly width by height without
     * filtering; callers pass sizes from calculateDp, such as 24 by 31 for the position marker.
     */
    public Bitmap resizeMapIcons(String iconName, int width, int height) {
        Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(iconName, "drawable", getPackageName()));
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(imageBitmap, width, height, false);

        return resizedBitmap;
    }

    /**
     * Each fix moves or creates the position marker and recentres the camera, then scans stamp1
     * upward, refreshing icons until it reaches the first stamp closer than 25 metres, which is
     * the only one that can be claimed.
     */
    public void ChangedLocationAtStamp(Location location){

        current_lat = location.getLatitude();
        current_lng = location.getLongitude();

        // 지도가 아직 준비되지 않았으면 이 위치로는 아무것도 하지 않는다
        if (mMap == null) {
            return;
        }

        // The position marker gets no title, which is how onMarkerClick recognises and ignores
        // taps on it.
        if(myMarker != null){
            myMarker.setPosition(new LatLng(current_lat, current_lng));
        }else{
            myMarker = mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(current_lat, current_lng)).icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("marker_current_position",consts.calculateDp(24), consts.calculateDp(31)))));
        }
        // Recentres on every fix, and each camera stop also runs whichever idle listener was set
        // last, re-requesting location updates.
        setMyPosition(current_lat, current_lng);

        // 반경 25m 안에 들어온 첫 StampMarker 찾기
        if(hashStampMarker.size() > 0){

            // Keys are rebuilt from the loop index, which relies on the gap-free stamp1 to stampN
            // numbering made by initStampMarker.
            for(int i = 0; i < hashStampMarker.size(); i ++){
                stamp_markers = hashStampMarker.get("stamp"+(i + 1));

                // distanceTo measures in metres, so a stamp 24.9 m away passes the 25 m test below
                // and one exactly 25 m away does not.
                Location current_point = new Location("myLocation");
                current_point.setLatitude(current_lat);
                current_point.setLongitude(current_lng);

                Location stamp_point = new Location("stampLocation");
                stamp_point.setLatitude(stamp_markers.getPosition().latitude);
                stamp_point.setLongitude(stamp_markers.getPosition().longitude);

                // 내가 설정한 반경안에 들어오면 result.
                if (current_point.distanceTo(stamp_point) < 25) {

                    if (stamp_markers.getSnippet() != null) {//활성화 시키기
                        // Only stamps with snippet "inactive" get the active icon and a claim
                        // request; the snippet stays "inactive" until the server answers true, so
                        // each fix inside the radius sends the claim again until then.
                        if (stamp_markers.getSnippet().equals("inactive") && !stamp_markers.getSnippet().equals("geted")) {//비활성화되어있을때만 실행
                            stamp_markers.setIcon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("marker_stamp_active",consts.calculateDp(40), consts.calculateDp(40))));

                            // 스탬프 획득 여부 확인 - data.message 값은 true 또는 false.
                            // 응답 전에 다음 위치가 stamp_markers 를 옮겨도 요청한 마커를 쓴다
                            final Marker requested_marker = stamp_markers;

                            new HttpDataConnect(getApplicationContext(), new HttpDataConnect.OnTaskCompleted() {
                                @Override
                                public void onTaskCompleted(String s) {

                                    if (!s.equals("null")) {
                                        try {
                                            // Only a "true" message marks the stamp caught;
                                            // StampGotcha receives the stamp code under the extra
                                            // name area_cd, and its result returns under request
                                            // code 1 like the popups.
                                            if (Boolean.parseBoolean(new JSONObject(s).getJSONObject("data").getString("message"))) {

                                                requested_marker.setSnippet("geted");

                                                intent = new Intent(getApplicationContext(), StampGotcha.class);
                                                intent.putExtra("area_cd", requested_marker.getTitle().split(",")[0]);
                                                startActivityForResult(intent, 1);
                                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                            }
                                        } catch (JSONException e) {
                                            System.out.println("예외 발생");
                                        }
                                    }
                                }
                            }).execute(Consts.SERVER_URL + Consts.INIT_STAMP_URL + "?guest_cd=" + consts.cache_set.getString("guest_code", "null") + "&stamp_cd=" + stamp_markers.getTitle().split(",")[0]);
                        }
                    }
                    // Stops at the first stamp inside the radius, so stamps numbered after it keep
                    // their current icons until a later fix.
                    break;

                } else {
                    // Outside the radius the icon follows the snippet: caught stamps show the
                    // caught icon and inactive ones return to the inactive icon, undoing an active
                    // icon once the user walks away.
                    if (stamp_markers.getSnippet().equals("geted")) {//스탬프가 가지고있는 정보가 얻은거라면 얻은마커로

                        stamp_markers.setIcon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("marker_stamp_geted", consts.calculateDp(40), consts.calculateDp(40))));


                    } else {//얻은게 아니고 근방에 없으면 비활성 마커
                        if (stamp_markers.getSnippet().equals("inactive")) {

                            stamp_markers.setIcon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("marker_stamp_inactive", consts.calculateDp(40), consts.calculateDp(40))));
                        }
                    }
                }
            }
        }
    }

    /**
     * Reloads every stamp marker from the server, removes the old ones, adds one marker per stamp
     * numbered across areas in response order and, unless a result is being handled, animates the
     * camera to fit them all.
     */
    public void initStampMarker(){
        hashStamp_num = 0;
        stampBoundsBuilder = new LatLngBounds.Builder();

        new HttpDataConnect(getApplicationContext(), new HttpDataConnect.OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String s) {

                if (!s.equals("null")) {

                    try {
                        // Gestures stay off during the rebuild; they come back in the idle
                        // listener below, after a JSON error, or through the default and zoom
                        // cases in onActivityResult.
                        mMap.getUiSettings().setAllGesturesEnabled(false);

                        JSONArray response = new JSONObject(s).getJSONArray("data").getJSONObject(0).getJSONArray("area");

                        String stamp_id, stamp_name;

                        // The old markers are removed from the map before their keys are reused.
                        for(int i = 0; i < hashStampMarker.size(); i++){

                            Marker renewal_hashStamp_marker = hashStampMarker.get("stamp"+(i + 1));
                            if (renewal_hashStamp_marker != null) {
                                renewal_hashStamp_marker.remove();
                            }
                        }
                        hashStampMarker.clear();

                        for(int s1 = 0; response.length() > s1; s1 ++){

                            stamp_id = response.getJSONObject(s1).getString("area_cd");
                            stamp_name= response.getJSONObject(s1).getString("area_nm");

                            final String stamp_limit = response.getJSONObject(s1).getString("stamp_limit");
                            final String stamp_current = response.getJSONObject(s1).getString("stamp_found_count");

                            final JSONArray stamp_list = response.getJSONObject(s1).getJSONArray("stamp_list");

                            for(int ii = 0; ii < stamp_list.length(); ii++){

                                JSONObject stamp = stamp_list.getJSONObject(ii);
                                final String stampCode = stamp.getString("stamp_cd");
                                final String isCatched = stamp.getString("isCatched");

                                MarkerOptions markerOptions = new MarkerOptions();

                                // position is a two-element array of numeric strings, latitude
                                // first and longitude second.
                                double stampLat = Double.parseDouble(stamp.getJSONArray("position").getString(0));
                                double stampLon = Double.parseDouble(stamp.getJSONArray("position").getString(1));

                                // Caught stamps get the caught icon and snippet "geted", and the
                                // rest start as "inactive"; the title packs code, limit, found
                                // count and caught flag for onMarkerClick and
                                // ChangedLocationAtStamp.
                                if(isCatched.equals("Y")){
                                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("marker_stamp_geted",consts.calculateDp(40), consts.calculateDp(40))))
                                            .position(new LatLng(stampLat, stampLon))
                                            .title(stampCode + "," + stamp_limit + "," + stamp_current + "," + isCatched)
                                            .snippet("geted");
                                } else {
                                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("marker_stamp_inactive",consts.calculateDp(40), consts.calculateDp(40))))
                                            .position(new LatLng(stampLat, stampLon))
                                            .title(stampCode + "," + stamp_limit + "," + stamp_current + "," + isCatched)
                                            .snippet("inactive");
                                }

                                // Every stamp widens the bounds that the fit-all camera move uses.
                                stampBoundsBuilder.include(markerOptions.getPosition());

                                stamp_markers = mMap.addMarker(markerOptions);
                                hashStamp_num++;

                                // Numbering runs on across areas: two stamps in the first area and
                                // three in the second give stamp1 and stamp2, then stamp3 to
                                // stamp5, which is the layout zoomToSelectedTourlist rebuilds from
                                // stamp limits.
                                hashStampMarker.put("stamp"+hashStamp_num, stamp_markers);
                            }
                        }

                        // The map was emptied and every key is distinct, so the counts match after
                        // a full pass and isReceiveResultCode decides; the fit uses 150 px
                        // padding.
                        if(hashStamp_num == hashStampMarker.size() && !isReceiveResultCode){
                            LatLngBounds bounds = stampBoundsBuilder.build();
                            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 150);
                            mMap.animateCamera(cu);

                            // The idle listener stays set after this move, so every later camera
                            // stop also re-enables gestures and re-requests location updates until
                            // zoomToSelectedTourlist replaces it.
                            mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                                @Override
                                public void onCameraIdle() {
                                    mMap.getUiSettings().setAllGesturesEnabled(true);
                                    locationServiceSwitch(true, true);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        System.out.println("예외 발생");
                        mMap.getUiSettings().setAllGesturesEnabled(true);
                    }
                } else{
                    System.out.println("eeeeeeeeeeee ; 스탬프 로드실패");
                }
            }
        }).execute(Consts.SERVER_URL+ Consts.STAMP_URL+consts.cache_set.getString("guest_code","null"));
    }

    /**
     * Zooms to one area's stamps, found through its 1-based position in the server's area list;
     * the area's markers are expected at consecutive keys, as many as its stamp_limit.
     */
    public void zoomToSelectedTourlist(String findArea_cd){

        mMap.getUiSettings().setAllGesturesEnabled(false);

        // Parses characters 4 and 5 of the area code, so the example "AREA03" gives 3.
        area_num = Integer.parseInt(findArea_cd.substring(4,6));

        stampBoundsBuilder = new LatLngBounds.Builder();

        selectedAreaIdx = 0;
        new HttpDataConnect(this.getApplicationContext(), new HttpDataConnect.OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String s) {

                if (!s.equals("null")) {
                    try {
                        JSONArray response = new JSONObject(s).getJSONArray("data").getJSONObject(0).getJSONArray("area");

                        String area_cd;
                        // 지역코드만 받은 경우(202) 목록에서 그 지역의 순번을 찾는다
                        for (int ii = 0; list_idx == null && ii < response.length(); ii++) {
                            if (response.getJSONObject(ii).getString("area_cd").equals(findArea_cd)) {
                                list_idx = Integer.toString(ii + 1);
                            }
                        }

                        // Summing the limits of the first list_idx areas gives the key number of
                        // the chosen area's last stamp: with limits 2, 3 and 1 and list_idx "2",
                        // selectedAreaIdx becomes 5 and the loop below visits stamp3 to stamp5.
                        for (int ii = 0; ii < Integer.parseInt(list_idx); ii++) {//열린리스트가 리턴해준 몇번째 리스트냐

                            area_cd = response.getJSONObject(ii).getString("area_cd");
                            stamp_limit_count_byArea = Integer.parseInt(response.getJSONObject(ii).getString("stamp_limit"));
                            selectedAreaIdx += stamp_limit_count_byArea;
                        }

                        for (int i = selectedAreaIdx - stamp_limit_count_byArea + 1; i < selectedAreaIdx + 1; i++) {

                            // A single-stamp area zooms to level 15 on that stamp, while larger
                            // areas collect their stamps into bounds fitted with 450 px padding.
                            if (stamp_limit_count_byArea == 1) {
                                selectedStampCamera = CameraUpdateFactory.newLatLngZoom(hashStampMarker.get("stamp" + i).getPosition(), 15);

                            } else {
                                stampBoundsBuilder.include(hashStampMarker.get("stamp" + i).getPosition());
                            }
                        }

                        if (stamp_limit_count_byArea > 1) {
                            LatLngBounds bounds = stampBoundsBuilder.build();
                            selectedStampCamera = CameraUpdateFactory.newLatLngBounds(bounds, 450);
                        }

                        mMap.animateCamera(selectedStampCamera);
                        // Replaces any earlier idle listener; once the zoom settles, gestures
                        // return and location updates are requested again.
                        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                            @Override
                            public void onCameraIdle() {
                                mMap.getUiSettings().setAllGesturesEnabled(true);
                                locationServiceSwitch(true, true);
                            }
                        });
                    } catch (JSONException e) {
                        System.out.println("예외 발생");
                    }
                }
            }
        }).execute(Consts.SERVER_URL + Consts.STAMP_URL + consts.cache_set.getString("guest_code", "null"));
    }

    /**
     * Expects myMarker to exist; ChangedLocationAtStamp creates it before calling here.
     */
    public void setMyPosition(double lat, double lng){
        LatLng myLatlng = new LatLng(lat, lng);

        myMarker.setPosition(myLatlng);
        mMap.animateCamera(CameraUpdateFactory.newLatLng(myLatlng));
    }
}
