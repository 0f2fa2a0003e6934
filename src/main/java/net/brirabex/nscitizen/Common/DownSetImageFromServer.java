/*
 * Downloads the single image whose URL was given to the constructor, shows it in an ImageView and
 * caches it as a JPEG in the app cache directory. doInBackground ignores its arguments, fetches
 * and decodes the image, and returns the bitmap or null. onPostExecute then writes the cache file,
 * sets the view and calls the listener on the UI thread. Before fetching, it also stores the
 * "cache_set" shared preferences and an editor in static fields of Consts.
 */
package net.brirabex.nscitizen.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownSetImageFromServer extends AsyncTask<String, Void, Bitmap> {

    ImageView imageView;
    Context ctx;
    /**
     * Must be a complete URL, because no server prefix is added; it also names the cache file.
     */
    String image_url;

    private OnTaskCompleted listener;

    public interface OnTaskCompleted{
        void onTaskCompleted();
    }

    boolean isCancelled = false;

    public DownSetImageFromServer(Context ctx, ImageView imageView, String image_url, OnTaskCompleted listener) {
        this.ctx = ctx;
        this.imageView = imageView;
        this.image_url = image_url;
        this.listener = listener;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        System.out.println("eeeeeeeeeee : cancle");
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {

        // The bitmap is written only when it was decoded and no cached file exists; it is shown
        // and the listener called either way.
        String fileFullPath = urlToFileFullPath(image_url);
        File imgFile = new File(fileFullPath);
        if(!imgFile.exists() && bitmap != null){
            writeFile(bitmap, imgFile);
        }
        if(imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
        if(listener != null) {
            listener.onTaskCompleted();
        }
        DownSetImageFromServer task = new DownSetImageFromServer(null, null, null, null);
        task.cancel(true);
    }

    @Override
    protected Bitmap doInBackground(String... units) {
        InputStream is = null;
        Bitmap bitmap = null;
        if(isCancelled){
            return bitmap;
        }
        try {
            // ctx must be non-null here, because a NullPointerException is not caught by the
            // IOException handler below.
            Consts.cache_set = ctx.getSharedPreferences("cache_set", Context.MODE_PRIVATE);
            Consts.cache_set_editor = Consts.cache_set.edit();
            URL url = new URL(image_url);
            URLConnection conn = url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            // decodeStream yields null when the response is not a decodable image, and that null
            // is what onPostExecute receives.
            bitmap = BitmapFactory.decodeStream(is);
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
        return bitmap;
    }

    private String urlToFileFullPath(String url){
        String returnValue;
        String tmp_fileName = url.substring(url.lastIndexOf("/"), url.length());
        String[] tmp_fileNames = tmp_fileName.split("\\.");
        returnValue = ctx.getCacheDir().getAbsolutePath() + tmp_fileNames[0];
        return returnValue;
    }

    private void writeFile(Bitmap bitmap, File outfile) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outfile);
            // Only FileNotFoundException is caught; the stream is closed in finally whether or not
            // compression succeeded.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
        } catch (FileNotFoundException e) {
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
