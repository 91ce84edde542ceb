/*
 * Builds a multipart/form-data POST by streaming each part straight into the connection's output
 * stream. The connection and stream fields are set by connectForMultipart and used by every later
 * call, so calling addFormPart or finishMultipart first fails on a null stream. finishMultipart
 * closes the body, after which getResponse reads the reply and disconnects.
 */
package com.ralsadex.pustaka;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A multipart/form-data POST: connectForMultipart, then addFormPart for each field, then
 * finishMultipart, then getResponse for the body exactly as the server sent it.
 */
public class HttpClient {

    private static final String CRLF = "\r\n";
    private final String url;
    /**
     * Fixed at construction from the clock; a field value containing this text would end its part
     * early.
     */
    private final String boundary = "----pustaka" + System.currentTimeMillis();
    private HttpURLConnection con;
    private OutputStream os;

    public HttpClient(String url) {
        this.url = url;
    }

    public void connectForMultipart() throws IOException {
        con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestMethod("POST");
        con.setDoInput(true);
        con.setDoOutput(true);
        con.setConnectTimeout(15000);
        con.setReadTimeout(30000);
        con.setRequestProperty("Connection", "Keep-Alive");
        con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        con.connect();
        os = con.getOutputStream();
    }

    /** A null value is sent as an empty field. */
    public void addFormPart(String paramName, String value) throws IOException {
        // For addFormPart("x", "1") this writes --<boundary>, the two header lines, a blank line,
        // then 1, each ended by CRLF.
        writeString("--" + boundary + CRLF);
        writeString("Content-Disposition: form-data; name=\"" + paramName + "\"" + CRLF);
        writeString("Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF);
        writeString((value == null ? "" : value) + CRLF);
    }

    public void finishMultipart() throws IOException {
        writeString("--" + boundary + "--" + CRLF);
        os.close();
    }

    public String getResponse() throws IOException {
        // For an error status HttpURLConnection throws IOException here instead of returning the
        // body.
        InputStream is = con.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = is.read(buffer)) != -1) {
            body.write(buffer, 0, read);
        }
        is.close();
        con.disconnect();
        return body.toString("UTF-8");
    }

    private void writeString(String s) throws IOException {
        os.write(s.getBytes("UTF-8"));
    }
}
