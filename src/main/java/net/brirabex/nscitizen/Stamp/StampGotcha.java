/*
 * Shows the popup that follows catching a stamp and reports the user's next step back to the
 * launching screen through result codes. onCreate turns the incoming stamp code into an area code.
 * The second button fetches the guest's per-area stamp progress and, for the matching area,
 * returns 203 when the area's limit is reached or 202 with the area code when more stamps remain.
 * The first button returns 201, the third opens StampStorage on top of this popup, and close or
 * back finish without setting a result.
 */
package net.brirabex.nscitizen.Stamp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.brirabex.nscitizen.Common.Consts;
import net.brirabex.nscitizen.Common.HttpDataConnect;
import net.brirabex.nscitizen.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StampGotcha extends Activity implements View.OnClickListener {

    /**
     * Holds the launching intent in onCreate and is later replaced by the result or navigation
     * intent, so extras must be read before any click.
     */
    Intent intent;
    String area_cd_fromIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stamp_gotcha);

        //공통변수 초기
        Consts.cache_set = getSharedPreferences("cache_set", MODE_PRIVATE);

        intent = getIntent();

        //변수 바인딩
        LinearLayout stamp_gotcha_close = findViewById(R.id.stamp_gotcha_close);
        TextView stamp_gotcha_button1 = findViewById(R.id.stamp_gotcha_button1);
        TextView stamp_gotcha_button2 = findViewById(R.id.stamp_gotcha_button2);
        LinearLayout stamp_gotcha_button3 = findViewById(R.id.stamp_gotcha_button3);

        //이벤트 할당
        stamp_gotcha_close.setOnClickListener(this);
        stamp_gotcha_button1.setOnClickListener(this);
        stamp_gotcha_button2.setOnClickListener(this);
        stamp_gotcha_button3.setOnClickListener(this);

        // The area code is derived only when extras exist; otherwise area_cd_fromIntent stays
        // null, no area in the server response can equal it, and the second button then returns
        // nothing.
        if(intent.getExtras() != null) {
            // Maps the stamp code to its area code by swapping the prefix and keeping six
            // characters, e.g. "STAMP01A" becomes "AREA01A" and substring(0, 6) leaves "AREA01".
            area_cd_fromIntent = intent.getStringExtra("area_cd").replace("STAMP","AREA").substring(0, 6);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.stamp_gotcha_button1:

                intent = new Intent();
                // Result 201 carries no extras; the caller tells the three outcomes apart only by
                // code.
                setResult(201, intent);
                finish();
                break;

            case R.id.stamp_gotcha_button2:
                HttpDataConnect httpDataConnect =  new HttpDataConnect(getApplicationContext(), new HttpDataConnect.OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(String s) {

                        // The literal text "null" is treated as no response, and the popup then
                        // stays open.
                        if(!s.equals("null")){
                            String stamp_limit="";
                            String stamp_found_count="";
                            //JSON 파싱하기  지역스탬프 달성/비달성 구분부
                            try {

                                JSONObject tempData = new JSONObject(s);
                                JSONArray jsonArray_data = tempData.getJSONArray("data").getJSONObject(0).getJSONArray("area");

                                // Scans the areas for the one derived in onCreate; if none
                                // matches, the loop ends without a result and the popup stays
                                // open.
                                for(int i=0; i<jsonArray_data.length(); i++) {
                                    if (jsonArray_data.getJSONObject(i).getString("area_cd").equals( area_cd_fromIntent )) {
                                        stamp_limit = jsonArray_data.getJSONObject(i).getString("stamp_limit");
                                        stamp_found_count = jsonArray_data.getJSONObject(i).getString("stamp_found_count");

                                        intent = new Intent();

                                        // Both counts arrive as strings; the area counts as
                                        // complete once found reaches the limit, e.g. limit "5"
                                        // with found "5" gives 203, while found "4" gives 202.
                                        if(Integer.parseInt(stamp_limit) <= Integer.parseInt(stamp_found_count)) {
                                            setResult(203, intent);
                                            System.out.println("eeeeeeeeeeeeeeeeeeeeeee ; 완료");
                                            finish();

                                        } else {
                                            System.out.println("eeeeeeeeeeeeeeeeeeeeeee ; 진행");

                                            // The caller gets the area code back so it can
                                            // continue searching that area.
                                            intent.putExtra("MORE_FIND_STAMP_AREA_CD", area_cd_fromIntent );
                                            setResult(202, intent);
                                            finish();
                                        }
                                        // Stops after the first matching area, since finish has
                                        // already been requested.
                                        break;
                                    }
                                }
                            } catch (JSONException e) {
                                System.out.println("예외 발생");
                                // A malformed response shows a toast and leaves the popup open.
                                new Consts(getApplicationContext()).customToast("데이터를 불러오지 못했습니다.");
                            }

                        }

                    }

                });
                // The request URL ends with the guest code saved in the shared cache_set
                // preferences, or the text "null" when none is stored; cache_set was set up in
                // onCreate.
                httpDataConnect.execute(Consts.SERVER_URL + Consts.STAMP_URL + Consts.cache_set.getString("guest_code", "null"));

                break;


            case R.id.stamp_gotcha_button3:

                //스탬프 저장소
                intent = new Intent( getApplicationContext(), StampStorage.class);
                // This popup is not finished, so closing the storage screen returns here.
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;

            case R.id.stamp_gotcha_close:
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
}
