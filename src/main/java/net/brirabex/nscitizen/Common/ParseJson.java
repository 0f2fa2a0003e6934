/*
 * Loads a named file from the app's assets and returns its whole content decoded as UTF-8, or null
 * when the name is null or opening or reading fails.
 */
package net.brirabex.nscitizen.Common;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class ParseJson {

    Context ctx;
    InputStream is;

    public ParseJson(Context ctx) {
        this.ctx = ctx;
    }

    public String loadJSONFromAsset(String file_name) {
        String json = null;

        if (file_name != null) {
            try {
                is = ctx.getAssets().open(file_name);

                // The buffer is sized by available() and filled by a single read call.
                int size = is.available();

                byte[] buffer = new byte[size];

                is.read(buffer);

                is.close();

                json = new String(buffer, "UTF-8");

            } catch (IOException ex) {
                System.out.println("예외 발생");
                return null;
            }
        }

        return json;
    }

}
