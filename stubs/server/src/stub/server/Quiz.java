/*
 * The replacement server's quiz: the question bank per category (seed data, joined by the
 * questions users contribute), the draw of a game's questions, and the scores the app sends.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.server.StubServer.Reply;

public class Quiz {

    static final int QUESTIONS_PER_GAME = 5;

    /** One point of one question, as received at a time. */
    public static class Score {
        public final String email;
        public final String kodesoal;
        public final int point;
        public final long time;

        public Score(String email, String kodesoal, int point, long time) {
            this.email = email;
            this.kodesoal = kodesoal;
            this.point = point;
            this.time = time;
        }
    }

    /** Questions per category, each with kodesoal, soal, pila..pild and jawaban. */
    public final Map<String, List<JSONObject>> bank = new LinkedHashMap<>();
    public final List<Score> scores = new ArrayList<>();
    private int nextCode;

    Quiz(StubServer server) throws Exception {
        JSONObject seed = new JSONObject(new String(server.dataFile("quiz.json"), StandardCharsets.UTF_8));
        for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
            String category = it.next();
            List<JSONObject> questions = new ArrayList<>();
            JSONArray array = seed.getJSONArray(category);
            for (int i = 0; i < array.length(); i++) {
                questions.add(array.getJSONObject(i));
                nextCode = Math.max(nextCode, array.getJSONObject(i).getInt("kodesoal") + 1);
            }
            bank.put(category, questions);
        }
    }

    void routes(StubServer server) {
        server.route("/Apiquiz/Quiz", r -> {
            List<JSONObject> questions;
            synchronized (bank) {
                questions = new ArrayList<>(bank.getOrDefault(r.get("kategori"), Collections.emptyList()));
            }
            if (questions.isEmpty()) {
                return Reply.text("");
            }
            Collections.shuffle(questions);
            JSONArray game = new JSONArray();
            for (JSONObject q : questions.subList(0, Math.min(QUESTIONS_PER_GAME, questions.size()))) {
                game.put(Json.object("kodesoal", q.getString("kodesoal"), "soal", q.getString("soal"),
                        "matapelajaran", r.get("kategori"), "tipesoal", "pg",
                        "pila", q.getString("pila"), "pilb", q.getString("pilb"),
                        "pilc", q.getString("pilc"), "pild", q.getString("pild"), "jawaban", q.getString("jawaban")));
            }
            return Reply.json(game);
        });
        server.route("/Apiquiz/Nilai", r -> {
            List<Map<String, String>> rows = Json.objects(r.get("arrnilai"));
            if (rows == null || rows.isEmpty()) {
                return Reply.text("error");
            }
            long now = System.currentTimeMillis();
            List<Score> received = new ArrayList<>();
            for (Map<String, String> row : rows) {
                String point = row.get("point");
                if (!r.get("email").equals(row.get("email")) || question(row.get("kodesoal")) == null
                        || !("0".equals(point) || "1".equals(point))) {
                    return Reply.text("error");
                }
                received.add(new Score(row.get("email"), row.get("kodesoal"), Integer.parseInt(point), now));
            }
            synchronized (scores) {
                scores.addAll(received);
            }
            return Reply.text("ok");
        });
        server.route("/Apiquiz/getKategoriSoal", r -> {
            JSONArray result = new JSONArray();
            for (String category : bank.keySet()) {
                result.put(Json.object("kategori", category));
            }
            return Reply.json(Json.object("result", result));
        });
        server.route("/Apiquiz/addQuizExternal", r -> {
            String answer = r.get("jawaban");
            for (String field : new String[]{"soal", "pilihana", "pilihanb", "pilihanc", "pilihand", "creator"}) {
                if (r.get(field).trim().isEmpty()) {
                    return Reply.text("error");
                }
            }
            if (!bank.containsKey(r.get("kategori")) || !answer.matches("[ABCD]")) {
                return Reply.text("error");
            }
            synchronized (bank) {
                bank.get(r.get("kategori")).add(Json.object("kodesoal", String.valueOf(nextCode++),
                        "soal", r.get("soal"), "pila", r.get("pilihana"), "pilb", r.get("pilihanb"),
                        "pilc", r.get("pilihanc"), "pild", r.get("pilihand"), "jawaban", answer,
                        "creator", r.get("creator")));
            }
            return Reply.text("ok");
        });
    }

    /** The question with that code, or null. */
    public JSONObject question(String kodesoal) {
        synchronized (bank) {
            for (List<JSONObject> questions : bank.values()) {
                for (JSONObject q : questions) {
                    if (q.optString("kodesoal").equals(kodesoal)) {
                        return q;
                    }
                }
            }
        }
        return null;
    }
}
