/*
 * Runs the login screen. It shows either a login form or a logged-in panel, depending on whether
 * RegisterActivity.profile is set. A login click posts the device Imei1, the md5.md5 value of the
 * password and the email to the login API on a worker thread. A Handler brings the reply back to
 * the main thread, where JsonObjectParse reads it and stores the profile through DatabaseHandler.
 * ClearCachesTask then clears the Glide caches it is told to clear, reads the stored record and
 * draws the avatar into the shared imgProfile view. Static nested AsyncTasks delete the profile
 * image or request a password reset, and small DialogFragments show confirmations.
 */
package com.ralsadex.pustaka.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.ralsadex.pustaka.Globals;
import com.ralsadex.pustaka.HttpClient;
import com.ralsadex.pustaka.ImageCropActivity;
import com.ralsadex.pustaka.MainActivity;
import com.ralsadex.pustaka.R;
import com.ralsadex.pustaka.RegisterActivity;
import com.ralsadex.pustaka.cryp.md5;
import com.ralsadex.pustaka.db.DatabaseHandler;
import com.ralsadex.pustaka.lib.LibCore;
import com.ralsadex.pustaka.model.RegisterModel;
import com.ralsadex.pustaka.parser.JsonObjectParse;
import com.ralsadex.pustaka.view.ViewProfil;

import java.lang.ref.WeakReference;

public class Fragment_Login extends Fragment
{
    public static final String TAG = Fragment_Login.class.getName();
    /**
     * Request code for the gallery pick started from imgProfile; onActivityResult acts only on
     * results that carry this same code.
     */
    private static int RESULT_OPEN_IMG=378;

    /**
     * Checked in onStop, which cancels it only while it is running.
     */
    private ForgetPassword forgetPasswordTask;
    private DeleteImageProfile deleteImageTask;
    /**
     * Written by the login worker thread and then read by handlerRunnable on the main thread. An
     * empty string stands for any network or server failure.
     */
    private String response="";
    /**
     * Set to "email" on every login click; the result runnable branches on it to choose which
     * message or flow follows.
     */
    private String LoginFrom;
    private String email,name,gender,bday;

    private Typeface typeface;
    private Context appContext;
    private Activity activity;
    private View rootView;
    private ProgressDialog progressDialog;
    private DatabaseHandler dbHandler;
    private ViewProfil viewProfil;
    private RegisterModel registerModel;

    private TextView loginwith;
    private TextView registrasi;
    private TextView welcome;
    private TextView forget;
    /**
     * These views are static so that the static nested ClearCachesTask can draw into imgProfile
     * without a fragment instance. Each onCreateView call overwrites them with the views of the
     * newest layout.
     */
    public static TextView nmprofil;
    private Button btLogin,btLogout;
    public static EditText edEmail,edPassword;
    public static LinearLayout login,logout;
    public static ImageView imgProfile;

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only picks made with RESULT_OPEN_IMG that return RESULT_OK with non-null data are
        // handled; a cancelled pick does nothing.
        if (requestCode == RESULT_OPEN_IMG) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    try {
                        Uri selectedImage = intent.getData();
                        // Asks the MediaStore for the file-path column of the chosen image,
                        // because ImageCropActivity is given a path string rather than the content
                        // Uri.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                                filePathColumn, null, null, null);
                        // Only the first row is read. Any failure from here to the startActivity
                        // call, such as a null cursor or an empty result, is caught and shown as a
                        // toast of the exception text.
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String picturePath = cursor.getString(columnIndex);
                        cursor.close();

                        // The crop screen is started with plain startActivity, so no result comes
                        // back to this fragment from it.
                        Intent iCrop = new Intent(appContext, ImageCropActivity.class);
                        iCrop.putExtra("image", picturePath);
                        startActivity(iCrop);

                    } catch (Exception e) {
                        Toast.makeText(appContext, e.toString(), Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The application context is used for toasts and background work. The activity itself is
        // kept for ProgressDialog and the dialog fragments, which need a window.
        appContext = getActivity().getApplicationContext();
        activity = getActivity();
        dbHandler = new DatabaseHandler(activity);
        // The font is loaded from the asset at Globals.fontPath and applied to the text views
        // below; registrasi and btLogout keep the layout's own font.
        typeface = Typeface.createFromAsset(getActivity().getAssets(),Globals.fontPath);
        rootView = inflater.inflate(R.layout.fragment_login, container, false);
        viewProfil = new ViewProfil();
        registerModel = new RegisterModel();
        welcome = (TextView)rootView.findViewById(R.id.welcome);
        nmprofil = (TextView)rootView.findViewById(R.id.namaprofil);
        loginwith = (TextView)rootView.findViewById(R.id.loginwith);
        registrasi = (TextView)rootView.findViewById(R.id.registrasi);
        forget = (TextView) rootView.findViewById(R.id.forgotPassword);
        edEmail = (EditText)rootView.findViewById(R.id.editTextEmail);
        edPassword = (EditText)rootView.findViewById(R.id.editTextPassword);
        btLogin = (Button)rootView.findViewById(R.id.buttonlogin);
        btLogout = (Button)rootView.findViewById(R.id.buttonlogout);
        login = (LinearLayout)rootView.findViewById(R.id.loginpage);
        logout = (LinearLayout)rootView.findViewById(R.id.logoutpage);
        imgProfile = (ImageView)rootView.findViewById(R.id.logout_profil);
        loginwith.setTypeface(typeface);
        welcome.setTypeface(typeface);
        nmprofil.setTypeface(typeface);
        edEmail.setTypeface(typeface);
        edPassword.setTypeface(typeface);
        btLogin.setTypeface(typeface);
        forget.setTypeface(typeface);
        // buttonClick reads the view fields assigned above, so it must run after them.
        buttonClick();

        // A non-null RegisterActivity.profile selects the logged-in panel. The name is shown with
        // two leading spaces, the form is cleared and the avatar is loaded without clearing the
        // caches.
        if(RegisterActivity.profile != null)
        {
            nmprofil.setText("  "+RegisterActivity.profile.getNama());
            edEmail.setText("");
            edPassword.setText("");
            login.setVisibility(View.GONE);
            logout.setVisibility(View.VISIBLE);

            getFotoProfile(false);
        }
        else
        {
            nmprofil.setText("");
            edEmail.setText("");
            edPassword.setText("");
            login.setVisibility(View.VISIBLE);
            logout.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * With frmLogin true, right after a login, Glide's memory and disk caches are cleared before
     * drawing, so an image cached earlier is not reused. With false, nothing is cleared. Either
     * way the task's last flag is true, so the remote photo is always requested.
     */
    private void getFotoProfile(boolean frmLogin)
    {
        ClearCachesTask clearTask;
        if(frmLogin)
        {
            clearTask = new ClearCachesTask(appContext,true,true,true);
        }
        else
        {
            clearTask = new ClearCachesTask(appContext,false,false,true);
        }
        // execute uses AsyncTask's default serial executor, so tasks started with it run one at a
        // time in the order they were submitted.
        clearTask.execute();
    }

    private void buttonClick()
    {
        nmprofil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the email of RegisterActivity.profile, so this relies on a profile being
                // set when the name is tapped.
                deleteImageTask = new DeleteImageProfile(getActivity(), RegisterActivity.profile.getEmail());
                deleteImageTask.execute();
            }
        });

        forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgetPasswordFragmentDialog();
            }
        });

        registrasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves RegisterActivity's shared pager to page index 1.
                RegisterActivity.viewPager.setCurrentItem(1);
            }
        });

        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginFrom = "email";
                // The Handler is created here on the main thread. handlerRunnable, posted from the
                // worker thread, therefore runs on the main thread, where the dialog and toasts
                // may be touched.
                final Handler handler = new Handler();
                final Runnable handlerRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The progress dialog is dismissed first, whatever the outcome.
                        progressDialog.dismiss();
                        if(response.equalsIgnoreCase(""))
                        {
                            Toast.makeText(appContext, R.string.login_failed,Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            JsonObjectParse jParse = new JsonObjectParse();
                            // A result of OK shows the welcome dialog, saves the profile from the
                            // reply and loads the photo. setProfile must come before
                            // getFotoProfile, because ClearCachesTask reads the stored record to
                            // pick the avatar and build the photo path.
                            if (jParse.getResult(response).equalsIgnoreCase("OK")) {
                                LoginFragmentDialog();
                                jParse.setProfile(response, registerModel, dbHandler,LoginFrom);
                                getFotoProfile(true);
                            }
                            else if(jParse.getResult(response).equalsIgnoreCase("Alamat email tidak terdaftar!"))
                            {
                                if(LoginFrom.equalsIgnoreCase("facebook")){
                                    viewProfil.RegisterFacebookProfil(registerModel,LoginFrom);
                                    RegisterActivity.viewPager.setCurrentItem(1);
                                    RegisterFragmentDialog();
                                }else {
                                    Toast.makeText(appContext, jParse.getResult(response), Toast.LENGTH_SHORT).show();
                                }
                            }
                            else {
                                // Any other result shows facebook_failed for a facebook login, and
                                // the server's own result text otherwise.
                                if(LoginFrom.equalsIgnoreCase("facebook")){
                                    Toast.makeText(appContext, R.string.facebook_failed,Toast.LENGTH_SHORT).show();
                                }else {
                                    Toast.makeText(appContext, jParse.getResult(response), Toast.LENGTH_SHORT).show();
                                }
                            }

                        }
                    }
                };
                // A non-cancelable dialog blocks the screen until the runnable dismisses it, so
                // the back key cannot hide it while the request is in flight.
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage("Login...");
                progressDialog.setCancelable(false);
                progressDialog.show();

                // The request runs on a plain thread because Android does not allow network I/O on
                // the main thread.
                new Thread(new Runnable() {
                    public void run()
                    {
                        try
                        {
                            LibCore libCore = new LibCore(appContext);
                            String URL = libCore.getApiUrl(LibCore.API.APP_LOGIN);
                            HttpClient httpClient = new HttpClient(URL);
                            // HttpClient calls follow one order in every request in this class:
                            // connectForMultipart, then the form parts, then finishMultipart, then
                            // getResponse.
                            httpClient.connectForMultipart();
                            httpClient.addFormPart("imei", MainActivity.Imei1);
                            // The password is passed through md5.md5 before sending, so the server
                            // receives that value and not the typed text.
                            httpClient.addFormPart("password", md5.md5(edPassword.getText().toString()));
                            httpClient.addFormPart("email", edEmail.getText().toString());
                            httpClient.finishMultipart();
                            response = httpClient.getResponse();
                        }
                        catch (Exception e)
                        {
                            // Any exception becomes an empty response, which the runnable reports
                            // as login_failed.
                            response = "";
                        }
                        // Posting also after a failure makes sure the progress dialog is always
                        // dismissed.
                        handler.post(handlerRunnable);
                    }
                }).start();
            }
        });
        btLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogoutFragmentDialog();
            }
        });

        imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The picked image returns through onActivityResult under this request code.
                startActivityForResult(intent,RESULT_OPEN_IMG);
            }
        });
    }

    private void LogoutFragmentDialog()
    {
        // All four dialog helpers show on the activity's support fragment manager under the same
        // tag, so the tag does not tell the dialogs apart.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        LogoutDialog logoutDialog = LogoutDialog.newInstance();
        logoutDialog.show(fm, "Dialog Fragment");
    }

    private void LoginFragmentDialog()
    {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        LoginDialog loginDialog = LoginDialog.newInstance();
        loginDialog.show(fm, "Dialog Fragment");
    }

    private void RegisterFragmentDialog()
    {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        RegisterDialog registerDialog = RegisterDialog.newInstance();
        registerDialog.show(fm, "Dialog Fragment");
    }

    private void ForgetPasswordFragmentDialog()
    {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        ForgetDialog forgetDialog = ForgetDialog.newInstance();
        forgetDialog.show(fm, "Dialog Fragment");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Cancels only while the status is RUNNING; a pending or finished task is left alone.
        // cancel(true) may interrupt the worker, and onCancelled then runs in place of
        // onPostExecute.
        if(forgetPasswordTask != null)
        {
            if(forgetPasswordTask.getStatus() == AsyncTask.Status.RUNNING){
                forgetPasswordTask.cancel(true);
            }
        }
    }

    private void downloadFileImage(final String email)
    {

    }

    /**
     * Posts the email to the delete-image endpoint off the main thread, then clears the Glide
     * caches and redraws the default avatar. The activity is held weakly, so the task does not
     * keep a closed screen alive, and each UI step returns early once the activity is gone.
     */
    private static class DeleteImageProfile extends AsyncTask<String, Void, String> {

        private String email;
        private ProgressDialog progressDialog;
        private WeakReference<Activity> mActivityRef;

        DeleteImageProfile(Activity activity, String email) {
            mActivityRef = new WeakReference<Activity>(activity);
            this.email = email;
        }

        @Override
        protected String doInBackground(String... params) {
            // The response stays empty on any exception. The result is not inspected, so the cache
            // clear and redraw follow whether or not the delete succeeded.
            String response="";
            try
            {
                HttpClient httpClient = new HttpClient("https://www.bookapp.example/Apiquiz/deleteImageProfile");
                httpClient.connectForMultipart();
                httpClient.addFormPart("email",email);
                httpClient.finishMultipart();
                response = httpClient.getResponse();
            }catch (Exception e){}
            return response;
        }

        @Override
        protected void onPreExecute() {
            // Dialog creation is posted to the main looper and checks the weak reference first, so
            // nothing is shown for an activity that has already been collected.
            new Handler(Looper.getMainLooper())
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            final Activity activity = mActivityRef.get();
                            if (activity == null) {
                                return;
                            }
                            progressDialog = new ProgressDialog(activity);
                            progressDialog.setCancelable(false);
                            progressDialog.setMessage("Hapus Gambar Profil");
                            progressDialog.show();
                        }
                    });
        }

        @Override
        protected void onPostExecute(final String result) {
            new Handler(Looper.getMainLooper())
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            final Activity activity = mActivityRef.get();
                            if (activity == null) {
                                return;
                            }
                            // Clearing memory and disk with frmLogin false drops cached copies and
                            // redraws only the gender default, with no remote photo request.
                            ClearCachesTask clearTask = new ClearCachesTask(activity,true,true,false);
                            clearTask.execute();
                            progressDialog.dismiss();
                        }
                    });
        }
    }


    /**
     * Clears the Glide caches chosen by the flags, then draws the stored user's default avatar
     * into the static imgProfile. If frmLogin is set, it also loads the remote profile photo into
     * the same view. The context is held weakly, and every step stops once it is gone.
     */
    private static class ClearCachesTask extends AsyncTask<String, Void, String> {

        private final boolean clearMemory;
        private final boolean clearDisk;
        private final boolean frmLogin;
        private WeakReference<Context> mActivityRef;

        ClearCachesTask(Context context, boolean clearMemory,boolean clearDisk, boolean frmLogin) {
            mActivityRef = new WeakReference<Context>(context);
            this.clearMemory = clearMemory;
            this.clearDisk = clearDisk;
            this.frmLogin = frmLogin;
        }

        @Override
        protected String doInBackground(String... params) {
            final Context context = mActivityRef.get();
            if (context == null) {
                return null;
            }
            // Glide's clearDiskCache must run on a background thread, which is why it is called in
            // doInBackground.
            if (clearDisk) {
                Log.i("GLIDE", "Clearing disk cache");
                Glide.get(context).clearDiskCache();
                Log.i("GLIDE", "Clearing disk cache finished");
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Glide's clearMemory must run on the main thread, so it is posted to the main looper.
            if (clearMemory) {
                new Handler(Looper.getMainLooper())
                        .post(new Runnable() {
                            @Override
                            public void run() {
                                final Context context = mActivityRef.get();
                                if (context == null) {
                                    return;
                                }
                                Glide.get(context).clearMemory();
                            }
                        });
            }
        }

        @Override
        protected void onPostExecute(String result) {
            new Handler(Looper.getMainLooper())
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            final Context activity = mActivityRef.get();
                            if (activity == null) {
                                return;
                            }

                            // A new DatabaseHandler reads the saved registration record on the
                            // main thread. The fragment's own handler is not reachable from this
                            // static class.
                            DatabaseHandler dbHandler = new DatabaseHandler(activity);
                            int dr;
                            RegisterModel model = dbHandler.getRegisterItem();
                            // A gender of F in either case picks the woman drawable; any other
                            // value, or no record, picks man. For example, a stored "f" gives
                            // R.drawable.woman and "M" gives R.drawable.man.
                            if (model != null)
                            {
                                if(model.getGender().equalsIgnoreCase("F"))
                                {
                                    dr = R.drawable.woman;
                                }
                                else
                                {
                                    dr = R.drawable.man;
                                }
                            } else {
                                dr = R.drawable.man;
                            }
                            final int finalDraw = dr;
                            // The default drawable is also used as the placeholder and the error
                            // image, so the view shows it even while loading or after a failed
                            // load.
                            Glide.with(activity).load(dr)
                                    .asBitmap()
                                    .centerCrop()
                                    .placeholder(dr)
                                    .error(dr)
                                    .into(new BitmapImageViewTarget(imgProfile) {
                                        @Override
                                        protected void setResource(Bitmap resource) {
                                            // Wraps the bitmap in a circular
                                            // RoundedBitmapDrawable. If that throws, the plain
                                            // square resource is set instead.
                                            try {
                                                RoundedBitmapDrawable circularBitmapDrawable =
                                                        RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                                                circularBitmapDrawable.setCircular(true);
                                                imgProfile.setImageDrawable(circularBitmapDrawable);
                                            } catch (Exception e) {
                                                imgProfile.setImageResource(finalDraw);
                                            }
                                        }
                                    });

                            // Only when frmLogin is set is the remote photo requested, into the
                            // same view after the default. The default, used as placeholder and
                            // error image, stays visible while loading or if the photo is missing.
                            if(frmLogin)
                            {
                                RegisterModel model1 = dbHandler.getRegisterItem();
                                int dr1;
                                if (model1 != null)
                                {
                                    if(model1.getGender().equalsIgnoreCase("F"))
                                    {
                                        dr1 = R.drawable.woman;
                                    }
                                    else
                                    {
                                        dr1 = R.drawable.man;
                                    }
                                }else {
                                    dr1 = R.drawable.man;
                                }

                                final int finalDraw1 = dr1;
                                // The URL is the fixed profile folder plus the stored email and
                                // .jpg. DiskCacheStrategy.SOURCE keeps the original download on
                                // disk, so the same URL can load from disk until the disk cache is
                                // cleared.
                                Glide.with(activity).load("https://www.bookapp.example/profile/"+model1.getEmail()+".jpg")
                                        .asBitmap()
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .centerCrop()
                                        .placeholder(dr1)
                                        .error(dr1)
                                        .into(new BitmapImageViewTarget(imgProfile) {
                                            @Override
                                            protected void setResource(Bitmap resource) {
                                                try {
                                                    RoundedBitmapDrawable circularBitmapDrawable =
                                                            RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                                                    circularBitmapDrawable.setCircular(true);
                                                    imgProfile.setImageDrawable(circularBitmapDrawable);
                                                } catch (Exception e) {
                                                    imgProfile.setImageResource(finalDraw1);

                                                }
                                            }
                                        });
                            }
                        }
                    });
        }
    }

    /**
     * Sends an email to the forget endpoint while a progress dialog shows, then closes the reset
     * dialog and toasts the outcome. Both the context and the reset dialog are held weakly.
     */
    private static class ForgetPassword extends AsyncTask<String, Void, String> {

        private ProgressDialog progressDialog;
        private WeakReference<Context> mActivityRef;
        private WeakReference<Dialog> mDialogRef;

        ForgetPassword(Context context, Dialog dialog) {
            mActivityRef = new WeakReference<Context>(context);
            mDialogRef = new WeakReference<Dialog>(dialog);
        }

        @Override
        protected String doInBackground(String... params) {
            String response="";
            try
            {
                HttpClient httpClient = new HttpClient("https://www.bookapp.example/api/forget");
                httpClient.connectForMultipart();
                // params[0] is the email, so execute must be given at least one argument.
                httpClient.addFormPart("email",params[0]);
                httpClient.finishMultipart();
                response = httpClient.getResponse();
            }catch (Exception e){}
            return response;
        }

        @Override
        protected void onPreExecute() {
            new Handler(Looper.getMainLooper())
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            final Context activity = mActivityRef.get();
                            if (activity == null) {
                                return;
                            }

                            progressDialog = new ProgressDialog(activity);
                            progressDialog.setCancelable(false);
                            progressDialog.setMessage("Kirim Email...");
                            progressDialog.show();
                        }
                    });
        }

        @Override
        protected void onPostExecute(final String dataQ) {
            new Handler(Looper.getMainLooper())
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            // The progress dialog is dismissed before the weak-reference checks,
                            // so it does not stay up when the context or the reset dialog is gone.
                            progressDialog.dismiss();
                            final Context activity = mActivityRef.get();
                            if (activity == null) {
                                return;
                            }
                            final Dialog dialog = mDialogRef.get();
                            if (dialog == null) {
                                return;
                            }

                            // The reset dialog closes whatever the outcome. An empty reply counts
                            // as failure, and only a result of OK counts as success.
                            dialog.dismiss();

                            if(dataQ.equalsIgnoreCase(""))
                            {
                                Toast.makeText(activity,R.string.forget_password_failed, Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                if(JsonObjectParse.getResult(dataQ).equalsIgnoreCase("OK"))
                                {
                                    Toast.makeText(activity,R.string.forget_password_success, Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                                else
                                {
                                    Toast.makeText(activity,R.string.forget_password_failed, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Full-screen, non-cancelable dialog that collects an email and starts ForgetPassword with it.
     * The dialog itself is passed to the task so the task can close it when the request ends.
     */
    public static class ForgetDialog extends DialogFragment
    {
        private Typeface typeface;
        private Context mContext;

        public static ForgetDialog newInstance()
        {
            ForgetDialog frag = new ForgetDialog();
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            mContext = getActivity();
            typeface = Typeface.createFromAsset(mContext.getAssets(), Globals.fontPath);
            final Dialog dialogChange = new Dialog(mContext);
            // requestFeature must come before setContentView; Android throws if content has
            // already been added.
            dialogChange.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialogChange.setContentView(R.layout.dialog_forgot_password);
            dialogChange.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialogChange.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogChange.setCancelable(false);
            dialogChange.setCanceledOnTouchOutside(false);
            dialogChange.show();

            Toolbar toolbar = (Toolbar) dialogChange.findViewById(R.id.toolbar);
            toolbar.setTitle("Lupa Password");

            final EditText email = (EditText)dialogChange.findViewById(R.id.editTextEmail);

            TextView buttonYes = (TextView)dialogChange.findViewById(R.id.buttonYes);
            TextView buttonCancel = (TextView)dialogChange.findViewById(R.id.buttonCancel);
            buttonCancel.setText(R.string.tidak);
            buttonYes.setTypeface(typeface);
            buttonCancel.setTypeface(typeface);
            email.setTypeface(typeface);

            buttonYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Whitespace is stripped only to test for blank input; three spaces, for
                    // example, become empty and get the empty toast. The text sent is the field
                    // exactly as typed.
                    String e = email.getText().toString().replaceAll("\\s+", "");
                    if (e.equalsIgnoreCase("")) {
                        Toast.makeText(mContext, R.string.empty, Toast.LENGTH_SHORT).show();
                    } else {
                        new ForgetPassword(mContext, dialogChange).execute(email.getText().toString());
                    }
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            return dialogChange;
        }
    }

    /**
     * Logout confirmation. Yes wipes the stored registration, resets the profile views through
     * ViewProfil, clears the Glide caches and redraws the default avatar; No only closes the
     * dialog.
     */
    public static class LogoutDialog extends DialogFragment
    {
        private Typeface typeface;
        private Context mContext;
        private DatabaseHandler dbHandler;
        private ViewProfil viewProfil;
        public static LogoutDialog newInstance()
        {
            LogoutDialog frag = new LogoutDialog();
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            mContext = getActivity();
            typeface = Typeface.createFromAsset(mContext.getAssets(), Globals.fontPath);
            dbHandler = new DatabaseHandler(mContext);
            viewProfil = new ViewProfil();
            final Dialog dialogInfo = new Dialog(mContext);
            dialogInfo.setCancelable(false);
            dialogInfo.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialogInfo.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialogInfo.setContentView(R.layout.dialog_confirmation);
            dialogInfo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogInfo.show();

            Toolbar toolbar = (Toolbar) dialogInfo.findViewById(R.id.toolbar);
            toolbar.setTitle(R.string.logout);

            TextView textView = (TextView) dialogInfo.findViewById(R.id.textInfo);
            textView.setText(R.string.detail_logout);

            TextView buttonYes = (TextView) dialogInfo.findViewById(R.id.buttonYes);
            buttonYes.setText(R.string.ya);

            TextView buttonCancel = (TextView) dialogInfo.findViewById(R.id.buttonCancel);
            buttonCancel.setText(R.string.tidak);
            buttonYes.setTypeface(typeface);
            buttonCancel.setTypeface(typeface);

            buttonYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The record is truncated before ClearCachesTask runs, because that task picks
                    // the avatar from whatever record is stored at that point; with none, it uses
                    // the man drawable.
                    dbHandler.truncateRegister();
                    viewProfil.LogOutViewProfil();

                    // clear image profil
                    ClearCachesTask clearTask = new ClearCachesTask(mContext,true,true,false);
                    clearTask.execute();

                    dismiss();
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            return dialogInfo;
        }
    }

    /**
     * Welcome notice shown after a successful login. The dialog is not cancelable and its cancel
     * button is hidden, so OK is the only way to close it.
     */
    public static class LoginDialog extends DialogFragment
    {
        private Typeface typeface;
        private Context mContext;

        public static LoginDialog newInstance()
        {
            LoginDialog frag = new LoginDialog();
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            mContext = getActivity();
            typeface = Typeface.createFromAsset(mContext.getAssets(), Globals.fontPath);
            final Dialog dialogInfo = new Dialog(mContext);
            dialogInfo.setCancelable(false);
            dialogInfo.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialogInfo.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialogInfo.setContentView(R.layout.dialog_confirmation);
            dialogInfo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogInfo.show();

            Toolbar toolbar = (Toolbar) dialogInfo.findViewById(R.id.toolbar);
            toolbar.setTitle(R.string.app_name);

            TextView textView = (TextView) dialogInfo.findViewById(R.id.textInfo);
            textView.setText(R.string.welcome);

            TextView buttonYes = (TextView) dialogInfo.findViewById(R.id.buttonYes);
            buttonYes.setText(R.string.oke);

            TextView buttonCancel = (TextView) dialogInfo.findViewById(R.id.buttonCancel);
            buttonCancel.setText(R.string.tidak);
            // Hiding the cancel button leaves OK as the single action in the shared confirmation
            // layout.
            buttonCancel.setVisibility(View.GONE);

            buttonYes.setTypeface(typeface);
            buttonCancel.setTypeface(typeface);

            buttonYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();

                }
            });

            return dialogInfo;
        }
    }

    /**
     * Notice shown in the not-registered facebook flow, displaying the complete_data string. Like
     * LoginDialog, it has only an OK button and cannot be cancelled.
     */
    public static class RegisterDialog extends DialogFragment
    {
        private Typeface typeface;
        private Context mContext;

        public static RegisterDialog newInstance()
        {
            RegisterDialog frag = new RegisterDialog();
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            mContext = getActivity();
            typeface = Typeface.createFromAsset(mContext.getAssets(), Globals.fontPath);
            final Dialog dialogInfo = new Dialog(mContext);
            dialogInfo.setCancelable(false);
            dialogInfo.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialogInfo.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialogInfo.setContentView(R.layout.dialog_confirmation);
            dialogInfo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogInfo.show();

            Toolbar toolbar = (Toolbar) dialogInfo.findViewById(R.id.toolbar);
            toolbar.setTitle(R.string.app_name);

            TextView textView = (TextView) dialogInfo.findViewById(R.id.textInfo);
            textView.setText(R.string.complete_data);

            TextView buttonYes = (TextView) dialogInfo.findViewById(R.id.buttonYes);
            buttonYes.setText(R.string.oke);

            TextView buttonCancel = (TextView) dialogInfo.findViewById(R.id.buttonCancel);
            buttonCancel.setText(R.string.tidak);
            buttonCancel.setVisibility(View.GONE);

            buttonYes.setTypeface(typeface);
            buttonCancel.setTypeface(typeface);

            buttonYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            return dialogInfo;
        }
    }
}
