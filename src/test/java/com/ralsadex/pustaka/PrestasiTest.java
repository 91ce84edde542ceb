/*
 * Robolectric tests of the achievements screen, which ranks users and schools by the quiz points
 * held on the test server. Each test starts from an empty score list and five accounts. It adds
 * scores through points, stamped a given number of days back, and often stores bayu as the local
 * profile, whose own row and school the lists highlight. The activity is opened through open,
 * which waits for both tab lists to stop refreshing, and every tab switch is followed by loaded
 * for the same reason. rankingRules posts to the ranking endpoint directly and parses the reply
 * without the activity.
 */
package com.ralsadex.pustaka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralsadex.pustaka.cryp.md5;
import com.ralsadex.pustaka.db.DatabaseHandler;
import com.ralsadex.pustaka.model.PrestasiModel;
import com.ralsadex.pustaka.model.RegisterModel;
import com.ralsadex.pustaka.model.SkorModel;
import com.ralsadex.pustaka.parser.JsonObjectParse;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.server.Quiz;

public class PrestasiTest extends AppTest {

    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Adds a server account keyed by email, with the password stored as the md5 of a fixed phrase.
     * sekolah holds the school code and jenjang the level, and these two decide where the user
     * counts in the school and level rankings.
     */
    private void user(String email, String nama, String gender, String npsn, String jenjang) {
        Map<String, String> user = new LinkedHashMap<>();
        user.put("email", email);
        user.put("password", md5.md5("rahasia123"));
        user.put("nama", nama);
        user.put("gender", gender);
        user.put("sekolah", npsn);
        user.put("jenjang", jenjang);
        server.accounts.users.put(email, user);
    }

    /**
     * Adds `points` score rows of one point each on question 101, all stamped daysAgo days before
     * now. A user's total for a period therefore equals the number of their rows inside it; for
     * example, dodi's 12 rows at 20 days back count only in ranges that reach that far.
     */
    private void points(String email, int points, long daysAgo) {
        long time = System.currentTimeMillis() - daysAgo * DAY;
        for (int i = 0; i < points; i++) {
            server.quiz.scores.add(new Quiz.Score(email, "101", 1, time));
        }
    }

    @Before
    public void rankedUsers() {
        // Clears the score list while holding its lock, so the clear does not interleave with
        // other code that synchronizes on the same list.
        synchronized (server.quiz.scores) {
            server.quiz.scores.clear();
        }
        // ani and bayu share school 20100101, citra is at 20100102 and dodi at 20200101, all SD;
        // eko is the only SMP user.
        user("ani@prestasi.example", "ani lestari", "F", "20100101", "SD");
        user("bayu@prestasi.example", "bayu aji", "M", "20100101", "SD");
        user("citra@prestasi.example", "citra dewi", "F", "20100102", "SD");
        user("dodi@prestasi.example", "dodi putra", "M", "20200101", "SD");
        user("eko@prestasi.example", "eko prasetyo", "M", "20100201", "SMP");
    }

    private void scores() {
        // Today: ani 9, bayu 5, eko 4. citra's 7 points are three days old and dodi's 12 are
        // twenty days old. So a daily ranking holds three users, a range covering three days holds
        // four, and only a range reaching twenty days back holds all five.
        points("ani@prestasi.example", 9, 0);
        points("bayu@prestasi.example", 5, 0);
        points("citra@prestasi.example", 7, 3);
        points("dodi@prestasi.example", 12, 20);
        points("eko@prestasi.example", 4, 0);
    }

    /**
     * Stores bayu as the local profile. His school code 20100101 is what lets the school list
     * highlight SD Negeri Tebet Timur 01.
     */
    private void storeProfile() {
        RegisterModel bayu = new RegisterModel();
        bayu.setEmail("bayu@prestasi.example");
        bayu.setNama("bayu aji");
        bayu.setSekolah("SD Negeri Tebet Timur 01");
        bayu.setSekolah_id("20100101");
        bayu.setJenjang("SD");
        bayu.setGender("M");
        new DatabaseHandler(RuntimeEnvironment.getApplication()).addRegister(bayu);
    }

    /**
     * Opens the screen with an empty quiz extra and waits for both the all-users list and the
     * school list to load.
     */
    private PrestasiActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrestasiActivity.class).putExtra("quiz", "");
        PrestasiActivity prestasi = Robolectric.buildActivity(PrestasiActivity.class, intent).setup().get();
        loaded(prestasi, R.id.listViewPrestasiSemua);
        loaded(prestasi, R.id.listViewPrestasiSekolah);
        return prestasi;
    }

    /** Waits until the tab's list has finished loading. */
    private static ListView loaded(PrestasiActivity prestasi, int list) throws Exception {
        ListView view = prestasi.findViewById(list);
        // The cast expects the list to sit directly inside a SwipeRefreshLayout. runClock(10) lets
        // posted work run before the wait for the refresh indicator to stop.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) view.getParent();
        runClock(10);
        waitFor(() -> !swipe.isRefreshing());
        return view;
    }

    private static String row(ListView list, int position, int id) {
        // Builds the row from scratch with no recycled view and reads the text of one of its
        // TextViews.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Keeps the current dialog so the wait accepts only a newer one, and only once that dialog's
     * proProfileDialog progress view is gone. The click passes no view and uses the position as
     * the id.
     */
    private static Dialog tap(PrestasiActivity prestasi, ListView list, int position, int listId) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        list.performItemClick(null, position, position);
        runClock(10);
        waitFor(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.proProfileDialog).getVisibility() == View.GONE);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void semuaRanksUsersAroundMeAndFromTheTopAndSendsStoredScores() throws Exception {
        scores();
        storeProfile();
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        SkorModel skor = new SkorModel();
        skor.setEmail("bayu@prestasi.example");
        // One stored point for bayu. The screen must send it and empty the local table, which is
        // why bayu shows 6 rather than his 5 server points.
        skor.setArrnilai("[{\"email\":\"bayu@prestasi.example\",\"kodesoal\":\"102\",\"point\":\"1\"}]");
        db.addSkor(skor);

        PrestasiActivity prestasi = open();
        waitFor(() -> db.getSkorRows() == 0);
        ListView list = prestasi.findViewById(R.id.listViewPrestasiSemua);
        // The rank view around the profile reads ani 9, citra 7, bayu 6, eko 4, with dodi's
        // 20-day-old points outside this range. Row 1 is citra, whose school code 20100102 names
        // SD Negeri Setiabudi 03, and bayu's own row at index 2 gets a background.
        prestasi.findViewById(R.id.textViewRank).performClick();
        loaded(prestasi, R.id.listViewPrestasiSemua);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("9", row(list, 0, R.id.textPoint));
        assertEquals("SD Negeri Setiabudi 03", row(list, 1, R.id.textSchool));
        assertEquals("6", row(list, 2, R.id.textPoint));
        View mine = list.getAdapter().getView(2, null, list);
        assertNotNull(mine.findViewById(R.id.LayPrestasiAll).getBackground());
        assertEquals("4", row(list, 3, R.id.TextNumber));

        prestasi.findViewById(R.id.textViewMonthly).performClick();
        loaded(prestasi, R.id.listViewPrestasiSemua);
        // The monthly top list adds dodi, whose 12 points put him first of the five users.
        prestasi.findViewById(R.id.textViewTop).performClick();
        loaded(prestasi, R.id.listViewPrestasiSemua);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("12", row(list, 0, R.id.textPoint));
    }

    @Test
    public void anEmptyPeriodShowsNoDataUntilScoresCome() throws Exception {
        storeProfile();
        PrestasiActivity prestasi = open();
        TextView congrat = prestasi.findViewById(R.id.textViewCongrat);
        // With no scores at all, the screen shows this message instead of a list.
        assertEquals("Tidak Ada Data", congrat.getText().toString());
        assertEquals(View.VISIBLE, congrat.getVisibility());

        scores();
        // Daily counts only today's points: ani, bayu and eko, so there are three rows and the
        // message hides.
        prestasi.findViewById(R.id.textViewDaily).performClick();
        ListView list = loaded(prestasi, R.id.listViewPrestasiSemua);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.GONE, congrat.getVisibility());
    }

    @Test
    public void tappingAUserShowsTheirPointsPerPeriod() throws Exception {
        scores();
        storeProfile();
        PrestasiActivity prestasi = open();
        // Row 0 is ani. Her per-period list has three rows and the first reads 9, which every
        // period gives because all her points are from today.
        Dialog dialog = tap(prestasi, prestasi.findViewById(R.id.listViewPrestasiSemua), 0, R.id.listViewProfile);
        assertEquals("ani lestari", ((TextView) dialog.findViewById(R.id.namaProfile)).getText().toString());
        ListView periods = dialog.findViewById(R.id.listViewProfile);
        assertEquals(View.VISIBLE, periods.getVisibility());
        assertEquals("9", ((TextView) periods.getAdapter().getView(0, null, periods).findViewById(R.id.skorProfile)).getText().toString());
        assertEquals(3, periods.getAdapter().getCount());
    }

    @Test
    public void sekolahRanksSchoolsOfALevelAndShowsTheirMembers() throws Exception {
        scores();
        storeProfile();
        PrestasiActivity prestasi = open();
        ListView schools = prestasi.findViewById(R.id.listViewPrestasiSekolah);
        // SD schools in the default range are 20100101, with ani 9 + bayu 5 = 14, and 20100102,
        // with citra 7. dodi's school has only 20-day-old points and does not appear, and eko's
        // school is SMP.
        assertEquals(2, schools.getAdapter().getCount());
        assertEquals("SD Negeri Tebet Timur 01", row(schools, 0, R.id.textSchool));
        assertEquals("Jakarta Selatan", row(schools, 0, R.id.textKota));
        assertEquals("14", row(schools, 0, R.id.textPoint));
        // Only the profile's school gets a background; the second row has none.
        Drawable highlight = schools.getAdapter().getView(0, null, schools).findViewById(R.id.LayPrestasiSekolah).getBackground();
        assertNotNull(highlight);
        assertNull(schools.getAdapter().getView(1, null, schools).findViewById(R.id.LayPrestasiSekolah).getBackground());

        // The school dialog lists its two members with ani first, since she has more points.
        // Tapping bayu at index 1 opens his profile dialog on top.
        Dialog school = tap(prestasi, schools, 0, R.id.listViewSekolah);
        ListView members = school.findViewById(R.id.listViewSekolah);
        assertEquals(2, members.getAdapter().getCount());
        assertEquals("ani lestari", ((TextView) members.getAdapter().getView(0, null, members).findViewById(R.id.bulanNamaProfile)).getText().toString());
        Dialog member = tap(prestasi, members, 1, R.id.listViewProfile);
        assertEquals("bayu aji", ((TextView) member.findViewById(R.id.namaProfile)).getText().toString());

        // The SMP tab puts eko's school 20100201 first.
        prestasi.findViewById(R.id.textViewSmp).performClick();
        loaded(prestasi, R.id.listViewPrestasiSekolah);
        assertEquals("SMP Negeri 115 Jakarta", row(schools, 0, R.id.textSchool));
    }

    @Test
    public void withoutAProfileTheRankingsStillShow() throws Exception {
        scores();
        PrestasiActivity prestasi = open();
        ListView list = prestasi.findViewById(R.id.listViewPrestasiSemua);
        // Without a stored profile, the list still loads the same four users with ani first.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("ani lestari", ((PrestasiModel) list.getAdapter().getItem(0)).getNama());
    }

    /**
     * Posts the ranking request as the form fields top, email and tytop. The text nodata becomes
     * null, and any other reply is parsed with the same top and email.
     */
    private ArrayList<PrestasiModel> ranking(String top, String email, String period) throws Exception {
        String reply = post("https://www.library.example/Apiquiz/prestasiAllNew", "top", top, "email", email,
                "tytop", period);
        return reply.equals("nodata") ? null : new JsonObjectParse().generateDataPrestasi(reply, top, email);
    }

    @Test
    public void rankingRules() throws Exception {
        // The score list is empty after the @Before step, so the server answers nodata.
        assertNull(ranking("top", "", "weekly"));
        // murid i gets 20 - i points today, from 19 for murid1 down to 5 for murid15, all at
        // school 20100102. The five @Before users have no points.
        for (int i = 1; i <= 15; i++) {
            user("murid" + i + "@prestasi.example", "murid " + i, "M", "20100102", "SD");
            points("murid" + i + "@prestasi.example", 20 - i, 0);
        }
        // 30 more points ten days back lift murid3 from 17 to 47 over a month, but not over the
        // weekly range, where murid1's 19 stays first.
        points("murid3@prestasi.example", 30, 10);
        List<PrestasiModel> top = ranking("top", "", "weekly");
        assertEquals(15, top.size());
        assertEquals("19", top.get(0).getPoint());
        assertEquals("5", top.get(14).getPoint());
        List<PrestasiModel> monthly = ranking("top", "", "monthly");
        assertEquals("murid3@prestasi.example", monthly.get(0).getEmail());
        assertEquals("47", monthly.get(0).getPoint());
        // murid10 has 10 points and rank 10. The around view returns ranks 5 to 15, five on each
        // side, with murid10 at index 5.
        List<PrestasiModel> around = ranking("rank", "murid10@prestasi.example", "weekly");
        assertEquals(11, around.size());
        assertEquals("5", around.get(0).getUrut());
        assertEquals("murid10@prestasi.example", around.get(5).getEmail());
        assertEquals("10", around.get(5).getUrut());
        assertEquals("15", around.get(10).getUrut());
        // All 15 users scored today, so the daily list also has 15 rows.
        assertTrue(ranking("top", "", "daily").size() == 15);
    }
}
