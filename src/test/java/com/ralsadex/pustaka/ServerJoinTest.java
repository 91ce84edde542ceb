/*
 * Checks two uploads against the stub server: the device registration sent when MainActivity
 * starts, and SendData's reading log. Rows in the reading log leave the local table only when the
 * server accepts them. Each test waits on a local or server count; the refusal case sleeps briefly
 * after the request is seen.
 */
package com.ralsadex.pustaka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralsadex.pustaka.db.DatabaseHandler;
import com.ralsadex.pustaka.model.OpenBookModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import stub.server.StubServer;

public class ServerJoinTest extends AppTest {

    @Test
    public void mainActivityRegistersTheDevice() throws Exception {
        final int before = server.devices.size();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> server.devices.size() > before);
        // The newest device entry is the one just registered; entries recorded before it are
        // skipped by the size check above.
        Map<String, String> device = server.devices.get(server.devices.size() - 1);
        assertEquals("0.0,0.0", device.get("latlong"));
        assertEquals("ANDROID " + android.os.Build.VERSION.RELEASE, device.get("os"));
        // When MainActivity.gcm is null, the field is expected to be an empty string.
        assertEquals(MainActivity.gcm == null ? "" : MainActivity.gcm, device.get("gcm"));
        assertTrue(device.containsKey("secureid"));
    }

    private OpenBookModel openBook(String title) {
        OpenBookModel book = new OpenBookModel();
        book.setEmail("siti@example.org");
        book.setImei("356938035643809");
        book.setIdbook("ipa-sd-4");
        book.setNmbook(title);
        book.setTimestamp("2026-12-17_10:15:00");
        return book;
    }

    @Test
    public void readingLogIsSentAndCleared() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DatabaseHandler db = new DatabaseHandler(main);
        // MainActivity's own upload empties the table first, so the row added next is the only one
        // sent.
        waitFor(() -> db.getOpenBookRows() == 0);
        final int before = server.openBooks.size();
        // The title contains quote characters, so the check also shows they reach the server
        // unchanged.
        db.addOpenBook(openBook("Ilmu Pengetahuan \"Alam\" 4"));
        new SendData().Send_OpenBook(main);
        waitFor(() -> db.getOpenBookRows() == 0);
        Map<String, String> row = server.openBooks.get(before);
        assertEquals("ipa-sd-4", row.get("idbook"));
        assertEquals("Ilmu Pengetahuan \"Alam\" 4", row.get("nmbook"));
    }

    @Test
    public void readingLogStaysWhenTheServerRefuses() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DatabaseHandler db = new DatabaseHandler(main);
        waitFor(() -> db.getOpenBookRows() == 0);
        final boolean[] asked = {false};
        server.route("/Apiquiz/postOpenBook", r -> {
            asked[0] = true;
            return StubServer.Reply.text("error");
        });
        try {
            db.addOpenBook(openBook("Matematika 4"));
            new SendData().Send_OpenBook(main);
            waitFor(() -> asked[0]);
            // Gives the app time to handle the "error" reply before the row is checked as still
            // kept.
            Thread.sleep(200);
            assertEquals(1, db.getOpenBookRows());
        } finally {
            server.resetRoutes();
        }
    }
}
