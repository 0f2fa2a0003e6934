/*
 * Base screen that wraps a subclass's content layout in a shared frame with a toolbar, a back
 * button and a navigation drawer on the end side. onCreate inflates the frame, points the static
 * Consts preferences and editor at the private "cache_set" file, and inflates getLayoutId() into
 * nav_content. onResume rebuilds the five drawer entries and the logout button on every return to
 * the screen. Login state lives in that file under user_nm, isLogined and isCheckedAutoLogin, and
 * is read when the drawer opens, when an entry is tapped and when logout is shown, so onCreate
 * must run before any of these reads.
 */
package net.brirabex.nscitizen.Navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.brirabex.nscitizen.Common.Consts;
import net.brirabex.nscitizen.Common.ParseJson;
import net.brirabex.nscitizen.Event.EventList;
import net.brirabex.nscitizen.MemberStore.MemberStoreList;
import net.brirabex.nscitizen.Membership.LoginActivity;
import net.brirabex.nscitizen.Membership.Membership;
import net.brirabex.nscitizen.R;
import net.brirabex.nscitizen.Stamp.StampMapNew;
import net.brirabex.nscitizen.WebView.WebViewActivity;

public abstract class NavActivity extends AppCompatActivity {

    DrawerLayout drawer;
    ListView gnb_list;
    LinearLayout gnb_logout;

    /**
     * Reused for whichever screen a drawer entry opens and overwritten on every tap.
     */
    Intent naviMenuIntent; // 사이드 메뉴 intent
    Intent intent; // 전달받은 intent

    TextView nav_user_nickname;
    LinearLayout nav_user_icon_wrap;

    GnbListAdp gnbListAdp; // 배열넣을 adapter
    ArrayList<GnbListItem> gnbListItems = new ArrayList<>(); // 빈 배열 선언

    ParseJson pj;
    Consts consts;
    // 레이아웃 구성

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nav);
        LayoutInflater inflater = getLayoutInflater();
        consts = new Consts(getApplicationContext());
        pj = new ParseJson(getApplicationContext());

        // Stored in static fields so other classes share the same preferences and editor; every
        // later read in this class depends on this assignment.
        Consts.cache_set = getSharedPreferences("cache_set", Activity.MODE_PRIVATE);
        Consts.cache_set_editor = Consts.cache_set.edit();

        intent = getIntent();
        intent.getStringExtra("content_title");

        LinearLayout nav_back = findViewById(R.id.nav_back);
        LinearLayout nav_menu = findViewById(R.id.nav_menu);

        ViewGroup nav_content = findViewById(R.id.nav_content);
        nav_user_nickname = findViewById(R.id.nav_user_nickname);
        nav_user_icon_wrap = findViewById(R.id.nav_user_icon_wrap);
        drawer = findViewById(R.id.drawer_layout);
        LinearLayout gnb_close = findViewById(R.id.gnb_close);

        // Subclasses return their content layout, and 0 means nothing is inflated; attachToRoot
        // true adds the content directly inside nav_content.
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            inflater.inflate(layoutId, nav_content, true);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        nav_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nav_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // user_nm falls back to the placeholder text when absent, and logout writes that
                // same text back, so matching it is how the drawer decides that nobody is logged
                // in.
                nav_user_nickname.setText(Consts.cache_set.getString("user_nm", "로그인 해주세요"));
                if (Consts.cache_set.getString("user_nm", "로그인 해주세요").equals("로그인 해주세요")) {
                    nav_user_nickname.setEnabled(true);
                    nav_user_icon_wrap.setEnabled(true);
                    // While logged out, these listeners are attached again on each tap of the menu
                    // button; once logged in the views are only disabled, so any earlier listeners
                    // stay but receive no clicks.
                    nav_user_nickname.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(NavActivity.this, "로그인", Toast.LENGTH_SHORT).show();
                            Intent loginIntent = new Intent().setClass(
                                    getApplicationContext(),
                                    LoginActivity.class
                            ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(loginIntent);
                            drawer.closeDrawer(GravityCompat.END);
                        }
                    });
                    nav_user_icon_wrap.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(NavActivity.this, "로그인", Toast.LENGTH_SHORT).show();
                            Intent loginIntent = new Intent().setClass(
                                    getApplicationContext(),
                                    LoginActivity.class
                            ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(loginIntent);
                            drawer.closeDrawer(GravityCompat.END);
                        }
                    });
                } else {
                    nav_user_nickname.setEnabled(false);
                    nav_user_icon_wrap.setEnabled(false);
                }
                // GravityCompat.END opens the drawer from the trailing edge, the same side every
                // closeDrawer call in this class uses.
                drawer.openDrawer(GravityCompat.END);
            }
        });

        gnb_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(GravityCompat.END);
            }
        });
    }

    @Override
    protected void onResume() {
        // Everything below reruns on each return to the screen, so the entry list is cleared
        // before the five entries are added again.
        super.onResume();

        // List 값 설정
        gnbListItems.clear();

        // 값 추가
        int cnt = 0;
        // Counts 1 to 5: on the first pass cnt becomes 1, giving string resource navigation_list1
        // and icon name ic_menu1 at list position 0, so a position is always one less than the
        // number in its resource names.
        while ( cnt < 5 ) {
            cnt++;
            String cntString = Integer.toString(cnt);
            String item_name = getResources().getString(Consts.stringToresource("navigation_list" + cntString, "string"));
            String item_code = "ic_menu" + cntString;
            GnbListItem gnbItem = new GnbListItem(item_name, item_code);
            gnbListItems.add(gnbItem);
        }

        gnb_list = findViewById(R.id.gnb_list);
        // A new adapter over the refilled list is attached on every resume, and the listener below
        // must be set on it before any row can be tapped.
        gnbListAdp = new GnbListAdp(getApplicationContext(), R.layout.list_gnb_item, gnbListItems);
        gnb_list.setAdapter(gnbListAdp);

        // 콜백개념 : 리스트의 아이템들의 버튼의 클릭이벤트를 액티비티에서 처리할 수 있도록 인터페이스를 구현한다.
        // 사이드 메뉴 클릭 시 멤버십, 이벤트, 제휴 매장, 퀘스트, 스템프 중 하나 선택하여 이동.
        gnbListAdp.setOnButtonClickListener(new GnbListAdp.onButtonClickListener() {
            @Override
            public void onListClick(GnbListItem gnbListItem, int pos) {
                // Positions follow the build order above, so 0 through 4 match navigation_list1
                // through navigation_list5.
                switch (pos) {
                    // Membership opens when auto-login was checked, or otherwise when isLogined is
                    // true; any other state opens the login screen. CLEAR_TOP brings an existing
                    // copy of the target forward and closes the screens above it.
                    case 0:
                        // 멤버십
                        if ( Consts.cache_set.getBoolean("isCheckedAutoLogin", false) ) { // 자동로그인 체크 하셨다면?
                            naviMenuIntent = new Intent().setClass(
                                    getApplicationContext(),
                                    Membership.class
                            ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        } else {    // 자동로그인 체크 아니하셨다면?
                            if ( Consts.cache_set.getBoolean("isLogined", false) ) { // 상태변수 확인하여 참이라면
                                naviMenuIntent = new Intent().setClass(
                                        getApplicationContext(),
                                        Membership.class
                                ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            } else {    // 상태변수 참이 아니라면
                                naviMenuIntent = new Intent().setClass(
                                        getApplicationContext(),
                                        LoginActivity.class
                                ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            }
                        }
                        startActivity(naviMenuIntent);
                        break;
                    case 1:
                        // 이벤트
                        naviMenuIntent = new Intent().setClass(
                                getApplicationContext(),
                                EventList.class
                        ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(naviMenuIntent);
                        break;
                    case 2:
                        // 제휴 매장
                        naviMenuIntent = new Intent().setClass(
                                getApplicationContext(),
                                MemberStoreList.class
                        ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(naviMenuIntent);
                        break;
                    case 3:
                        // 퀘스트
                        naviMenuIntent = new Intent().setClass(
                                getApplicationContext(),
                                WebViewActivity.class
                        ).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The quest entry loads the server URL in a web view; setFlags here
                        // replaces any existing flags rather than adding to them.
                        naviMenuIntent.putExtra("webView_url", Consts.SERVER_URL);
                        startActivity(naviMenuIntent);
                        break;
                    // Unlike the membership entry, stamps check only isLogined, so an auto-login
                    // flag on its own still leads to the login screen.
                    case 4:
                        // 스템프
                        if ( Consts.cache_set.getBoolean("isLogined", false) ) { // 상태변수 확인하여 참이라면
                            naviMenuIntent = new Intent().setClass(
                                    getApplicationContext(),
                                    StampMapNew.class
                            ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        } else {    // 상태변수 참이 아니라면
                            naviMenuIntent = new Intent().setClass(
                                    getApplicationContext(),
                                    LoginActivity.class
                            ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        }
                        startActivity(naviMenuIntent);
                        break;
                }
                // The drawer closes half a second after the next screen is requested, so it stays
                // open while the transition starts.
                menuCloseDelay();
            }
        });

        // 사이드메뉴 로그아웃 버튼
        gnb_logout = findViewById(R.id.gnb_logout);
        // gnb_logout 가시성 설정
        // 로그인 되었을 경우에만 활성화
        if ( Consts.cache_set.getBoolean("isLogined", false) == true ||
                Consts.cache_set.getBoolean("isCheckedAutoLogin", false) == true
                ) {
            // Visible when either isLogined or isCheckedAutoLogin is true, the same pair the
            // membership entry accepts; otherwise the button is GONE.
            gnb_logout.setVisibility(View.VISIBLE);
        } else {
            gnb_logout.setVisibility(View.GONE);
        }
        gnb_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //로그아웃시 : 상태변수 false, 자동로그인 false, 게스트 코드 새로 발급
                // 현재 멤버십안에서 로그아웃을 했다면?
                // 로그아웃 하면 멤버십 액티비티를 종료하고 로그인 액티비티로 넘어간다.
                if (NavActivity.this.getClass().toString().endsWith("Membership")) {
                    // 이전 업무는 종료한다.
                    Intent loginIntent = new Intent().setClass(
                            getApplicationContext(),
                            LoginActivity.class
                    ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(loginIntent);
                    finish();
                }
                // cache 정리
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSS");
                String guest_code = df.format(new Date());
                System.out.println("eeeeeeeeeeee logout ; guest_code ; " + guest_code);
                Consts.cache_set_editor.putString("guest_code", guest_code);
                Consts.cache_set_editor.putBoolean("isLogined", false);
                Consts.cache_set_editor.putBoolean("isCheckedAutoLogin", false);
                Consts.cache_set_editor.putString("user_nm", "로그인 해주세요");
                // commit writes synchronously, so the reset is stored before the drawer closes;
                // the placeholder name makes the next drawer open show the login prompt. The
                // button is hidden here directly because onResume, which normally sets its
                // visibility, does not rerun.
                Consts.cache_set_editor.commit();
                // 사이드 메뉴 다음 액티비티로 넘기지 않고 여기서 aside menu 종료(onClickListener는 따로 안써도됨!)
                drawer.closeDrawer(GravityCompat.END);
                // 로그아웃 버튼 GONE
                gnb_logout.setVisibility(View.GONE);
            }
        });
    }

    public void menuCloseDelay() {
        //딜레이 후 시작
        Handler handler = new Handler();
        // A Handler made without a looper uses the calling thread's looper, here the UI thread
        // that handled the tap, so the close runs on that thread after 500 ms.
        handler.postDelayed(new Runnable() {
            public void run() {
                // 화면 닫기
                drawer.closeDrawer(GravityCompat.END);
            }
        }, 500);
    }

    @Override
    public void onBackPressed() {
        // Finishes the screen directly instead of running the default back handling.
        finish();
    }

    /**
     * Layout resource for the subclass's content, inflated into nav_content during onCreate;
     * return 0 to add no content.
     */
    @LayoutRes
    public abstract int getLayoutId();
}
