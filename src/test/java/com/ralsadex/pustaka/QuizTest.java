/*
 * Drives the quiz screens with Robolectric against the stub server. A profile is stored before
 * each test, and the quiz request is expected to carry its class. play opens a game and waits for
 * either the content panel or the error panel. answer looks up the question on screen in the
 * server's bank, then clicks the right button or a wrong one, or runs the clock out. The tests
 * check the final score dialog, the points stored locally as a JSON array, that stored scores are
 * uploaded and removed when the category screen opens, the back-key dialog that pauses the timer,
 * and the error panel's retry.
 */
package com.ralsadex.pustaka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ralsadex.pustaka.db.DatabaseHandler;
import com.ralsadex.pustaka.model.RegisterModel;
import com.ralsadex.pustaka.model.SkorModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import stub.server.Json;
import stub.server.StubServer;

public class QuizTest extends AppTest {

    /**
     * Local database shared by the profile setup and the assertions on stored score rows.
     */
    private DatabaseHandler db;

    /**
     * Runs before each test; the kelas "5" stored here is what the one-question test expects the
     * quiz request to send.
     */
    @Before
    public void storeProfile() {
        db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        RegisterModel profile = new RegisterModel();
        profile.setEmail("kuis@sekolah.example");
        profile.setNama("Rudi");
        profile.setSekolah("SD Negeri Tebet Timur 01");
        profile.setSekolah_id("20100101");
        profile.setKelas("5");
        db.addRegister(profile);
    }

    private SkorModel skor(String kodesoal, String point) {
        SkorModel skor = new SkorModel();
        skor.setEmail("kuis@sekolah.example");
        skor.setArrnilai("[{\"email\":\"kuis@sekolah.example\",\"kodesoal\":\"" + kodesoal + "\",\"point\":\"" + point + "\"}]");
        return skor;
    }

    /**
     * Sends the category as the "kategori" extra, and returns once either panel is visible, so a
     * caller must check which one it got.
     */
    private LatihanActivity play(String kategori) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LatihanActivity.class).putExtra("kategori", kategori);
        LatihanActivity quiz = Robolectric.buildActivity(LatihanActivity.class, intent).setup().get();
        waitFor(() -> quiz.findViewById(R.id.layContent).getVisibility() == View.VISIBLE
                || quiz.findViewById(R.id.layError).getVisibility() == View.VISIBLE);
        return quiz;
    }

    private static String text(LatihanActivity quiz, int id) {
        return ((TextView) quiz.findViewById(id)).getText().toString();
    }

    /** The bank's question now on screen (its text is shown upper-cased). */
    private JSONObject current(LatihanActivity quiz, String kategori) {
        for (JSONObject q : server.quiz.bank.get(kategori)) {
            // The bank text is upper-cased before comparing, because the screen shows it
            // upper-cased; the first bank question that matches wins.
            if (q.optString("soal").toUpperCase().equals(text(quiz, R.id.textSoalDet))) {
                return q;
            }
        }
        // Fails the test when the text on screen matches no bank question for this category.
        throw new AssertionError("question not in the bank: " + text(quiz, R.id.textSoalDet));
    }

    /**
     * Ordered like "ABCD", so the index of the answer letter picks its button.
     */
    private static final int[] BUTTONS = {R.id.buttonA, R.id.buttonB, R.id.buttonC, R.id.buttonD};

    /** Answers the question on screen right or wrong, or lets its time run out, and waits for the next. */
    private void answer(LatihanActivity quiz, String kategori, String how) throws Exception {
        // The question and the latest dialog are recorded before acting, so the final wait can
        // notice either a new question or a newer dialog, such as the end-of-game one.
        String question = text(quiz, R.id.textSoalDet);
        Dialog before = ShadowDialog.getLatestDialog();
        String right = current(quiz, kategori).getString("jawaban");
        if (how.equals("timeout")) {
            // 31 seconds of clock, the same count as the time bar's maximum of 31 checked in the
            // five-question test.
            runClock(31000);
        } else {
            int letter = "ABCD".indexOf(right);
            // A wrong answer takes the next button round the ring: for C (index 2), (2+1) % 4 = 3
            // picks D; for D (3), 4 % 4 = 0 wraps to A.
            quiz.findViewById(BUTTONS[how.equals("right") ? letter : (letter + 1) % 4]).performClick();
            // After any click, the marker image for the correct letter must show, so a wrong click
            // still reveals the right answer.
            assertEquals(View.VISIBLE, quiz.findViewById(new int[]{R.id.imgA, R.id.imgB, R.id.imgC, R.id.imgD}[letter]).getVisibility());
        }
        // On the last question no new text appears, so a newer dialog also ends the wait.
        waitFor(() -> !question.equals(text(quiz, R.id.textSoalDet)) || ShadowDialog.getLatestDialog() != before);
    }

    @Test
    public void openingTheCategoriesSendsTheStoredScores() throws Exception {
        // Counting the server's scores first means only the one row added here is checked,
        // whatever earlier tests uploaded.
        final int before = server.quiz.scores.size();
        db.addSkor(skor("107", "1"));
        QuizCategoryActivity categories = Robolectric.buildActivity(QuizCategoryActivity.class).setup().get();
        // An empty local score table signals that the upload finished and the row was deleted.
        waitFor(() -> db.getSkorRows() == 0);
        assertEquals(before + 1, server.quiz.scores.size());
        assertEquals("107", server.quiz.scores.get(before).kodesoal);

        categories.findViewById(R.id.img2).performClick();
        Intent game = shadowOf(categories).getNextStartedActivity();
        assertEquals("Sejarah", game.getStringExtra("kategori"));
        assertTrue(categories.isFinishing());
    }

    @Test
    public void aRefusedScoreIsKept() throws Exception {
        // A one-element array lets the route lambda set a flag the test reads.
        final boolean[] sent = {false};
        server.route("/Apiquiz/Nilai", r -> {
            sent[0] = true;
            return StubServer.Reply.text("error");
        });
        try {
            db.addSkor(skor("101", "1"));
            Robolectric.buildActivity(QuizCategoryActivity.class).setup();
            waitFor(() -> sent[0]);
            // Gives the app time to handle the "error" reply, so the row count is not checked
            // before any deletion could happen.
            Thread.sleep(200);
            assertEquals(1, db.getSkorRows());
        } finally {
            // Restores the default routes for later tests.
            server.resetRoutes();
        }
    }

    @Test
    public void aGameOfFiveQuestionsIsScoredAndStored() throws Exception {
        LatihanActivity quiz = play("Sejarah");
        assertEquals("SEJARAH", text(quiz, R.id.TextMataPelajaran));
        assertEquals(31, ((android.widget.ProgressBar) quiz.findViewById(R.id.timeBar)).getMax());
        // right, wrong, right, timeout, right scores 1+0+1+0+1 = 3. That total is both the "Nilai
        // Anda 3" shown and the sum of the stored points.
        String[] plan = {"right", "wrong", "right", "timeout", "right"};
        for (String how : plan) {
            answer(quiz, "Sejarah", how);
        }
        Dialog finish = ShadowDialog.getLatestDialog();
        assertEquals("Nilai Anda 3\n\nIngin Bermain Kembali Tekan 'YA'", ((TextView) finish.findViewById(R.id.textInfo)).getText().toString());
        SkorModel stored = db.getSkorItem();
        List<Map<String, String>> rows = Json.objects(stored.getArrnilai());
        // One stored entry per question, zero-point answers included.
        assertEquals(5, rows.size());
        int total = 0;
        for (Map<String, String> row : rows) {
            assertEquals("kuis@sekolah.example", row.get("email"));
            total += Integer.parseInt(row.get("point"));
        }
        assertEquals(3, total);
        finish.findViewById(R.id.buttonYes).performClick();
        // Tapping YES starts the category screen again.
        assertEquals(QuizCategoryActivity.class, shadowOf(shadowOf(quiz).getNextStartedActivity()).getIntentClass());
    }

    @Test
    public void aOneQuestionGameEndsWithItsScoreAndAsksForTheProfilesClass() throws Exception {
        // Copies the first Sejarah bank question through its string form, so adding matapelajaran
        // and tipesoal leaves the bank object as it was. current() still finds the copy because
        // its soal is unchanged.
        JSONObject only = new JSONObject(server.quiz.bank.get("Sejarah").get(0).toString())
                .put("matapelajaran", "Sejarah").put("tipesoal", "pg");
        String[] kelas = {null};
        server.route("/Apiquiz/Quiz", r -> {
            // Captures the kelas field of the request for the check against the profile.
            kelas[0] = r.get("kelas");
            return StubServer.Reply.json(new JSONArray().put(only));
        });
        try {
            LatihanActivity quiz = play("Sejarah");
            assertEquals("5", kelas[0]);
            answer(quiz, "Sejarah", "right");
            assertEquals("Nilai Anda 1\n\nIngin Bermain Kembali Tekan 'YA'",
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textInfo)).getText().toString());
            // A one-question game scoring 1 leaves exactly one local score row.
            assertEquals(1, db.getSkorRows());
        } finally {
            server.resetRoutes();
        }
    }

    @Test
    public void leavingDuringTheAnswerBlinkAndStayingSkipsNoQuestion() throws Exception {
        LatihanActivity quiz = play("Seputar Indonesia");
        String first = text(quiz, R.id.textSoalDet);
        int letter = "ABCD".indexOf(current(quiz, "Seputar Indonesia").getString("jawaban"));
        quiz.findViewById(BUTTONS[letter]).performClick();
        quiz.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonCancel).performClick();
        waitFor(() -> !first.equals(text(quiz, R.id.textSoalDet)));
        for (int i = 0; i < 4; i++) {
            answer(quiz, "Seputar Indonesia", "timeout");
        }
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textInfo)).getText().toString().startsWith("Nilai Anda 1"));
    }

    @Test
    public void aTotalOfZeroIsNotStored() throws Exception {
        LatihanActivity quiz = play("Olahraga");
        for (int i = 0; i < 5; i++) {
            // All answers are wrong except one timeout at i == 2, so every point is 0.
            answer(quiz, "Olahraga", i == 2 ? "timeout" : "wrong");
        }
        Dialog finish = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) finish.findViewById(R.id.textInfo)).getText().toString().startsWith("Nilai Anda 0"));
        // A total of zero leaves no local score row.
        assertEquals(0, db.getSkorRows());
    }

    @Test
    public void leavingMidGameAsksFirst() throws Exception {
        LatihanActivity quiz = play("Teknologi");
        // The clock runs first so the timer text has moved before the pause.
        runClock(3000);
        quiz.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("Nilai 0 Jika Anda Keluar ?", ((TextView) exit.findViewById(R.id.textInfo)).getText().toString());
        String paused = text(quiz, R.id.propoint);
        runClock(3000);
        // While the exit dialog is open the timer text stays frozen; once it is cancelled, the
        // text moves again.
        assertEquals(paused, text(quiz, R.id.propoint));
        exit.findViewById(R.id.buttonCancel).performClick();
        runClock(3000);
        assertNotEquals(paused, text(quiz, R.id.propoint));
        assertFalse(quiz.isFinishing());

        quiz.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Confirming with YES finishes the game screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonYes).performClick();
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void noConnectionOrABrokenReplyShowsTheErrorPanelAndRetries() throws Exception {
        // A not-found reply, and then an HTML body instead of JSON, must both show the error
        // panel.
        server.route("/Apiquiz/Quiz", r -> StubServer.Reply.notFound());
        LatihanActivity quiz;
        try {
            quiz = play("Flora dan Fauna");
            assertEquals(View.VISIBLE, quiz.findViewById(R.id.layError).getVisibility());
            server.route("/Apiquiz/Quiz", r -> StubServer.Reply.text("<html>Bad Gateway</html>"));
            LatihanActivity broken = play("Flora dan Fauna");
            assertEquals(View.VISIBLE, broken.findViewById(R.id.layError).getVisibility());
        } finally {
            server.resetRoutes();
        }
        // The retry runs after resetRoutes, so it reaches the default bank and the content panel
        // appears.
        quiz.findViewById(R.id.butError).performClick();
        waitFor(() -> quiz.findViewById(R.id.layContent).getVisibility() == View.VISIBLE);
        assertEquals("FLORA DAN FAUNA", text(quiz, R.id.TextMataPelajaran));
    }
}
