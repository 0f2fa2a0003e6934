/*
 * Sends a POST with an empty form-encoded body to a URL and hands the response text to a listener
 * on the UI thread. doInBackground uses only the first argument. It reads the whole body as UTF-8
 * into a string when the server answers 200, and leaves the result null for any other status or on
 * an I/O error. onPostExecute turns a null result into the literal string "null", so the listener
 * receives a non-null value.
 */
package net.brirabex.nscitizen.Common;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class HttpDataConnect extends AsyncTask<String, Void, String> {
    Context ctx;

    private OnTaskCompleted listener;

    public interface OnTaskCompleted{
        void onTaskCompleted(String json_data);
    }

    public HttpDataConnect(Context ctx, OnTaskCompleted listener) {
        this.ctx = ctx;
        this.listener = listener;
    }

    /**
     * Assigned only on a successful read, so it stays null when the status is not 200 or reading
     * fails.
     */
    String json_data;
    Writer writer;
    @Override
    protected String doInBackground(String... params) {
        String _url = params[0];
        HttpURLConnection conn;
        URL url;
        OutputStream os;
        InputStream is;
        try {
            url = new URL(_url);
            conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The empty body is written to this stream; getResponseCode below completes the
            // request and reads the status.
            os = conn.getOutputStream();
            byte[] outputInBytes;
            outputInBytes = "".getBytes("UTF-8");
            os.write(outputInBytes);
            // Any status other than 200, such as 201 or 404, skips reading the body.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = null;
                try {
                    is = conn.getInputStream();
                        /* json data step */
                    if(is != null){
                        writer = new StringWriter();
                        // The body is copied 1024 characters at a time into the StringWriter until
                        // read returns -1; an empty body yields "".
                        char[] buffer = new char[1024];
                        try {
                            Reader reader = new BufferedReader(
                                    new InputStreamReader(is, "UTF-8"));
                            int n;
                            while((n= reader.read(buffer)) != -1){
                                writer.write(buffer, 0, n);
                            }
                            // A failure while reading is caught below, so a partly read body is
                            // dropped and json_data keeps its earlier value.
                            json_data = writer.toString();
                        }catch (UnsupportedEncodingException e){
                            System.out.println("예외 발생");
                        }catch (IOException e){
                            System.out.println("예외 발생");
                        }
                    }
                    is.close();
                } catch (IOException e) {
                    System.out.println("예외 발생");
                } finally {
                    if (is != null) {
                        try {
                            os.flush();
                            os.close();
                            is.close();
                        } catch (IOException f) {
                            System.out.println("예외 발생");
                        }
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            System.out.println("예외 발생");
        } catch (ProtocolException e) {
            System.out.println("예외 발생");
        } catch (MalformedURLException e) {
            System.out.println("예외 발생");
        } catch (IOException e) {
            System.out.println("예외 발생");
        }
        return json_data;
    }

    @Override
    protected void onPostExecute(String result) {
        // A null result is replaced with the text "null", so listeners must compare against that
        // string, not null, to detect failure.
        if(result != null) {
            listener.onTaskCompleted(result);
        }else{
            listener.onTaskCompleted("null");
        }
    }
}
