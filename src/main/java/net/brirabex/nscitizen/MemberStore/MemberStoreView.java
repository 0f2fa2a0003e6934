/*
 * Shows one member store. onCreate reads the mng_no extra, requests that store from the server and
 * fills the text views from the first element of the answer's data array. It then hands the image
 * path to initStoreImage. That method shows the cached file when it already exists; otherwise it
 * downloads the image and decodes it from the same cache path, which is held in fileFullPath.
 */
package net.brirabex.nscitizen.MemberStore;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import net.brirabex.nscitizen.Common.Consts;
import net.brirabex.nscitizen.Common.DownImageFromServer;
import net.brirabex.nscitizen.Common.HttpDataConnect;
import net.brirabex.nscitizen.Navigation.NavActivity;
import net.brirabex.nscitizen.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 가맹점 상세보기: 전달받은 mng_no 의 가맹점을 서버에서 받아 이름, 업종, 전화, 주소, 이미지를 보여준다.
 */
public class MemberStoreView extends NavActivity {
    Consts consts;
    ImageView member_view_image;
    TextView member_view_title, member_view_kind, member_view_tel, member_view_addr;
    /**
     * Cache path of the image being shown. initStoreImage sets it, and the download callback reads
     * it again once the download finishes.
     */
    String fileFullPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        consts = new Consts(getApplicationContext());

        member_view_image = findViewById(R.id.member_view_image);
        member_view_title = findViewById(R.id.member_view_title);
        member_view_kind = findViewById(R.id.member_view_kind);
        member_view_tel = findViewById(R.id.member_view_tel);
        member_view_addr = findViewById(R.id.member_view_addr);

        String mng_no = getIntent().getStringExtra("mng_no");

        // The callback runs when the request completes. A result of the literal text "null" is
        // treated as a failed load and only shows the toast.
        new HttpDataConnect(getApplicationContext(), new HttpDataConnect.OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String result) {
                if (!result.equals("null")) {
                    try {
                        // Only the first store in the data array is used. getString throws
                        // JSONException when a key is missing, which skips the remaining fields
                        // and the image.
                        JSONObject store = new JSONObject(result).getJSONArray("data").getJSONObject(0);
                        member_view_title.setText(store.getString("title"));
                        member_view_kind.setText(store.getString("kind"));
                        // 041-- 는 전화번호 없음
                        member_view_tel.setText(store.getString("tel").equals("041--") ? "-" : store.getString("tel"));
                        member_view_addr.setText(store.getString("addr"));
                        initStoreImage(store.getString("imgSrc"));
                    } catch (JSONException e) {
                        System.out.println("예외 발생");
                    }
                } else {
                    consts.customToast("데이터 로드에 실패했습니다.");
                }
            }
        }).execute(Consts.SERVER_URL + Consts.MEMBER_LIST_URL + "?mng_no=" + mng_no);
    }

    // 캐시에 있으면 읽고, 없으면 받아서 보여준다
    public void initStoreImage(String imgSrc) {
        // Keeps the file name from the last '/' up to its first dot. For example,
        // '/images/store_11.png' gives '/store_11', so the file is the cache directory plus
        // '/store_11', with no extension.
        fileFullPath = getCacheDir().getAbsolutePath() + imgSrc.substring(imgSrc.lastIndexOf("/")).split("\\.")[0];
        if (new File(fileFullPath).exists()) {
            member_view_image.setImageBitmap(BitmapFactory.decodeFile(fileFullPath));
        } else {
            new DownImageFromServer(getApplicationContext(), new DownImageFromServer.OnTaskCompleted() {
                @Override
                public void onTaskCompleted(boolean result) {
                    // When the download fails, the image view is left as it was.
                    if (result) {
                        member_view_image.setImageBitmap(BitmapFactory.decodeFile(fileFullPath));
                    }
                }
            }).execute(imgSrc);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_member_store_view;
    }
}
