/*
 * The replacement server's rankings, computed from the quiz scores it stored and its users: the
 * users and the schools by points in a period (today, the last 7 days, the last 30 days), one
 * user's points per period, and a school's members.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.server.StubServer.Reply;

public class Rankings {

    /** Users on either side of the requesting user in "rank" mode. */
    static final int AROUND = 5;

    private final Accounts accounts;
    private final Quiz quiz;

    Rankings(Accounts accounts, Quiz quiz) {
        this.accounts = accounts;
        this.quiz = quiz;
    }

    /** The start of a period ("daily", "weekly", "monthly") that ends now. */
    public static long since(String period, long now) {
        int days = period.equals("daily") ? 1 : period.equals("monthly") ? 30 : 7;
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = java.time.Instant.ofEpochMilli(now).atZone(zone).toLocalDate();
        return today.minusDays(days - 1).atStartOfDay(zone).toInstant().toEpochMilli();
    }

    /** Points per email in the period, highest first (ties by email). */
    public List<Map.Entry<String, Integer>> totals(String period) {
        long from = since(period, System.currentTimeMillis());
        Map<String, Integer> points = new LinkedHashMap<>();
        synchronized (quiz.scores) {
            for (Quiz.Score s : quiz.scores) {
                if (s.time >= from && accounts.users.containsKey(s.email)) {
                    points.merge(s.email, s.point, Integer::sum);
                }
            }
        }
        List<Map.Entry<String, Integer>> list = new ArrayList<>(points.entrySet());
        list.sort((a, b) -> b.getValue().equals(a.getValue()) ? a.getKey().compareTo(b.getKey()) : b.getValue() - a.getValue());
        return list;
    }

    private int points(String email, String period) {
        for (Map.Entry<String, Integer> e : totals(period)) {
            if (e.getKey().equals(email)) {
                return e.getValue();
            }
        }
        return 0;
    }

    void routes(StubServer server) {
        server.route("/Apiquiz/prestasiAllNew", r -> {
            List<Map.Entry<String, Integer>> totals = totals(r.get("tytop"));
            if (totals.isEmpty()) {
                return Reply.text("nodata");
            }
            int from = 0;
            int to = totals.size();
            if (r.get("top").equals("rank")) {
                for (int i = 0; i < totals.size(); i++) {
                    if (totals.get(i).getKey().equals(r.get("email"))) {
                        from = Math.max(0, i - AROUND);
                        to = Math.min(totals.size(), i + AROUND + 1);
                    }
                }
            }
            JSONArray result = new JSONArray();
            for (int i = from; i < to; i++) {
                Map<String, String> user = accounts.users.get(totals.get(i).getKey());
                result.put(Json.object("nama", user.get("nama"), "point", totals.get(i).getValue(),
                        "sexidschool", user.get("gender"), "email", user.get("email"),
                        "school", accounts.schoolName(user.get("sekolah")), "ptt", "",
                        "urut", i + 1, "kota", accounts.schoolCity(user.get("sekolah"))));
            }
            return Reply.json(Json.object("result", result));
        });
        server.route("/Apiquiz/prestasiSchoolNew", r -> {
            Map<String, Integer> schools = new LinkedHashMap<>();
            for (Map.Entry<String, Integer> e : totals(r.get("tytop"))) {
                Map<String, String> user = accounts.users.get(e.getKey());
                if (user.get("jenjang").equalsIgnoreCase(r.get("jenjang"))) {
                    schools.merge(user.get("sekolah"), e.getValue(), Integer::sum);
                }
            }
            List<Map.Entry<String, Integer>> list = new ArrayList<>(schools.entrySet());
            list.sort((a, b) -> b.getValue() - a.getValue());
            JSONArray result = new JSONArray();
            for (Map.Entry<String, Integer> e : list) {
                result.put(Json.object("school", accounts.schoolName(e.getKey()), "point", e.getValue(),
                        "sexidschool", e.getKey(), "email", e.getKey().equals(r.get("sekolah")) ? r.get("email") : "",
                        "kota", accounts.schoolCity(e.getKey()), "nama", "", "ptt", "", "urut", ""));
            }
            return Reply.json(Json.object("result", result));
        });
        server.route("/Apiquiz/getSchool", r -> {
            List<JSONObject> members = new ArrayList<>();
            for (Map<String, String> user : accounts.users.values()) {
                if (user.get("sekolah").equals(r.get("idsekolah"))) {
                    members.add(Json.object("nama", user.get("nama"), "email", user.get("email"),
                            "sexidschool", user.get("gender"), "point", points(user.get("email"), r.get("tytop")), "bulan", ""));
                }
            }
            members.sort((a, b) -> b.optInt("point") - a.optInt("point"));
            return Reply.json(Json.object("result", new JSONArray(members)));
        });
        server.route("/Apiquiz/getProfile", r -> {
            JSONArray result = new JSONArray();
            String[][] periods = {{"daily", "Hari ini"}, {"weekly", "7 hari"}, {"monthly", "30 hari"}};
            for (String[] period : periods) {
                result.put(Json.object("point", points(r.get("email"), period[0]), "bulan", period[1],
                        "email", r.get("email"), "nama", "", "sexidschool", ""));
            }
            return Reply.json(Json.object("result", result));
        });
    }
}
