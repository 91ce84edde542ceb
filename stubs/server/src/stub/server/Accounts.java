/*
 * The replacement server's users and their region and school directory: registration, profile
 * update, login, password change and reset, and profile pictures.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import stub.server.StubServer.Reply;

public class Accounts {

    static final String UNKNOWN_EMAIL = "Alamat email tidak terdaftar!";
    private static final String[] PROFILE = {"email", "nama", "alamat", "kota", "provinsi", "sekolah", "kelas",
            "gender", "bday", "jenjang"};

    private final JSONObject regions;
    /** Users by email: what the app posted, the password as its md5. */
    public final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    /** Profile pictures by email (JPEG). */
    public final Map<String, byte[]> pictures = new LinkedHashMap<>();

    Accounts(StubServer server) throws Exception {
        regions = new JSONObject(new String(server.dataFile("regions.json"), StandardCharsets.UTF_8));
    }

    void routes(StubServer server) {
        server.route("/api/provinces", r -> list(regions.getJSONArray("provinces"), null, null));
        server.route("/api/cities", r -> list(find(regions.getJSONArray("provinces"), "id", r.get("province"))
                .optJSONArray("cities"), null, null));
        server.route("/api/districts", r -> list(city(r.get("city")).optJSONArray("districts"), null, null));
        server.route("/api/levels", r -> {
            JSONArray levels = new JSONArray();
            JSONArray names = regions.getJSONArray("levels");
            for (int i = 0; i < names.length(); i++) {
                levels.put(Json.object("nama", names.getString(i)));
            }
            return Reply.json(Json.object("result", levels));
        });
        server.route("/api/schools", r -> list(regions.getJSONArray("schools"), null, r.get("level")));
        server.route("/api/schoolsNew", r -> list(regions.getJSONArray("schools"), r.get("city"), r.get("level")));
        server.route("/api/registerNew/profile", r -> {
            synchronized (users) {
                if (r.get("email").isEmpty() || r.get("password").isEmpty()) {
                    return result("Data belum lengkap");
                }
                if (users.containsKey(r.get("email"))) {
                    return result("Alamat email sudah terdaftar!");
                }
                users.put(r.get("email"), new LinkedHashMap<>(r.form));
            }
            return result("OK");
        });
        server.route("/api/updateNew/profile", r -> {
            Map<String, String> user = users.get(r.get("email"));
            if (user == null) {
                return result(UNKNOWN_EMAIL);
            }
            for (String field : PROFILE) {
                user.put(field, r.get(field));
            }
            return result("OK");
        });
        server.route("/api/update/password", r -> {
            Map<String, String> user = users.get(r.get("email"));
            if (user == null) {
                return result(UNKNOWN_EMAIL);
            }
            user.put("password", r.get("password"));
            return result("OK");
        });
        StubServer.Route login = r -> {
            Map<String, String> user = users.get(r.get("email"));
            if (user == null) {
                return result(UNKNOWN_EMAIL);
            }
            if (!user.get("password").equalsIgnoreCase(r.get("password"))) {
                return result("Password salah!");
            }
            return Reply.json(Json.object("result", "OK", "data", profile(user)));
        };
        server.route("/50102", login);
        server.route("/api/login", login);
        server.route("/api/forget", r -> result(users.containsKey(r.get("email")) ? "OK" : UNKNOWN_EMAIL));
        server.route("/Apiquiz/uploadImageProfile", r -> {
            if (!users.containsKey(r.get("email"))) {
                return Reply.text("error");
            }
            pictures.put(r.get("email"), Base64.getDecoder().decode(r.get("image")));
            return Reply.text("ok");
        });
        server.route("/Apiquiz/deleteImageProfile", r -> {
            pictures.remove(r.get("email"));
            return Reply.text("ok");
        });
        server.route("/profile/", r -> {
            String name = r.path.substring("/profile/".length());
            byte[] picture = name.endsWith(".jpg") ? pictures.get(name.substring(0, name.length() - 4)) : null;
            return picture == null ? Reply.notFound() : Reply.file("image/jpeg", picture);
        });
    }

    private static Reply result(String message) {
        return Reply.json(Json.object("result", message));
    }

    private static JSONObject find(JSONArray array, String key, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o.optString(key).equals(value)) {
                return o;
            }
        }
        return new JSONObject();
    }

    private JSONObject city(String id) {
        JSONArray provinces = regions.optJSONArray("provinces");
        for (int i = 0; i < provinces.length(); i++) {
            JSONObject city = find(provinces.optJSONObject(i).optJSONArray("cities"), "id", id);
            if (city.length() > 0) {
                return city;
            }
        }
        return new JSONObject();
    }

    /** The name of a school by its npsn. */
    public String schoolName(String npsn) {
        return find(regions.optJSONArray("schools"), "npsn", npsn).optString("nama");
    }

    /** The city name of a school by its npsn. */
    public String schoolCity(String npsn) {
        return city(find(regions.optJSONArray("schools"), "npsn", npsn).optString("city")).optString("nama");
    }

    /** {"result":[{"id","nama"}]} of the entries, filtered by city and level where given. */
    private static Reply list(JSONArray entries, String city, String level) {
        JSONArray result = new JSONArray();
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject e = entries.optJSONObject(i);
            if ((city == null || e.optString("city").equals(city))
                    && (level == null || e.optString("level").equalsIgnoreCase(level))) {
                result.put(e.has("npsn") ? Json.object("nama", e.optString("nama"), "npsn", e.optString("npsn"))
                        : Json.object("id", e.optString("id"), "nama", e.optString("nama")));
            }
        }
        return Reply.json(Json.object("result", result));
    }

    /** A user's whole profile for the login reply, names resolved from the stored ids. */
    JSONObject profile(Map<String, String> user) throws Exception {
        JSONObject city = city(user.get("kota"));
        return Json.object("nama", user.get("nama"), "password", user.get("password"), "email", user.get("email"),
                "alamat", user.get("alamat"), "kecamatan_id", "", "kecamatan", "",
                "kota_id", user.get("kota"), "kota", city.optString("nama"),
                "provinsi_id", user.get("provinsi"), "provinsi", find(regions.optJSONArray("provinces"), "id", user.get("provinsi")).optString("nama"),
                "sekolah_id", user.get("sekolah"), "sekolah", schoolName(user.get("sekolah")),
                "kelas", user.get("kelas"), "skor", "", "bday", user.get("bday"),
                "jenjang", user.get("jenjang"), "gender", user.get("gender"));
    }
}
