/*
 * Tests the question-contribution form against the stub server. Categories are fetched when the
 * category field is tapped and picked from an alert list. fill completes every other field with C
 * as the answer. A send then either resets the form after a thank-you dialog, or keeps it when the
 * reply is refused. Other tests check that a failed category fetch opens no list and the next tap
 * fetches again, that incomplete forms send nothing, and that a sent question later comes back
 * from the quiz endpoint.
 */
package com.ralsadex.pustaka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stub.server.StubServer;

public class SumbangSoalTest extends AppTest {

    private SumbangSoalActivity open() {
        return Robolectric.buildActivity(SumbangSoalActivity.class).setup().get();
    }

    private static void chooseCategory(SumbangSoalActivity form, String category) throws Exception {
        // The latest alert is remembered so the wait ends only when a new one, the category list,
        // appears.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        form.findViewById(R.id.ViewTextKategori).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        List<CharSequence> items = Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
        // All five server categories must be listed; the chosen name's index in the list picks the
        // item to click.
        assertTrue(items.containsAll(Arrays.asList("Flora dan Fauna", "Sejarah", "Seputar Indonesia", "Olahraga", "Teknologi")));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(items.indexOf(category));
    }

    private static void fill(SumbangSoalActivity form, String question) {
        ((EditText) form.findViewById(R.id.editSumbangSoal)).setText(question);
        ((EditText) form.findViewById(R.id.editJawabanA)).setText("Mouse");
        ((EditText) form.findViewById(R.id.editJawabanB)).setText("Printer");
        ((EditText) form.findViewById(R.id.editJawabanC)).setText("Flashdisk");
        ((EditText) form.findViewById(R.id.editJawabanD)).setText("Speaker");
        ((RadioButton) form.findViewById(R.id.radioC)).setChecked(true);
        ((EditText) form.findViewById(R.id.editNamaSumbang)).setText("Wulan");
    }

    private static String text(SumbangSoalActivity form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    @Test
    public void categoriesComeFromTheServer() throws Exception {
        SumbangSoalActivity form = open();
        chooseCategory(form, "Olahraga");
        assertEquals("Olahraga", text(form, R.id.ViewTextKategori));
    }

    @Test
    public void noConnectionOrABrokenReplyOpensNoCategoryListAndTheNextTapAsksAgain() throws Exception {
        server.route("/Apiquiz/getKategoriSoal", r -> StubServer.Reply.notFound());
        SumbangSoalActivity form = open();
        try {
            form.findViewById(R.id.ViewTextKategori).performClick();
            // A not-found reply shows the "Koneksi Terputus" toast instead of a list.
            waitFor(() -> "Koneksi Terputus".equals(ShadowToast.getTextOfLatestToast()));
            // A JSON object carrying an error instead of the list. The wait ends when the progress
            // indicator hides, and no new dialog may appear.
            server.route("/Apiquiz/getKategoriSoal", r -> StubServer.Reply.json("{\"error\":\"maintenance\"}"));
            Dialog before = ShadowDialog.getLatestDialog();
            form.findViewById(R.id.ViewTextKategori).performClick();
            waitFor(() -> form.findViewById(R.id.proKategori).getVisibility() != View.VISIBLE);
            assertEquals(before, ShadowDialog.getLatestDialog());
        } finally {
            server.resetRoutes();
        }
        // With the routes restored, the next tap fetches again and the list opens.
        chooseCategory(form, "Sejarah");
        assertEquals("Sejarah", text(form, R.id.ViewTextKategori));
    }

    @Test
    public void aSentQuestionJoinsTheQuizBank() throws Exception {
        SumbangSoalActivity form = open();
        chooseCategory(form, "Teknologi");
        fill(form, "Alat untuk menyimpan data yang mudah dibawa adalah");
        Dialog before = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.buttonSumbang).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        assertEquals("Terima Kasih Anda Telah Menyumbang Soal Bagi ECbook",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textInfo)).getText().toString());
        // After a successful send, the category returns to "Pilih", the question clears and no
        // answer stays checked.
        assertEquals("Pilih", text(form, R.id.ViewTextKategori));
        assertEquals("", text(form, R.id.editSumbangSoal));
        assertEquals(-1, ((RadioGroup) form.findViewById(R.id.radioJawaban)).getCheckedRadioButtonId());

        boolean served = false;
        // A quiz reply need not include the new question, so up to 60 requests are made until one
        // does.
        for (int game = 0; game < 60 && !served; game++) {
            JSONArray questions = new JSONArray(post("https://www.quizapp.example/Apiquiz/Quiz", "kelas", null,
                    "kategori", "Teknologi"));
            for (int i = 0; i < questions.length(); i++) {
                JSONObject q = questions.getJSONObject(i);
                if (q.getString("soal").equals("Alat untuk menyimpan data yang mudah dibawa adalah")) {
                    assertEquals("C", q.getString("jawaban"));
                    assertEquals("Flashdisk", q.getString("pilc"));
                    served = true;
                }
            }
        }
        assertTrue(served);
    }

    @Test
    public void anIncompleteFormSendsNothing() throws Exception {
        final boolean[] sent = {false};
        server.route("/Apiquiz/addQuizExternal", r -> {
            sent[0] = true;
            return StubServer.Reply.text("ok");
        });
        try {
            SumbangSoalActivity form = open();
            fill(form, "Soal tanpa kategori");
            // The first send lacks a category.
            form.findViewById(R.id.buttonSumbang).performClick();
            assertEquals("Lengkapi Data Sumbang Soal", ShadowToast.getTextOfLatestToast());
            chooseCategory(form, "Sejarah");
            ((EditText) form.findViewById(R.id.editJawabanB)).setText("");
            // The second lacks answer B.
            form.findViewById(R.id.buttonSumbang).performClick();
            ((EditText) form.findViewById(R.id.editJawabanB)).setText("Printer");
            ((RadioGroup) form.findViewById(R.id.radioJawaban)).clearCheck();
            // The third has no answer checked, giving three toasts in all, one per incomplete
            // send.
            form.findViewById(R.id.buttonSumbang).performClick();
            assertEquals(3, ShadowToast.shownToastCount());
            // Leaves time for any send to reach the route, whose flag must stay false.
            Thread.sleep(200);
            assertFalse(sent[0]);
        } finally {
            server.resetRoutes();
        }
    }

    @Test
    public void aRefusedSendKeepsTheForm() throws Exception {
        server.route("/Apiquiz/addQuizExternal", r -> StubServer.Reply.text("error"));
        try {
            SumbangSoalActivity form = open();
            chooseCategory(form, "Sejarah");
            fill(form, "Pahlawan dari Aceh adalah");
            form.findViewById(R.id.buttonSumbang).performClick();
            // The refused send shows the network toast and leaves every field filled in.
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Gagal Kirim, Periksa Jaringan Internet!!", ShadowToast.getTextOfLatestToast());
            assertEquals("Pahlawan dari Aceh adalah", text(form, R.id.editSumbangSoal));
            assertEquals("Sejarah", text(form, R.id.ViewTextKategori));
        } finally {
            server.resetRoutes();
        }
    }
}
