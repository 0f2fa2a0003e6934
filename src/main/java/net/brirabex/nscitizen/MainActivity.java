/*
 * Home screen. On creation it starts TaskService, binds the shared "cache_set" preferences into
 * the static fields of Consts, builds four menu entries for a grid, and sends taps on them, on the
 * webtoon button and on the stamp button to other activities. MainListAdp draws the grid and
 * reports taps back through the callback registered here, and the tapped position picks the target
 * screen. Screens that depend on login read the "isLogined" and "isCheckedAutoLogin" flags from
 * those preferences. Back must be pressed twice to finish.
 */
package net.brirabex.nscitizen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import net.brirabex.nscitizen.Common.Consts;
import net.brirabex.nscitizen.Common.TaskService;
import net.brirabex.nscitizen.Event.EventList;
import net.brirabex.nscitizen.MemberStore.MemberStoreList;
import net.brirabex.nscitizen.Membership.LoginActivity;
import net.brirabex.nscitizen.Membership.Membership;
import net.brirabex.nscitizen.Navigation.NavActivity;
import net.brirabex.nscitizen.Stamp.StampMapNew;
import net.brirabex.nscitizen.WebView.WebViewActivity;

public class MainActivity extends NavActivity {
  /**
   * Kept for its customToast call in onBackPressed.
   */
  Consts consts;

  GridView main_grid;
  ArrayList<MainListItem> mainListItems = new ArrayList<>();
  MainListAdp mainListAdp;
  Intent mainMenuIntent;

  /**
   * Set by the first back press; once it is true, the next press finishes the activity.
   */
  boolean quitApp = false;

  @Override protected void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);

    // 서비스 실행
    startService(new Intent(getApplicationContext(), TaskService.class));

    consts = new Consts(getApplicationContext());
    // Consts.cache_set and its editor are static, so this rebinds the same "cache_set" store that
    // Splash also binds; the click handlers below read login flags from it.
    Consts.cache_set = getSharedPreferences("cache_set", MODE_PRIVATE);
    Consts.cache_set_editor = Consts.cache_set.edit();

    LinearLayout navBack = findViewById(R.id.nav_back);
    // The home screen hides the nav_back control.
    navBack.setVisibility(View.GONE);

    // 웹툰 버튼
    LinearLayout btn_webtoon = findViewById(R.id.main_webtoon_button);

    btn_webtoon.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Opens WEBTOON_URL as a view intent limited to the package com.google.android.youtube, so
        // no other app can take the link.
        startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(Consts.WEBTOON_URL)).setPackage("com.google.android.youtube"));
      }
    });

    // 메뉴 항목 구성
    mainListItems.clear();
    // Builds exactly four items. Item n (1 to 4) takes its label from string "navigation_listn"
    // and its icon from drawable "ic_menun", so menuNo 0 gives "navigation_list1" and "ic_menu1".
    // Positions must stay in step with the click switch below and the layouts chosen in
    // MainListAdp.getView.
    for(int menuNo = 0; menuNo < 4; menuNo++) {
      String menuNoString = Integer.toString(menuNo+1);
      String menuName = getResources()
          .getString(Consts.stringToresource("navigation_list" + menuNoString, "string") );
      String menuIcon = "ic_menu" + menuNoString;
      MainListItem mainListItem = new MainListItem(menuName,menuIcon);
      mainListItems.add(mainListItem);
    }

    main_grid = findViewById(R.id.main_menu);
    // R.layout.grid_main_item1 only seeds the adapter; getView chooses a layout for each position.
    mainListAdp = new MainListAdp(getApplicationContext(), R.layout.grid_main_item1, mainListItems);
    main_grid.setAdapter(mainListAdp);

    mainListAdp.setOnButtonClickListener(new MainListAdp.onButtonClickListener() { //Callback 등록
      @Override public void onListClick(MainListItem item, int position) {
        // Positions follow the loop order: 0 is navigation_list1, 1 is navigation_list2, and so
        // on.
        switch (position){
          case 0:
            // 회원
            if (Consts.cache_set.getBoolean("isCheckedAutoLogin", false)) {
              mainMenuIntent = new Intent().setClass(getApplicationContext(), Membership.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
              if (Consts.cache_set.getBoolean("isLogined", false)) {
                mainMenuIntent = new Intent().setClass(getApplicationContext(), Membership.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              } else {
                mainMenuIntent = new Intent().setClass(getApplicationContext(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              }
            }
            startActivity(mainMenuIntent);
            break;
          case 1:
            // 행사/이벤트
            mainMenuIntent = new Intent().setClass(getApplicationContext(), EventList.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainMenuIntent);
            break;
          case 2:
            // 가맹점
            mainMenuIntent = new Intent().setClass(getApplicationContext(), MemberStoreList.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainMenuIntent);
            break;
          case 3:
            // 웹뷰
            mainMenuIntent = new Intent().setClass(getApplicationContext(), WebViewActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // WebViewActivity receives the page to load under the extra key "webView_url".
            mainMenuIntent.putExtra("webView_url", Consts.SERVER_URL);
            startActivity(mainMenuIntent);
            break;
          default:
        }
        // Runs after every tap, including a position outside 0 to 3 that starts nothing.
        menuCloseDelay();
      }
    });

    // 스탬프 버튼
    RelativeLayout btn_stamp = findViewById(R.id.main_menu_stamp);
    btn_stamp.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Unlike the member menu, only "isLogined" is checked here, so the auto-login flag alone
        // still leads to LoginActivity.
        if (Consts.cache_set.getBoolean("isLogined", false)) {
          mainMenuIntent = new Intent().setClass(getApplicationContext(), StampMapNew.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
          mainMenuIntent = new Intent().setClass(getApplicationContext(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(mainMenuIntent);
      }
    });


  }

  @Override public void onBackPressed() {
    // The first press only sets quitApp and shows the toast; the second press finishes.
    // super.onBackPressed is not called.
    if (quitApp) {
      finish();
    } else {
      quitApp = true;
      consts.customToast("뒤로버튼을 한 번 더 누르시면 종료됩니다.");
    }
  }

  @Override public int getLayoutId(){  return R.layout.activity_main;  }
}
