/*
 * Shows one stamp area's details in a popup: a circular thumbnail, the area name, its limit and
 * found counts, and either a caught badge or a start button. onCreate reads everything from the
 * launching intent, loads the thumbnail from a file in the cache directory or downloads it first,
 * and only then fills the views through setPopupContent. Start clears the readyOnStamp preference
 * and returns result 200 with the area code and list index; close and back just finish with a
 * fade.
 */
package net.brirabex.nscitizen.Stamp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import net.brirabex.nscitizen.Common.Consts;
import net.brirabex.nscitizen.Common.DownImageFromServer;
import net.brirabex.nscitizen.R;

public class StampPopup extends Activity implements View.OnClickListener {

    ImageView stamp_popup_thumb;
    TextView stamp_popup_tourInfo;
    TextView stamp_popup_title;
    TextView stamp_popup_totalScore;
    TextView stamp_popup_currentScore;
    LinearLayout stamp_popup_startStamp;
    LinearLayout stamp_popup_close;
    LinearLayout stamp_popup_thumb_wrap;
    LinearLayout stamp_popup_is_catched;
    LinearLayout stamp_popup_score;


    /**
     * The launching intent, kept apart from intent, which holds the result built when Start is
     * tapped.
     */
    Intent getedIntent;
    Intent intent;
    Consts consts;
    String area_nm;
    String stamp_count_byArea;
    String stamp_get_count_byArea;
    String stamp_limit_byArea;
    String area_cd;
    String area_img_url;
    String area_link_url;
    String list_idx;
    /**
     * Compared with "Y" in setPopupContent to choose the caught view.
     */
    String is_catched;

    String image_url;
    String fileFullPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stamp_popup);

        //공통변수 초기
        consts = new Consts(getApplicationContext());
        Consts.cache_set = getSharedPreferences("cache_set", MODE_PRIVATE);
        // onClick writes readyOnStamp through this shared editor, so it is set up here.
        Consts.cache_set_editor = Consts.cache_set.edit();

        getedIntent = getIntent();

        //변수 바인딩
        stamp_popup_thumb = findViewById(R.id.stamp_popup_thumb);

        stamp_popup_tourInfo = findViewById(R.id.stamp_popup_tourInfo);
        stamp_popup_title = findViewById(R.id.stamp_popup_title);
        stamp_popup_totalScore = findViewById(R.id.stamp_popup_totalScore);
        stamp_popup_currentScore = findViewById(R.id.stamp_popup_currentScore);
        stamp_popup_startStamp = findViewById(R.id.stamp_popup_startStamp);
        stamp_popup_close = findViewById(R.id.stamp_popup_close);
        stamp_popup_thumb_wrap = findViewById(R.id.stamp_popup_thumb_wrap);
        stamp_popup_is_catched = findViewById(R.id.stamp_popup_is_catched);
        stamp_popup_score = findViewById(R.id.stamp_popup_score);

        area_nm = getedIntent.getStringExtra("area_nm");

        stamp_count_byArea = getedIntent.getStringExtra("stamp_count_byArea");
        // The view named totalScore is filled from this limit count in setPopupContent.
        stamp_limit_byArea = getedIntent.getStringExtra("stamp_limit_count_byArea");
        stamp_get_count_byArea = getedIntent.getStringExtra("stamp_get_count_byArea");

        area_cd = getedIntent.getStringExtra("area_cd");
        area_img_url = getedIntent.getStringExtra("area_img_url");
        area_link_url = getedIntent.getStringExtra("area_link_url");
        list_idx = getedIntent.getStringExtra("list_idx");
        is_catched = getedIntent.getStringExtra("is_catched");

        //썸네일 영역을 원형 마스크로 자름
        stamp_popup_thumb_wrap.setBackground(consts.layoutMask(R.drawable.layout_circle_white));
        // Clipping to the outline is what makes the circular background trim the thumbnail.
        stamp_popup_thumb_wrap.setClipToOutline(true);

        image_url = area_img_url;
        // Derives the cache file name from the last URL segment up to its first dot, e.g. a URL
        // ending in "/img/area01.png" gives "/area01.png", splitting on "." leaves "/area01", and
        // the path becomes the cache directory followed by "/area01".
        fileFullPath = getCacheDir().getAbsolutePath() + image_url.substring(image_url.lastIndexOf("/"),image_url.length()).split("\\.")[0];

        //1. file open, 2. 없으면 다운로드 후 팝업 화면 오픈
        if( new File( fileFullPath ).exists() ) {
            // A cached file is shown at once without any network request.
            setPopupContent(fileFullPath);
        } else {

            // Otherwise the content is filled only after the download finishes.
            DownImageFromServer downImageFromServer = new DownImageFromServer(getApplicationContext(), new DownImageFromServer.OnTaskCompleted() {
                @Override
                public void onTaskCompleted(boolean isSuccess) {
                    // On a failed download setPopupContent is never called, so the popup's views
                    // stay unfilled.
                    if(isSuccess) {
                        setPopupContent(fileFullPath);
                    }
                }
            });

            downImageFromServer.execute(area_img_url);
        }
        // Listeners are attached whatever the image outcome, so Start and Close work even before
        // the content is filled.
        stamp_popup_tourInfo.setOnClickListener(this);
        stamp_popup_startStamp.setOnClickListener(this);
        stamp_popup_close.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.stamp_popup_tourInfo:

                //크롬으로 tourInfo 뷰페이지 이동
                consts.openChrome(area_link_url);

                break;

            case R.id.stamp_popup_startStamp:

                //스탬프 창 준비가 완료 되지 않음으로 설정
                Consts.cache_set_editor.putBoolean("readyOnStamp", false);
                // Committed synchronously before setResult and finish, so the cleared readyOnStamp
                // flag is already stored when the caller handles result 200.
                Consts.cache_set_editor.commit();

                intent = new Intent();
                intent.putExtra("area_cd", area_cd);
                intent.putExtra("list_idx", list_idx);
                // The caller receives the area code and list index to start stamping that area.
                setResult(200, intent);
                finish();
                break;

            case R.id.stamp_popup_close:
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;

        }
    }


    @Override
    public void onBackPressed() {

        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public void setPopupContent(String fileFullPath) {
        // The same path is passed in both the cached and the downloaded case, so the bitmap is
        // always decoded from the file computed in onCreate.
        Bitmap bmp = BitmapFactory.decodeFile( fileFullPath );
        stamp_popup_thumb.setImageBitmap(bmp);

        stamp_popup_title.setText(area_nm);
        // Counts come as strings from the intent and are shown with the "개" counter suffix.
        stamp_popup_totalScore.setText(stamp_limit_byArea + "개");
        stamp_popup_currentScore.setText(stamp_get_count_byArea + "개");

        //달성한 스탬프로 구분되어 있다면, 달성 뷰, 비달성 뷰로 구분해준다.
        if(is_catched.equals("Y")) {
            stamp_popup_is_catched.setVisibility(View.VISIBLE);
            stamp_popup_score.setVisibility(View.GONE);
            stamp_popup_startStamp.setVisibility(View.GONE);
        } else {
            // Any value other than "Y", including "N", shows the score and the start button.
            stamp_popup_is_catched.setVisibility(View.GONE);
            stamp_popup_score.setVisibility(View.VISIBLE);
            stamp_popup_startStamp.setVisibility(View.VISIBLE);
        }


    }
}
