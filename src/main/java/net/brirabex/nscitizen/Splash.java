/*
 * Launch screen. It finishes at once when CellphoneRoutingCheck.checkSuperUser returns true;
 * otherwise it binds the shared "cache_set" preferences, stores a timestamp guest code on first
 * run and shows the app version. Moving on to MainActivity depends on permissions: when all four
 * are already granted, hasPermissions itself schedules runSplash; otherwise they are requested,
 * and onRequestPermissionsResult either schedules runSplash or shows a dialog that asks again or
 * closes the app. The navigation bar is hidden whenever the window gains focus.
 */
package net.brirabex.nscitizen;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.brirabex.nscitizen.Common.Consts;

public class Splash extends Activity {
  Consts consts;

  // 네비게이션 하단바 제거
  View soft_key;
  /**
   * The first request and the dialog's retry both use this code, so both answers reach
   * onRequestPermissionsResult.
   */
  private final int MY_PERMISSION_REQUEST_CODE = 0;
  /**
   * Holds the last permission check result from hasPermissions.
   */
  int res;
  /**
   * Order matters: onRequestPermissionsResult reads grantResults by index, with 0 for storage, 1
   * for camera and 2 for coarse location.
   */
  String[] PERMISSIONS =
      { android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
          android.Manifest.permission.CAMERA,
          android.Manifest.permission.ACCESS_COARSE_LOCATION,
          android.Manifest.permission.ACCESS_FINE_LOCATION };

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.splash);

    // 루팅체크
    if (CellphoneRoutingCheck.checkSuperUser()) {
      Toast.makeText(this, getString(R.string.alert_rooting_check_msg), Toast.LENGTH_SHORT).show();
      finish();
      // The return keeps the rest of setup, including the permission request, from running once
      // the activity is finishing.
      return;
    }

    consts = new Consts(getApplicationContext());

    Consts.cache_set = getSharedPreferences("cache_set", MODE_PRIVATE);
    Consts.cache_set_editor = Consts.cache_set.edit();

    // 권한 체크
    if (!hasPermissions(PERMISSIONS)) checkPermission(PERMISSIONS);

    // 앱최초실행
    if (Consts.cache_set.getBoolean("isFirst", true)) {
      // 첫 접속 - 기본설정
      String formatDate = "yyyyMMddHHmmssSS";
      // In the pattern yyyyMMddHHmmssSS, SS prints milliseconds with at least two digits, so
      // millisecond 7 gives "07" and 123 gives "123", making the code 16 or 17 characters long.
      SimpleDateFormat sdfForm = new SimpleDateFormat(formatDate);
      Date getDate = new Date();

      String guestCode;
      guestCode = sdfForm.format(getDate);

      Consts.cache_set_editor.putString("guest_code", guestCode);
      // commit writes guest_code and isFirst=false together, so later launches skip this block.
      Consts.cache_set_editor.putBoolean("isFirst", false).commit();
    }

    // 네비게이션 바 제거 - set full screen mode
    soft_key = getWindow().getDecorView();


    // V 버전바
    try {
      TextView tv_application_version = findViewById(R.id.application_version);
      // Shows the package's versionName prefixed with "V "; a NameNotFoundException leaves the
      // text unchanged.
      tv_application_version.setText("V " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
    } catch (PackageManager.NameNotFoundException e) {
      System.out.println("예외 발생");
    }
  }


  //스플래시화면호출
  public void runSplash() {
    Handler mHandler = new Handler();
    // After a 1000 ms delay MainActivity starts and the splash finishes, so back does not return
    // to it.
    mHandler.postDelayed(new Runnable() {
      @Override public void run() {
        Intent sIntent = new Intent().setClass(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(sIntent);
        finish();
      }
    }, 1000); // 1초간 보여주기
  }

  @Override public void onWindowFocusChanged(boolean hasFocus) {
    if (hasFocus) {
      // Reapplied on each focus gain, for example after the permission dialog closes, so the
      // navigation bar hides again; with IMMERSIVE_STICKY a swipe shows it only briefly.
      soft_key.setSystemUiVisibility(
          View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
    super.onWindowFocusChanged(hasFocus);
  }

  /*
  * permission
  * */
  // Request Permissions
  // 권한 배열을 사용자가 권한을 허락하였는지 확인하기.
  // 해당 권한들을 사용자가 허락하였는지 확인하기.
  private boolean hasPermissions(String[] PERMISSIONS) {
    res = 0;
    //스트링 배열에 있는 퍼미션들의 허가 상태 여부 확인
    for (String perms : PERMISSIONS) {
      // Stops at the first permission not granted, so a false result says nothing about the
      // permissions after it.
      res = checkCallingOrSelfPermission(perms);
      if (!(res == PackageManager.PERMISSION_GRANTED)) {
        //퍼미션 허가 안된 경우
        return false;
      }
    }
    //모든 퍼미션이 허가된 경우
    runSplash();
    return true;
  }

  //Marshmallow 버전 이상에서 런타임 권환 부여
  private void checkPermission(String[] PERMISSIONS) {
    //API 23 미만에서는 동작 안함
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) requestPermissions(PERMISSIONS, MY_PERMISSION_REQUEST_CODE);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    boolean isStorage = true;
    boolean isCamera = true;
    boolean isLocation = true;

    // Other request codes and an empty result, as when the request is interrupted, are ignored,
    // which leaves the splash on screen.
    if(requestCode == MY_PERMISSION_REQUEST_CODE && grantResults.length > 0)
    {
      isStorage = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
      isCamera = (grantResults[1] == PackageManager.PERMISSION_GRANTED);
      isLocation = (grantResults[2] == PackageManager.PERMISSION_GRANTED);

      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      {
        // A denial of any of the three checked permissions shows the dialog; if all are granted,
        // the app moves on.
        if(!isLocation || !isCamera || !isStorage) showDialogforPermission("앱 서비스를 위한 권한입니다.",PERMISSIONS);
        else runSplash();
      }
      else runSplash();
    }
  }

  //Android 6.0 권한을 획득하지 않고 자신의 App을 실행시킨 사용자들로부터 권한 획득을 위한 다이얼로그 출력
  public void showDialogforPermission(String msg, final String[] permissions)
  {
    AlertDialog.Builder myDialog = new AlertDialog.Builder(this);
    myDialog.setTitle("권한요청");
    myDialog.setMessage(msg);
    // Not cancelable, so the user must choose either to retry or to exit.
    myDialog.setCancelable(false);
    myDialog.setPositiveButton("권한페이지로", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        // The same request code brings the answer back to onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {requestPermissions(permissions, MY_PERMISSION_REQUEST_CODE);}
      }
    });
    myDialog.setNegativeButton("앱종료", new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int id) {
        finish();
      }
    });
    myDialog.show();
  }

  /*
  * permission
  * */

  // 플레이스토어 설치여부 체크
  private boolean getInstaller() {
    String Installer = getPackageManager().getInstallerPackageName(this.getPackageName());

    // True only for a non-null installer name that starts with com.android.vending.
    if (Installer != null && Installer.startsWith("com.android.vending")) {
      return true;
    } else {
      return false;
    }
  }

  // Alert Dialog
  public void alertDialog() {
    AlertDialog.Builder oDialog = new AlertDialog.Builder(this);
    oDialog.setIcon(null);//아이콘 없음
    oDialog.setTitle(getString(R.string.alert_title));
    // 간단한 글을 표시해주는 메소드
    oDialog.setMessage(getString(R.string.alert_msg));
    oDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        // Confirming closes the activity.
        finish();
      }
    });
    oDialog.create().show();
  }

}
