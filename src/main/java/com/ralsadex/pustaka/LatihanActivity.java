/*
 * Runs a timed multiple-choice quiz. It fetches a JSON list of questions for the registered user's
 * class and for the category passed in the launching intent, shows them one at a time, scores each
 * choice, and after the last one stores and reports the total. A background task posts the request
 * and keeps the reply in getData; goArr reparses that reply to show the question at questionIndex
 * and then starts goTimer. Either a button press, through goAnimationJwb flashing the correct
 * answer, or the countdown running out leads to nextClick, which advances or finishes. The flags
 * stpClick, latFin and mulai, shared by the handlers, gate taps and the exit handling, and the
 * per-question arrays are filled by index as the quiz proceeds.
 */
package com.ralsadex.pustaka;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ralsadex.pustaka.db.DatabaseHandler;
import com.ralsadex.pustaka.model.RegisterModel;
import com.ralsadex.pustaka.model.SkorModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LatihanActivity extends BaseActivity {
    public static final String TAG = LatihanActivity.class.getName();
    /**
     * JmlSoal fixes the length of ArrPG, ArrJwb, ArrPoint and ArrKS at 5. goArr indexes them with
     * questionIndex, which runs up to lng-1 of the server array, so a response must hold at most
     * JmlSoal items or an ArrayIndexOutOfBoundsException follows. timeJwb holds the remaining
     * milliseconds of the current question's countdown, where 0 means the next goTimer starts a
     * fresh 31000.
     * timeColorJwb is the number of seconds the correct answer blinks before moving on.
     */
    private int JmlSoal = 5,timeJwb=0,timeColorJwb=2;
    /**
     * The fetch task in flight, kept so onStop can cancel it. It is replaced on each retry because
     * an AsyncTask instance can be executed only once.
     */
    private SendHttpRequestTask tx;
    /**
     * The question on screen, set by goArr. The answer handlers read its kodesoal and jawaban, so
     * goArr must have succeeded before a tap is handled.
     */
    private JSONObject jObj;
    private Typeface tf,tfbold;
    /**
     * Every path that changes LyError, LyCT or LyLoad shows one of them and hides the other two:
     * loading, question content, or the error message with its retry button.
     */
    private LinearLayout LyError,LyCT;
    private RelativeLayout LyLoad;
    /**
     * Markers over the four answer buttons. goAnimationJwb shows and blinks the one for the
     * correct answer, and nextClick hides all four.
     */
    private ImageView imA,imB,imC,imD;
    /**
     * Created on the thread that builds the activity, so runnables posted to it from the worker
     * thread in goAnimationJwb run where views may be changed.
     */
    private Handler handler = new Handler();
    private Button BnA,BnB,BnC,BnD,BnError;
    private TextView proPoint,txError,TxSoalDet,TxMataPelajaran;
    /**
     * The per-question countdown. The answer handlers, ExitDialog and FinishDialog call cancel on
     * it without a null check, so they rely on goTimer having run first.
     */
    private CountDownTimer ctDown;
    private ProgressBar timeBar;
    /**
     * getData is the raw response text, kls is the class from the stored registration, kategori
     * comes from the intent, and ttlNilai is the total score text set by FinishDialog.
     */
    private String getData,kls,kategori,ttlNilai;
    private DatabaseHandler dbHandler;
    /**
     * latFin is true while the exit or finish dialog is up, which keeps goExit from opening
     * another. stpClick is true from a choice until nextClick, so later taps are ignored. mulai
     * turns true once goTimer has run, after which leaving asks for confirmation instead of
     * finishing.
     */
    private boolean latFin = false,stpClick = false,mulai = false;
    /**
     * ArrPG and ArrJwb both receive the chosen letter and ArrKS the question code. ArrPoint holds
     * 1 for a correct choice and 0 otherwise, and stays 0 when a question times out unanswered.
     */
    private String[] ArrPG,ArrJwb,ArrKS;
    private int[] ArrPoint;
    /**
     * questionIndex is the position in the server array of the question on screen. lng is the item
     * count of the response and is refreshed by every goArr call.
     */
    private int questionIndex,lng;
    /**
     * Card-flip animators loaded once in onCreate and aimed at LyCT by nextClick.
     */
    private AnimatorSet setRightOut,setLeftIn;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_latihan;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dbHandler = new DatabaseHandler(getApplicationContext());
        tf = Typeface.createFromAsset(getAssets(), Globals.fontPath);
        tfbold = Typeface.createFromAsset(getAssets(), Globals.fontPathBold);
        // The arrays are allocated before any response arrives, so goArr and the click handlers
        // can write to them by index.
        ArrPG = new String[JmlSoal];
        ArrJwb = new String[JmlSoal];
        ArrPoint = new int[JmlSoal];
        ArrKS = new String[JmlSoal];
        setRightOut = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.flip_right_out);
        setLeftIn = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.flight_left_in);

        LyError = (LinearLayout)findViewById(R.id.layError);
        imA     = (ImageView)findViewById(R.id.imgA);
        imB     = (ImageView)findViewById(R.id.imgB);
        imC     = (ImageView)findViewById(R.id.imgC);
        imD     = (ImageView)findViewById(R.id.imgD);
        timeBar = (ProgressBar)findViewById(R.id.timeBar);
        proPoint= (TextView)findViewById(R.id.propoint);
        txError = (TextView)findViewById(R.id.textError);
        TxSoalDet = (TextView)findViewById(R.id.textSoalDet);
        TxMataPelajaran = (TextView)findViewById(R.id.TextMataPelajaran);
        BnA           = (Button)findViewById(R.id.buttonA);
        BnB           = (Button)findViewById(R.id.buttonB);
        BnC           = (Button)findViewById(R.id.buttonC);
        BnD           = (Button)findViewById(R.id.buttonD);
        BnError       = (Button)findViewById(R.id.butError);
        LyCT          = (LinearLayout) findViewById(R.id.layContent);
        LyLoad        = (RelativeLayout)findViewById(R.id.relLoad);

        proPoint.setTypeface(tf);
        TxSoalDet.setTypeface(tf);
        TxMataPelajaran.setTypeface(tfbold);
        BnA.setTypeface(tf);
        BnB.setTypeface(tf);
        BnC.setTypeface(tf);
        BnD.setTypeface(tf);
        txError.setTypeface(tf);
        BnError.setTypeface(tf);

        pgButton();

        // The activity must be started with a kategori extra; with no extras at all, getExtras
        // returns null and this line throws.
        Bundle extras = getIntent().getExtras();
        kategori = extras.getString("kategori");
        kls = dbHandler.getRegisterItem().getKelas();

        // The order matters: doInBackground sends params[0] as kelas and params[1] as kategori.
        String[] params = new String[] { kls,kategori};
        tx = new SendHttpRequestTask();
        tx.execute(params);
    }

    /**
     * Each answer handler follows the same steps, differing only in its letter, and the error
     * button repeats the initial fetch.
     */
    private void pgButton() {

        BnA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the first tap on a question counts. The countdown is stopped and timeJwb is
                // cleared so the next question's goTimer starts a full 31 seconds.
                if(!stpClick){stpClick = true;
                    ctDown.cancel();
                    timeJwb=0;
                    BnA.setBackgroundResource(R.drawable.border_round_press);
                    BnB.setBackgroundResource(R.drawable.border_round);
                    BnC.setBackgroundResource(R.drawable.border_round);
                    BnD.setBackgroundResource(R.drawable.border_round);
                    ArrPG[questionIndex] = "A";ArrJwb[questionIndex] = "A";
                    try {
                        ArrKS[questionIndex] = jObj.getString("kodesoal");
                        String rp = jObj.getString("jawaban");
                        // The comparison ignores case, so a jawaban of "a" still earns 1 for
                        // button A. goAnimationJwb is given the correct letter rather than the
                        // chosen one, so the marker points at the right answer either way.
                        if (rp.equalsIgnoreCase("A")){ArrPoint[questionIndex] = 1;}
                        else{ArrPoint[questionIndex] = 0;}
                        goAnimationJwb(jObj.getString("jawaban"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Same steps as button A, with letter B.
        BnB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!stpClick){stpClick = true;
                    ctDown.cancel();
                    timeJwb=0;
                    BnA.setBackgroundResource(R.drawable.border_round);
                    BnB.setBackgroundResource(R.drawable.border_round_press);
                    BnC.setBackgroundResource(R.drawable.border_round);
                    BnD.setBackgroundResource(R.drawable.border_round);
                    ArrPG[questionIndex] = "B";ArrJwb[questionIndex] = "B";
                    try {
                        ArrKS[questionIndex] = jObj.getString("kodesoal");
                        String rp = jObj.getString("jawaban");
                        if (rp.equalsIgnoreCase("B")){ArrPoint[questionIndex] = 1;}
                        else{ArrPoint[questionIndex] = 0;}
                        goAnimationJwb(jObj.getString("jawaban"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Same steps as button A, with letter C.
        BnC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!stpClick){stpClick = true;
                    ctDown.cancel();
                    timeJwb=0;
                    BnA.setBackgroundResource(R.drawable.border_round);
                    BnB.setBackgroundResource(R.drawable.border_round);
                    BnC.setBackgroundResource(R.drawable.border_round_press);
                    BnD.setBackgroundResource(R.drawable.border_round);
                    ArrPG[questionIndex] = "C";ArrJwb[questionIndex] = "C";
                    try {
                        ArrKS[questionIndex] = jObj.getString("kodesoal");
                        String rp = jObj.getString("jawaban");
                        if (rp.equalsIgnoreCase("C")){ArrPoint[questionIndex] = 1;}
                        else{ArrPoint[questionIndex] = 0;}
                        goAnimationJwb(jObj.getString("jawaban"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Same steps as button A, with letter D.
        BnD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!stpClick){stpClick = true;
                    ctDown.cancel();
                    timeJwb=0;
                    BnA.setBackgroundResource(R.drawable.border_round);
                    BnB.setBackgroundResource(R.drawable.border_round);
                    BnC.setBackgroundResource(R.drawable.border_round);
                    BnD.setBackgroundResource(R.drawable.border_round_press);
                    ArrPG[questionIndex] = "D";ArrJwb[questionIndex] = "D";
                    try {
                        ArrKS[questionIndex] = jObj.getString("kodesoal");
                        String rp = jObj.getString("jawaban");
                        if (rp.equalsIgnoreCase("D")){ArrPoint[questionIndex] = 1;}
                        else{ArrPoint[questionIndex] = 0;}
                        goAnimationJwb(jObj.getString("jawaban"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        // Returns to the loading layout and starts a fresh task with the same class and category.
        // A successful reply restarts the quiz at question 0 through onPostExecute.
        BnError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LyError.setVisibility(View.GONE);
                LyLoad.setVisibility(View.VISIBLE);
                LyCT.setVisibility(View.GONE);

                String[] params = new String[] { kls,kategori};
                tx = new SendHttpRequestTask();
                tx.execute(params);
            }
        });
    }

    /**
     * Called after an answer from the runnable that goAnimationJwb posts, and on timeout from the
     * countdown's onFinish. It clears the selection state and markers, then either ends the quiz
     * or moves on.
     */
    private void nextClick(){
        stpClick = false;

        BnA.setBackgroundResource(R.drawable.border_round);
        imA.setVisibility(View.GONE);
        BnB.setBackgroundResource(R.drawable.border_round);
        imB.setVisibility(View.GONE);
        BnC.setBackgroundResource(R.drawable.border_round);
        imC.setVisibility(View.GONE);
        BnD.setBackgroundResource(R.drawable.border_round);
        imD.setVisibility(View.GONE);

        // The last question is reached when questionIndex equals lng-1, also when it is the only
        // one.
        if (questionIndex==(lng-1)) {
            if (lng>0){
                String arrdb;
                int poi = 0;
                arrdb = "";
                RegisterModel register = dbHandler.getRegisterItem();
                // Builds the result JSON text by concatenation, one object per question, and sums
                // the points. For example, three questions scoring 1, 0 and 1 give three objects
                // whose point values are "1", "0" and "1", and a poi of 2. The trailing comma is
                // cut off before the brackets are added.
                for(int i=0;i<lng;i++){
                    arrdb = arrdb+"{\"email\":\""+register.getEmail()+"\",\"kodesoal\":\""+ArrKS[i]+"\",\"point\":\""+String.valueOf(ArrPoint[i])+"\"},";
                    poi = poi+ArrPoint[i];
                }
                arrdb = "["+arrdb.substring(0, arrdb.length()-1)+"]";
                // A score row is stored only when at least one point was earned. A total of 0
                // saves nothing but still shows the finish dialog.
                if (poi!=0) {
                    SkorModel skor = new SkorModel();
                    skor.setEmail(register.getEmail());
                    skor.setArrnilai(arrdb);
                    dbHandler.addSkor(skor);
                }
                ctDown.cancel();
                timeJwb=0;
                FinishDialog(String.valueOf(poi),"",arrdb);
            }
        }else{
            // Flips the content card in, then loads the next question; goArr restarts the
            // countdown for it.
            setLeftIn.setTarget(LyCT);
            setRightOut.setTarget(LyCT);
            setLeftIn.start();
            if (lng>1) {
                questionIndex++;
                goArr(getData,questionIndex);
            }
        }
    }

    /**
     * Pauses the quiz. The countdown is cancelled while timeJwb keeps the whole seconds left from
     * the last tick, and latFin stops goExit from opening a second dialog. "Ya" closes the
     * activity. "Tidak" calls goTimer, which resumes from timeJwb: opened at 17 seconds left, it
     * continues from 17.
     */
    private void ExitDialog() {
        ctDown.cancel();
        latFin = true;
        final Dialog dialog = new Dialog(this);
        // Not cancelable, so back or an outside touch cannot dismiss it and one of the two buttons
        // must be chosen.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirmation);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        params.copyFrom(window.getAttributes());
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        Toolbar tBar = (Toolbar) dialog.findViewById(R.id.toolbar);
        tBar.setTitle("Keluar");

        LinearLayout lyFinish = (LinearLayout)dialog.findViewById(R.id.layAnimFin);
        lyFinish.setVisibility(View.VISIBLE);
        ImageView ivAnim = (ImageView) dialog.findViewById(R.id.animFin);
        ivAnim.setImageResource(R.drawable.avery_sad);
        // The cast requires the drawable to be a frame animation list.
        final AnimationDrawable frameAnimation = (AnimationDrawable) ivAnim.getDrawable();
        frameAnimation.start();

        TextView textInfo = (TextView) dialog.findViewById(R.id.textInfo);
        textInfo.setText("Nilai 0 Jika Anda Keluar ?");
        TextView buttonYes = (TextView) dialog.findViewById(R.id.buttonYes);
        buttonYes.setText(R.string.ya);
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                frameAnimation.stop();
                finish();
            }
        });
        TextView buttonCancel = (TextView) dialog.findViewById(R.id.buttonCancel);
        buttonCancel.setText(R.string.tidak);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                latFin = false;
                goTimer();
                frameAnimation.stop();
            }
        });

        textInfo.setTypeface(tf);
        buttonYes.setTypeface(tf);
        buttonCancel.setTypeface(tf);

        dialog.show();

    }

    /**
     * Data is the total points as decimal text and must parse as an integer. Below 3 shows the sad
     * animation and 3 or more the happy one: a total of 2 is sad, 4 is happy. Setting latFin makes
     * goExit do nothing afterwards, so the user leaves through one of the buttons.
     */
    private void FinishDialog(String Data,String subtitle,String detail) {
        ttlNilai = Data;
        latFin = true;
        ctDown.cancel();
        timeJwb=0;
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_finish_latihan);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        params.copyFrom(window.getAttributes());
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        Toolbar tBar = (Toolbar) dialog.findViewById(R.id.toolbar);
        tBar.setTitle("Nilai");

        LinearLayout lyFinish = (LinearLayout)dialog.findViewById(R.id.layAnimFin);
        lyFinish.setVisibility(View.VISIBLE);
        ImageView ivAnim = (ImageView) dialog.findViewById(R.id.animFin);
        if (Integer.parseInt(Data)<3)ivAnim.setImageResource(R.drawable.avery_sad);
        else ivAnim.setImageResource(R.drawable.avery_happy);
        AnimationDrawable frameAnimation = (AnimationDrawable) ivAnim.getDrawable();
        frameAnimation.start();

        TextView textInfo = (TextView) dialog.findViewById(R.id.textInfo);
        textInfo.setText("Nilai Anda "+Data+"\n\nIngin Bermain Kembali Tekan 'YA'");

        TextView buttonShareFB = (TextView) dialog.findViewById(R.id.buttonShareFB);

        TextView buttonYes = (TextView) dialog.findViewById(R.id.buttonYes);
        buttonYes.setText(R.string.ya);

        TextView buttonCancel = (TextView) dialog.findViewById(R.id.buttonCancel);
        buttonCancel.setText("Tidak");

        textInfo.setTypeface(tf);
        buttonShareFB.setTypeface(tf);
        buttonYes.setTypeface(tf);
        buttonCancel.setTypeface(tf);

        buttonShareFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });

        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Ya" goes back to the quiz category screen, while "Tidak" opens
                // PrestasiActivity.
                finish();
                dialog.dismiss();
                Intent newI = new Intent(getApplicationContext(), QuizCategoryActivity.class);
                startActivity(newI);
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dialog.dismiss();
                Intent newI = new Intent(getApplicationContext(), PrestasiActivity.class);
                startActivity(newI);
            }
        });

        dialog.show();

    }

    /**
     * Reparses the whole response on every call and refreshes lng from it. Each item needs
     * kodesoal, soal, matapelajaran and tipesoal, and the four pil* keys are read only when
     * tipesoal is "pg". A reply that is not such a list, or a missing key, skips goTimer and shows
     * the error layout, whose button fetches the questions again.
     */
    private void goArr(String qData,int no){
        // The index is stored before parsing, so the click handlers and the restore step below use
        // the same slot.
        questionIndex = no;
        try {
            // The whole reply is reparsed on each call. An empty array gives lng 0, then
            // getJSONObject(0) throws and the catch below shows the error layout.
            JSONArray c = new JSONArray(qData);
            lng = c.length();
            jObj = c.getJSONObject(questionIndex);
            ArrKS[questionIndex] = jObj.getString("kodesoal");
            // The question text may carry HTML markup, which Html.fromHtml interprets after the
            // text is uppercased.
            TxSoalDet.setText(Html.fromHtml(jObj.getString("soal").toUpperCase()));
            TxMataPelajaran.setText(jObj.getString("matapelajaran").toUpperCase());
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Only for tipesoal "pg" are the four labels replaced; any other type leaves the
            // buttons with the text they already had.
            if (jObj.getString("tipesoal").equalsIgnoreCase("pg")){
                BnA.setText(jObj.getString("pila").toUpperCase());
                BnB.setText(jObj.getString("pilb").toUpperCase());
                BnC.setText(jObj.getString("pilc").toUpperCase());
                BnD.setText(jObj.getString("pild").toUpperCase());
                // Restores the highlight of an earlier choice for this question.
                if (ArrPG[questionIndex]!=null){
                    if (ArrPG[questionIndex].equalsIgnoreCase("A")){
                        BnA.setBackgroundResource(R.drawable.border_round_press);
                        BnB.setBackgroundResource(R.drawable.border_round);
                        BnC.setBackgroundResource(R.drawable.border_round);
                        BnD.setBackgroundResource(R.drawable.border_round);
                        BnA.setVisibility(View.INVISIBLE);
                    }else if (ArrPG[questionIndex].equalsIgnoreCase("B")){
                        BnA.setBackgroundResource(R.drawable.border_round);
                        BnB.setBackgroundResource(R.drawable.border_round_press);
                        BnC.setBackgroundResource(R.drawable.border_round);
                        BnD.setBackgroundResource(R.drawable.border_round);
                        BnB.setVisibility(View.INVISIBLE);
                    }else if (ArrPG[questionIndex].equalsIgnoreCase("C")){
                        BnA.setBackgroundResource(R.drawable.border_round);
                        BnB.setBackgroundResource(R.drawable.border_round);
                        BnC.setBackgroundResource(R.drawable.border_round_press);
                        BnD.setBackgroundResource(R.drawable.border_round);
                        BnC.setVisibility(View.INVISIBLE);
                    }else if (ArrPG[questionIndex].equalsIgnoreCase("D")){
                        BnA.setBackgroundResource(R.drawable.border_round);
                        BnB.setBackgroundResource(R.drawable.border_round);
                        BnC.setBackgroundResource(R.drawable.border_round);
                        BnD.setBackgroundResource(R.drawable.border_round_press);
                        BnD.setVisibility(View.INVISIBLE);
                    }
                }
            }
            // Reached only when every key read above succeeded, so a malformed item never starts a
            // countdown.
            goTimer();
        } catch (JSONException e1) {
            Log.d("quizapp","goArr : "+e1.getMessage());
            LyCT.setVisibility(View.GONE);
            LyLoad.setVisibility(View.GONE);
            LyError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the marker over the correct answer y, blinks it, and after about timeColorJwb seconds
     * clears it and calls nextClick. A y other than A to D shows no marker, but the quiz still
     * advances.
     */
    private void goAnimationJwb(final String y){
        // Reset on every call because the worker thread counts this field down to 0.
        timeColorJwb = 2;
        // Opacity swings between 0.5 and 0.7, 200 ms each way, repeating until the posted runnable
        // below clears it.
        final Animation animation1 = new AlphaAnimation(0.5f, 0.7f);
        if (y.equalsIgnoreCase("A")){
            imA.setVisibility(View.VISIBLE);imA.bringToFront();
            imB.setVisibility(View.GONE); imC.setVisibility(View.GONE); imD.setVisibility(View.GONE);
        }else if (y.equalsIgnoreCase("B")){
            imA.setVisibility(View.GONE); imB.setVisibility(View.VISIBLE);imB.bringToFront();
            imC.setVisibility(View.GONE); imD.setVisibility(View.GONE);
        }else if (y.equalsIgnoreCase("C")){
            imA.setVisibility(View.GONE); imB.setVisibility(View.GONE); imC.setVisibility(View.VISIBLE);imC.bringToFront();
            imD.setVisibility(View.GONE);
        }else if (y.equalsIgnoreCase("D")){
            imA.setVisibility(View.GONE); imB.setVisibility(View.GONE); imC.setVisibility(View.GONE);
            imD.setVisibility(View.VISIBLE);imD.bringToFront();
        }
        // Starts the blink about 100 ms later on the main thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animation1.setDuration(200);
                animation1.setStartOffset(20);
                animation1.setRepeatMode(Animation.REVERSE);
                animation1.setRepeatCount(Animation.INFINITE);

                if (y.equalsIgnoreCase("A")){
                    imA.startAnimation(animation1);
                }else if (y.equalsIgnoreCase("B")){
                    imB.startAnimation(animation1);
                }else if (y.equalsIgnoreCase("C")){
                    imC.startAnimation(animation1);
                }else if (y.equalsIgnoreCase("D")){
                    imD.startAnimation(animation1);
                }
            }
        },100);
        // Sleeps one second per unit of timeColorJwb, so with 2 the marker blinks for about two
        // seconds. The follow-up goes through handler because nextClick changes views and must run
        // on the main thread.
        Thread timerThread = new Thread(new Runnable(){
            public void run(){
                while (timeColorJwb > 0) {
                    timeColorJwb--;
                    try {Thread.sleep(1000);
                    }catch (InterruptedException e) {e.printStackTrace();}
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (y.equalsIgnoreCase("A")){
                            imA.clearAnimation();
                        }else if (y.equalsIgnoreCase("B")){
                            imB.clearAnimation();
                        }else if (y.equalsIgnoreCase("C")){
                            imC.clearAnimation();
                        }else if (y.equalsIgnoreCase("D")){
                            imD.clearAnimation();
                        }
                        nextClick();
                    }
                });
            }
        });
        timerThread.start();
    }

    /**
     * A timeJwb of 0 starts a full 31000 ms run with a bar maximum of 31; any other value resumes
     * with that many milliseconds. It also sets mulai, which arms the exit confirmation in goExit.
     */
    private void goTimer() {
        latFin = false;
        mulai = true;
        if (timeJwb==0) {timeJwb = 31000;timeBar.setMax(timeJwb / 1000);}
        LyCT.setVisibility(View.VISIBLE);
        LyLoad.setVisibility(View.GONE);
        LyError.setVisibility(View.GONE);
        timeBar.setVisibility(View.VISIBLE);
        timeBar.setProgress(timeJwb / 1000);
        proPoint.setText(String.valueOf(timeJwb / 1000));
        // Cancels any earlier countdown so only one can tick and call nextClick.
        if (ctDown != null) ctDown.cancel();
        ctDown = new CountDownTimer(timeJwb, 1000) {
            public void onTick(long millisUntilFinished) {
                // Truncates to whole seconds: a tick at 30998 ms shows 30 and stores 30000, so a
                // later resume starts from that whole second.
                int progress = (int) (millisUntilFinished / 1000);
                timeBar.setProgress(progress);
                proPoint.setText(String.valueOf(progress));
                timeJwb = (progress * 1000);
            }

            public void onFinish() {
                // Time ran out with no choice recorded, so this question's ArrPoint stays 0 and
                // the quiz moves on.
                timeJwb=0;
                nextClick();
            }
        }.start();

    }

    /**
     * Sends kelas and kategori as multipart form fields to the quiz endpoint on a worker thread
     * and returns the body text. Any exception turns into an empty string, which onPostExecute
     * treats as a failure.
     */
    private class SendHttpRequestTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            String response="";
            try {
                HttpClient httpClient = new HttpClient( "https://www.quizapp.example/Apiquiz/Quiz" );
                httpClient.connectForMultipart();
                httpClient.addFormPart("kelas",params[0]);
                httpClient.addFormPart("kategori",params[1]);
                httpClient.finishMultipart();
                response = httpClient.getResponse();
            } catch(Exception e) {
                Log.d("quizapp",e.getMessage());
                response = "";
            }
            return response;
        }

        @Override
        protected void onPostExecute(final String dataQ) {
            LatihanActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("quizapp","dataQ : "+dataQ);
                    // An empty reply shows the error layout, whose button retries. Any other reply
                    // is kept and its first question is shown; text that is not a JSON array fails
                    // in goArr and reaches the same error layout.
                    if(dataQ.equalsIgnoreCase("")){
                        LyCT.setVisibility(View.GONE);
                        LyLoad.setVisibility(View.GONE);
                        LyError.setVisibility(View.VISIBLE);
                    }else{
                        getData = dataQ;
                        goArr(getData,0);
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button goes through goExit, the same as the back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                goExit();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back is consumed and routed to goExit; other keys, such as volume, keep their usual handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
        goExit();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen mid-quiz, for example when another app comes to the front, cancels
        // the countdown and opens the exit dialog. Before the first question has started, it
        // finishes the activity.
        goExit();
    }

    /**
     * Three cases: before goTimer has run, the activity finishes. While the quiz runs, the exit
     * dialog opens. While a dialog is up or after the finish dialog, nothing happens.
     */
    private void goExit() {
        if (mulai){if (!latFin) ExitDialog();}
        else{ finish();}

    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a fetch still in flight is cancelled. cancel(true) interrupts the worker thread,
        // and AsyncTask then calls onCancelled instead of onPostExecute, so no question is shown
        // afterwards.
        if(tx != null && tx.getStatus() == SendHttpRequestTask.Status.RUNNING) {
            tx.cancel(true);
        }
    }

}
