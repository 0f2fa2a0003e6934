/*
 * Performs one HTTPS POST on a background thread and delivers the response body to a callback on
 * the main thread. doInBackground takes the target URL as its first parameter, sends an empty
 * form-encoded body and, only for a 200 status, reads the whole body into json_data. Caught
 * exceptions are printed and swallowed, which leaves json_data null. onPostExecute turns a null
 * result into the string "null", so callers test for that string rather than for null.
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
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpsDataConnect extends AsyncTask<String, Void, String> {

    /**
     * Response body; it stays null unless a 200 response was read to the end, and it is returned
     * as the task result.
     */
    String json_data;
    Context ctx;
    Writer writer;
    private OnTaskCompleted listener;
    public interface OnTaskCompleted{
        void onTaskCompleted(String result);
    }

    public HttpsDataConnect(Context _ctx, OnTaskCompleted listener) {
        this.ctx = _ctx;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {

        try {
            // Only the first parameter is used, as the full URL.
            String targetUrl = params[0];
            URL url = new URL(targetUrl);

            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();

            httpsURLConnection.setRequestMethod("POST");
            httpsURLConnection.setDoInput(true);
            // Output must be enabled before getOutputStream is called; the body written below is
            // empty, so no form fields are sent.
            httpsURLConnection.setDoOutput(true);
            httpsURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            OutputStream outputStream = httpsURLConnection.getOutputStream();
            outputStream.write("".getBytes("UTF-8"));

            // getResponseCode sends the request; any status other than 200 skips reading, and the
            // listener then receives "null".
            if (httpsURLConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {

                InputStream inputStream = null;

                try {
                    inputStream = httpsURLConnection.getInputStream();

                    if(inputStream != null) {
                        this.writer = new StringWriter();
                        char[] buffer = new char[1024];
                        try {
                            Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                            int n;
                            // Copies the body in chunks of up to 1024 chars, decoded as UTF-8,
                            // until read returns -1.
                            while((n = reader.read(buffer)) != -1) {
                                this.writer.write(buffer, 0, n);
                            }
                            json_data = this.writer.toString();
                        } catch (UnsupportedEncodingException e) {
                            System.out.println("예외 발생"); }
                        catch (IOException ex) {
                            System.out.println("예외 발생"); }
                    }

                    inputStream.close();

                } catch (StringIndexOutOfBoundsException ex) {

                    System.out.println("예외 발생");

                } finally {
                    // The streams are closed here only when an input stream was obtained.
                    if(inputStream != null) {

                        try {
                            outputStream.flush();
                            outputStream.close();
                            inputStream.close();
                        } catch (IOException ex) {
                            System.out.println("예외 발생"); }
                    }
                }
            }

        } catch (UnsupportedEncodingException | ProtocolException | MalformedURLException e) {
            System.out.println("예외 발생");
        } catch (IOException e) {
            System.out.println("예외 발생");
        }

        return json_data;
    }

    @Override
    protected void onPostExecute(String result) {

        if (result != null) {
            this.listener.onTaskCompleted(result);
        } else {
            this.listener.onTaskCompleted("null");
        }
    }
}
