/*
 * The replacement server's online exams: the exams of its seed data (code, name, duration,
 * questions with their keys and pictures), each user's session of an exam with the time left,
 * and the grading of the answers sent.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.server.StubServer.Reply;

public class Exams {

    private final StubServer server;
    private final Map<String, JSONObject> exams = new LinkedHashMap<>();
    /** When each user started each exam ("email|kodeunik"), in milliseconds. */
    public final Map<String, Long> started = new LinkedHashMap<>();
    /** The graded result of each finished session ("email|kodeunik"). */
    public final Map<String, JSONObject> results = new LinkedHashMap<>();

    Exams(StubServer server) throws Exception {
        this.server = server;
        JSONArray seed = new JSONArray(new String(server.dataFile("exams.json"), StandardCharsets.UTF_8));
        for (int i = 0; i < seed.length(); i++) {
            exams.put(seed.getJSONObject(i).getString("kodeunik"), seed.getJSONObject(i));
        }
    }

    private static Reply error(String message) {
        return Reply.json(Json.object("result", "error", "msg", message));
    }

    /** Seconds left of a session: the exam's duration less the time since it started, at least 0. */
    public long secondsLeft(JSONObject exam, long startedAt, long now) throws Exception {
        return Math.max(0, Long.parseLong(exam.getString("detik")) - (now - startedAt) / 1000);
    }

    void routes() {
        server.route("/Apiquiz/getSoalDna", r -> {
            JSONObject exam = exams.get(r.get("kodeunik"));
            if (exam == null) {
                return error("Kode ujian tidak ditemukan");
            }
            String session = r.get("email") + "|" + r.get("kodeunik");
            synchronized (this) {
                if (results.containsKey(session)) {
                    return error("Ujian ini sudah selesai");
                }
                started.putIfAbsent(session, System.currentTimeMillis());
            }
            JSONArray questions = new JSONArray();
            JSONArray soal = exam.getJSONArray("soal");
            for (int i = 0; i < soal.length(); i++) {
                JSONObject q = soal.getJSONObject(i);
                questions.put(Json.object("kodesoal", q.getString("kodesoal"), "matapelajaran", q.getString("matapelajaran"),
                        "soal", q.getString("soal"), "pila", q.getString("pila"), "pilb", q.getString("pilb"),
                        "pilc", q.getString("pilc"), "pild", q.getString("pild"), "tipesoal", "pg",
                        "picurl", q.getString("picurl")));
            }
            return Reply.json(Json.object("result", questions, "kodeunik", r.get("kodeunik"),
                    "namaproject", exam.getString("namaproject"), "durasi", exam.getString("durasi"),
                    "startproject", exam.getString("startproject"), "jumlahsoal", soal.length(),
                    "sisawaktu", secondsLeft(exam, started.get(session), System.currentTimeMillis())));
        });
        server.route("/Apiquiz/finishUjianDna", r -> {
            JSONObject exam = exams.get(r.get("kodeunik"));
            List<Map<String, String>> answers = Json.objects(r.get("fin"));
            if (exam == null) {
                return error("Kode ujian tidak ditemukan");
            }
            if (answers == null || answers.isEmpty()) {
                return error("Tidak ada jawaban untuk kode ujian ini");
            }
            String session = answers.get(0).get("email") + "|" + r.get("kodeunik");
            synchronized (this) {
                if (!started.containsKey(session)) {
                    return error("Ujian ini belum dimulai");
                }
                if (!results.containsKey(session)) {
                    results.put(session, grade(exam, answers));
                }
                return Reply.json(results.get(session));
            }
        });
        server.route("/soal/", r -> Reply.file("image/png", server.dataFile(r.path.substring(1))));
    }

    /** The score of the answers against the exam's key: right answers out of all questions, as 0 to 100. */
    static JSONObject grade(JSONObject exam, List<Map<String, String>> answers) throws Exception {
        JSONArray soal = exam.getJSONArray("soal");
        int right = 0;
        for (int i = 0; i < soal.length(); i++) {
            JSONObject q = soal.getJSONObject(i);
            for (Map<String, String> a : answers) {
                if (q.getString("kodesoal").equals(a.get("kodesoal")) && q.getString("jawaban").equalsIgnoreCase(a.get("jawaban"))) {
                    right++;
                }
            }
        }
        int score = right * 100 / soal.length();
        return Json.object("result", "ok", "nilai", "Nilai Anda " + score + " (" + right + " dari " + soal.length() + " benar)");
    }
}
