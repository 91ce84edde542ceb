/*
 * Drives the online exam screens under Robolectric against the replacement server, from
 * DnaActivity's profile check through loading an exam by its code, answering and marking
 * questions, submitting, the countdown, and the server's grading and time arithmetic. The load
 * helpers type a code into a set-up UjianOnlineActivity, click OK and wait for one of the two
 * outcomes: the exam content becomes visible, or a message appears. The answer helper selects a
 * question in the list, checks a choice on that question's pager page and presses back. Most tests
 * store a local profile first, each with its own email, because the server keys exam records by
 * "email|code". The tests seed and read the shared server state directly.
 */
package com.ralsadex.pustaka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ralsadex.pustaka.db.DatabaseHandler;
import com.ralsadex.pustaka.model.RegisterModel;
import com.ralsadex.pustaka.model.UjianModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

public class UjianTest extends AppTest {

    /**
     * A new handler is built on the test application for each call, so the test reads and writes
     * the same local database the activities use.
     */
    private DatabaseHandler db() {
        return new DatabaseHandler(RuntimeEnvironment.getApplication());
    }

    /**
     * The email is what later ties this profile to server-side exam records. A distinct email per
     * test keeps one test's start times and results from matching another's.
     */
    private void storeProfile(String email) {
        RegisterModel profile = new RegisterModel();
        profile.setEmail(email);
        profile.setNama("Peserta");
        profile.setSekolah("SD Negeri Tebet Timur 01");
        db().addRegister(profile);
    }

    /**
     * Fails with ClassCastException if the id is not a TextView.
     */
    private static String text(UjianOnlineActivity exam, int id) {
        return ((TextView) exam.findViewById(id)).getText().toString();
    }

    /**
     * Builds and sets up a fresh activity, so the message line starts empty and the wait in the
     * other overload cannot succeed early on an old message.
     */
    private UjianOnlineActivity load(String code) throws Exception {
        return load(Robolectric.buildActivity(UjianOnlineActivity.class).setup(), code);
    }

    /**
     * Takes the controller so a caller can later pause, stop or destroy the same activity it
     * loaded.
     */
    private UjianOnlineActivity load(ActivityController<UjianOnlineActivity> screen, String code) throws Exception {
        UjianOnlineActivity exam = screen.get();
        runClock(10);
        ((EditText) exam.findViewById(R.id.kodeunik)).setText(code);
        exam.findViewById(R.id.buttonOK).performClick();
        // Either outcome ends the wait: a valid code shows the content layout, while a blank,
        // unknown or finished code leaves it hidden and writes the reason into keterangan.
        waitFor(() -> exam.findViewById(R.id.layContentDna).getVisibility() == View.VISIBLE
                || !text(exam, R.id.keterangan).isEmpty());
        return exam;
    }

    /** The page of the question with that number, as the pager shows it. */
    private static View page(UjianOnlineActivity exam, int number) {
        // The pager holds only the pages it has created, so the wanted question must be at or near
        // the current item; callers select it in the list first. For number 4 the match is a
        // question text starting "4.", which "40." would not match.
        ViewPager pager = exam.findViewById(R.id.viewpagerDna);
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView soal = pager.getChildAt(i).findViewById(R.id.fragSoal);
            if (soal != null && soal.getText().toString().startsWith(number + ".")) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + number);
    }

    private static void answer(UjianOnlineActivity exam, int number, int choice) {
        ListView list = exam.findViewById(R.id.listDna);
        // List rows are zero-based, so question 2 is row 1. The view is null because only the
        // position and id are needed to select the row.
        list.performItemClick(null, number - 1, number - 1);
        runClock(10);
        ((RadioButton) page(exam, number).findViewById(choice)).setChecked(true);
        // The back key is sent with a null event.
        exam.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
    }

    /** Sends the answers through the finish dialog, without waiting for the reply. */
    private static Dialog send(UjianOnlineActivity exam, String code) {
        // Opens the finish dialog through the options menu and takes the newest dialog as that
        // dialog. Any dialog shown in between would be picked instead.
        shadowOf(exam).clickMenuItem(R.id.btnSelesai);
        Dialog finish = ShadowDialog.getLatestDialog();
        ((EditText) finish.findViewById(R.id.edKodeUnik)).setText(code);
        finish.findViewById(R.id.buttonYes).performClick();
        return finish;
    }

    private static Dialog submit(UjianOnlineActivity exam, String code) throws Exception {
        Dialog finish = send(exam, code);
        // The dialog closing is the sign that the server's reply has been handled, after which the
        // score is on screen.
        waitFor(() -> !finish.isShowing());
        return finish;
    }

    @Test
    public void dnaAsksForAProfileThenOpensTheExam() {
        DnaActivity dna = Robolectric.buildActivity(DnaActivity.class).setup().get();
        ListView list = dna.findViewById(R.id.listHome);
        // With no stored profile, the first row opens a confirmation dialog. Its yes button starts
        // registration, tagged with quiz "dna".
        list.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonYes).performClick();
        // getNextStartedActivity removes the intent it returns, so the later call sees only the
        // start caused by the second click.
        Intent register = shadowOf(dna).getNextStartedActivity();
        assertEquals("dna", register.getStringExtra("quiz"));

        storeProfile("dna@ujian.example");
        list.performItemClick(null, 0, 0);
        assertEquals(UjianOnlineActivity.class, shadowOf(shadowOf(dna).getNextStartedActivity()).getIntentClass());
    }

    @Test
    public void startingAnExamLoadsItsQuestionsPicturesAndCountdown() throws Exception {
        storeProfile("mulai@ujian.example");
        // A code of only spaces counts as empty, not as an unknown code.
        UjianOnlineActivity empty = load("   ");
        assertEquals("Masukan Kode Ujian", text(empty, R.id.keterangan));
        UjianOnlineActivity unknown = load("TIDAK-ADA");
        assertEquals("Kode ujian tidak ditemukan", text(unknown, R.id.keterangan));

        UjianOnlineActivity exam = load("IPA6-2026");
        assertEquals("IPA6-2026, Ujian IPA Kelas 6 (5 Soal)\nWaktu : 30 Menit", text(exam, R.id.ketDna));
        assertEquals(5, ((ListView) exam.findViewById(R.id.listDna)).getAdapter().getCount());
        // Nothing is answered yet, so all 5 questions count as empty.
        assertEquals("Kosong\n5", text(exam, R.id.ketDnaKosong));
        // The exam lasts 30 minutes; one second of clock leaves 29:59.
        runClock(1000);
        assertEquals("00:29:59", text(exam, R.id.ketDnaSisaWaktu));
        File picture = new File(Environment.getExternalStorageDirectory(), "pustaka/Ujian/ftD604");
        // Waits until the picture saved under pustaka/Ujian on external storage has the same byte
        // length as the server's file, meaning the download is complete.
        waitFor(() -> picture.length() == server.dataFile("soal/D604.png").length);
        ((ListView) exam.findViewById(R.id.listDna)).performItemClick(null, 3, 3);
        runClock(10);
        waitForPicture(page(exam, 4).findViewById(R.id.fragImg));
    }

    @Test
    public void answeringAndMarkingFollowInTheListAndCounts() throws Exception {
        storeProfile("jawab@ujian.example");
        UjianOnlineActivity exam = load("MTK9-2026");
        // MTK9-2026 has four questions, so two answered leave two empty.
        answer(exam, 2, R.id.fragPilC);
        answer(exam, 4, R.id.fragPilA);
        assertEquals("Jawab\n2", text(exam, R.id.ketDnaJawab));
        assertEquals("Kosong\n2", text(exam, R.id.ketDnaKosong));
        ListView list = exam.findViewById(R.id.listDna);
        list.performItemClick(null, 1, 1);
        runClock(10);
        page(exam, 2).findViewById(R.id.fragRagu).performClick();
        assertEquals("Ragu\n1", text(exam, R.id.ketDnaRagu));
        // Clicking the Ragu count narrows the list to marked questions. Row 0 is then question 2,
        // which is why the pager lands on item 1.
        exam.findViewById(R.id.ketDnaRagu).performClick();
        list.performItemClick(null, 0, 0);
        assertEquals(1, ((ViewPager) exam.findViewById(R.id.viewpagerDna)).getCurrentItem());
        page(exam, 2).findViewById(R.id.fragYakin).performClick();
        assertEquals("Yakin\n1", text(exam, R.id.ketDnaYakin));

        // Filtering by answered leaves two rows, questions 2 and 4.
        exam.findViewById(R.id.ketDnaJawab).performClick();
        assertEquals(2, list.getAdapter().getCount());
        // The four TextViews are throwaway arguments; only the returned rows are checked. Row 0 of
        // the "jawab" list is question 2, answered C and now marked yakin.
        List<UjianModel> answered = db().listUjianOnline(new TextView(exam), new TextView(exam), new TextView(exam), new TextView(exam), "MTK9-2026", "jawab");
        assertEquals("C", answered.get(0).getJawaban());
        assertEquals("yakin", answered.get(0).getJwbragu());
        db().updateJawabUjianOnline("C \"ragu\"", answered.get(0).getKodesoal());
        // Index 1 is question 2 again, so the finish payload lists every question in order. The
        // quotes inside the answer survive the JSON encoding.
        assertEquals("C \"ragu\"", new JSONArray(db().finishUjianOnline("MTK9-2026", "jawab@ujian.example"))
                .getJSONObject(1).getString("jawaban"));
    }

    @Test
    public void finishingSendsTheAnswersAndStopsTheCountdown() throws Exception {
        storeProfile("selesai@ujian.example");
        UjianOnlineActivity exam = load("IPA6-2026");
        answer(exam, 1, R.id.fragPilC);
        answer(exam, 2, R.id.fragPilA);
        answer(exam, 3, R.id.fragPilD);
        submit(exam, "IPA6-2026");
        // Questions 1 to 3 were answered and two were right: 2 of 5 is 40.
        assertEquals("Nilai Anda 40 (2 dari 5 benar)", text(exam, R.id.keterangan));
        assertEquals(View.VISIBLE, exam.findViewById(R.id.layMasukanKodeUnik).getVisibility());
        // After grading, no local rows remain for the exam.
        assertEquals(0, db().listUjianOnline(new TextView(exam), new TextView(exam), new TextView(exam), new TextView(exam), "IPA6-2026", "all").size());
        Dialog last = ShadowDialog.getLatestDialog();
        // 1801000 ms is one second past the 30 minutes. No new dialog appears, so the countdown
        // stopped when the answers were sent.
        runClock(1801000);
        assertEquals(last, ShadowDialog.getLatestDialog());

        UjianOnlineActivity again = load("IPA6-2026");
        assertEquals("Ujian ini sudah selesai", text(again, R.id.keterangan));
    }

    @Test
    public void aSubmissionSurvivesAStopAndLeavingEndsTheCountdown() throws Exception {
        storeProfile("berhenti@ujian.example");
        ActivityController<UjianOnlineActivity> screen = Robolectric.buildActivity(UjianOnlineActivity.class).setup();
        UjianOnlineActivity exam = load(screen, "BIN6-2026");
        answer(exam, 1, R.id.fragPilB);
        send(exam, "BIN6-2026");
        // The reply arrives while the activity is stopped, yet the score is still written: 1 of 3
        // right, shown as 33.
        screen.pause().stop();
        waitFor(() -> text(exam, R.id.keterangan).startsWith("Nilai"));
        assertEquals("Nilai Anda 33 (1 dari 3 benar)", text(exam, R.id.keterangan));
        screen.start().resume();

        ActivityController<UjianOnlineActivity> other = Robolectric.buildActivity(UjianOnlineActivity.class).setup();
        load(other, "MTK9-2026");
        other.pause().stop().destroy();
        Dialog last = ShadowDialog.getLatestDialog();
        // MTK9-2026 lasts 2700 s (see the next test), so 3601000 ms is well past its end. No
        // expiry dialog appears after the activity is destroyed.
        runClock(3601000);
        assertEquals(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void whenTimeRunsOutTheAnswersAreSentAsTheyStand() throws Exception {
        storeProfile("waktu@ujian.example");
        UjianOnlineActivity exam = load("BIN6-2026");
        answer(exam, 1, R.id.fragPilB);
        // BIN6-2026's time runs out within 61 s, and the expiry dialog is shown.
        runClock(61000);
        Dialog expired = ShadowDialog.getLatestDialog();
        assertEquals("Waktu Untuk Mengerjakan Soal Telah Berakhir", ((TextView) expired.findViewById(R.id.textInfo)).getText().toString());
        // Confirming sends the one answer given, which scores 1 of 3.
        expired.findViewById(R.id.buttonYes).performClick();
        waitFor(() -> text(exam, R.id.keterangan).startsWith("Nilai"));
        assertEquals("Nilai Anda 33 (1 dari 3 benar)", text(exam, R.id.keterangan));
    }

    @Test
    public void comingBackContinuesWithTheTimeLeft() throws Exception {
        storeProfile("kembali@ujian.example");
        // The first load leaves a start time on the server, which the test then backdates by 700
        // s.
        load("MTK9-2026");
        server.exams.started.put("kembali@ujian.example|MTK9-2026", System.currentTimeMillis() - 700 * 1000);
        UjianOnlineActivity again = load("MTK9-2026");
        // 2700 s minus 700 s leaves 2000 s, shown as 00:33:20.
        assertEquals("00:33:20", text(again, R.id.ketDnaSisaWaktu));
    }

    private String finish(String code, String fin, String resend) throws Exception {
        // Posts the three form fields and returns the reply body. An empty resend value means a
        // first submission.
        return post("https://www.exam-server.example/Apiquiz/finishUjianDna", "kodeunik", code, "fin", fin,
                "kirimulang", resend);
    }

    private static String fin(String email, String... answers) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < answers.length; i++) {
            // Answer i becomes question D90(i+1), so the first answer is for D901 and the fourth
            // for D904. The answers and the email are inserted without escaping.
            json.append(i == 0 ? "" : ",").append("{\"kodesoal\":\"D90").append(i + 1).append("\",\"kodeunik\":\"MTK9-2026\",\"email\":\"")
                    .append(email).append("\",\"jawaban\":\"").append(answers[i]).append("\"}");
        }
        return json.append("]").toString();
    }

    @Test
    public void gradingTimeLeftAndResends() throws Exception {
        server.exams.started.put("nilai@ujian.example|MTK9-2026", System.currentTimeMillis());
        // Three of the four answers count as right, giving 75.
        JSONObject graded = new JSONObject(finish("MTK9-2026", fin("nilai@ujian.example", "B", "C", "a", ""), ""));
        assertEquals("Nilai Anda 75 (3 dari 4 benar)", graded.getString("nilai"));
        JSONObject resent = new JSONObject(finish("MTK9-2026", fin("nilai@ujian.example", "A", "A", "A", "A"), "kirimulang"));
        // A resend with different answers gets back the first score unchanged.
        assertEquals(graded.getString("nilai"), resent.getString("nilai"));
        assertEquals("error", new JSONObject(finish("MTK9-2026", "[]", "")).getString("result"));
        // An empty answer list is rejected. So is an email with no recorded start.
        assertEquals("error", new JSONObject(finish("MTK9-2026", fin("asing@ujian.example", "B"), "")).getString("result"));

        JSONObject exam = new JSONObject("{\"detik\":\"2700\"}");
        // The arguments are the exam, a start time and a now time, both in ms. With no time
        // elapsed, the full 2700 s from "detik" remain.
        assertEquals(2700, server.exams.secondsLeft(exam, 1000000, 1000000));
        // 601500 ms elapsed leaves 2099 s, so the part second takes nothing further off.
        assertEquals(2099, server.exams.secondsLeft(exam, 1000000, 1601500));
        // Going past the end gives 0, not a negative count.
        assertEquals(0, server.exams.secondsLeft(exam, 1000000, 9000000));
        // The rejected email left no result, while the graded submission did.
        assertNull(server.exams.results.get("asing@ujian.example|MTK9-2026"));
        assertFalse(server.exams.results.isEmpty());
        assertTrue(graded.getString("result").equals("ok"));
    }
}
