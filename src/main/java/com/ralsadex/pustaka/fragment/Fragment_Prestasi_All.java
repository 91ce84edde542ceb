/*
 * Shows a leaderboard list fetched from a server and lets the user switch between a "top" and a
 * "rank" view and a daily, weekly or monthly period. Tapping an entry opens a dialog that loads
 * that person's profile in a second request. Both requests run on a worker thread and hand the
 * response back through a Handler made on the UI thread, where the views are updated. The fields
 * Top and TyTop hold the current selection and are read by the worker thread when it builds the
 * form, so listeners set them before calling loadItem.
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
import android.widget.LinearLayout;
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
import com.ralsadex.pustaka.SendData;
import com.ralsadex.pustaka.adapter.DialogProfileAdapter;
import com.ralsadex.pustaka.adapter.PrestasiAllAdapter;
import com.ralsadex.pustaka.model.PrestasiModel;
import com.ralsadex.pustaka.model.ProfileModel;
import com.ralsadex.pustaka.parser.JsonObjectParse;
import com.ralsadex.pustaka.utils.Debug;

import java.util.ArrayList;

public class Fragment_Prestasi_All extends Fragment {
	public static final String TAG = Fragment_Prestasi_All.class.getSimpleName();
	
	/**
	 * Loaded from assets in onCreateView and applied to the header and toggle texts on every
	 * loadItem.
	 */
	private Typeface tf, tfbold;

	/**
	 * Rows of the last parsed response; item clicks index it by list position, so it is parsed
	 * from the same response and arguments as the adapter's list.
	 */
	private ArrayList<PrestasiModel> itemsArrayList;
	/**
	 * Raw response body, written by the worker thread and read by the UI runnable; "" marks a
	 * failed request and "nodata" an empty result.
	 */
	private String dataZ = "";

	/**
	 * Static, and reassigned by ProfileDialog each time it builds its dialog; hidden once the
	 * profile list arrives.
	 */
	public static TextView pointProfile;
	public static TextView tvCongrat;

	public static ListView LVprestasi;
	private LinearLayout tvTop;
	private LinearLayout tvRank;
	private TextView tvBest;
	private TextView tvTop1;
	private TextView tvRank1;
	private TextView tvDaily;
	private TextView tvWeekly;
	private TextView tvMonthly;
	/**
	 * Either "top" or "rank"; sent as the "top" form field and also decides how a clicked row's
	 * rank is computed.
	 */
	private String Top;
	/**
	 * One of "daily", "weekly" or "monthly"; sent as "tytop" and passed on to the profile dialog.
	 */
	private String TyTop;
	private Context ctx;
	private View rootView;
	private SwipeRefreshLayout swipeContainer;

	/**
	 * Full-screen dialog for one leaderboard entry, built from the string array made in the item
	 * click handler.
	 */
	public static class ProfileDialog extends DialogFragment {

		private Context	mContext;
		private String dataRes;
		private String TyTop;
		private Typeface tf, tfbold;
		/**
		 * Index 0 name, 1 school, 2 rank as text, 3 email, 4 sex code.
		 */
		private String[] paramsProf;

		/**
		 * Create a new instance of ProfileDialog, passing the profile
		 * values and the period type as arguments.
		 */
		public static ProfileDialog newInstance(String tt, String[] params) {
			ProfileDialog f = new ProfileDialog();

			if (params != null)
				Debug.e(TAG, "paramsProf: " + params.length);
			else
				Debug.e(TAG, "paramsProf: NULL");

			// Values go into the arguments Bundle, which the FragmentManager keeps when the dialog
			// is recreated, instead of into fields.
			Bundle args = new Bundle();
			args.putStringArray("params", params);
			args.putString("tt", tt);
			f.setArguments(args);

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
			// Window features must be requested before setContentView, otherwise Android throws
			// when content has already been added.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			dialog.setContentView(R.layout.dialog_profile);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.show();

			ImageView imageJuara = (ImageView) dialog
					.findViewById(R.id.imageJuara);
			final ImageView imageProfile = (ImageView) dialog
					.findViewById(R.id.imageProfile);
			TextView namaView = (TextView) dialog
					.findViewById(R.id.namaProfile);
			TextView sekolahView = (TextView) dialog
					.findViewById(R.id.sekolahProfile);
			pointProfile = (TextView) dialog.findViewById(R.id.pointProfile);
			final ProgressBar proProfileDialog = (ProgressBar) dialog
					.findViewById(R.id.proProfileDialog);
			final ListView LVprofile =  (ListView) dialog.findViewById(R.id.listViewProfile);



			namaView.setTypeface(tfbold);
			sekolahView.setTypeface(tf);
			pointProfile.setTypeface(tf);


			// Ranks "1" to "3" get a medal image; any other value, for example "4", hides the
			// image entirely.
			if (paramsProf[2].equalsIgnoreCase("1")) {
				imageJuara.setImageResource(R.drawable.one);
			} else if (paramsProf[2].equalsIgnoreCase("2")) {
				imageJuara.setImageResource(R.drawable.two);
			} else if (paramsProf[2].equalsIgnoreCase("3")) {
				imageJuara.setImageResource(R.drawable.three);
			} else {
				imageJuara.setVisibility(View.GONE);
			}

			namaView.setText(paramsProf[0]);
			sekolahView.setText(paramsProf[1]);

			// Starts as the male picture and switches only when the sex code is "F" in any case;
			// the same drawable is used while loading and on error.
			int placeholder;
			placeholder = R.drawable.man;

			if(paramsProf[4].equalsIgnoreCase("F"))
			{
				placeholder = R.drawable.woman;
			}

			// The image path is the entry's email followed by ".jpg", loaded as a bitmap so it can
			// be made round below.
			Glide.with(mContext)
					.load("https://www.library.example/profile/"+paramsProf[3]+".jpg")
					.asBitmap()
					.centerCrop()
					.placeholder(placeholder)
					.error(placeholder)
					.into(new BitmapImageViewTarget(imageProfile) {
						// Wraps the decoded bitmap in a circular drawable instead of letting the
						// target set it as is.
						@Override
						protected void setResource(Bitmap resource) {
							RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
							circularBitmapDrawable.setCircular(true);
							imageProfile.setImageDrawable(circularBitmapDrawable);
						}
					});

			// Created on the thread running onCreateDialog, the UI thread, so the runnable posted
			// from the worker may touch views.
			final Handler handler = new Handler();
			final Runnable handlerRunnable = new Runnable() {
				public void run() {
					// A null or empty response means the request failed, as the worker stores ""
					// on any exception.
					if (dataRes != null && !dataRes.equalsIgnoreCase("")) {
						ArrayList<ProfileModel> itemsProfileArrayList = new JsonObjectParse().generateDialogProfile(dataRes,
								"profile");

						// If parsing yields null, the points text stays visible and the list stays
						// hidden; the progress bar is hidden in every case.
						if(itemsProfileArrayList != null) {

							DialogProfileAdapter adapter = new DialogProfileAdapter(mContext, R.layout.item_profil, itemsProfileArrayList);
							LVprofile.setAdapter(adapter);
							pointProfile.setVisibility(View.INVISIBLE);
							LVprofile.setVisibility(View.VISIBLE);
						}

					} else {
						Toast.makeText(mContext, "Cek Koneksi Internet", Toast.LENGTH_SHORT).show();
					}
					proProfileDialog.setVisibility(View.GONE);
				}
			};

			// Network access runs off the UI thread, as Android rejects it on the main thread; the
			// form sends the email and the period.
			new Thread(new Runnable() {
				public void run() {

					try {

						HttpClient client = new HttpClient("https://www.library.example/Apiquiz/getProfile");
						client.connectForMultipart();
						client.addFormPart("email", paramsProf[3]);
						client.addFormPart("tytop",TyTop);
						client.finishMultipart();
						dataRes = client.getResponse();

					} catch (Exception e) {
						dataRes = "";
					}

					handler.post(handlerRunnable);

				}
			}).start();

			return dialog;
		}

	}

	/**
	 * Wires the toggles, refresh and list listeners, picks the starting mode and queues the first
	 * load.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ctx = this.getActivity().getApplicationContext();
		tf = Typeface.createFromAsset(getActivity().getAssets(), Globals.fontPath);
		tfbold = Typeface.createFromAsset(getActivity().getAssets(), Globals.fontPathBold);
		rootView = inflater.inflate(R.layout.fragment_prestasi_semua_,
				container, false);

		LVprestasi = (ListView) rootView.findViewById(R.id.listViewPrestasiSemua);
		tvTop = (LinearLayout)rootView.findViewById(R.id.textViewTop);
		tvRank = (LinearLayout)rootView.findViewById(R.id.textViewRank);
		tvTop1 = (TextView)rootView.findViewById(R.id.textViewTop1);
		tvRank1 = (TextView)rootView.findViewById(R.id.textViewRank1);
		tvBest = (TextView)rootView.findViewById(R.id.textViewCongrat);
		// Both fields look up the same id, so tvBest and tvCongrat are one TextView.
		tvCongrat = (TextView)rootView.findViewById(R.id.textViewCongrat);
		tvDaily = (TextView)rootView.findViewById(R.id.textViewDaily);
		tvWeekly = (TextView)rootView.findViewById(R.id.textViewWeekly);
		tvMonthly = (TextView)rootView.findViewById(R.id.textViewMonthly);

		swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);

		// Pull-to-refresh reloads with whatever Top and TyTop are currently selected.
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadItem();
			}

		});

		// Configure the refreshing colors
		swipeContainer.setColorSchemeResources(R.color.blue_light,
				R.color.green_light, R.color.orange_light, R.color.red_light);

		// The period starts as weekly; the mode starts as "rank" only when a profile with a
		// non-empty email is present, else "top".
		TyTop = "weekly";
		if(PrestasiActivity.profile!= null && !PrestasiActivity.profile.getEmail().equalsIgnoreCase(""))
		{
			Top = "rank";
		}
		else
		{
			Top = "top";
		}

		// Each toggle sets its field first, then reloads; loadItem makes the toggles unclickable
		// until the response is handled.
		tvTop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Top = "top";
				loadItem();
			}
		});

		tvRank.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Top = "rank";
				loadItem();
			}
		});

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

		LVprestasi.setScrollingCacheEnabled(true);
		// Allows the swipe gesture only when the list is scrolled fully to the top: first position
		// 0 and its view's top at 0. An empty list keeps it disabled.
		LVprestasi.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				boolean enabled = false;
				if (LVprestasi != null && LVprestasi.getChildCount() > 0) {
					// check if the first item of the list is visible
					boolean firstItemVisible = LVprestasi.getFirstVisiblePosition() == 0;
					// check if the top of the first item is visible
					boolean topOfFirstItemVisible = LVprestasi.getChildAt(0).getTop() == 0;
					// enabling or disabling the refresh layout
					enabled = firstItemVisible && topOfFirstItemVisible;
				}
				swipeContainer.setEnabled(enabled);
			}

		});

		LVprestasi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long arg3) {

				// In rank mode the rank comes from the row's own value parsed as an int; otherwise
				// it is the list position plus one, so the third row gives 3.
				FragmentManager fm = getActivity().getSupportFragmentManager();
				int rnk;
				if (Top.equalsIgnoreCase("rank")) {
					rnk = Integer.parseInt(itemsArrayList.get(position).getUrut());
				} else {
					rnk = position + 1;
				}

				// Layout must match the indices ProfileDialog reads from paramsProf.
				String[] dataProfil = new String[5];

				dataProfil[0] = itemsArrayList.get(position).getNama();
				dataProfil[1] = itemsArrayList.get(position).getSchool();
				dataProfil[2] = String.valueOf(rnk);
				dataProfil[3] = itemsArrayList.get(position).getEmail();
				dataProfil[4] = itemsArrayList.get(position).getSexidschool();

				ProfileDialog fragment = ProfileDialog.newInstance(TyTop, dataProfil);

				fragment.show(fm, "Dialog Fragment");

			}
		});

		// Posting defers the first load until the view is attached, so the refresh spinner can
		// actually be shown.
		swipeContainer.post(new Runnable() {
			@Override
			public void run() {
				swipeContainer.setRefreshing(true);
				// Fetching data from server
				loadItem();
			}
		});

		return rootView;
	}

	/**
	 * Highlights the current mode and period, sends the score, then fetches the list on a worker
	 * thread and fills the ListView on the UI thread.
	 */
	private void loadItem() {
		swipeContainer.setRefreshing(true);
		swipeContainer.setEnabled(false);

		tvTop1.setTypeface(tfbold);
		tvRank1.setTypeface(tfbold);
		tvBest.setTypeface(tf);
		tvCongrat.setTypeface(tf);
		tvDaily.setTypeface(tfbold);
		tvWeekly.setTypeface(tfbold);
		tvMonthly.setTypeface(tfbold);

		// All toggles are dimmed to 0.2, then the selected ones raised to 1.0; tvWeekly is left to
		// the period branches below, which set it in each of the three known cases.
		tvTop.setAlpha(0.2f);
		tvRank.setAlpha(0.2f);
		tvDaily.setAlpha(0.2f);
		tvMonthly.setAlpha(0.2f);

		if(Top.equalsIgnoreCase("top")) {
			tvTop.setAlpha(1.0f);
			tvRank.setAlpha(0.2f);
		}
		else if(Top.equalsIgnoreCase("rank")) {
			tvTop.setAlpha(0.2f);
			tvRank.setAlpha(1.0f);

		}

		if(TyTop.equalsIgnoreCase("daily")) {
			tvDaily.setAlpha(1.0f);
			tvWeekly.setAlpha(0.2f);
			tvMonthly.setAlpha(0.2f);
		}
		else if(TyTop.equalsIgnoreCase("weekly")) {
			tvDaily.setAlpha(0.2f);
			tvWeekly.setAlpha(1.0f);
			tvMonthly.setAlpha(0.2f);
		}
		else if(TyTop.equalsIgnoreCase("monthly")) {
			tvDaily.setAlpha(0.2f);
			tvWeekly.setAlpha(0.2f);
			tvMonthly.setAlpha(1.0f);
		}

		// Called before every fetch, on the UI thread.
		new SendData().Send_Skor(getActivity());

		final Handler handler = new Handler();
		final Runnable handlerRunnable = new Runnable() {
			public void run() {

				// "nodata" shows a message and clears the list; "" only shows a toast and leaves
				// the previous list in place; anything else is parsed.
				if(dataZ.equalsIgnoreCase("nodata" ))
				{
					tvCongrat.setText("Tidak Ada Data");
					tvCongrat.setVisibility(View.VISIBLE);
					LVprestasi.setAdapter(null);
				}
				else
				{
					if(dataZ.equalsIgnoreCase("")) {
						Toast.makeText(ctx, "Cek Koneksi Internet", Toast.LENGTH_SHORT).show();

					}
					else {

						tvCongrat.setVisibility(View.GONE);
						JsonObjectParse parse = new JsonObjectParse();
						// Both lists are parsed from the same response with the same mode and
						// email, so click positions point at the rows shown.
						itemsArrayList = parse.generateDataPrestasi(dataZ, Top,PrestasiActivity.email);
						PrestasiAllAdapter adapter = new PrestasiAllAdapter(ctx, R.layout.item_prestasi_semua, parse.generateDataPrestasi(dataZ, Top, PrestasiActivity.email), PrestasiActivity.email, Top);
						LVprestasi.setAdapter(adapter);
					}
				}

				// Reached in every branch, so toggles and the swipe gesture come back even after a
				// failed request.
				tvTop.setClickable(true);
				tvRank.setClickable(true);
				tvDaily.setClickable(true);
				tvWeekly.setClickable(true);
				tvMonthly.setClickable(true);
				swipeContainer.setRefreshing(false);
				swipeContainer.setEnabled(true);

			}
		};

		// Disabling the toggles keeps Top and TyTop from changing while the request that reads
		// them is in flight.
		tvTop.setClickable(false);
		tvRank.setClickable(false);
		tvDaily.setClickable(false);
		tvWeekly.setClickable(false);
		tvMonthly.setClickable(false);


		new Thread(new Runnable() {
			public void run() {


				try {
					// Posts the mode, the user's email and the period as multipart form fields.
					HttpClient client = new HttpClient("https://www.library.example/Apiquiz/prestasiAllNew");
					client.connectForMultipart();
					client.addFormPart("top",Top);
					client.addFormPart("email", PrestasiActivity.email);
					client.addFormPart("tytop",TyTop);
					client.finishMultipart();
					dataZ = client.getResponse();


				} catch (Exception ex) {
					Debug.e(TAG, "ex: " + ex.getMessage());
					// Any failure is turned into "", which the UI runnable treats as a connection
					// problem.
					dataZ = "";
				}

				Debug.e(TAG, "response: " + dataZ);

				handler.post(handlerRunnable);
			}
		}).start();
	}




	/**
	 * Only calls through to the superclass; the fragment keeps no state to restore on resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Only calls through to the superclass; a worker thread still running will post its result
	 * later anyway.
	 */
	@Override
	public void onStop() {
		super.onStop();
	}

}
