/*
 * The replacement server's book catalogue: the level category lists, each category's pages
 * (as HTML pages on the bse host, or as JSON elsewhere, as the seed data says), the PDFs and the
 * covers.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import stub.server.StubServer.Reply;

public class Catalog {

    static final String BSE = "http://bse.kemdikbud.go.id";
    static final String STORE = "https://www.bookstore.example";
    static final int PAGE_SIZE = 4;

    private final StubServer server;
    private final JSONObject levels;

    Catalog(StubServer server) throws Exception {
        this.server = server;
        levels = new JSONObject(new String(server.dataFile("catalog.json"), StandardCharsets.UTF_8));
    }

    void routes() {
        server.route("/api/book/", r -> {
            JSONArray categories = levels.optJSONArray(segment(r.path, 3));
            if (categories == null) {
                return Reply.notFound();
            }
            JSONArray result = new JSONArray();
            for (int i = 0; i < categories.length(); i++) {
                JSONObject c = categories.getJSONObject(i);
                result.put(Json.object("title", c.getString("title"), "url", pageUrl(segment(r.path, 3), c, 1)));
            }
            return Reply.json(Json.object("result", result));
        });
        server.route("/buku/", r -> {
            JSONObject category = category(r.path);
            int page = Integer.parseInt(r.get("page"));
            StringBuilder html = new StringBuilder("<html><body>");
            for (JSONObject b : page(category, page)) {
                html.append("<table class=\"buku\"><tr><td><img class=\"img_buku\" src=\"").append(BSE)
                        .append("/covers/").append(b.getString("id")).append(".png\"></td><td>")
                        .append("<div id=\"BukuJudul\"><a href=\"").append(BSE).append("/buku/unduh/")
                        .append(b.getString("id")).append("\">").append(b.getString("title")).append("</a></div>")
                        .append("<table><tr><td>Judul</td><td>").append(b.getString("title"))
                        .append("</td></tr><tr><td>Pengarang</td><td>").append(b.getString("author"))
                        .append("</td></tr><tr><td>Penerbit</td><td>").append(b.getString("publisher"))
                        .append("</td></tr><tr><td>Tahun</td><td>").append(b.getString("release"))
                        .append("</td></tr></table></td></tr></table>");
            }
            html.append("<div class=\"pagination\">");
            for (int p = 1; p <= pages(category); p++) {
                html.append("<a href=\"").append(pageUrl(segment(r.path, 2), category, p)).append("\">").append(p).append("</a>");
            }
            if (page < pages(category)) {
                html.append("<a href=\"").append(pageUrl(segment(r.path, 2), category, page + 1)).append("\">&gt;</a>");
            }
            html.append("</div></body></html>");
            return Reply.file("text/html; charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
        });
        server.route("/catalog/", r -> {
            JSONObject category = category(r.path);
            int page = Integer.parseInt(r.get("page"));
            JSONArray result = new JSONArray();
            for (JSONObject b : page(category, page)) {
                result.put(Json.object("id", b.getString("id"), "title", b.getString("title"),
                        "author", b.getString("author"), "publisher", b.getString("publisher"),
                        "release", b.getString("release"), "price", b.getString("price"),
                        "url", STORE + "/books/" + b.getString("id") + ".pdf",
                        "cover", STORE + "/covers/" + b.getString("id") + ".png"));
            }
            JSONObject reply = Json.object("result", result);
            if (page < pages(category)) {
                reply.put("more", pageUrl(segment(r.path, 2), category, page + 1));
            }
            return Reply.json(reply);
        });
        server.route("/download/fullbook/", r -> pdf(segment(r.path, 3)));
        server.route("/books/", r -> pdf(segment(r.path, 2).replaceAll("\\.pdf$", "")));
        server.route("/covers/", r -> Reply.file("image/png", server.dataFile("covers/" + segment(r.path, 2))));
    }

    private Reply pdf(String id) throws Exception {
        return Reply.file("application/pdf", server.dataFile("books/" + id + ".pdf"));
    }

    private static String segment(String path, int index) {
        String[] parts = path.split("/");
        return parts.length > index ? parts[index] : "";
    }

    private static String pageUrl(String level, JSONObject category, int page) throws Exception {
        boolean html = category.getString("form").equals("html");
        return (html ? BSE + "/buku/" : STORE + "/catalog/") + level + "/" + category.getString("slug") + "?page=" + page;
    }

    private JSONObject category(String path) throws Exception {
        JSONArray categories = levels.getJSONArray(segment(path, 2));
        for (int i = 0; i < categories.length(); i++) {
            if (categories.getJSONObject(i).getString("slug").equals(segment(path, 3))) {
                return categories.getJSONObject(i);
            }
        }
        throw new IllegalArgumentException("no category " + path);
    }

    private static int pages(JSONObject category) throws Exception {
        return (category.getJSONArray("books").length() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    private static JSONObject[] page(JSONObject category, int page) throws Exception {
        JSONArray books = category.getJSONArray("books");
        int from = (page - 1) * PAGE_SIZE;
        int to = Math.min(books.length(), from + PAGE_SIZE);
        JSONObject[] result = new JSONObject[Math.max(0, to - from)];
        for (int i = from; i < to; i++) {
            result[i - from] = books.getJSONObject(i);
        }
        return result;
    }
}
