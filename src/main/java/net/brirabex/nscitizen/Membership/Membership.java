/*
 * Shows the member card for the account linked to this device: mileage, name, registration date
 * and a barcode image. onCreate requests the member row by appending the device id to
 * AUTO_LOGIN_MEMBERSHIP_URL and parses it into fields. initMembershipInfo then writes those fields
 * to the views and the shared "cache_set" preferences. The barcode image is read from the app
 * cache when a file for it exists and is downloaded otherwise.
 */
package net.brirabex.nscitizen.Membership;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.UUID;

import net.brirabex.nscitizen.Common.Consts;
import net.brirabex.nscitizen.Common.DownImageFromServer;
import net.brirabex.nscitizen.Common.HttpDataConnect;
import net.brirabex.nscitizen.Navigation.NavActivity;
import net.brirabex.nscitizen.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Membership extends NavActivity {

    TextView membership_mileage, membership_name, membership_year, membership_month, membership_day;
    ImageView membership_barcode;

    String user_millage, user_nm, user_reg_date, user_reg_year, user_reg_month, user_reg_day, user_barcode;
    String fileFullPath, deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getIntent();

        // Sets the static preference fields on Consts, which initMembershipInfo later writes
        // through.
        Consts.cache_set = getSharedPreferences("cache_set", MODE_PRIVATE);
        Consts.cache_set_editor = Consts.cache_set.edit();

        // The device id is the only lookup key sent; no login id or password goes with it.
        deviceId = Consts.getAppDeviceUUID(Membership.this);

        System.out.println(" eeeee : deviceID : " + deviceId);

        String deviceId2 = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceId2 = UUID.randomUUID().toString();

        System.out.println(" eeeee : deviceID2 : " + deviceId2);

        membership_mileage = findViewById(R.id.membership_mileage);
        membership_name = findViewById(R.id.membership_name);
        membership_year = findViewById(R.id.membership_year);
        membership_month = findViewById(R.id.membership_month);
        membership_day = findViewById(R.id.membership_day);

        membership_barcode = findViewById(R.id.membership_barcode);

        new HttpDataConnect(getApplicationContext(), new HttpDataConnect.OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String result) {

                System.out.println("eeeeeeeeeeeeeee : membership data ; " + result);
                System.out.println("eeeeeeeeeeeeeee : membership url ; " + Consts.SERVER_URL);
                System.out.println("eeeeeeeeeeeeeee : membership url2 ; " + Consts.AUTO_LOGIN_MEMBERSHIP_URL);
                System.out.println("eeeeeeeeeeeeeee : membership deviceID ; " + deviceId);

                // A result of "null" leaves the card empty and shows no message; parse failures
                // are caught below.
                if (!result.equals("null")) {

                    try {
                        JSONArray mstData = new JSONObject(result).getJSONArray("data");
                        // Mileage gets a "P" suffix, so 1200 shows as "1200P".
                        user_millage = mstData.getJSONObject(0).getString("millage") + "P";
                        user_nm = mstData.getJSONObject(0).getString("nm");
                        user_reg_date = mstData.getJSONObject(0).getString("reg_date");

                        // reg_date must start with ten characters in hyphen-separated
                        // year-month-day form. For example, "YYYY-MM-DD hh:mm" is cut to
                        // "YYYY-MM-DD" and split into "YYYY", "MM" and "DD".
                        user_reg_year = user_reg_date.substring(0, 10).split("\\-")[0];
                        user_reg_month = user_reg_date.substring(0, 10).split("\\-")[1];
                        user_reg_day = user_reg_date.substring(0, 10).split("\\-")[2];
                        user_barcode = mstData.getJSONObject(0).getString("barcode");

                        initMembershipInfo(user_barcode);

                    } catch (JSONException e) {
                        System.out.println("예외 발생");
                        new Consts(getApplicationContext()).customToast("데이터를 불러오지 못했습니다.");
                    }
                }
            }
        }).execute(Consts.SERVER_URL + Consts.AUTO_LOGIN_MEMBERSHIP_URL + deviceId);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_membership;
    }

    /**
     * Saves the name to preferences and fills the views from the fields parsed in onCreate; the
     * parameter is used only for the barcode.
     */
    public void initMembershipInfo(String user_barcode) {
        Consts.cache_set_editor.putString("user_nm", user_nm);
        Consts.cache_set_editor.commit();
        membership_mileage.setText(user_millage);
        membership_name.setText(user_nm);
        membership_year.setText(user_reg_year);
        membership_month.setText(user_reg_month);
        membership_day.setText(user_reg_day);

        // The cache file name is the barcode URL's last path segment up to its first dot, keeping
        // the leading slash. For example, ".../img/code.png" becomes cacheDir + "/code". The value
        // must contain a slash.
        fileFullPath = getCacheDir().getAbsolutePath() + user_barcode.substring(user_barcode.lastIndexOf("/"), user_barcode.length()).split("\\.")[0];

        if (new File(fileFullPath).exists()) {
            membership_barcode.setImageBitmap(BitmapFactory.decodeFile(fileFullPath));
        } else {
            // The same path is decoded once the download reports success; on failure the image
            // view stays unset.
            new DownImageFromServer(getApplicationContext(), new DownImageFromServer.OnTaskCompleted() {
                @Override
                public void onTaskCompleted(boolean result) {
                    if (result) {
                        membership_barcode.setImageBitmap(BitmapFactory.decodeFile(fileFullPath));
                    }
                }
            }).execute(user_barcode);
        }
    }

    public void downloadBarcode(String fileUrl) {

    }

}
