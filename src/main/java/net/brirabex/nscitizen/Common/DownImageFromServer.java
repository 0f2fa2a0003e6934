/*
 * Downloads a list of images in the background, decodes each one and saves it as a JPEG in the app
 * cache directory, then reports success to the listener on the UI thread. Entries are handled in
 * order. Any network failure or undecodable response ends the loop and skips the later entries.
 * True is reported only when the last entry got through.
 */
package net.brirabex.nscitizen.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownImageFromServer extends AsyncTask<String, Void, Boolean> {

    Context ctx;

    private OnTaskCompleted listener;

    public interface OnTaskCompleted{
        void onTaskCompleted(boolean is_success);
    }

    public DownImageFromServer(Context ctx, OnTaskCompleted listener) {
        this.ctx = ctx;
        this.listener = listener;
    }

    /**
     * Becomes true only after the final entry is handled; once it is true, doInBackground returns
     * true at once without downloading.
     */
    boolean isComplete = false;
    String data_url;

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        listener.onTaskCompleted(result);
        // onCancelled here only runs the base implementation; calling it does not cancel the task.
        if(result){
            onCancelled();
        }
    }

    @Override
    protected Boolean doInBackground(String... units) {
        URLConnection conn;
        InputStream is = null;
        try {
            Bitmap bitmap;
            if(isComplete){
                return isComplete;
            }
            for(int i=0; i<units.length; i++){
                // Entries starting with "http" are used as they are; all others are appended to
                // Consts.SERVER_URL. An empty list skips the loop, and false is returned.
                if(units[i].startsWith("http")){
                    data_url = units[i];
                }else{
                    data_url = Consts.SERVER_URL + units[i];
                }
                String fileFullPath = urlToFileFullPath(data_url);
                URL url = new URL(data_url);
                conn = url.openConnection();
                conn.setDoInput(true);
                conn.connect();
                is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
                // 그림으로 읽히지 않으면 실패로 본다
                if(bitmap == null){
                    // Handled like a network error, so it ends the whole batch.
                    throw new IOException("not an image: " + data_url);
                }
                File imgFile = new File(fileFullPath);
                // An existing cache file is kept and never overwritten.
                if(!imgFile.exists()){
                    writeFile(bitmap, imgFile);
                }
                if(i+1 == units.length){
                    isComplete = true;
                }
            }
        } catch (IOException e) {
            System.out.println("예외 발생");
        }finally {
            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    System.out.println("예외 발생");
                }
            }

        }
        return isComplete;
    }

    private String urlToFileFullPath(String url){
        String returnValue;
        // Keeps the text from the last slash, slash included, up to the first dot:
        // ".../img/logo.v2.png" gives "/logo", so the path is cacheDir + "/logo".
        String tmp_fileName = url.substring(url.lastIndexOf("/"), url.length());
        String[] tmp_fileNames = tmp_fileName.split("\\.");
        returnValue = ctx.getCacheDir().getAbsolutePath() + tmp_fileNames[0];
        return returnValue;
    }

    private void writeFile(Bitmap bitmap, File outfile) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outfile);
            // Quality 50 gives smaller cache files at the cost of image detail.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
        } catch (FileNotFoundException e) {
            System.out.println("예외 발생");
        } catch(Exception e){
            System.out.println("예외 발생");
        } finally {
            if(out != null){
                try {
                    out.close();
                } catch (IOException e) {
                    System.out.println("예외 발생");
                }
            }
        }
    }
}
