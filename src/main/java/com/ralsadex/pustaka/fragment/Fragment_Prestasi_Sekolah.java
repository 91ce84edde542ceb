/*
 * Shows a ranked list of schools fetched from a web endpoint, filtered by a jenjang picked from
 * seven labels and a TyTop period picked from daily, weekly or monthly. onCreateView wires each
 * label to set one of those two fields and call loadItem, which dims the unselected labels,
 * disables the selectors, runs a multipart request on a background thread and hands the response
 * back to the main thread through a Handler to fill the list. Tapping a list row or tvCongrat
 * opens SekolahDialog with a six-element params array, and tapping a row there opens ProfileDialog
 * with a five-element array. Both dialogs use the same fetch-on-thread, post-to-Handler pattern.
 * The static fields pointProfile2 and pointSekolah are assigned by the dialogs; tvCongrat is
 * assigned here.
 */
package com.ralsadex.pustaka.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.ralsadex.pustaka.Globals;
import com.ralsadex.pustaka.HttpClient;
import com.ralsadex.pustaka.PrestasiActivity;
import com.ralsadex.pustaka.R;
import com.ralsadex.pustaka.adapter.DialogProfileAdapter;
import com.ralsadex.pustaka.adapter.DialogSekolahAdapter;
import com.ralsadex.pustaka.adapter.PrestasiSekolahAdapter;
import com.ralsadex.pustaka.model.PrestasiModel;
import com.ralsadex.pustaka.model.ProfileModel;
import com.ralsadex.pustaka.parser.JsonObjectParse;
import com.ralsadex.pustaka.utils.Debug;

import java.util.ArrayList;

public class Fragment_Prestasi_Sekolah extends Fragment {

    /**
     * Assigned only in ProfileDialog.onCreateDialog; being static, it refers to the view of the
     * most recently created ProfileDialog.
     */
    public static TextView pointProfile2;
    /**
     * Assigned only in SekolahDialog.onCreateDialog; like pointProfile2, it points at the latest
     * dialog's view.
     */
    public static TextView pointSekolah;
    public static TextView tvCongrat;
    public static final String TAG = Fragment_Prestasi_Sekolah.class.getSimpleName();
    private ListView LVprestasi;
    private TextView tvSd, tvSmp, tvSma, tvSmk, tvMi, tvMts, tvMa, tvDaily, tvWeekly, tvMonthly;

    private Context ctx;

    private Typeface tf, tfbold;
    /**
     * jenjang is sent as the "jenjang" form field and passed to SekolahDialog as params[3]; TyTop
     * is one of "daily", "weekly" or "monthly", is sent as "tytop" and is passed to both dialogs.
     */
    private String jenjang, TyTop;
    /**
     * Replaced on each successful load; the row click listener indexes it by list position, so it
     * must hold the same rows the adapter shows.
     */
    private ArrayList<PrestasiModel> itemsArrayList;
    private SwipeRefreshLayout swipeContainer;
    /**
     * School name of the most recently tapped row, copied into params[0] for SekolahDialog.
     */
    private String sekolah;
    private View rootView;

    /**
     * Response body written by the background thread and read by handlerRunnable on the main
     * thread; an empty string marks a failed request.
     */
    private String dataZ = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The application context outlives the fragment and is used later for the adapter and
        // Toast.
        ctx = getActivity().getApplicationContext();
        tf = Typeface.createFromAsset(getActivity().getAssets(), Globals.fontPath);
        tfbold = Typeface.createFromAsset(getActivity().getAssets(), Globals.fontPathBold);
        rootView = inflater.inflate(R.layout.fragment_prestasi_sekolah_, container, false);

        LVprestasi = rootView.findViewById(R.id.listViewPrestasiSekolah);

        tvSd = rootView.findViewById(R.id.textViewSd);
        tvSmp = rootView.findViewById(R.id.textViewSmp);
        tvSma = rootView.findViewById(R.id.textViewSma);
        tvSmk = rootView.findViewById(R.id.textViewSmk);
        tvMi = rootView.findViewById(R.id.textViewMi);
        tvMts = rootView.findViewById(R.id.textViewMTS);
        tvMa = rootView.findViewById(R.id.textViewMA);

        tvCongrat = rootView.findViewById(R.id.textViewCongrat);

        tvDaily = rootView.findViewById(R.id.textViewDaily);
        tvWeekly = rootView.findViewById(R.id.textViewWeekly);
        tvMonthly = rootView.findViewById(R.id.textViewMonthly);

        // The period starts as weekly, so the first load and the initial highlight show the weekly
        // ranking.
        TyTop = "weekly";

        // Falls back to "SD" when there is no profile or its level is empty. jenjang, like TyTop, must
        // be set before loadItem.
        if (PrestasiActivity.profile != null) {
            if (!PrestasiActivity.profile.getJenjang().equalsIgnoreCase("")) {
                jenjang = PrestasiActivity.profile.getJenjang();
            } else {
                jenjang = "SD";
            }
        } else {
            jenjang = "SD";
        }

        // Each of the seven level labels sets jenjang and reloads while keeping the current TyTop.
        tvSd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jenjang = "SD";
                loadItem();
            }
        });

        tvSmp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jenjang = "SMP";
                loadItem();
            }
        });

        tvSma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jenjang = "SMA";
                loadItem();
            }
        });

        tvSmk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jenjang = "SMK";
                loadItem();
            }
        });

        tvMi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jenjang = "MI";
                loadItem();
            }
        });

        tvMts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored as "MTs"; loadItem compares it with "MTS" case-insensitively, so this
                // label is still highlighted.
                jenjang = "MTs";
                loadItem();
            }
        });

        tvMa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jenjang = "MA";
                loadItem();
            }
        });

        // The three period labels change only TyTop and keep the current jenjang.
        tvDaily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TyTop = "daily";
                loadItem();
            }
        });

        tvWeekly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TyTop = "weekly";
                loadItem();
            }
        });

        tvMonthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TyTop = "monthly";
                loadItem();
            }
        });

        swipeContainer = rootView.findViewById(R.id.swipeContainer);
        // Pull-to-refresh repeats the current jenjang and TyTop query.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadItem();
            }
        });
        swipeContainer.setColorSchemeResources(R.color.blue_light, R.color.green_light, R.color.orange_light, R.color.red_light);

        // Pull-to-refresh is allowed only while the list sits at its very top, so dragging down
        // inside a scrolled list scrolls it instead of starting a refresh.
        LVprestasi.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With no rows laid out, enable stays false and the swipe gesture is off.
                boolean enable = false;
                if (LVprestasi != null && LVprestasi.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = LVprestasi.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = LVprestasi.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeContainer.setEnabled(enable);
            }
        });

        // Opens the school dialog for the signed-in profile's own school; it does nothing when
        // there is no profile or its email is null or empty.
        tvCongrat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PrestasiActivity.profile != null) {
                    if (PrestasiActivity.profile.getEmail() != null && !PrestasiActivity.profile.getEmail().equals("")) {
                        FragmentManager fm = getActivity().getSupportFragmentManager();

                        String sekolah = PrestasiActivity.profile.getSekolah();
                        // The rank slot is empty, so SekolahDialog hides the medal image; the
                        // level comes from the profile, not from the level currently selected in
                        // this fragment.
                        String[] params = {sekolah, "", PrestasiActivity.profile.getEmail(), PrestasiActivity.profile.getJenjang(), TyTop, PrestasiActivity.idSekolah};

                        SekolahDialog profileDialog = SekolahDialog.newInstance(TyTop, params);

                        profileDialog.show(fm, "Dialog Fragment");
                    }
                }
            }
        });

        // The row position drives both the data lookup and the displayed rank.
        LVprestasi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                sekolah = itemsArrayList.get(i).getSchool();
                // Layout shared with tvCongrat: [0] school name, [1] rank, [2] email, [3] jenjang,
                // [4] TyTop, [5] school id. The rank is position + 1, so the first row (i = 0)
                // gives "1" and shows the first-place medal; rows past the third show none.
                String[] params = {sekolah,
                        String.valueOf(i + 1),
                        itemsArrayList.get(i).getEmail(),
                        jenjang,
                        TyTop,
                        itemsArrayList.get(i).getSexidschool()
                };

                SekolahDialog profileDialog = SekolahDialog.newInstance(TyTop, params);

                profileDialog.show(fm, "Dialog Fragment");
            }
        });

        // Posted to the view's message queue, so the first load runs after onCreateView returns
        // and the view hierarchy is attached.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
                loadItem();
            }
        });

        return rootView;
    }

    /**
     * Runs on the main thread from click, refresh and post callbacks. It refreshes the label
     * styling from jenjang and TyTop, locks the selectors, then starts the request;
     * handlerRunnable undoes the lock when the response arrives.
     */
    private void loadItem() {

        // Showing the spinner and disabling the swipe keeps a second pull from starting another
        // request while this one runs.
        swipeContainer.setRefreshing(true);
        swipeContainer.setEnabled(false);

        // Every label is reset to bold; the selection is then shown only through alpha.
        tvSd.setTypeface(tfbold);
        tvSmp.setTypeface(tfbold);
        tvSma.setTypeface(tfbold);
        tvSmk.setTypeface(tfbold);
        tvMi.setTypeface(tfbold);
        tvMts.setTypeface(tfbold);
        tvMa.setTypeface(tfbold);

        tvDaily.setTypeface(tfbold);
        tvWeekly.setTypeface(tfbold);
        tvMonthly.setTypeface(tfbold);

        // The selected level gets full opacity and the others 0.2. A jenjang matching none of the
        // seven values leaves the previous alphas in place.
        if (jenjang.equalsIgnoreCase("SD")) {
            tvSd.setAlpha(1.0f);
            tvSmp.setAlpha(0.2f);
            tvSma.setAlpha(0.2f);
            tvSmk.setAlpha(0.2f);
            tvMi.setAlpha(0.2f);
            tvMts.setAlpha(0.2f);
            tvMa.setAlpha(0.2f);
        } else if (jenjang.equalsIgnoreCase("SMP")) {
            tvSd.setAlpha(0.2f);
            tvSmp.setAlpha(1.0f);
            tvSma.setAlpha(0.2f);
            tvSmk.setAlpha(0.2f);
            tvMi.setAlpha(0.2f);
            tvMts.setAlpha(0.2f);
            tvMa.setAlpha(0.2f);
        } else if (jenjang.equalsIgnoreCase("SMA")) {
            tvSd.setAlpha(0.2f);
            tvSmp.setAlpha(0.2f);
            tvSma.setAlpha(1.0f);
            tvSmk.setAlpha(0.2f);
            tvMi.setAlpha(0.2f);
            tvMts.setAlpha(0.2f);
            tvMa.setAlpha(0.2f);
        } else if (jenjang.equalsIgnoreCase("SMK")) {
            tvSd.setAlpha(0.2f);
            tvSmp.setAlpha(0.2f);
            tvSma.setAlpha(0.2f);
            tvSmk.setAlpha(1.0f);
            tvMi.setAlpha(0.2f);
            tvMts.setAlpha(0.2f);
            tvMa.setAlpha(0.2f);
        } else if (jenjang.equalsIgnoreCase("MI")) {
            tvSd.setAlpha(0.2f);
            tvSmp.setAlpha(0.2f);
            tvSma.setAlpha(0.2f);
            tvSmk.setAlpha(0.2f);
            tvMi.setAlpha(1.0f);
            tvMts.setAlpha(0.2f);
            tvMa.setAlpha(0.2f);
        } else if (jenjang.equalsIgnoreCase("MTS")) {
            tvSd.setAlpha(0.2f);
            tvSmp.setAlpha(0.2f);
            tvSma.setAlpha(0.2f);
            tvSmk.setAlpha(0.2f);
            tvMi.setAlpha(0.2f);
            tvMts.setAlpha(1.0f);
            tvMa.setAlpha(0.2f);
        } else if (jenjang.equalsIgnoreCase("MA")) {
            tvSd.setAlpha(0.2f);
            tvSmp.setAlpha(0.2f);
            tvSma.setAlpha(0.2f);
            tvSmk.setAlpha(0.2f);
            tvMi.setAlpha(0.2f);
            tvMts.setAlpha(0.2f);
            tvMa.setAlpha(1.0f);
        }

        // These two are dimmed first, and each branch below sets all three period alphas anyway.
        // If TyTop matched none, tvWeekly would keep its old alpha.
        tvDaily.setAlpha(0.2f);
        tvMonthly.setAlpha(0.2f);

        if (TyTop.equalsIgnoreCase("daily")) {
            tvDaily.setAlpha(1.0f);
            tvWeekly.setAlpha(0.2f);
            tvMonthly.setAlpha(0.2f);
        } else if (TyTop.equalsIgnoreCase("weekly")) {
            tvDaily.setAlpha(0.2f);
            tvWeekly.setAlpha(1.0f);
            tvMonthly.setAlpha(0.2f);
        } else if (TyTop.equalsIgnoreCase("monthly")) {
            tvDaily.setAlpha(0.2f);
            tvWeekly.setAlpha(0.2f);
            tvMonthly.setAlpha(1.0f);
        }

        // The Handler binds to the calling (main) thread's looper, so handlerRunnable can touch
        // views safely from the posted callback.
        final Handler handler = new Handler();
        final Runnable handlerRunnable = new Runnable() {
            public void run() {
                // A null or empty dataZ covers both a thrown exception and an empty reply; in that
                // case the list keeps its previous adapter and only the Toast appears.
                if (dataZ != null && !dataZ.equalsIgnoreCase("")) {
                    JsonObjectParse job = new JsonObjectParse();
                    // The parser also receives PrestasiActivity.email and PrestasiActivity.sekolah
                    // along with the raw response.
                    itemsArrayList = job.generateData(dataZ, PrestasiActivity.email, PrestasiActivity.sekolah);

                    PrestasiSekolahAdapter prestasiAdapter = new PrestasiSekolahAdapter(ctx, R.layout.item_prestasi_sekolah, itemsArrayList, PrestasiActivity.email);
                    LVprestasi.setAdapter(prestasiAdapter);

                } else {
                    Toast.makeText(ctx, "Cek Koneksi Internet", Toast.LENGTH_SHORT).show();
                }

                // The spinner and all selectors are released whether or not the load succeeded.
                swipeContainer.setRefreshing(false);
                swipeContainer.setEnabled(true);

                // Level labels are locked with setEnabled and period labels with setClickable;
                // either way they stop taking clicks until this runs.
                tvSd.setEnabled(true);
                tvSmp.setEnabled(true);
                tvSma.setEnabled(true);
                tvSmk.setEnabled(true);
                tvMts.setEnabled(true);
                tvMi.setEnabled(true);
                tvMa.setEnabled(true);

                tvDaily.setClickable(true);
                tvWeekly.setClickable(true);
                tvMonthly.setClickable(true);

            }
        };

        // Locking the selectors while the request is in flight keeps jenjang and TyTop from
        // changing while the thread reads them.
        tvSd.setEnabled(false);
        tvSmp.setEnabled(false);
        tvSma.setEnabled(false);
        tvSmk.setEnabled(false);
        tvMts.setEnabled(false);
        tvMi.setEnabled(false);
        tvMa.setEnabled(false);

        tvDaily.setClickable(false);
        tvWeekly.setClickable(false);
        tvMonthly.setClickable(false);

        // The request runs off the main thread. jenjang and TyTop come from this fragment, while
        // "sekolah" and "getjenjang" come from PrestasiActivity's static idSekolah and jenjang.
        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpClient client = new HttpClient("https://books.example/Apiquiz/prestasiSchoolNew");
                    client.connectForMultipart();
                    client.addFormPart("email", PrestasiActivity.email);
                    client.addFormPart("jenjang", jenjang);
                    client.addFormPart("tytop", TyTop);
                    client.addFormPart("sekolah", PrestasiActivity.idSekolah);
                    client.addFormPart("getjenjang", PrestasiActivity.jenjang);
                    client.finishMultipart();

                    dataZ = client.getResponse();

                } catch (Exception e) {
                    // Any exception, including a connection failure, becomes an empty string,
                    // which handlerRunnable reports with the connection Toast.
                    dataZ = "";
                }

                Debug.e(TAG, "response: " + dataZ);

                // Hands the result back to the main thread; handlerRunnable then reads dataZ
                // there.
                handler.post(handlerRunnable);
            }
        }).start();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Full-screen dialog showing one school's level logo, rank medal and name, plus a list of
     * profiles loaded from the getSchool endpoint. Tapping a profile row opens ProfileDialog.
     */
    public static class SekolahDialog extends DialogFragment {

        private ListView LVsekolah;
        private ImageView imageSekolah;
        private TextView sekolahProfile;

        private ProgressBar proProfileDialog;

        private ArrayList<ProfileModel> items;
        private Context mContext;
        /**
         * The six-element array built by the fragment: name, rank, email, level, TyTop and school
         * id, in that order.
         */
        private String[] paramsProf;
        private Typeface tf, tfbold;
        /**
         * dataRes is written by the fetch thread and read by the Handler callback; TyTop comes
         * from the "tt" argument.
         */
        private String dataRes, TyTop;

        /**
         * Stores params and TyT in the arguments Bundle under "params" and "tt", which the
         * fragment framework keeps when the dialog is recreated; it only logs the array length.
         */
        public static SekolahDialog newInstance(String TyT, String[] params) {
            SekolahDialog f = new SekolahDialog();

            if (params != null) {
                Debug.e(TAG, "paramsProf: " + params.length);
            } else {
                Debug.e(TAG, "paramsProf: NULL");
            }

            Bundle bundle = new Bundle();
            bundle.putStringArray("params", params);
            bundle.putString("tt", TyT);
            f.setArguments(bundle);

            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            mContext = getActivity();
            tf = Typeface.createFromAsset(mContext.getAssets(), Globals.fontPath);
            tfbold = Typeface.createFromAsset(getActivity().getAssets(), Globals.fontPathBold);

            // paramsProf is indexed unconditionally below, so callers must always supply "params".
            if (getArguments().containsKey("params")) {
                paramsProf = getArguments().getStringArray("params");
            } else {
                Debug.e(TAG, "no params");
            }

            TyTop = getArguments().getString("tt");

            final Dialog dialog = new Dialog(mContext);
            dialog.setCancelable(false);

            // requestFeature has to come before setContentView; Android rejects feature requests
            // once content has been added.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.setContentView(R.layout.dialog_sekolah);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            layoutParams.copyFrom(window.getAttributes());
            // Sized to 90% of the display in each direction; for example, a 1080 x 1920 display
            // gives a 972 x 1728 window.
            layoutParams.width = (int) (getActivity().getWindowManager().getDefaultDisplay().getWidth() * 0.9);
            layoutParams.height = (int) (getActivity().getWindowManager().getDefaultDisplay().getHeight() * 0.9);
            window.setAttributes(layoutParams);

            dialog.show();

            ImageView imageJuara = dialog.findViewById(R.id.imageJuara);
            imageSekolah = dialog.findViewById(R.id.imageSekolah);
            sekolahProfile = dialog.findViewById(R.id.sekolahProfile);
            // Fills the outer fragment's static pointSekolah with this dialog's view.
            pointSekolah = dialog.findViewById(R.id.pointSekolah);
            proProfileDialog = dialog.findViewById(R.id.proProfileDialog);
            LVsekolah = dialog.findViewById(R.id.listViewSekolah);

            // A row can be tapped only after the Handler has set an adapter, which happens only
            // when items is non-null.
            LVsekolah.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();

                    String sekolah = paramsProf[0];

                    // ProfileDialog params: [0] name, [1] school name, [2] rank "9999999", [3]
                    // email, [4] the getSexidschool value. That rank matches none of "1" to "3",
                    // so ProfileDialog hides the medal; [4] is compared with "F" there to pick the
                    // placeholder image.
                    String[] params = {items.get(i).getNama(), sekolah, String.valueOf(9999999), items.get(i).getEmail(), items.get(i).getSexidschool()};
                    ProfileDialog profileDialog = ProfileDialog.newInstance(TyTop, params);

                    profileDialog.show(fm, "Dialog Fragment");
                }



            });

            sekolahProfile.setTypeface(tfbold);
            pointSekolah.setTypeface(tf);

            // The logo follows paramsProf[3]: SMK reuses the SMA logo and MI, MTS and MA share one
            // logo; any other value keeps the layout's default image.
            if (paramsProf[3].equalsIgnoreCase("SD")) {
                imageSekolah.setImageResource(R.drawable.logosd);
            } else if (paramsProf[3].equalsIgnoreCase("SMP")) {
                imageSekolah.setImageResource(R.drawable.logosmp);
            } else if (paramsProf[3].equalsIgnoreCase("SMA")) {
                imageSekolah.setImageResource(R.drawable.logosma);
            } else if (paramsProf[3].equalsIgnoreCase("SMK")) {
                imageSekolah.setImageResource(R.drawable.logosma);
            } else if (paramsProf[3].equalsIgnoreCase("MI")) {
                imageSekolah.setImageResource(R.drawable.logomadrasah);
            } else if (paramsProf[3].equalsIgnoreCase("MTS")) {
                imageSekolah.setImageResource(R.drawable.logomadrasah);
            } else if (paramsProf[3].equalsIgnoreCase("MA")) {
                imageSekolah.setImageResource(R.drawable.logomadrasah);
            }

            // A rank of "1", "2" or "3" shows its medal; anything else, including the empty rank
            // sent by tvCongrat, removes the image from the layout.
            if (paramsProf[1].equalsIgnoreCase("1")) {
                imageJuara.setImageResource(R.drawable.one);
            } else if (paramsProf[1].equalsIgnoreCase("2")) {
                imageJuara.setImageResource(R.drawable.two);
            } else if (paramsProf[1].equalsIgnoreCase("3")) {
                imageJuara.setImageResource(R.drawable.three);
            } else {
                imageJuara.setVisibility(View.GONE);
            }

            sekolahProfile.setText(paramsProf[0]);

            // Created on the main thread, where onCreateDialog runs, so the callback below can
            // update the dialog's views.
            final Handler handler = new Handler();
            final Runnable handlerRunnable = new Runnable() {
                public void run() {
                    if (dataRes != null && !dataRes.equalsIgnoreCase("")) {
                        JsonObjectParse job = new JsonObjectParse();
                        // Parsed in "sekolah" mode. A non-null result shows the list and makes
                        // pointSekolah invisible while it keeps its space; a null result removes
                        // both from the layout.
                        items = job.generateDialogProfile(dataRes, "sekolah");

                        if (items != null) {
                            DialogSekolahAdapter adapterSekolah = new DialogSekolahAdapter(mContext, R.layout.item_profil, items);
                            LVsekolah.setAdapter(adapterSekolah);

                            pointSekolah.setVisibility(View.INVISIBLE);
                            LVsekolah.setVisibility(View.VISIBLE);
                        } else {
                            pointSekolah.setVisibility(View.GONE);
                            LVsekolah.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(mContext, "Cek Koneksi Internet", Toast.LENGTH_SHORT).show();
                    }

                    // The progress bar is hidden on every outcome, including the connection Toast
                    // path.
                    proProfileDialog.setVisibility(View.GONE);
                }
            };

            new Thread(new Runnable() {
                public void run() {
                    try {
                        // Sends paramsProf[2] as the email and paramsProf[5] as the school id,
                        // along with the TyTop from the "tt" argument; paramsProf[4] is not read.
                        HttpClient client = new HttpClient("https://books.example/Apiquiz/getSchool");
                        client.connectForMultipart();
                        client.addFormPart("email", paramsProf[2]);
                        client.addFormPart("idsekolah", paramsProf[5]);
                        client.addFormPart("tytop", TyTop);
                        client.finishMultipart();

                        dataRes = client.getResponse();

                    } catch (Exception e) {
                        // As in loadItem, any failure becomes an empty string that the Handler
                        // reports with a Toast.
                        dataRes = "";
                    }
                    Debug.e(TAG, "response: " + dataRes);
                    handler.post(handlerRunnable);
                }
            }).start();

            return dialog;
        }
    }

    /**
     * Full-screen dialog for one person: rank medal, name, school, a circular photo loaded with
     * Glide, and a list loaded from the getProfile endpoint.
     */
    public static class ProfileDialog extends DialogFragment {

        private ListView LVprofile2;
        private ImageView imageProfile2;
        private TextView sekolahProfile;

        private ProgressBar proProfileDialog2;


        private Context mContext;
        private String[] paramsProf;
        private Typeface tf, tfbold;
        private String TyTop, dataRes;

        /**
         * Same packing as SekolahDialog.newInstance: the array under "params" and the period under
         * "tt".
         */
        public static ProfileDialog newInstance(String TyT, String[] params) {
            ProfileDialog f = new ProfileDialog();

            if (params != null) {
                Debug.e(TAG, "paramsProf: " + params.length);
            } else {
                Debug.e(TAG, "paramsProf: NULL");
            }

            Bundle bundle = new Bundle();
            bundle.putStringArray("params", params);
            bundle.putString("tt", TyT);
            f.setArguments(bundle);

            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            mContext = getActivity();
            tf = Typeface.createFromAsset(mContext.getAssets(), Globals.fontPath);
            tfbold = Typeface.createFromAsset(getActivity().getAssets(), Globals.fontPathBold);

            if (getArguments().containsKey("params")) {
                paramsProf = getArguments().getStringArray("params");
            } else {
                Debug.e(TAG, "no params");
            }

            TyTop = getArguments().getString("tt");

            final Dialog dialog = new Dialog(mContext);
            dialog.setCancelable(true);

            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.setContentView(R.layout.dialog_profile);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.show();

            ImageView imageJuara = dialog.findViewById(R.id.imageJuara);
            imageProfile2 = dialog.findViewById(R.id.imageProfile);
            TextView namaProfile = dialog.findViewById(R.id.namaProfile);
            sekolahProfile = dialog.findViewById(R.id.sekolahProfile);
            // Fills the outer fragment's static pointProfile2 with this dialog's view.
            pointProfile2 = dialog.findViewById(R.id.pointProfile);
            proProfileDialog2 = dialog.findViewById(R.id.proProfileDialog);
            LVprofile2 = dialog.findViewById(R.id.listViewProfile);

            namaProfile.setTypeface(tfbold);
            sekolahProfile.setTypeface(tf);
            pointProfile2.setTypeface(tf);

            // paramsProf[2] is the rank; the only caller shown passes "9999999", so the medal is
            // hidden on that path.
            if (paramsProf[2].equalsIgnoreCase("1")) {
                imageJuara.setImageResource(R.drawable.one);
            } else if (paramsProf[2].equalsIgnoreCase("2")) {
                imageJuara.setImageResource(R.drawable.two);
            } else if (paramsProf[2].equalsIgnoreCase("3")) {
                imageJuara.setImageResource(R.drawable.three);
            } else {
                imageJuara.setVisibility(View.GONE);
            }

            // The man drawable is the default; "F" in paramsProf[4], in any case, switches to the
            // woman drawable. It serves as both the placeholder and the error image.
            int drawable = R.drawable.man;
            if (paramsProf[4].equalsIgnoreCase("F")) {
                drawable = R.drawable.woman;
            }

            namaProfile.setText(paramsProf[0]);
            sekolahProfile.setText(paramsProf[1]);

            // The photo path is built from paramsProf[3] plus ".jpg", loaded as a center-cropped
            // Bitmap, so a missing photo falls back to the drawable chosen above.
            Glide.with(mContext)
                    .load("https://books.example/profile/" + paramsProf[3] + ".jpg")
                    .asBitmap()
                    .centerCrop()
                    .placeholder(drawable)
                    .error(drawable)
                    .into(new BitmapImageViewTarget(imageProfile2) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // Wrapping the loaded bitmap in a circular RoundedBitmapDrawable makes
                            // the photo show as a circle instead of the plain bitmap the default
                            // target would set.
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            imageProfile2.setImageDrawable(circularBitmapDrawable);
                        }
                    });

            final Handler handler = new Handler();
            final Runnable handlerRunnable = new Runnable() {
                public void run() {
                    if (dataRes != null && !dataRes.equalsIgnoreCase("")) {
                        JsonObjectParse job = new JsonObjectParse();
                        // Parsed in "profile2" mode; unlike SekolahDialog, the list is kept in a
                        // local and is not used after the adapter is built.
                        ArrayList<ProfileModel> items = job.generateDialogProfile(dataRes, "profile2");

                        if (items != null) {
                            DialogProfileAdapter adapterProf = new DialogProfileAdapter(mContext, R.layout.item_profil, items);
                            LVprofile2.setAdapter(adapterProf);

                            pointProfile2.setVisibility(View.INVISIBLE);
                            LVprofile2.setVisibility(View.VISIBLE);
                        } else {
                            pointProfile2.setVisibility(View.GONE);
                            LVprofile2.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(mContext, "Cek Koneksi Internet", Toast.LENGTH_SHORT).show();
                    }

                    // The progress bar is hidden whatever the outcome, matching SekolahDialog.
                    proProfileDialog2.setVisibility(View.GONE);
                }
            };

            new Thread(new Runnable() {
                public void run() {
                    try {
                        // Only paramsProf[3] (sent as the email) and TyTop go to the server; the
                        // name, school and rank are used only for display.
                        HttpClient client = new HttpClient("https://books.example/Apiquiz/getProfile");
                        client.connectForMultipart();
                        client.addFormPart("email", paramsProf[3]);
                        client.addFormPart("tytop", TyTop);
                        client.finishMultipart();

                        dataRes = client.getResponse();

                    } catch (Exception e) {
                        // A failed request leaves dataRes empty, so the Handler shows the
                        // connection Toast and the list stays as the layout defines it.
                        dataRes = "";
                    }

                    handler.post(handlerRunnable);
                }
            }).start();

            return dialog;
        }
    }

}
