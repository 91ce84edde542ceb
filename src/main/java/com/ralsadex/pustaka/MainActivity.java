/*
 * Runs the app's home screen: a list of seven cards that open other screens, a side drawer with
 * register, store, about and exit entries, and a floating button that shows a stored quote. On
 * creation it asks for storage write permission, posts device details to a registration endpoint
 * on a background thread, and starts a timer that shakes the button while the stored "open" flag
 * is "0". The update path fetches a JSON file holding "version" and "file"; when the version is
 * newer, updateLink is set and a dialog offers the download. The download saves the APK under a
 * "pustaka" folder on external storage, keeps it only if its signatures match the installed app,
 * and then hands it to the installer.
 */
package com.ralsadex.pustaka;

import android.Manifest.permission;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ralsadex.pustaka.adapter.HomeListAdapter;
import com.ralsadex.pustaka.db.DatabaseHandler;
import com.ralsadex.pustaka.lib.LibCore;
import com.ralsadex.pustaka.model.HomeModel;
import com.ralsadex.pustaka.model.RegisterModel;
import com.ralsadex.pustaka.mupdf.ChoosePDFActivity;
import com.ralsadex.pustaka.tracker.LocationTracker;
import com.ralsadex.pustaka.utils.Debug;
import com.ralsadex.pustaka.utils.MHttpClient;
import com.ralsadex.pustaka.utils.TelephonyInfo;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Implements the permission callback so that the storage request made in onCreate, tagged with
 * PERMISSION_CODE, reports back to this activity.
 */
public class MainActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback{

	/**
	 * Request code passed to requestPermissions; the result comes back to
	 * onRequestPermissionsResult with this same value.
	 */
	public static final int PERMISSION_CODE = 1204;
	public static final String TAG = MainActivity.class.getName(); 

	// quiz
	private ListView LvHome;

	// drawer
	private DrawerLayout drawer;
	private TextView txtUpdate;

	/**
	 * Device details filled by GetUserDevice. They are public static, so any class can read them
	 * and they keep their last values across activity instances.
	 */
	public static String Imei1 = "";
	public static String Lat = "";
	public static String Lon = "";
	public static String app_ver = "";
	public static String gcm = "";
	public static String OS = "";
	public static String brand = "";
	public static String model = "";
	/**
	 * Holds either the raw registration response or the exception text from the background post;
	 * it is only logged.
	 */
	private String dataQ = "";
	/**
	 * Null means no newer version is known. The version-check threads set it to the JSON "file"
	 * URL, and downloadUrlToStream derives the saved file name from it.
	 */
	private String updateLink = null;

	private String gcmId = "";
	private String secureID = "";

	private DatabaseHandler dbHandler;
	private LibCore mCore;
	private Context ctx;
	private Typeface tf,tfbold;
	private ProgressDialog progressDialog;
	/**
	 * Non-null while an update dialog is showing; showUpdateDialog checks it so dialogs don't
	 * stack, and both buttons reset it to null.
	 */
	private AlertDialog dialogUpdate;

	private ImageView fab;
	/**
	 * Timer that drives the shake animation; onDestroy cancels myTimer so no more ticks are posted
	 * to a finished activity.
	 */
	private MyTimerTask myTask;
	private Timer myTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ctx = this;
		dbHandler = new DatabaseHandler(this);
		mCore = new LibCore(this);


        // The alarm is registered only when checkAlarm reports none; otherwise the existing alarm
        // is kept and just logged.
        AlarmFirebase alarmService = new AlarmFirebase();
        if (!alarmService.checkAlarm(ctx)){
            // set alarm for firebase service
            alarmService.setAlarm(ctx);
        } else {
            Debug.e(TAG, "Alarm Already Setup");
        }

		// Both typefaces are loaded once from assets and reused by the drawer entries and every
		// dialog built here.
		tf = Typeface.createFromAsset(getAssets(),
				Globals.fontPath);
		tfbold = Typeface.createFromAsset(getAssets(),
				Globals.fontPathBold);

		fab = (ImageView) findViewById(R.id.fab);


		drawer = (DrawerLayout) findViewById(R.id.drawer);
		drawer.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);


		// The toggle links the toolbar's navigation icon to the drawer; syncState makes the icon
		// match the drawer's current open or closed state.
		ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawer, getToolbar(), R.string.none, R.string.none);
		drawer.setDrawerListener(drawerToggle);
		drawerToggle.syncState();

		// cardTitles and cardIcons are parallel arrays, and each list position is matched by index
		// in the click listener below. Reordering one array means changing the other array and the
		// index checks as well.
		String[] cardTitles = {"Cari Buku","File Manager","Rak Buku","Adu Pintar","Prestasi","Sumbang Soal","DNA Initiative"};
		Integer[] cardIcons ={R.drawable.cari_buku,R.drawable.file_manager,R.drawable.rak_buku,R.drawable.soal_latihan,R.drawable.prestasi,R.drawable.tambah_soal,R.drawable.dna};

		ArrayList<HomeModel> modelItems = new ArrayList<HomeModel>();
		for (int i = 0; i < cardTitles.length; i++) {
			HomeModel item = new HomeModel(cardIcons[i], cardTitles[i]);
			modelItems.add(item);
		}

		LvHome = (ListView) findViewById(R.id.listHome);
		HomeListAdapter listAdapter = new HomeListAdapter(this, R.layout.item_home, modelItems);
		LvHome.setAdapter(listAdapter);

		// Positions 0 to 6 each open one screen. Position 3 opens the quiz only when a register
		// record exists with a non-empty email and school; otherwise it shows the registration
		// prompt and returns before any intent is started.
		LvHome.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
									long arg3) {
				Intent intent = null;
				if(index == 0) {
					intent = new Intent(getApplicationContext(), LevelActivity.class);
				} else if(index == 1) {
					intent = new Intent(getApplicationContext(), ChoosePDFActivity.class);
				} else if(index == 2) {
					intent = new Intent(getApplicationContext(), CollectionActivity.class);
				} else if(index == 3) {
					RegisterModel registerItem = dbHandler.getRegisterItem();
					if (registerItem == null) {
						showRegDialog("quiz");
						return;
					} else {
						// A record whose email or school is the empty string is treated the same
						// as having no record at all.
						if(registerItem.getEmail().equalsIgnoreCase("") || registerItem.getSekolah().equalsIgnoreCase("")){
							showRegDialog("quiz");
							return;
						}
					}
					intent = new Intent(getApplicationContext(), QuizCategoryActivity.class);
				} else if(index == 4) {
					intent = new Intent(getApplicationContext(), PrestasiActivity.class);
				} else if(index == 5) {
					intent = new Intent(getApplicationContext(), SumbangSoalActivity.class);
				} else if(index == 6) {
					intent = new Intent(getApplicationContext(), DnaActivity.class);
				}
				// Every screen started from the list gets an empty "quiz" extra, whereas Register
				// passes its typeQuiz argument under the same key.
				intent.putExtra("quiz", "");
				startActivity(intent);
			}
		});

		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mutiara();
			}
		});


		TextView drawerRegister = (TextView) findViewById(R.id.txtRegister);
		drawerRegister.setTypeface(tf);
		drawerRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				drawer.closeDrawers();
				Register("");
			}
		});

		txtUpdate = (TextView) findViewById(R.id.txtUpdate);
		txtUpdate.setTypeface(tf);
		txtUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				drawer.closeDrawers();
				// Opens this package's store listing through the market scheme URI.
				Intent appStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ralsadex.pustaka"));
				startActivity(appStoreIntent);
			}
		});

		TextView drawerAbout = (TextView) findViewById(R.id.txtAbout);
		drawerAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				drawer.closeDrawers();
				showAboutDialog();
			}
		});
		drawerAbout.setTypeface(tf);

		TextView drawerLogout = (TextView) findViewById(R.id.txtLogout);
		drawerLogout.setTypeface(tf);
		drawerLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				drawer.closeDrawers();
				showExitDialog();
			}
		});

		// Prepare permission
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			if(checkSelfPermission(permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
				requestPermissions(new String[]{permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CODE);
			}
		}


		// GetUserDevice returns right away and does its network work on its own thread;
		// AnimationShake then starts the repeating timer.
		GetUserDevice();
		AnimationShake();

		SendData send = new SendData();
		send.Send_OpenBook(this);

	}


	/**
	 * The first tick comes after 1000 ms and then every 5000 ms. Each tick runs on the Timer's
	 * background thread, so the animation is posted to the UI thread, because views may only be
	 * touched there.
	 */
	public void AnimationShake() {

		myTask = new MyTimerTask();
		myTimer = new Timer();
		myTimer.scheduleAtFixedRate(myTask, 1000, 5000);
	}

	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// checkMutiara returns false only when "open" is stored as "0"
					// (case-insensitively). A missing value reads as "", which counts as opened
					// and gives no shake. Once mutiara() stores "1", the shaking stops.
					if(!checkMutiara()) {

						Animation a = AnimationUtils.loadAnimation(MainActivity.this.getApplicationContext(), R.anim.shake);
						fab.startAnimation(a);

					}
				}
			});
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Shows the version name, falling back to "Unknown" if the package lookup throws. Both buttons
	 * are hidden, so the dialog is closed only by cancelling it.
	 */
	private void showAboutDialog(){
		String appVersion;
		try {
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			Log.e(TAG, "Error getting version");
			appVersion = "Unknown";
		}

		final Dialog dialog = new Dialog(MainActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_confirmation);

		Toolbar dialogToolbar = (Toolbar) dialog.findViewById(R.id.toolbar);
		dialogToolbar.setTitle(R.string.app_name);

		TextView infoText = (TextView) dialog.findViewById(R.id.textInfo);
		infoText.setText("Versi applikasi : "+appVersion+ "\n\nECBook merupakan aplikasi pembaca buku elektronik, dengan menyediakan " +
				"buku-buku pelajaran dari tingkat SD sampai SMU / SMK langsung dari KEMENDIKBUD.\n\n" +
				"Dengan ECBook, user dapat langsung mendownload dan membaca buku yang diinginkan.");

		TextView dialogButton = (TextView) dialog.findViewById(R.id.buttonYes);
		dialogButton.setText(R.string.oke);
		dialogButton.setVisibility(View.GONE);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		TextView btnCancel = (TextView) dialog.findViewById(R.id.buttonCancel);
		btnCancel.setVisibility(View.GONE);

		infoText.setTypeface(tf);
		dialogButton.setTypeface(tf);
		btnCancel.setTypeface(tf);

		dialog.show();
	}

	/**
	 * The typeQuiz argument is passed on to Register when OK is pressed. The cancel button is
	 * hidden, so OK or cancelling the dialog are the only ways to close it.
	 */
	private void showRegDialog(final String typeQuiz){
		final Dialog dialog = new Dialog(MainActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_confirmation);

		Toolbar dialogToolbar = (Toolbar) dialog.findViewById(R.id.toolbar);
		dialogToolbar.setTitle(R.string.app_name);

		TextView infoText = (TextView) dialog.findViewById(R.id.textInfo);
		infoText.setText("Lengkapi Profil Anda Sebelum Mulai Permainan");

		TextView dialogButton = (TextView) dialog.findViewById(R.id.buttonYes);
		dialogButton.setText(R.string.oke);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Register(typeQuiz);
				dialog.dismiss();
			}
		});

		TextView btnCancel = (TextView) dialog.findViewById(R.id.buttonCancel);
		btnCancel.setText(R.string.tidak);
		btnCancel.setVisibility(View.GONE);

		infoText.setTypeface(tf);
		dialogButton.setTypeface(tf);
		btnCancel.setTypeface(tf);

		dialog.show();
	}

	private void showExitDialog() {
		final Dialog dialog = new Dialog(MainActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_confirmation);

		Toolbar dialogToolbar = (Toolbar) dialog.findViewById(R.id.toolbar);
		dialogToolbar.setTitle(R.string.app_name);

		TextView infoText = (TextView) dialog.findViewById(R.id.textInfo);
		infoText.setText("Apakah anda yakin ingin keluar dari aplikasi ini ?");

		TextView dialogButton = (TextView) dialog.findViewById(R.id.buttonYes);
		dialogButton.setText(R.string.ya);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before finish() so it does not outlive the activity's
				// window; finish() closes only this activity.
				dialog.dismiss();
				finish();
			}
		});

		TextView btnCancel = (TextView) dialog.findViewById(R.id.buttonCancel);
		btnCancel.setText(R.string.tidak);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		infoText.setTypeface(tf);
		dialogButton.setTypeface(tf);
		btnCancel.setTypeface(tf);

		dialog.show();
	}


	/**
	 *  Method for Checking version update
	 */



	protected void checkUpdate() {
		// The progress dialog is indeterminate and cannot be cancelled. The Handler is created on
		// the calling thread, so handlerRunnable runs there; this method must therefore be called
		// from the UI thread, where it dismisses the progress dialog and shows either the update
		// dialog or an up-to-date toast.
		progressDialog = ProgressDialog.show(this, "", "Mengecek app update...", true, false);
		final Handler handler = new Handler();
		final Runnable handlerRunnable = new Runnable() {
			@Override
			public void run() {
				progressDialog.dismiss();
				if (updateLink != null) {
					showUpdateDialog();
					Drawable updateIcon = getResources().getDrawable(R.drawable.ic_update_notif);
					txtUpdate.setCompoundDrawablesWithIntrinsicBounds(updateIcon, null, null, null);
				} else {
					Toast.makeText(getApplicationContext(), "Anda memiliki versi terakhir.", Toast.LENGTH_SHORT).show();
				}
			}
		};

		// Cleared before the worker starts, so a link left over from an earlier check cannot
		// trigger the dialog if this fetch fails.
		updateLink = null;

		Runnable r = new Runnable() {

			@Override
			public void run() {
				String jsonString = new MHttpClient().getJsonResponse("https://www.reader-updates.example/app_info.json");

				if (jsonString != null) {
					try {
						JSONObject json = new JSONObject(jsonString);
						// Example: a "version" of "42" with an installed versionCode of 40 gives
						// 42 > 40, so updateLink becomes the "file" value; 40 or lower leaves it
						// null. A non-numeric version throws, and the outer catch leaves
						// updateLink null.
						int appVersion = Integer.parseInt(json.getString("version"));

						try {
							int currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
							if (appVersion > currentVersion) {
								updateLink = json.getString("file");
							} else {
								updateLink = null;
							}
						} catch (Exception e) {
							Log.e(TAG, "Error getting version");
						}

					} catch (Exception e) {
						Log.e(TAG, "Exception >> " + e.getMessage());
					}
				}
				// Posted outside both try blocks, so it runs after every outcome, including a null
				// response, and the progress dialog is always dismissed.
				handler.post(handlerRunnable);
			}
		};
		new Thread(r).start();
	}

	/**
	 * The dialog cannot be cancelled, so the user must choose Yes or No. Because of the null
	 * check, a second call while one dialog is open shows nothing.
	 */
	protected void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder
				.setTitle(R.string.app_name)
				.setMessage(R.string.new_version_label)
				.setPositiveButton(R.string.ya,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						downloadUpdate();
						dialogUpdate = null;
					}
				})
				.setNegativeButton(R.string.tidak, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialogUpdate = null;
					}
				});
		if (dialogUpdate == null) {
			dialogUpdate = builder.create();
			dialogUpdate.show();
		}
	}

	/**
	 * Checks silently: the first check runs after 5000 ms and then every 600000 ms (ten minutes).
	 * A dialog appears only when a newer version is found. The Handler binds to the calling
	 * thread, so this must be started from the UI thread.
	 */
	private void scheduleUpdate() {
		final Handler handler = new Handler();
		final Runnable handlerRunnable = new Runnable() {
			@Override
			public void run() {
				if (updateLink != null) {
					showUpdateDialog();
					Drawable updateIcon = getResources().getDrawable(R.drawable.ic_update_notif);
					txtUpdate.setCompoundDrawablesWithIntrinsicBounds(updateIcon, null, null, null);
				}
			}
		};

		final TimerTask updateTask = new TimerTask() {
			@Override
			public void run() {
				// Reset on each tick, so only a result from the current fetch can show the dialog.
				updateLink = null;
				Runnable r = new Runnable() {

					@Override
					public void run() {
						String jsonString = new MHttpClient().getJsonResponse("https://www.reader-updates.example/app_info.json");

						if (jsonString != null) {
							try {
								JSONObject json = new JSONObject(jsonString);
								int appVersion = Integer.parseInt(json.getString("version"));

								try {
									int currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
									if (appVersion > currentVersion) {
										updateLink = json.getString("file");
									} else {
										updateLink = null;
									}
								} catch (Exception e) {
									Log.e(TAG, "Error getting version");
								}

							} catch (Exception e) {
								Log.e(TAG, "Exception >> " + e.getMessage());
							}
						}
						handler.post(handlerRunnable);
					}
				};
				new Thread(r).start();
			}
		};
		Timer updateTimer = new Timer();
		updateTimer.scheduleAtFixedRate(updateTask, 5000, 600000);
	}

	/**
	 * downloadUrlToStream runs in doInBackground, and onPostExecute handles its string on the UI
	 * thread. A value starting with "err_" is an error code; any other non-null value is the file
	 * name inside the "pustaka" folder.
	 */
	private void downloadUpdate() {
		progressDialog = ProgressDialog.show(this, "", "Downloading...", true, false);

		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPostExecute(String data) {
				Log.d(TAG, "onPostExecute");
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (data != null) {
					// Example: "err_nofile" shows the storage message, and "err_download" (a
					// failed transfer or failed signature check) shows the download failure
					// message.
					if (data.startsWith("err_")) {
						if (data.equalsIgnoreCase("err_nofile")) {
							Toast.makeText(getApplicationContext(), "Tidak ditemukan data penyimpanan !", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), "Gagal mendownload file !", Toast.LENGTH_SHORT).show();
						}
					} else {
						File extStorage = Environment.getExternalStorageDirectory();
						File pustakaDir = new File(extStorage.getAbsolutePath()+"/pustaka");
						File f= new File(pustakaDir,data);


						// From API 24 on, the APK is shared as a content URI through the
						// FileProvider authority, with a read grant so the installer can open it.
						// Older versions pass a file URI with the APK MIME type.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							// Android 7.0+ needs a content URI from the FileProvider
							Uri apkURI = FileProvider.getUriForFile(
									ctx,
									"com.ralsadex.pustaka.provider", f);


							Intent i = new Intent(Intent.ACTION_INSTALL_PACKAGE);
							i.setData(apkURI);
							i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							startActivity(i);
						} else {
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							i.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
							startActivity(i);
						}
					}
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				Log.d(TAG, "doInBackground");
				return downloadUrlToStream();
			}

		}.execute();
	}

	/**
	 * Returns the saved file name on success, or one of the two error codes. Callers rely on
	 * updateLink being non-null here, which holds when it is called from the update dialog's Yes
	 * button.
	 */
	private String downloadUrlToStream() {
		HttpURLConnection urlConnection = null;
		FileOutputStream outputStream = null;
		final String strNoFile = "err_nofile";
		final String strErrDwnld = "err_download";
		try {
			File extStorage = Environment.getExternalStorageDirectory();
			File pustakaDir = new File(extStorage.getAbsolutePath()+"/pustaka");
			if (!pustakaDir.exists())
				pustakaDir.mkdirs();

			//get download filename from download url
			int i = updateLink.lastIndexOf('/');
			String data = updateLink.substring(i + 1);

			urlConnection = (HttpURLConnection) (new URL(updateLink)).openConnection();
			urlConnection.connect();
			int status = urlConnection.getResponseCode();
			boolean redirect = false;
			// Only 301, 302 and 303 responses count as redirects, and only one hop is followed,
			// using the Location header on a fresh connection.
			if (status != HttpURLConnection.HTTP_OK) {
				if (status == HttpURLConnection.HTTP_MOVED_TEMP
						|| status == HttpURLConnection.HTTP_MOVED_PERM
						|| status == HttpURLConnection.HTTP_SEE_OTHER) {
					redirect = true;
				}
			}
			if (redirect) {
				// get redirect url from "location" header field
				String redirectLink = urlConnection.getHeaderField("Location");

				// open the new connection again
				urlConnection.disconnect();
				urlConnection = (HttpURLConnection) new URL(redirectLink).openConnection();
			}

			InputStream in = urlConnection.getInputStream();
			outputStream = new FileOutputStream(new File(pustakaDir,data));

			byte[] buffer = new byte[4096];
			int len;
			// Copies in 4096-byte chunks until read returns -1 at the end of the stream.
			while ((len = in.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
			}
			// Closed before the signature check so every byte is on disk, then nulled so the
			// finally block does not close it again.
			outputStream.close();
			outputStream = null;

			File apkFile = new File(pustakaDir, data);
			// An APK that fails the check is deleted and reported as err_download, so
			// onPostExecute shows the failure toast instead of starting an install.
			if (!isSignedAsInstalledApp(apkFile)) {
				apkFile.delete();
				return strErrDwnld;
			}
			return data;
		} catch (FileNotFoundException e) {
			return strNoFile;
		} catch (Exception e) {
			Log.e(TAG, "Error in downloadUrlToStream - " + e);
			return strErrDwnld;
		} finally {
			// Disconnects whichever connection is current (the redirect target, if there was one),
			// and closes the stream only when an exception left it open.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Returns true only when the archive parses, has at least one signature, has this app's
	 * package name, and its set of signatures equals the installed app's set. Comparing HashSets
	 * ignores order and collapses duplicates. Any exception returns false.
	 */
	private boolean isSignedAsInstalledApp(File apkFile) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
					|| !getPackageName().equals(archiveInfo.packageName)) {
				return false;
			}
			PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
		} catch (Exception e) {
			Log.e(TAG, "Error checking package signature - " + e);
			return false;
		}
	}

	//Register Quiz account
	private void Register(String typeQuiz) {
		Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
		intent.putExtra("quiz", typeQuiz);
		startActivity(intent);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_main;
	}

	/**
	 * Fills the static device fields on the calling thread, then sends them as a multipart form on
	 * a new thread. The response, or the exception text, is stored in dataQ and logged back on the
	 * calling thread through the handler. Latitude and longitude are read only once, at this
	 * moment.
	 */
	private void GetUserDevice(){
		//Get State info
		TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(getApplicationContext());
		LocationTracker gps = new LocationTracker(getApplicationContext());

		Imei1 = telephonyInfo.getImeiSIM1();
		Lat = String.valueOf(gps.getLatitude());
		Lon = String.valueOf(gps.getLongitude());

		PackageManager manager = getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(getPackageName(), 0);
			app_ver = String.valueOf(info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			app_ver = "";
		}

		OS = "ANDROID "+ Build.VERSION.RELEASE;
		// Example: Lat "-6.2" and Lon "106.8" give "-6.2,106.8".
		final String latlon = Lat + "," + Lon;
		brand = telephonyInfo.getManufacturer();
		model = telephonyInfo.getModel();
		// The same token is stored both in the static gcm field and in the instance field that is
		// posted.
		gcm = gcmId = FirebaseInstanceId.getInstance().getToken();
		secureID = telephonyInfo.getSecureID();

		final Handler handler = new Handler();
		final Runnable handlerRunnable = new Runnable() {

			@Override
			public void run()
			{
				Debug.e(TAG, dataQ);
			}
		};

		Runnable r = new Runnable() {

			@Override
			public void run() {
				try {
					String serverUrl = mCore.getApiUrl(LibCore.API.APP_REGISTER);
					HttpClient client = new HttpClient(serverUrl);
					// Form parts are added between connectForMultipart and finishMultipart, and
					// the response is read only after finishing.
					client.connectForMultipart();

					client.addFormPart("imei", Imei1);
					client.addFormPart("latlong", latlon);
					client.addFormPart("gcm", gcmId);
					client.addFormPart("version", app_ver);
					client.addFormPart("os", OS);
					client.addFormPart("brand", brand);
					client.addFormPart("model", model);
					client.addFormPart("secureid", secureID);

					client.finishMultipart();

					dataQ = client.getResponse();
				} catch (Exception e) {
					dataQ = e.toString();
				}
				handler.post(handlerRunnable);
			}
		};
		new Thread(r).start();
	}

	@Override
	public void onBackPressed() {
		showExitDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(!Globals.goToIntent.equalsIgnoreCase("")){
			if(Globals.goToIntent.equalsIgnoreCase("Latihan")){
				Intent intent = new Intent(getApplicationContext(), QuizCategoryActivity.class);
				intent.putExtra("quiz", "");
				startActivity(intent);
				Globals.goToIntent = "";
			}else if(Globals.goToIntent.equalsIgnoreCase("Mutiara")){
				mutiara();
			}else if(Globals.goToIntent.equalsIgnoreCase("Update")){

				final String appPackageName = getPackageName();
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
					Globals.goToIntent = "";
				} catch (ActivityNotFoundException anfe) {
					// Used when no app handles the market scheme; this web store page opens in a
					// browser instead.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
					Globals.goToIntent = "";
				}

			}
		}
	}

	/**
	 * Reads the stored title and content, with defaults when they are missing, sets "open" to "1"
	 * so checkMutiara stops the shake, shows the dialog, and clears goToIntent so onResume does
	 * not show it again.
	 */
	private void mutiara(){
		SharedPreferences sp = getSharedPreferences("mutiara",
				Context.MODE_PRIVATE);
		String title = sp.getString("title", "Quote Of The Day");
		String Content = sp.getString("content", "Mari Belajar Demi Masa Depan Yang Cerah\n\n - ECbook -");

		SharedPreferences.Editor editor = sp.edit();
		editor.putString("open", "1");
		// commit writes synchronously, so the next timer tick already reads "1".
		editor.commit();
		MutiaraDialog(title, Content);
		Globals.goToIntent = "";
	}

	private boolean checkMutiara(){
		SharedPreferences sp = getSharedPreferences("mutiara",Context.MODE_PRIVATE);
		String open = sp.getString("open", "");
		return !open.equalsIgnoreCase("0");
	}

	private void MutiaraDialog(String title, String body) {
		Dialog dialog = new Dialog(MainActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_mutiara);

		// The window's current attributes are copied first, so only the width (full width) and
		// height (wrap content) change.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		TextView txtTitle = (TextView) dialog.findViewById(R.id.mutiaraTitle);
		TextView txtBody = (TextView) dialog.findViewById(R.id.mutiaraBody);

		txtTitle.setTypeface(tfbold);
		txtBody.setTypeface(tf);

		txtTitle.setText(title);
		// Two newlines are added after the body, leaving space below the text.
		txtBody.setText(body+"\n\n");

		dialog.show();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		myTimer.cancel();
		super.onDestroy();
	}

}
