/*
 * Robolectric tests of registration, profile update, login, logout, password reset and the profile
 * picture, run against accounts kept on the test server. RegisterActivity exposes its pager, and
 * its fragments expose their views, through static fields. After openRegister has built the
 * screen, the helpers type into and click Fragment_Profile and Fragment_Login views directly.
 * Results arrive later than the click, so each action is followed by waitFor on something visible:
 * a new dialog, a toast, a progress view turning invisible, a server record or a row in the local
 * DatabaseHandler. The school choice is made in SelectSchoolActivity, which fillForm builds from
 * the intent the profile screen queued.
 */
package com.ralsadex.pustaka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.pustaka.cryp.EmailValidator;
import com.ralsadex.pustaka.cryp.PasswordValidator;
import com.ralsadex.pustaka.cryp.md5;
import com.ralsadex.pustaka.db.DatabaseHandler;
import com.ralsadex.pustaka.fragment.Fragment_Login;
import com.ralsadex.pustaka.fragment.Fragment_Profile;
import com.ralsadex.pustaka.model.RegisterModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import stub.server.StubServer;

public class ProfileTest extends AppTest {

    /**
     * Builds RegisterActivity with an empty quiz extra. Tests call it before touching the static
     * Fragment_Profile and Fragment_Login views.
     */
    private RegisterActivity openRegister() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("quiz", "");
        return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    /** Taps the view, waits for the list dialog it opens and picks the item with that text. */
    private static void pick(View field, String item) throws Exception {
        // Remembering the newest alert dialog lets the wait tell a freshly opened list from an old
        // one. Items are matched by exact text, and the first match is clicked.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        field.performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(item)) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        }
        // A missing item fails the test at once rather than leaving a field unset.
        throw new AssertionError(item + " not offered");
    }

    private static void type(EditText field, String text) {
        field.setText(text);
    }

    private void fillForm(String email) throws Exception {
        // Every value here is valid, so a save afterwards passes each form check.
        type(Fragment_Profile.edEmail, email);
        type(Fragment_Profile.edPassword1, "rahasia123");
        type(Fragment_Profile.edPassword2, "rahasia123");
        type(Fragment_Profile.edNama, "Siti Aminah");
        type(Fragment_Profile.edAlamat, "Jl. Tebet Raya 5");
        // Year 2012, month Maret and day 14 are stored as 2012-03-14. Perempuan becomes F, and DKI
        // Jakarta with Jakarta Selatan gives the city code 3171 that is sent to the server.
        pick(Fragment_Profile.tvBday1, "2012");
        pick(Fragment_Profile.tvBday2, "Maret");
        pick(Fragment_Profile.tvBday3, "14");
        pick(Fragment_Profile.tvSex, "Perempuan");
        pick(Fragment_Profile.tvPropinsi, "DKI Jakarta");
        pick(Fragment_Profile.tvKota, "Jakarta Selatan");

        // The level field opens SelectSchoolActivity by intent. The test takes that intent from
        // the application's queue and builds the activity itself.
        Fragment_Profile.tvJenjang.performClick();
        Intent select = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SelectSchoolActivity school = Robolectric.buildActivity(SelectSchoolActivity.class, select).setup().get();
        pick(school.findViewById(R.id.ViewTextJenjang), "SD");
        Dialog before = ShadowDialog.getLatestDialog();
        school.findViewById(R.id.ViewTextSekolah).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        // After level SD, the school dialog offers two schools. Index 1 is SD Negeri Setiabudi 03
        // with code 20100102, as registerANewProfile checks.
        ListView schools = ShadowDialog.getLatestDialog().findViewById(R.id.listSchool);
        assertEquals(2, schools.getAdapter().getCount());
        shadowOf(schools).performItemClick(1);
        pick(school.findViewById(R.id.ViewTextKelas), "4");
        // Saving the choice must close the picker.
        school.findViewById(R.id.buttonsave).performClick();
        assertTrue(school.isFinishing());
    }

    private static void saveProfile() {
        // The save button is reached through the static viewPager. The same button saves a new
        // profile and updates a stored one.
        RegisterActivity.viewPager.findViewById(R.id.buttonsave).performClick();
    }

    private RegisterModel register(String email) throws Exception {
        openRegister();
        fillForm(email);
        saveProfile();
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        // Saving is complete once the local database holds a profile row; getRegisterItem returns
        // null until then.
        waitFor(() -> db.getRegisterItem() != null);
        return db.getRegisterItem();
    }

    /** A user the server knows, as another device registered them. */
    private String knownUser(String email, String password) {
        // Region and school fields hold codes. 3273, 32 and 20200201 must come back as Kota
        // Bandung, Jawa Barat and SMP Negeri 2 Bandung after login. The password is stored
        // md5-hashed, as for a registered user.
        Map<String, String> user = new LinkedHashMap<>();
        user.put("email", email);
        user.put("password", md5.md5(password));
        user.put("nama", "Budi Santoso");
        user.put("alamat", "Jl. Dago 10");
        user.put("kota", "3273");
        user.put("provinsi", "32");
        user.put("sekolah", "20200201");
        user.put("kelas", "8");
        user.put("gender", "M");
        user.put("bday", "2010-07-01");
        user.put("jenjang", "SMP");
        server.accounts.users.put(email, user);
        return email;
    }

    private void login(String email, String password) throws Exception {
        type(Fragment_Login.edEmail, email);
        type(Fragment_Login.edPassword, password);
        // String.valueOf turns a missing toast into the text null, so the comparison works even
        // before any toast has been shown.
        String before = String.valueOf(ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        RegisterActivity.viewPager.findViewById(R.id.buttonlogin).performClick();
        // && binds tighter than ||, so the wait ends in one of three cases: a newer dialog has
        // appeared and closed, a different toast appears, or a profile gets stored. A failed login
        // meets only the toast case.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog && !ShadowDialog.getLatestDialog().isShowing()
                || !String.valueOf(ShadowToast.getTextOfLatestToast()).equals(before)
                || new DatabaseHandler(RuntimeEnvironment.getApplication()).getRegisterItem() != null);
    }

    @Test
    public void registerANewProfile() throws Exception {
        RegisterModel stored = register("siti@sekolah.example");
        assertEquals("Siti Aminah", stored.getNama());
        assertEquals("SD Negeri Setiabudi 03", stored.getSekolah());
        assertEquals("20100102", stored.getSekolah_id());
        assertEquals("2012-03-14", stored.getBday());
        assertEquals("F", stored.getGender());
        Map<String, String> user = server.accounts.users.get("siti@sekolah.example");
        assertEquals(md5.md5("rahasia123"), user.get("password"));
        assertEquals("3171", user.get("kota"));
        assertEquals("4", user.get("kelas"));
        // After registering, the login page shows the logout button and the name with two leading
        // spaces.
        assertEquals(View.VISIBLE, Fragment_Login.logout.getVisibility());
        assertEquals("  Siti Aminah", Fragment_Login.nmprofil.getText().toString());
    }

    @Test
    public void schoolPickersOpenNoListWithoutALevelOrFromABrokenReply() throws Exception {
        openRegister();
        // The static choices are cleared, so any non-empty value later could only come from the
        // broken replies.
        RegisterActivity.StrPropinsi = RegisterActivity.StrJenjang = RegisterActivity.StrSekolah = "";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectSchoolActivity.class)
                .putExtra("valSpPropinsi", "DKI Jakarta").putExtra("valSpKota", "Jakarta Selatan")
                .putExtra("valInPropinsi", "31").putExtra("valInKota", "3171");
        SelectSchoolActivity school = Robolectric.buildActivity(SelectSchoolActivity.class, intent).setup().get();
        Dialog before = ShadowDialog.getLatestDialog();
        // Class needs a level first, so with none picked no dialog opens.
        school.findViewById(R.id.ViewTextKelas).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());

        // These routes replace the province and level endpoints with an error object and the
        // school endpoint with an HTML page. The pickers must end their progress and open no list.
        server.route("/api/provinces", r -> StubServer.Reply.json("{\"error\":\"maintenance\"}"));
        server.route("/api/levels", r -> StubServer.Reply.json("{\"error\":\"maintenance\"}"));
        server.route("/api/schoolsNew", r -> StubServer.Reply.text("<html>Bad Gateway</html>"));
        try {
            Fragment_Profile.tvPropinsi.performClick();
            // The test waits for proPropinsi to turn invisible before the checks that follow, so
            // those checks see the state after the province request.
            waitFor(() -> RegisterActivity.viewPager.findViewById(R.id.proPropinsi).getVisibility() == View.INVISIBLE);
            school.findViewById(R.id.ViewTextJenjang).performClick();
            waitFor(() -> school.findViewById(R.id.proJenjang).getVisibility() == View.INVISIBLE);
            assertSame(before, ShadowDialog.getLatestDialog());
            assertEquals("", RegisterActivity.StrPropinsi + RegisterActivity.StrJenjang);

            // Resetting the routes brings back the default level list for pick. The school reply
            // then has one entry with only a name, which must not become a choice.
            server.resetRoutes();
            server.route("/api/schoolsNew", r -> StubServer.Reply.json("{\"result\":[{\"nama\":\"SD Tanpa NPSN\"}]}"));
            pick(school.findViewById(R.id.ViewTextJenjang), "SD");
            Dialog picked = ShadowDialog.getLatestDialog();
            school.findViewById(R.id.ViewTextSekolah).performClick();
            waitFor(() -> school.findViewById(R.id.proSekolah).getVisibility() == View.INVISIBLE);
            // picked is the level list dialog and is still the newest, so the school click opened
            // nothing.
            assertSame(picked, ShadowDialog.getLatestDialog());
            assertEquals("", RegisterActivity.StrSekolah);
        } finally {
            server.resetRoutes();
        }
    }

    @Test
    public void formChecksShowTheirMessages() {
        openRegister();
        // A bad email, a seven-character password and a different confirmation. Each field carries
        // its own error, and a toast says the form is incomplete.
        type(Fragment_Profile.edEmail, "bukan-email");
        type(Fragment_Profile.edPassword1, "pendek1");
        type(Fragment_Profile.edPassword2, "lainlain99");
        saveProfile();
        assertEquals("Format Email Salah", Fragment_Profile.edEmail.getError().toString());
        assertEquals("Password Tidak Sama", Fragment_Profile.edPassword2.getError().toString());
        assertEquals("Format Password Salah [A-z][0-9] Min 8 Character", Fragment_Profile.edPassword1.getError().toString());
        assertEquals("Tidak boleh kosong", Fragment_Profile.edNama.getError().toString());
        assertEquals("Belum dipilih", Fragment_Profile.tvSekolah.getError().toString());
        assertEquals("Data belum lengkap", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordAndEmailRules() {
        PasswordValidator password = new PasswordValidator();
        // rahasia123 and rahasia12 pass. The failures have seven characters, no digit, no letter,
        // or a space.
        assertTrue(password.validate("rahasia123"));
        assertFalse(password.validate("rahasi1"));
        assertTrue(password.validate("rahasia12"));
        assertFalse(password.validate("rahasiaku"));
        assertFalse(password.validate("12345678"));
        assertFalse(password.validate("rahasia 12"));
        EmailValidator email = new EmailValidator();
        // An address with no dot after the @ is refused, and so is one with a space and no @.
        assertTrue(email.isEmailValid("siti.aminah@sekolah.example"));
        assertFalse(email.isEmailValid("siti@sekolah"));
        assertFalse(email.isEmailValid("siti sekolah.example"));
    }

    @Test
    public void updateKeepsThePasswordAndChangePasswordThenLogsIn() throws Exception {
        register("rina@sekolah.example");
        // A second save with only the address changed sends an update. The stored password must
        // still be the md5 of the first one.
        type(Fragment_Profile.edAlamat, "Jl. Menteng 2");
        saveProfile();
        waitFor(() -> "Jl. Menteng 2".equals(server.accounts.users.get("rina@sekolah.example").get("alamat")));
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        assertEquals(md5.md5("rahasia123"), db.getRegisterItem().getPassword());

        Fragment_Profile.tvKetPassword.performClick();
        // runClock(100) lets the change-password dialog appear before it is read as the latest
        // dialog.
        runClock(100);
        Dialog change = ShadowDialog.getLatestDialog();
        type(change.findViewById(R.id.editTextPasswordLama), "rahasia123");
        type(change.findViewById(R.id.editTextPasswordBaru), "baru2026ok");
        type(change.findViewById(R.id.editTextPasswordBaru2), "baru2026ok");
        change.findViewById(R.id.buttonYes).performClick();
        // The new hash must reach the server, the local row and the static
        // RegisterActivity.profile.
        waitFor(() -> md5.md5("baru2026ok").equals(server.accounts.users.get("rina@sekolah.example").get("password")));
        waitFor(() -> "Password berhasil diganti".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(md5.md5("baru2026ok"), db.getRegisterItem().getPassword());
        assertEquals(md5.md5("baru2026ok"), RegisterActivity.profile.getPassword());

        // Clearing both the table and the static profile makes the next screen start logged out,
        // so the login must use the server's new password.
        db.truncateRegister();
        RegisterActivity.profile = null;
        openRegister();
        login("rina@sekolah.example", "baru2026ok");
        assertEquals("rina@sekolah.example", db.getRegisterItem().getEmail());
    }

    @Test
    public void loginStoresTheWholeProfile() throws Exception {
        knownUser("budi@sekolah.example", "budibudi77");
        openRegister();
        login("budi@sekolah.example", "budibudi77");
        RegisterModel stored = new DatabaseHandler(RuntimeEnvironment.getApplication()).getRegisterItem();
        assertEquals("Budi Santoso", stored.getNama());
        // Login turns the server's codes into names before storing them, and it also fills the
        // profile form.
        assertEquals("Kota Bandung", stored.getKota());
        assertEquals("Jawa Barat", stored.getProvinsi());
        assertEquals("SMP Negeri 2 Bandung", stored.getSekolah());
        assertEquals(md5.md5("budibudi77"), stored.getPassword());
        assertEquals(View.VISIBLE, Fragment_Login.logout.getVisibility());
        assertEquals("Budi Santoso", Fragment_Profile.edNama.getText().toString());
    }

    @Test
    public void loginRefusesUnknownEmailAndWrongPassword() throws Exception {
        knownUser("dewi@sekolah.example", "dewidewi88");
        openRegister();
        // An unknown email and a wrong password each give their own toast, and neither stores a
        // profile.
        login("tidakada@sekolah.example", "apasaja123");
        assertEquals("Alamat email tidak terdaftar!", ShadowToast.getTextOfLatestToast());
        login("dewi@sekolah.example", "salahsalah1");
        assertEquals("Password salah!", ShadowToast.getTextOfLatestToast());
        assertNull(new DatabaseHandler(RuntimeEnvironment.getApplication()).getRegisterItem());
    }

    @Test
    public void logoutClearsTheProfile() throws Exception {
        register("andi@sekolah.example");
        // Logout asks first. After Yes, the row is gone, the login panel returns and the form is
        // reset, with the school field back to Pilih.
        RegisterActivity.viewPager.findViewById(R.id.buttonlogout).performClick();
        runClock(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonYes).performClick();
        assertNull(new DatabaseHandler(RuntimeEnvironment.getApplication()).getRegisterItem());
        assertEquals(View.VISIBLE, Fragment_Login.login.getVisibility());
        assertEquals("", Fragment_Profile.edEmail.getText().toString());
        assertEquals("Pilih", Fragment_Profile.tvSekolah.getText().toString());
    }

    @Test
    public void forgottenPassword() throws Exception {
        knownUser("eka@sekolah.example", "ekaeka1234");
        openRegister();
        // A known email gets the message that the reset mail was sent, and an unknown one gets the
        // failure message.
        for (String[] c : new String[][]{{"eka@sekolah.example", "Email reset password telah dikirim"},
                {"lupa@sekolah.example", "Gagal mengirim email"}}) {
            RegisterActivity.viewPager.findViewById(R.id.forgotPassword).performClick();
            runClock(100);
            Dialog forget = ShadowDialog.getLatestDialog();
            ((TextView) forget.findViewById(R.id.editTextEmail)).setText(c[0]);
            // The toasts are cleared before each click, so the wait sees only this click's toast,
            // and the count shows exactly one was shown.
            ShadowToast.reset();
            forget.findViewById(R.id.buttonYes).performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertEquals(1, ShadowToast.shownToastCount());
        }
    }

    @Test
    public void profilePictureIsCroppedStoredAndDeleted() throws Exception {
        register("fajar@sekolah.example");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "foto.png");
        // A 400 × 240 picture filled with one colour, written as a PNG into the cache folder for
        // the crop screen.
        Bitmap bitmap = Bitmap.createBitmap(400, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2E7D32);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent crop = new Intent(RuntimeEnvironment.getApplication(), ImageCropActivity.class)
                .putExtra("image", photo.getAbsolutePath());
        ImageCropActivity activity = Robolectric.buildActivity(ImageCropActivity.class, crop).setup().get();
        activity.findViewById(R.id.cropSave).performClick();
        // After the crop screen finishes, the picture must already be on the server. Its bytes
        // must decode to a square, so the 400 × 240 input was cropped.
        waitFor(activity::isFinishing);
        byte[] stored = server.accounts.pictures.get("fajar@sekolah.example");
        assertNotNull(stored);
        Bitmap square = android.graphics.BitmapFactory.decodeByteArray(stored, 0, stored.length);
        assertEquals(square.getWidth(), square.getHeight());

        // Tapping the profile name must lead to the server no longer holding the picture.
        Fragment_Login.nmprofil.performClick();
        waitFor(() -> !server.accounts.pictures.containsKey("fajar@sekolah.example"));
    }
}
