/*
 * Uploads locally queued data to the quiz server on background threads and removes whatever the
 * server accepts. Each public method starts an AsyncTask that holds the activity only through a
 * WeakReference. The open-book task posts all queued open-book data as a single "data" form part
 * and truncates the table only on an "ok" reply. The score task sends one score row per request,
 * making as many requests as the row count read at its start, and deletes each row the server
 * answers with "ok".
 */
package com.ralsadex.pustaka;

import android.app.Activity;
import android.os.AsyncTask;

import com.ralsadex.pustaka.db.DatabaseHandler;
import com.ralsadex.pustaka.model.SkorModel;

import java.lang.ref.WeakReference;

public class SendData {

    public void Send_Skor(Activity activity) {
        new SendNilaiTask(activity).execute();
    }

    public void Send_OpenBook(Activity activity) {
        new SendOpenTask(activity).execute();
    }

    private static class SendOpenTask extends AsyncTask<String, Void, String> {
        private WeakReference<Activity> mActivityRef;

        SendOpenTask(Activity context) {
            mActivityRef = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(String... urls) {
            Activity activity = mActivityRef.get();
            // If the activity has already been collected, the task returns without touching the
            // database.
            if (activity == null) return null;

            DatabaseHandler dbHandler = new DatabaseHandler(activity.getApplicationContext());
            int jml = dbHandler.getOpenBookRows();
            // With no queued rows, no request is made.
            if (jml > 0) {
                String items = dbHandler.getOpenBookItem();
                String response = "";
                try {
                    HttpClient client = new HttpClient("https://www.quiz-portal.example/Apiquiz/postOpenBook");
                    client.connectForMultipart();
                    client.addFormPart("data", items);
                    client.finishMultipart();
                    response = client.getResponse();
                } catch (Exception e) {
                    //ignore
                }

                // The response stays "" when the request throws, so a failed upload leaves the
                // queued rows in place for a later call.
                if (response.trim().equalsIgnoreCase("ok")) {
                    dbHandler.truncateOpenBook();
                }
            }

            return null;
        }
    }

    private static class SendNilaiTask extends AsyncTask<String, Void, String> {
        private WeakReference<Activity> mActivityRef;

        SendNilaiTask(Activity context) {
            mActivityRef = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(String... urls) {
            Activity activity = mActivityRef.get();
            if (activity == null) return null;

            DatabaseHandler dbHandler = new DatabaseHandler(activity.getApplicationContext());
            int jml = dbHandler.getSkorRows();
            if (jml > 0) {
                // The number of passes is fixed by the count taken above; for example, 3 rows
                // means 3 requests. Each pass asks the handler for a score row and deletes that
                // row by its id only after an "ok" reply.
                for (int i = 0; i < jml; i++) {
                    SkorModel skorModel = dbHandler.getSkorItem();
                    try {
                        HttpClient client = new HttpClient("https://www.quiz-portal.example/Apiquiz/Nilai");
                        client.connectForMultipart();
                        client.addFormPart("email", skorModel.getEmail());
                        client.addFormPart("arrnilai", skorModel.getArrnilai());
                        client.finishMultipart();
                        String response = client.getResponse();

                        if (response.trim().equalsIgnoreCase("ok")){
                            dbHandler.deleteSkor(skorModel.getId());
                        }
                    } catch (Exception e) {
                        //ignore
                    }
                }
            }

            return null;
        }
    }
}
