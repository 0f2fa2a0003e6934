/*
 * Shows the guest's stamp areas on a map, with a sliding grid panel that lists the same areas. On
 * each resume the area data is fetched into the grid, while the location API client connects; its
 * connection loads the map fragment, and the first map load places one marker per area through
 * ChangedLocationAtArea. Choosing an area from the grid or a marker opens StampPopup with request
 * code 1, and a result of 200 with an area code makes initStampMarker replace the area markers
 * with that area's stamp markers and fit the camera to them. Each location fix moves the user's
 * marker and marks stamps within 25 m as tappable by setting their snippet to "true"; tapping such
 * a stamp calls the server and opens StampGotcha on success. Marker titles and snippets carry
 * comma-joined values that onMarkerClick splits back by position, so the order in which they are
 * built and the order in which they are read must match.
 */
package net.brirabex.nscitizen.Stamp;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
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
 * Stamp 기능 이용 화면의 맵 액티비티
 */

public class StampMap extends NavActivity implements View.OnClickListener, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleMap.OnMarkerClickListener {
    /**
     * Grid rows are built from the server's "area" array in onResume and cleared before each
     * fetch, so the grid shows only the latest response.
     */
    ArrayList<StampGridItem> stampGridItems = new ArrayList<StampGridItem>();
    /**
     * Built in onCreate, and its onConnected callback is what starts loading the map, so no marker
     * code runs before it connects.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Assigned in onMapReady and null until then; the map-type toggle and all marker methods use
     * it directly.
     */
    GoogleMap mMap;
    Consts consts;
    ImageView stamp_list_botton_arw;
    SupportMapFragment stampMapFragment;
    GridView stamp_grid;
    StampGridAdp stampGridAdp;
    int layout_item;
    String area_cd;
    /**
     * Area code returned by the popup with result 200; initStampMarker builds stamp markers only
     * for the area whose "area_cd" equals it.
     */
    String geted_area_cd;
    Intent intent;
    /**
     * Target bottom margin of the list panel in dp: 0 when open and -300 when closed, passed
     * through consts.calculateDp before it is animated.
     */
    int list_margin = 0;
    LinearLayout stamp_list_wrap;
    TextView stamp_list_tourlistName;
    /**
     * Panel state, starting closed; it is toggled by the bottom button and forced to closed when a
     * popup returns while the panel is open.
     */
    boolean isListOpened = false;
    boolean isSatelliteMode = false;
    TextView stamp_list_mapType_text;
    /**
     * Area markers keyed "area0", "area1"… by their index in the server array; removal loops
     * rebuild keys from 0 up to size(), so the keys must stay contiguous.
     */
    HashMap<String, Marker> hashAreaMarker = new HashMap<>();
    /**
     * Stamp markers of the selected area keyed "stamp"+index in its stamp_list; the same
     * contiguous-key rule applies, and ChangedLocationAtStamp reads each marker's position from
     * here.
     */
    HashMap<String, Marker> hashStampMarker = new HashMap<>();
    Marker area_markers;
    Marker stamp_markers;
    Marker myMarker;
    LocationManager lm;
    /**
     * Latest fix written by ChangedLocationAtStamp and used for the 25 m distance checks.
     */
    double current_lat;
    double current_lng;
    /**
     * Both builders are recreated at the start of each load, so a camera fit covers only the
     * markers from that load.
     */
    LatLngBounds.Builder stampBoundsBuilder;
    LatLngBounds.Builder areaBoundsBuilder;

    String stampMap_data;

    @Override
    public int getLayoutId() {
        return R.layout.activity_stamp_map;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // enableAutoManage ties connecting and disconnecting to this activity's lifecycle; null is
        // passed as the failed-connection listener, so only a successful connection (onConnected)
        // has any effect here.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, null)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API).build();
        mGoogleApiClient.connect();

        // The preferences and editor are static fields on Consts; they are set here before
        // onResume reads "guest_code" and before onDestroy writes the per-area grid flags.
        Consts.cache_set = getSharedPreferences("cache_set", Context.MODE_PRIVATE);
        Consts.cache_set_editor = Consts.cache_set.edit();
        boolean isChecked = Consts.cache_set.getBoolean("stampIsChecked", false);

        //해당 맵이 생성될 때, 확인 표시를 하지 않을경우 가이드화면이동
        //처음에는 로컬에 isChecked가 false값으로 처리되어있다가
        //가이드화면을 닫을때, 체크표시값을 로컬에 세팅
        if (!isChecked) {
            intent = new Intent(getApplicationContext(), GuideFragmentActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

    }//onCreate()

    @Override
    protected void onResume() {
        super.onResume();

        // Recreated on each resume; the click handlers, animations and icon sizing all call its
        // calculateDp, so it has to exist before any click is handled.
        consts = new Consts(getApplicationContext());
        intent = getIntent();

        RelativeLayout stamp_list_storage = findViewById(R.id.stamp_list_storage);
        ImageView stamp_list_guide = findViewById(R.id.stamp_list_guide);
        stamp_list_wrap = findViewById(R.id.stamp_list_wrap);
        RelativeLayout stamp_list_botton = findViewById(R.id.stamp_list_botton);
        RelativeLayout stamp_list_mapType = findViewById(R.id.stamp_list_mapType);
        stamp_list_tourlistName = findViewById(R.id.stamp_list_tourlistName);
        stamp_list_botton_arw = findViewById(R.id.stamp_list_botton_arw);

        stamp_list_mapType_text = findViewById(R.id.stamp_list_mapType_text);

        // Clearing before the request keeps repeated resumes from appending duplicate rows; the
        // adapter is rebuilt from this list inside the callback.
        stampGridItems.clear();

        // grid 영역
        HttpDataConnect httpdataconnect = new HttpDataConnect(getApplicationContext(), new HttpDataConnect.OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String result) {
                // A result equal to the text "null" is skipped; on a JSON error the message is
                // only printed and the grid is left unset.
                if (!"null".equals(result)) {
                    try {

                        // Expected shape is {"data":[{"area":[{…}, …]}]}; only the first element
                        // of "data" is read.
                        JSONArray dataArray = new JSONObject(result).getJSONArray("data");
                        JSONArray jsonArray = dataArray.getJSONObject(0).getJSONArray("area");

                        // The area count is persisted so that onDestroy can reset the per-position
                        // "gridView" flags without needing this list.
                        Consts.cache_set_editor.putInt("areaLength", jsonArray.length());
                        Consts.cache_set_editor.commit();

                        // Each area becomes one grid item; for example stamp_count 5, stamp_limit
                        // 3 and stamp_found_count 1 give total "5", limit "3" and current "1", all
                        // kept as strings.
                        for (int i = 0; i < jsonArray.length(); i++) {

                            String stamp_title = jsonArray.getJSONObject(i).getString("area_nm");
                            String stamp_totalScore = jsonArray.getJSONObject(i).getString("stamp_count");
                            String stamp_limitScore = jsonArray.getJSONObject(i).getString("stamp_limit");
                            String stamp_currentScore = jsonArray.getJSONObject(i).getString("stamp_found_count");
                            String stamp_code = jsonArray.getJSONObject(i).getString("area_cd");
                            String stamp_img_url = jsonArray.getJSONObject(i).getString("area_img_url");
                            String stamp_link_url = jsonArray.getJSONObject(i).getString("area_link_url");

                            StampGridItem stampGridItem = new StampGridItem(R.layout.grid_stamp_searching_item,
                                    stamp_totalScore,
                                    stamp_limitScore,
                                    stamp_currentScore,
                                    stamp_title,
                                    stamp_code,
                                    stamp_img_url,
                                    stamp_link_url);


                            stampGridItems.add(stampGridItem);
                        }

                        // 그리드 뷰를 생성한다.
                        stamp_grid = findViewById(R.id.stamp_grid);
                        stampGridAdp = new StampGridAdp(getApplicationContext(), R.layout.grid_stamp_searching_item, stampGridItems);
                        stamp_grid.setAdapter(stampGridAdp); // 그리드 뷰에 어댑터 연결

                        // Request code 1 sends the popup's result to onActivityResult, which is
                        // the same path that area-marker taps use.
                        stampGridAdp.setOnButtonClickListener(new StampGridAdp.onButtonClickListener() {
                            @Override
                            public void onListClick(StampGridItem listClickStampGridItem, int position) {

                                Intent intent = new Intent(getApplicationContext(), StampPopup.class);

                                intent.putExtra("area_nm", listClickStampGridItem.getStamp_title());
                                intent.putExtra("stamp_count_byArea", listClickStampGridItem.getStamp_totalScore());
                                intent.putExtra("stamp_limit_count_byArea", listClickStampGridItem.getStamp_limitScore());
                                intent.putExtra("stamp_get_count_byArea", listClickStampGridItem.getStamp_currentScore());
                                intent.putExtra("area_cd", listClickStampGridItem.getStamp_code());
                                intent.putExtra("area_img_url", listClickStampGridItem.getStamp_img_url());
                                intent.putExtra("area_link_url", listClickStampGridItem.getStamp_link_url());
                                // 달성한 지역 칸은 누를 수 없으므로 비달성 뷰
                                intent.putExtra("is_catched", "N");
                                startActivityForResult(intent, 1);
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                            }
                        });


                    } catch (JSONException e) {
                        System.out.println("예외 발생");
                    }
                }
            }
        });
        // The URL ends with the stored guest code, or with the literal "null" when none is saved.
        httpdataconnect.execute(Consts.SERVER_URL + Consts.STAMP_URL + Consts.cache_set.getString("guest_code", "null"));

        // Listeners are re-attached on every resume because the views are looked up again each
        // time.
        stamp_list_storage.setOnClickListener(this);
        stamp_list_guide.setOnClickListener(this);
        stamp_list_botton.setOnClickListener(this);
        stamp_list_mapType.setOnClickListener(this);

    }//OnResume()

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.stamp_list_botton:
                ValueAnimator va;
                // Closing targets -300 dp and opening targets 0 dp; the arrow switches between the
                // up and down icons to match.
                if (isListOpened) {
                    list_margin = -300;
                    isListOpened = false;
                    stamp_list_botton_arw.setImageResource(R.drawable.ic_stamp_list_up);
                } else {
                    isListOpened = true;
                    list_margin = 0;
                    stamp_list_botton_arw.setImageResource(R.drawable.ic_stamp_list_down);
                }
                // The animation starts from the panel's current bottom margin rather than a fixed
                // value, so a tap during a running animation continues from wherever the panel is
                // and runs for 500 ms.
                va = ValueAnimator.ofInt(((ViewGroup.MarginLayoutParams) stamp_list_wrap.getLayoutParams()).bottomMargin, consts.calculateDp(list_margin));

                va.setDuration(500);
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Each frame writes the margin into the existing layout params, and
                        // requestLayout is what makes the new margin take effect.
                        Integer value = (Integer) animation.getAnimatedValue();

                        ((ViewGroup.MarginLayoutParams) stamp_list_wrap.getLayoutParams()).bottomMargin = value;

                        stamp_list_wrap.requestLayout();
                    }
                });
                va.start();
                break;

            case R.id.stamp_list_storage:

                intent = new Intent(getApplicationContext(), StampStorage.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;

            case R.id.stamp_list_guide:

                intent = new Intent(getApplicationContext(), GuideFragmentActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                break;
            case R.id.stamp_list_mapType:
                // Relies on mMap having been set by onMapReady; it flips between hybrid and normal
                // map types and shows the label for the other mode.
                if (!isSatelliteMode) {
                    isSatelliteMode = true;
                    stamp_list_mapType_text.setText(Consts.stringToresource("stamp_mapType_button1", "string"));
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

                } else {
                    isSatelliteMode = false;
                    stamp_list_mapType_text.setText(Consts.stringToresource("stamp_mapType_button2", "string"));
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                }
                break;
            default:
                break;
        }//switch

    }//onClick()

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {

        // Only result codes 200 to 203 continue; any other code, including the platform's
        // RESULT_OK (-1) and RESULT_CANCELED (0), returns without any change.
        switch (resultCode) {
            case 200:
            case 201:
            case 202:
            case 203:
                break;

            default:
                return;
        }


        // Request code 1 is used for the popup and for StampGotcha, so the results of both are
        // handled here.
        if (requestCode == 1) {

            // When the panel is open it is first animated closed over 500 ms, and the result is
            // applied after 600 ms so that marker loading starts once the panel has finished
            // moving.
            if (isListOpened) {
                list_margin = -300;
                isListOpened = false;
                stamp_list_botton_arw.setImageResource(R.drawable.ic_stamp_list_up);
                ValueAnimator va = ValueAnimator.ofInt(((ViewGroup.MarginLayoutParams) stamp_list_wrap.getLayoutParams()).bottomMargin, consts.calculateDp(list_margin));

                va.setDuration(500);
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Integer value = (Integer) animation.getAnimatedValue();

                        ((ViewGroup.MarginLayoutParams) stamp_list_wrap.getLayoutParams()).bottomMargin = value;

                        stamp_list_wrap.requestLayout();
                    }
                });
                va.start();
                Handler delayedHandler = new Handler();
                delayedHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 200 loads the chosen area's stamps, 201 stops location updates, and 203
                        // stops them and shows the all-collected toast; 202 passes the filter
                        // above but does nothing here.
                        switch (resultCode) {

                            case 200:
                                geted_area_cd = data.getStringExtra("area_cd");
                                initStampMarker();
                                break;

                            case 201:
                                locationServiceSwitch(false, false);
                                break;

                            case 203:
                                locationServiceSwitch(false, false);
                                consts.customToast("해당지역의 스탬프를 모두 획득하셨습니다.");
                                break;

                            default:
                                break;
                        }//switch
                    }
                }, 600);
            } else {
                // Same dispatch as the delayed branch, run immediately because there is no panel
                // animation to wait for.
                switch (resultCode) {

                    case 200:
                        geted_area_cd = data.getStringExtra("area_cd");
                        initStampMarker();
                        break;

                    case 201:
                        locationServiceSwitch(false, false);
                        break;

                    case 203:
                        locationServiceSwitch(false, false);
                        consts.customToast("해당지역의 스탬프를 모두 획득하셨습니다.");
                        break;

                    default:
                        break;
                }//switch
            }


        }//if

    }//OnActivityResult()

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Stops location updates, then resets "gridView0" up to "gridView(n-1)" to false using the
     * saved area count; for example an areaLength of 3 clears gridView0, gridView1 and gridView2.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationServiceSwitch(false, false);
        int areaLength = Consts.cache_set.getInt("areaLength", 0);
        for (int positionOfArea = 0; areaLength > positionOfArea; positionOfArea++) {
            Consts.cache_set_editor.putBoolean("gridView" + positionOfArea, false);
        }
        Consts.cache_set_editor.commit();
    }

    @Override
    public void onConnected(Bundle bundle) {

        // The map is requested only after the API client connects, so onMapReady always follows
        // onConnected.
        stampMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.stamp_map);
        stampMapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Gestures stay off until a camera fit finishes; the camera-idle listeners set by the two
        // loading methods turn them back on.
        mMap.getUiSettings().setAllGesturesEnabled(false); // 카메라 이동 막기

        // Skips reloading when area markers already exist, so a repeated onMapReady does not add a
        // second set of area markers.
        if (hashAreaMarker.size() == 0) {
            ChangedLocationAtArea();
        }
        mMap.setOnMarkerClickListener(this);
    }//onMapReady

    @Override
    public boolean onMarkerClick(final Marker marker) {

        // Area markers have the area code as their title and are recognized only when that code
        // starts with "AREA"; other titled markers fall through to the stamp branch, while the
        // user's marker has no title and is ignored.
        if (marker.getTitle() != null) {

            if (marker.getTitle().startsWith("AREA")) {

                Intent intent = new Intent(getApplicationContext(), StampPopup.class);
                // Snippet fields by index are 0 name, 1 total, 2 limit, 3 found, 4 image URL and 5
                // link URL; is_catched is "Y" when limit ≤ found, for example limit 3 with found 3
                // gives "Y" and found 2 gives "N".
                if (marker.getSnippet() != null) {
                    intent.putExtra("area_cd", marker.getTitle());
                    intent.putExtra("area_nm", marker.getSnippet().split(",")[0]);
                    intent.putExtra("stamp_count_byArea", marker.getSnippet().split(",")[1]);
                    intent.putExtra("stamp_limit_count_byArea", marker.getSnippet().split(",")[2]);
                    intent.putExtra("stamp_get_count_byArea", marker.getSnippet().split(",")[3]);
                    intent.putExtra("area_img_url", marker.getSnippet().split(",")[4]);
                    intent.putExtra("area_link_url", marker.getSnippet().split(",")[5]);
                    // 찾은 개수가 제한 개수에 이르면 달성 뷰
                    intent.putExtra("is_catched", Integer.parseInt(marker.getSnippet().split(",")[2]) <= Integer.parseInt(marker.getSnippet().split(",")[3]) ? "Y" : "N");
                }

                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }//if


            //스템프 획득관련
            else if (marker.getSnippet() != null) {

                // The snippet is "true" only after ChangedLocationAtStamp has placed the user
                // within 25 m of this stamp; otherwise the tap does nothing.
                if (Boolean.parseBoolean(marker.getSnippet())) {
                    HttpDataConnect httpDataConnect = new HttpDataConnect(getApplicationContext(), new HttpDataConnect.OnTaskCompleted() {
                        @Override
                        public void onTaskCompleted(String result) {
                            System.out.println(" @@@@@@@@@@@@@@@@ stampMap4 " + Consts.SERVER_URL + Consts.INIT_STAMP_URL + "?guest_cd=" + Consts.cache_set.getString("guest_code", "null") + "&stamp_cd=" + marker.getTitle().split(",")[0]);

                            if (!result.equals("null")) {
                                try {
                                    // Title fields are 0 stamp_cd, 1 the area's stamp_limit and 2
                                    // stamp_found_count as they were when the marker was built, so
                                    // stampLimitCount holds the found count; when field 1 ≤ that
                                    // value (for example 3 and 3) all stamp markers are removed.
                                    int stampLimitCount = Integer.parseInt(marker.getTitle().split(",")[2]);

                                    //스탬프를 해당지역의 모두 획득했을경우 스탬프마커 모두 삭제
                                    if (Integer.parseInt(marker.getTitle().split(",")[1]) <= stampLimitCount) {
                                        if (hashStampMarker.size() > 0) {
                                            for (int positionOfMarker = 0; positionOfMarker < hashStampMarker.size(); positionOfMarker++) {
                                                Marker delete_markers = hashStampMarker.get("stamp" + positionOfMarker);// 해당지역스탬프 마커 모두 삭제
                                                if (delete_markers != null)
                                                    delete_markers.remove();
                                            }
                                            hashStampMarker.clear();
                                        }
                                    }

                                    // Expects {"data":{"message":…}}; Boolean.parseBoolean gives
                                    // true only for "true" in any letter case, and anything else
                                    // opens nothing.
                                    JSONObject dataObject = new JSONObject(result).getJSONObject("data");
                                    String stampResponse = dataObject.getString("message");
                                    Boolean isCatched = Boolean.parseBoolean(stampResponse);
                                    if (isCatched) {
                                        // The stamp code from title field 0 is passed under the
                                        // key "area_cd", and request code 1 brings StampGotcha's
                                        // result back to onActivityResult.
                                        intent = new Intent(getApplicationContext(), StampGotcha.class);
                                        intent.putExtra("area_cd", marker.getTitle().split(",")[0]);
                                        startActivityForResult(intent, 1);
                                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                    }


                                } catch (JSONException e) {
                                    System.out.println("예외 발생");
                                }

                            }
                        }
                    });
                    // The query carries guest_cd and the stamp code taken from title field 0.
                    httpDataConnect.execute(Consts.SERVER_URL + Consts.INIT_STAMP_URL + "?guest_cd=" + Consts.cache_set.getString("guest_code", "null") + "&stamp_cd=" + marker.getTitle().split(",")[0]);

                }
            }//else
        }//if


        //true: 이벤트를 소비하여 기본 동작(정보창 표시, 카메라 이동)을 막는다.
        return true;
    }//onMarkerClick

    /**
     * With true and isNecessary set, it registers for GPS and network updates every 100 ms or 1 m,
     * but only on API 21 or higher with both location permissions granted; with false it
     * unregisters, drops lm and removes the user marker.
     */
    public void locationServiceSwitch(boolean switch_value, boolean isNecessary) {
        // lm is fetched again on every call, so the stop branch works even after an earlier call
        // has set it to null.
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (switch_value) {
            //gps 수신 시작
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Both providers feed the same listener, so whichever fix arrives last decides the
                // user marker's position.
                if (lm != null && isNecessary) {

                    // Get gps position
                    lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 1, mLocationListener);
                    // Get network position
                    lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100, 1, mLocationListener);

                }//if
            }//if
        }//if
        else {
            //gps 수신 종료
            lm.removeUpdates(mLocationListener);
            lm = null;

            if (myMarker != null) {
                myMarker.remove();
                myMarker = null;
            }
        }//else
    }//locationServiceSwitch


    //gps 좌표 리스너
    public LocationListener mLocationListener = new LocationListener() {
        // Called for each fix from either provider; this is the only caller of
        // ChangedLocationAtStamp.
        public void onLocationChanged(Location location) {
            ChangedLocationAtStamp(location);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        public void onProviderEnabled(String provider) {

        }

        public void onProviderDisabled(String provider) {

        }
    };


    //Marker 관련 메소드
    //image resize
    public Bitmap resizeMapIcons(String iconName, int width, int height) {
        // The drawable is looked up by name at runtime and scaled without filtering to the given
        // pixel size, which callers derive from calculateDp.
        Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(iconName, "drawable", getPackageName()));
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(imageBitmap, width, height, false);
        return resizedBitmap;
    }//resizeMapIcons

    //내 위치 변경시 작업
    public void ChangedLocationAtStamp(Location changedLocation) {
        current_lat = changedLocation.getLatitude(); // myPosition GPS위도
        current_lng = changedLocation.getLongitude(); // myPosition GPS경도

        System.out.println("[StampMap] @@@@@@@@@@@@@ current_lat " + current_lat);
        System.out.println("[StampMap] @@@@@@@@@@@@@ current_lng " + current_lng);


        //현재 gps넣어주기
        if (myMarker != null) {
            // The user marker is created on the first fix and only moved after that; it has no
            // title, so onMarkerClick ignores taps on it.
            myMarker.setPosition(new LatLng(current_lat, current_lng));
        } else {

            myMarker = mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(current_lat, current_lng))
                    .icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("marker_current_position", consts.calculateDp(24), consts.calculateDp(31)))));
        }//if

        //화면에서 왔다갔다하면 활성화 된 마커들의 모양 바꾸기
        if (hashStampMarker.size() > 0) {
            // For each stamp marker, a distance under 25 m (Location.distanceTo returns meters)
            // sets the active icon and snippet "true", otherwise the inactive icon and "false";
            // for example 20 m gives active and 30 m gives inactive. Caught stamps are not treated
            // differently here, so their "geted" icon is replaced too.
            for (int positionOfMarker = 0; positionOfMarker < hashStampMarker.size(); positionOfMarker++) {
                Marker stamp_markers = hashStampMarker.get("stamp" + positionOfMarker);


                // The provider strings only label these Location objects; they exist only to call
                // distanceTo.
                Location myLocation = new Location("myLocation");
                myLocation.setLatitude(current_lat);
                myLocation.setLongitude(current_lng);

                Location stampLocation = new Location("stampLocation");
                stampLocation.setLatitude(stamp_markers.getPosition().latitude);
                stampLocation.setLongitude(stamp_markers.getPosition().longitude);

                if (myLocation.distanceTo(stampLocation) < 25.0) {
                    stamp_markers.setIcon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("marker_stamp_active", consts.calculateDp(40), consts.calculateDp(40))));
                    stamp_markers.setSnippet("true");
                } else {
                    stamp_markers.setIcon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("marker_stamp_inactive", consts.calculateDp(40), consts.calculateDp(40))));
                    stamp_markers.setSnippet("false");
                }
            }
        }//if


    }//ChangedLocationAtStamp()

    //지역을 눌렀을 때 발생되는 스탬프 마커초기화 메소드
    public void initStampMarker() {
        // Fresh bounds so that the camera fit covers only this area's stamps.
        stampBoundsBuilder = new LatLngBounds.Builder();

        HttpDataConnect httpDataConnect = new HttpDataConnect(getApplicationContext(), new HttpDataConnect.OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String result) {
                if (!result.equals("null")) {
                    try {

                        // Gestures are turned off again while the markers are rebuilt; the
                        // camera-idle listener below turns them back on.
                        mMap.getUiSettings().setAllGesturesEnabled(false);

                        JSONArray dataArray = new JSONObject(result).getJSONArray("data");
                        JSONArray jsonArray = dataArray.getJSONObject(0).getJSONArray("area");

                        // Removes every area marker by rebuilding the "area"+i keys, then empties
                        // the map so that onMapReady's size check sees none.
                        if (hashAreaMarker.size() > 0) {
                            for (int positionOfMarker = 0; positionOfMarker < hashAreaMarker.size(); positionOfMarker++) {
                                area_markers = hashAreaMarker.get("area" + positionOfMarker);// tourAreaMarker 모두 삭제
                                area_markers.remove();
                            }
                            hashAreaMarker.clear();
                        }

                        //아닌지역 스팸프마커 삭제
                        if (hashStampMarker.size() > 0) {
                            for (int positionOfMarker = 0; positionOfMarker < hashStampMarker.size(); positionOfMarker++) {
                                Marker delete_markers = hashStampMarker.get("stamp" + positionOfMarker);// 해당지역스탬프 마커 모두 삭제
                                if (delete_markers != null)
                                    delete_markers.remove();
                            }
                            hashStampMarker.clear();
                        }

                        // Stamp markers are built only for the area whose code matches
                        // geted_area_cd; all other areas are skipped.
                        for (int i = 0; i < jsonArray.length(); i++) {

                            String areaCode = jsonArray.getJSONObject(i).getString("area_cd");
                            if (geted_area_cd.equals(areaCode)) {

                                String area_name = jsonArray.getJSONObject(i).getString("area_nm");
                                String area_limit = jsonArray.getJSONObject(i).getString("stamp_limit");
                                String stamp_current_count = jsonArray.getJSONObject(i).getString("stamp_found_count");

                                stamp_list_tourlistName.setText(area_name);

                                JSONArray stamp_list = jsonArray.getJSONObject(i).getJSONArray("stamp_list");

                                for (int j = 0; j < stamp_list.length(); j++) {

                                    JSONObject jsonObject = stamp_list.getJSONObject(j);
                                    String stamp_code = jsonObject.getString("stamp_cd");
                                    // isCatched "Y" selects the collected icon and any other value
                                    // the inactive icon; both begin with snippet "false", so no
                                    // stamp can be tapped until a location fix within 25 m.
                                    String isCatched = jsonObject.getString("isCatched");

                                    JSONArray position = jsonObject.getJSONArray("position");
                                    double stamp_lat = Double.parseDouble(position.getString(0));
                                    double stamp_lng = Double.parseDouble(position.getString(1));

                                    MarkerOptions markerOptions = new MarkerOptions();
                                    if (isCatched.equals("Y")) {
                                        markerOptions
                                                .icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("marker_stamp_geted", consts.calculateDp(40), consts.calculateDp(40))))
                                                .position(new LatLng(stamp_lat, stamp_lng))
                                                .title(stamp_code + "," + area_limit + "," + stamp_current_count)
                                                .snippet("false");
                                    } else {
                                        markerOptions
                                                .icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("marker_stamp_inactive", consts.calculateDp(40), consts.calculateDp(40))))
                                                .position(new LatLng(stamp_lat, stamp_lng))
                                                .title(stamp_code + "," + area_limit + "," + stamp_current_count)
                                                .snippet("false");

                                    }


                                    // Bounds are extended by each stamp so that the
                                    // 150-pixel-padded fit below contains all of them.
                                    stampBoundsBuilder.include(markerOptions.getPosition());

                                    stamp_markers = mMap.addMarker(markerOptions);

                                    // Keyed by the index j within stamp_list, which keeps the keys
                                    // contiguous from "stamp0".
                                    hashStampMarker.put("stamp" + j, stamp_markers);

                                }//for

                                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(stampBoundsBuilder.build(), 150);

                                // The fit-to-stamps camera move, re-enabling gestures and starting
                                // location updates happen only while "readyOnStamp" is false. This
                                // class sets it to true; StampPopup's start sets it back before
                                // each area selection.
                                if (!Consts.cache_set.getBoolean("readyOnStamp", false)) {
                                    Consts.cache_set_editor.putBoolean("readyOnStamp", true);
                                    Consts.cache_set_editor.commit();
                                    mMap.animateCamera(cu);
                                    // This replaces any earlier camera-idle listener and runs on
                                    // every later idle as well, so gestures and location updates
                                    // are re-enabled each time the camera stops, using the same
                                    // listener object.
                                    mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                                        @Override
                                        public void onCameraIdle() {
                                            mMap.getUiSettings().setAllGesturesEnabled(true);
                                            locationServiceSwitch(true, true);
                                        }
                                    });
                                }
                            }//if

                        }//for
                    } catch (JSONException e) {
                        System.out.println("예외 발생");
                    }
                }//if
                else {
                    // The "null" result is only logged, and any markers already on the map are
                    // left as they were.
                    System.out.println("eeeeeeeeeeee ; 스탬프 로드실패");
                }//else

            }
        });


        httpDataConnect.execute(Consts.SERVER_URL + Consts.STAMP_URL + Consts.cache_set.getString("guest_code", "null"));

    }//initStampMarker()

    //지역 위치 정보들을 얻어오는 메소드
    public void ChangedLocationAtArea() {
        // Fresh bounds so that the fit covers only the area markers from this response.
        areaBoundsBuilder = new LatLngBounds.Builder();

        HttpDataConnect httpDataConnect = new HttpDataConnect(getApplicationContext(), new HttpDataConnect.OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String result) {

                if (!"null".equals(result)) {
                    try {

                        mMap.getUiSettings().setAllGesturesEnabled(false);

                        JSONArray dataArray = new JSONObject(result).getJSONArray("data");
                        JSONArray jsonArray = dataArray.getJSONObject(0).getJSONArray("area");

                        //지역외 스팸프마커 삭제
                        if (hashStampMarker.size() > 0) {
                            for (int positionOfMarker = 0; positionOfMarker < hashStampMarker.size(); positionOfMarker++) {
                                Marker delete_markers = hashStampMarker.get("stamp" + positionOfMarker);// 해당지역스탬프 마커 모두 삭제
                                if (delete_markers != null)
                                    delete_markers.remove();
                            }
                            hashStampMarker.clear();
                        }

                        // The panel title is reset from an area name back to the generic list
                        // label.
                        stamp_list_tourlistName.setText(Consts.stringToresource("stamp_list_button", "string"));
                        for (int i = 0; i < jsonArray.length(); i++) {

                            String area_name;
                            String area_tag;
                            Double area_lat;
                            Double area_lng;
                            String area_total;
                            String area_limit;
                            String area_current;
                            String area_img_url;
                            String area_link_url;

                            area_name = jsonArray.getJSONObject(i).getString("area_nm");
                            area_tag = jsonArray.getJSONObject(i).getString("area_cd");

                            JSONArray position = jsonArray.getJSONObject(i).getJSONArray("position");
                            area_lat = Double.parseDouble(position.getString(0));
                            area_lng = Double.parseDouble(position.getString(1));
                            area_total = jsonArray.getJSONObject(i).getString("stamp_count");
                            area_limit = jsonArray.getJSONObject(i).getString("stamp_limit");
                            area_current = jsonArray.getJSONObject(i).getString("stamp_found_count");
                            area_img_url = jsonArray.getJSONObject(i).getString("area_img_url");
                            area_link_url = jsonArray.getJSONObject(i).getString("area_link_url");

                            // The title holds only area_cd, and the snippet joins name, total,
                            // limit, found, image URL and link URL with commas in the order
                            // onMarkerClick splits them.
                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions
                                    .icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("marker_stamp_area", consts.calculateDp(24), consts.calculateDp(31))))
                                    .position(new LatLng(area_lat, area_lng))
                                    .title(area_tag)
                                    .snippet(area_name + "," + area_total + "," + area_limit + "," + area_current + "," + area_img_url + "," + area_link_url);

                            areaBoundsBuilder.include(markerOptions.getPosition());
                            area_markers = mMap.addMarker(markerOptions);

                            // Keyed by array index i, matching the "area"+i removal loop in
                            // initStampMarker.
                            hashAreaMarker.put("area" + i, area_markers);

                        }//for

                        // The area fit uses 100-pixel padding, and its idle listener replaces the
                        // stamp-mode one, so from here on camera idles re-enable gestures without
                        // restarting location updates.
                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(areaBoundsBuilder.build(), 100);
                        mMap.animateCamera(cu);
                        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                            @Override
                            public void onCameraIdle() {
                                mMap.getUiSettings().setAllGesturesEnabled(true);
                            }
                        });

                    } catch (JSONException e) {
                        System.out.println("예외 발생");
                    }
                }//if

            }
        });

        httpDataConnect.execute(Consts.SERVER_URL + Consts.STAMP_URL + Consts.cache_set.getString("guest_code", "null"));

    }//ChangedLocationAtArea()


    //자신의 위치 설정 메소드
    public void setMyPosition(double lat, double lng) {
        // Requires myMarker to exist, which is true only after at least one location fix; it moves
        // the marker and then pans the camera to the same point.
        LatLng position = new LatLng(lat, lng);

        myMarker.setPosition(position);
        mMap.animateCamera(CameraUpdateFactory.newLatLng(position));

    }//setMyPosition()


}//Class
