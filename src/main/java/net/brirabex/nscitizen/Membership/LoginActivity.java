/*
 * Signs a user in by chaining server requests: a credential check, then an optional guest-code
 * sync, then a device-id sync, each started from the callback of the one before. Every response is
 * JSON whose first "data" row carries a "user_mng_no" status, and a result string of "null" counts
 * as a failed request. Login flags are written to the "cache_set" preferences before the device
 * step. Only a successful device sync leaves this screen, going to the stamp storage screen when
 * the launching intent set "isStampStorage" and to the membership screen otherwise. The
 * credentials captured in initLogin are reused by every later step.
 */
package net.brirabex.nscitizen.Membership;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import net.brirabex.nscitizen.Common.Consts;
import net.brirabex.nscitizen.Common.HttpDataConnect;
import net.brirabex.nscitizen.Navigation.NavActivity;
import net.brirabex.nscitizen.R;
import net.brirabex.nscitizen.Stamp.StampStorage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends NavActivity implements View.OnClickListener {

    EditText login_user_id, login_user_pw;
    CheckBox login_auto_check;
    Consts consts;

    /**
     * Set by initLogin and reused by the follow-up requests and the dialog. The id and password
     * are held already URL-encoded, and user_guest_cd is the guest code the server returned for
     * the account.
     */
    String puted_user_id, puted_user_pw, deviceId, user_guest_cd;
    /**
     * getedIntent is the launching intent, read again after the device sync to pick the next
     * screen; intent is the one that actually gets started.
     */
    Intent getedIntent, intent;
    AsyncTask<String, Void, String> httpDataConnect; // 진행 중인 요청 - 화면을 닫을 때 취소

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preferences and editor are stored on Consts, where Membership reads the same fields
        // through the class. The one editor is reused for every commit on this screen.
        consts = new Consts(getApplicationContext());
        consts.cache_set = getSharedPreferences("cache_set", MODE_PRIVATE);
        consts.cache_set_editor = consts.cache_set.edit();

        getedIntent = getIntent();
        System.out.println("eeeeeeeeeeeeeeeee ; getedIntent ; " + getedIntent.getBooleanExtra("isStampStorage", false));
        // Computed once per screen and sent only in the final device sync step.
        deviceId = consts.getAppDeviceUUID(LoginActivity.this);
        // 에딧 텍스트
        login_user_id = findViewById(R.id.login_user_id);
        login_user_pw = findViewById(R.id.login_user_pw);
        // 체크박스
        login_auto_check = findViewById(R.id.login_auto_check);
        // 텍스트뷰
        TextView login_submit = findViewById(R.id.login_submit);
        TextView login_join = findViewById(R.id.login_join);
        TextView login_lose_id = findViewById(R.id.login_lose_id);
        TextView login_lose_pw = findViewById(R.id.login_lose_pw);



        // 이벤트
        login_user_pw.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action starts a login. True is returned for every action, so the
                // keyboard's own handling of any action is consumed.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        initLogin();
                    break;
                }
                return true;
            }
        });

        login_submit.setOnClickListener(this);
        login_join.setOnClickListener(this);
        login_lose_id.setOnClickListener(this);
        login_lose_pw.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {

        // Join and the two recovery links open server pages through Consts; only the submit button
        // keeps the user on this screen.
        switch (v.getId()) {

            case R.id.login_submit :
                this.initLogin();
            break;

            case R.id.login_join :
                consts.openChrome(consts.SERVER_URL + consts.JOIN_URL);
            break;

            case R.id.login_lose_id :
                consts.openChrome(consts.SERVER_URL + consts.LOSE_ID_URL);
            break;

            case R.id.login_lose_pw :
                consts.openChrome(consts.SERVER_URL + consts.LOSE_PW_URL);
            break;
        }


    }

    /**
     * Starts the chain by sending the encoded credentials to LOGIN_URL and branching on the first
     * data row. "error" and "nodata" only show a message. Any other user_mng_no counts as a match,
     * and the row's guest_cd then decides which sync runs next.
     */
    public void initLogin() {

        // 주소의 쿼리에 들어가므로 인코딩해 둔다
        puted_user_id = Uri.encode(login_user_id.getText().toString());
        puted_user_pw = Uri.encode(login_user_pw.getText().toString());

        // 1. 아이디/비밀번호가 일치하는 계정 여부를 확인후
        httpDataConnect = new HttpDataConnect(getApplicationContext(), new HttpDataConnect.OnTaskCompleted(){
            @Override
            public void onTaskCompleted(String result) {
                if (!result.equals("null")) { // 1. 중간에 멈추면 알려주기


                    try {
                        JSONArray isOpenData = new JSONObject(result).getJSONArray("data");
                        switch (isOpenData.getJSONObject(0).getString("user_mng_no")) {
                            case "error" :
                                consts.customToast("아이디 또는 비밀번호를 입력하지 않으셨습니다.");
                            break;
                            case "nodata" :
                                consts.customToast("아이디 또는 비밀번호를 확인 후,\n다시 로그인해 주세요.");
                            break;
                            default:

                                // A JSON null guest_cd comes back from getString as the text
                                // "null", so both forms are checked below.
                                user_guest_cd = isOpenData.getJSONObject(0).getString("guest_cd");
                                // 비회원 상태가 아닐경우
                                if (user_guest_cd == null || user_guest_cd.equals("null")) {
                                    // The auto-login flag is only ever set to true, never cleared,
                                    // so an earlier true survives an unchecked box. isLogined is
                                    // committed before the syncs run, so it is already set when
                                    // they start.
                                    if (login_auto_check.isChecked()) {consts.cache_set_editor.putBoolean("isCheckedAutoLogin", true);}
                                    consts.cache_set_editor.putBoolean("isLogined", true);
                                    consts.cache_set_editor.commit();
                                    // Sends the locally stored guest code, or the text "null" when
                                    // none is saved, to be linked to the account.
                                    initguestCd(puted_user_id, puted_user_pw, consts.cache_set.getString("guest_code", "null"));
                                // 비회원 상태일경우
                                } else {
                                    System.out.println("eeeeeeeeeeeeeeeee ; user_guest_cd_old ; " + user_guest_cd);
                                    System.out.println("eeeeeeeeeeeeeeeee ; user_guest_cd_new ; " + consts.cache_set.getString("guest_code", "null"));
                                    System.out.println("eeeeeeeeeeeeeeeee ; login_id ; " + puted_user_id);

                                    // The account already has a guest code. For example, with
                                    // server "A" and local "B" the local code is sent first; with
                                    // "A" on both sides the device sync starts directly.
                                    if (!user_guest_cd.equals(consts.cache_set.getString("guest_code", "null"))){
                                        // 2. - 1 . 비회원 상태일때, 비회원 코드가 아닐경우, 게스트 아이디 동기화
                                        httpDataConnect = new HttpDataConnect(getApplicationContext(), new HttpDataConnect.OnTaskCompleted(){
                                            @Override
                                            public void onTaskCompleted(String result) {
                                                // A "null" result in this step shows nothing and
                                                // leaves the user on the login screen.
                                                if (!result.equals("null")) { // 1. 중간에 멈추면 알려주기

                                                    try {
                                                        JSONArray isOpenData = new JSONObject(result).getJSONArray("data");
                                                        if (isOpenData.getJSONObject(0).getString("user_mng_no").equals("true")) {
                                                            if (login_auto_check.isChecked()) {consts.cache_set_editor.putBoolean("isCheckedAutoLogin", true);}
                                                            consts.cache_set_editor.putBoolean("isLogined", true);
                                                            consts.cache_set_editor.commit();
                                                            initDeviceId(puted_user_id, puted_user_pw, deviceId);

                                                        } else {
                                                            consts.customToast("게스트 아이디 동기화에 실패했습니다.");
                                                        }

                                                    } catch (JSONException e) {
                                                        System.out.println("예외 발생");
                                                    }

                                                }
                                            }
                                        }).execute(consts.SERVER_URL+consts.INIT_GUEST_ID_URL+"?login_id="+puted_user_id+"&login_pwd="+puted_user_pw+"&guest_cd="+consts.cache_set.getString("guest_code", "null"));

                                    // 2. - 2 . 비회원 상태일때, 비회원 코드가 일치할경우, 접속
                                    } else {
                                        if (login_auto_check.isChecked()) {consts.cache_set_editor.putBoolean("isCheckedAutoLogin", true);}
                                        consts.cache_set_editor.putBoolean("isLogined", true);
                                        consts.cache_set_editor.commit();
                                        initDeviceId(puted_user_id, puted_user_pw, deviceId);
                                    }

                                }

                            break;
                        }

                    } catch (JSONException e) {
                        // Reached when the "data" array is missing or empty, or when the row lacks
                        // the expected keys.
                        System.out.println("예외 발생");
                        consts.customToast("데이터를 불러오지 못했습니다.");
                    }

                } else { // 1. 중간에 멈추면 알려주기
                    consts.customToast("데이터를 불러오지 못했습니다.");
                }
            }
        }).execute(consts.SERVER_URL+consts.LOGIN_URL+"?login_id="+puted_user_id+"&login_pwd="+puted_user_pw);


    }

    /**
     * Asks whether stamps gathered as a guest should move to the account, and the dialog cannot be
     * dismissed without a choice. Yes sends the local guest code, as the mismatch branch of
     * initLogin does. No keeps the account's own code and then syncs the device. Both paths rely
     * on the fields set by initLogin.
     */
    private void alertLogin() {
        final AlertDialog.Builder ad = new AlertDialog.Builder(LoginActivity.this);

        ad.setTitle("동기화 여부 확인");       // 제목 설정
        ad.setMessage("비회원 상태로 수집한 스탬프 정보를 계정에 갱신하시겠습니까?");   // 내용 설정

        // 확인 버튼 설정
        ad.setCancelable(false);
        ad.setPositiveButton("예", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                httpDataConnect = new HttpDataConnect(getApplicationContext(), new HttpDataConnect.OnTaskCompleted(){
                    @Override
                    public void onTaskCompleted(String result) {

                        if (!result.equals("null")) { // 1. 중간에 멈추면 알려주기

                            try {
                                JSONArray isOpenData = new JSONObject(result).getJSONArray("data");
                                if (isOpenData.getJSONObject(0).getString("user_mng_no").equals("true")) {
                                    if (login_auto_check.isChecked()) {consts.cache_set_editor.putBoolean("isCheckedAutoLogin", true);}
                                    consts.cache_set_editor.putBoolean("isLogined", true);
                                    consts.cache_set_editor.commit();
                                    initDeviceId(puted_user_id, puted_user_pw, deviceId);

                                } else {
                                    consts.customToast("게스트 아이디 동기화에 실패했습니다.");
                                }

                            } catch (JSONException e) {
                                System.out.println("예외 발생");
                            }

                        }
                    }
                }).execute(consts.SERVER_URL+consts.INIT_GUEST_ID_URL+"?login_id="+puted_user_id+"&login_pwd="+puted_user_pw+"&guest_cd="+consts.cache_set.getString("guest_code", "null"));

            }
        });

        // 취소 버튼 설정
        ad.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (login_auto_check.isChecked()) {consts.cache_set_editor.putBoolean("isCheckedAutoLogin", true);}
                consts.cache_set_editor.putBoolean("isLogined", true);
                // Overwrites the device's guest code with the account's, so the comparison in a
                // later initLogin finds them equal.
                consts.cache_set_editor.putString("guest_code", user_guest_cd);
                consts.cache_set_editor.commit();
                // 디바이스 아이디 동기화
                initDeviceId(puted_user_id, puted_user_pw, deviceId);
            }
        });

        // 창 보여주기
        ad.show();
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }



    /**
     * Links the device to the account and leaves the login screen on success. login_id and
     * login_pw go into the query as given, so callers pass the already-encoded values; device_id
     * is appended unencoded. On a failure status a message is shown and the screen stays open.
     */
    public void initDeviceId(final String login_id, String login_pw, final String device_id) {
        // 디바이스 아이디 동기화 후 다음 화면으로 이동
        httpDataConnect = new HttpDataConnect(getApplicationContext(), new HttpDataConnect.OnTaskCompleted(){
            @Override
            public void onTaskCompleted(String result) {
                if (!result.equals("null")) { // 1. 중간에 멈추면 알려주기

                    try {
                        JSONArray isOpenData = new JSONObject(result).getJSONArray("data");
                        if (isOpenData.getJSONObject(0).getString("user_mng_no").equals("true")) {
                            // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
                            // instance of the target. finish() drops this screen, so back does not
                            // return to the login form.
                            if (getedIntent.getBooleanExtra("isStampStorage", false)) {intent = new Intent().setClass(getApplicationContext(), StampStorage.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);}
                            else {intent = new Intent().setClass(getApplicationContext(), Membership.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);}
                            startActivity(intent);
                            finish();

                        } else {
                            consts.customToast("디바이스 아이디 동기화에 실패했습니다.");
                        }

                    } catch (JSONException e) {
                        System.out.println("예외 발생");
                    }

                }
            }
        }).execute(consts.SERVER_URL+consts.INIT_DEVICE_ID_URL+"?login_id="+login_id+"&login_pwd="+login_pw+"&device_cd="+device_id);

    }


    /**
     * Sends guest_code for the account, then on "true" starts the device sync. That follow-up uses
     * the puted_user_id and puted_user_pw fields, not this method's parameters, so initLogin must
     * have set them first.
     */
    public void initguestCd(String login_id, String login_pw, String guest_code) {
        // 게스트 아이디 동기화 후 디바이스 아이디 동기화
        httpDataConnect = new HttpDataConnect(getApplicationContext(), new HttpDataConnect.OnTaskCompleted(){
            @Override
            public void onTaskCompleted(String result) {
                if (!result.equals("null")) { // 1. 중간에 멈추면 알려주기

                    try {
                        JSONArray isOpenData = new JSONObject(result).getJSONArray("data");
                        if (isOpenData.getJSONObject(0).getString("user_mng_no").equals("true")) {
                            initDeviceId(puted_user_id, puted_user_pw, deviceId);

                        } else {
                            consts.customToast("게스트 아이디 동기화에 실패했습니다.");
                        }

                    } catch (JSONException e) {
                        System.out.println("예외 발생");
                    }

                }
            }
        }).execute(consts.SERVER_URL+consts.INIT_GUEST_ID_URL+"?login_id="+login_id+"&login_pwd="+login_pw+"&guest_cd="+guest_code);
    }


    @Override
    protected void onDestroy() {
        // Only the request most recently stored in httpDataConnect is cancelled, since each step
        // replaces the field.
        if (httpDataConnect != null) httpDataConnect.cancel(true);
        super.onDestroy();
    }
}
