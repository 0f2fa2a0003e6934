/*
 * Holds the server base address, the request paths that are appended to it, and small helpers that
 * all go through one application Context kept in a static field. The constructor must run before
 * the static resource lookup, because ctx is set only there, and each new Consts replaces that
 * context for every caller. Screens build a request URL as SERVER_URL plus a path, and paths that
 * end in '=' expect the caller to append the value.
 */
package net.brirabex.nscitizen.Common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.UUID;

/**
 * 앱 공통 상수와 도구. 서버 주소는 설정(시스템 속성 "nscitizen.server_url")에서 오며, 기본값은 이 기기의 서버다.
 */
public class Consts {

    // 서버 주소 및 경로
    public static String SERVER_URL = System.getProperty("nscitizen.server_url", "http://localhost:8080");
    public static final String LOGIN_URL = "/app/login";
    public static final String INIT_GUEST_ID_URL = "/app/init_guest_id";
    public static final String INIT_DEVICE_ID_URL = "/app/init_device_id";
    public static final String AUTO_LOGIN_MEMBERSHIP_URL = "/app/membership?device_cd=";
    public static final String STAMP_URL = "/app/stamp?guest_cd=";
    public static final String INIT_STAMP_URL = "/app/init_stamp";
    public static final String STAMP_REWARD_URL = "/stamp/reward?guest_cd=";
    public static final String EVENT_URL = "/app/event";
    public static final String MEMBER_LIST_URL = "/app/member_store";
    public static final String JOIN_URL = "/member/join";
    public static final String LOSE_ID_URL = "/member/find_id";
    public static final String LOSE_PW_URL = "/member/find_pw";
    public static final String WEBTOON_URL = "https://www.youtube.com/results?search_query=%EC%9B%B9%ED%88%B0";

    // 공통 프리퍼런스 "cache_set"
    public static SharedPreferences cache_set;
    public static SharedPreferences.Editor cache_set_editor;

    private static Context ctx;

    public Consts(Context context) {
        ctx = context.getApplicationContext();
    }

    // 이름으로 앱 리소스 아이디 찾기
    public static int stringToresource(String name, String type) {
        // getIdentifier returns 0 when no resource with that name and type exists in this package,
        // so a bad name gives 0 rather than an exception.
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    public void customToast(String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    // 크롬으로 주소 열기
    public void openChrome(String url) {
        // FLAG_ACTIVITY_NEW_TASK is required because ctx is the application context, not an
        // activity. setPackage limits the intent to Chrome, so startActivity throws
        // ActivityNotFoundException when Chrome is not installed.
        Intent chromeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .setPackage("com.android.chrome")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(chromeIntent);
    }

    // 설치마다 하나인 기기 아이디 - 처음 부를 때 만들어 저장
    public static String getAppDeviceUUID(Context context) {
        SharedPreferences device_set = context.getSharedPreferences("device_set", Context.MODE_PRIVATE);
        String deviceUUID = device_set.getString("device_uuid", null);
        // A missing entry means this is the first call on this install. commit writes
        // synchronously, so the new id is stored before it is returned, and later calls read the
        // same value.
        if (deviceUUID == null) {
            deviceUUID = UUID.randomUUID().toString();
            device_set.edit().putString("device_uuid", deviceUUID).commit();
        }
        return deviceUUID;
    }

    // clip-to-outline 배경용 drawable
    public Drawable layoutMask(int drawableRes) {
        return ContextCompat.getDrawable(ctx, drawableRes);
    }

    public int calculateDp(int dp) {
        // Converts dp to pixels by the display density and rounds to the nearest pixel: at density
        // 1.5, 15 dp is 22.5 and becomes 23 px.
        return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
    }
}
