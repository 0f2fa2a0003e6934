/*
 * Shows the guest's overall stamp progress: onCreate fetches per-area stamp data for the stored
 * guest code and displays the summed limit and found counts. A button opens the stamp reward page
 * in WebViewActivity, and close or back finish with a fade. Each time the screen resumes while
 * logged in, it refreshes the stored member name from the server using the device id obtained in
 * onCreate.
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
import net.brirabex.nscitizen.WebView.WebViewActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StampStorage extends Activity implements View.OnClickListener {

    Intent intent;
    /**
     * Filled in onCreate, which runs before onResume, so the member-name request always has it.
     */
    String deviceId;

    TextView stamp_storage_currentScore;
    TextView stamp_storage_totalScore;
    /**
     * Running totals added up in the response callback; they start at zero and onCreate issues the
     * request only once per instance, so each area is counted once.
     */
    int sum_limit_score = 0;
    int sum_found_score = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stamp_storage);

        deviceId = Consts.getAppDeviceUUID(this);

        //공통변수 초기
        Consts.cache_set = getSharedPreferences("cache_set", MODE_PRIVATE);
        // The click handler and onResume read guest_code and isLogined, and onResume writes
        // user_nm, through these statics set here.
        Consts.cache_set_editor = Consts.cache_set.edit();

        //변수 바인딩
        LinearLayout stamp_storage_close = findViewById(R.id.stamp_storage_close);
        stamp_storage_currentScore = findViewById(R.id.stamp_storage_currentScore);
        stamp_storage_totalScore = findViewById(R.id.stamp_storage_totalScore);


        TextView stamp_storage_button2 = findViewById(R.id.stamp_storage_button2);


        //이벤트 할당
        stamp_storage_close.setOnClickListener(this);
        stamp_storage_button2.setOnClickListener(this);

        HttpDataConnect httpDataConnect =  new HttpDataConnect(getApplicationContext(), new HttpDataConnect.OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String s) {

                // The literal text "null" means no data and leaves both counters untouched.
                if(!s.equals("null")) {
                    String stamp_limit="";
                    String stamp_found_count="";
                    //JSON 파싱하기  지역별 스탬프 개수 합산
                    try {

                        JSONObject tempData = new JSONObject(s);
                        JSONArray jsonArray_data = tempData.getJSONArray("data").getJSONObject(0).getJSONArray("area");

                        // Sums every area, e.g. areas with limits 3 and 5 and found counts 1 and 5
                        // show a total of 8 and a current score of 6.
                        for(int i=0; i<jsonArray_data.length(); i++) {

                            stamp_limit = jsonArray_data.getJSONObject(i).getString("stamp_limit");
                            stamp_found_count = jsonArray_data.getJSONObject(i).getString("stamp_found_count");

                            sum_limit_score += Integer.parseInt(stamp_limit);
                            sum_found_score += Integer.parseInt(stamp_found_count);
                        }
                        // The views are updated only after the whole array parses; an exception
                        // partway leaves them unchanged even though the sums may hold partial
                        // values.
                        stamp_storage_totalScore.setText(Integer.toString(sum_limit_score) );
                        stamp_storage_currentScore.setText(Integer.toString(sum_found_score) );

                    } catch (JSONException e) {
                        System.out.println("예외 발생");
                    }


                }

            }

        });

        // Uses the same guest code from cache_set as the reward URL, falling back to the text
        // "null" when none is stored.
        httpDataConnect.execute(Consts.SERVER_URL + Consts.STAMP_URL + Consts.cache_set.getString("guest_code", "null"));
        System.out.println("eeeeeeeeeeeeeee : membership ; " + Consts.SERVER_URL);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the reward page for the guest code; CLEAR_TOP brings an existing
            // WebViewActivity in the task to the top and finishes the activities above it instead
            // of stacking another.
            case R.id.stamp_storage_button2:

                //스탬프 보상 페이지 열기
                intent = new Intent().setClass(getApplicationContext(), WebViewActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("webView_url", Consts.SERVER_URL + Consts.STAMP_REWARD_URL + Consts.cache_set.getString("guest_code", "null"));
                startActivity(intent);

                break;

            case R.id.stamp_storage_close:
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;

        }
    }

    protected void onResume() {
        super.onResume();

        //로그인 상태면 회원 이름을 다시 받아 저장

        if (Consts.cache_set.getBoolean("isLogined", false)) {

            // Runs only in the logged-in state; the member name is read from the first entry of
            // the response's data array and committed as user_nm.
            HttpDataConnect httpDataConnectNickName = new HttpDataConnect(getApplicationContext(), new HttpDataConnect.OnTaskCompleted() {
                @Override
                public void onTaskCompleted(String tempData) {

                    if(!tempData.equals("null")){

                        //JSON 파싱하기 닉네임
                        try {

                            JSONObject getJSONObj_login_status = new JSONObject(tempData);
                            String user_nm = getJSONObj_login_status.getJSONArray("data").getJSONObject(0).getString("nm");

                            Consts.cache_set_editor.putString("user_nm", user_nm);
                            Consts.cache_set_editor.commit();

                        } catch (JSONException e) {
                            System.out.println("예외 발생");
                        }

                    }

                }

            });

            // The member lookup is keyed by device id rather than guest code.
            httpDataConnectNickName.execute(Consts.SERVER_URL + Consts.AUTO_LOGIN_MEMBERSHIP_URL + deviceId);
        }
    }

    @Override
    public void onBackPressed() {

        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
