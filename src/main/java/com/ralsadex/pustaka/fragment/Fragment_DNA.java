/*
 * Renders one exam question and records the participant's choices through DatabaseHandler.
 * newInstance stores the UjianModel in the fragment arguments; onCreateView reads it back, shows
 * the numbered question as HTML, an optional local picture and four radio buttons with the stored
 * answer pre-checked. Each answer or sure/unsure tap updates the row for the question's kodesoal
 * and then asks the host UjianOnlineActivity to rebuild its list with the static filter, so the
 * host must be that activity.
 */
package com.ralsadex.pustaka.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.ralsadex.pustaka.Globals;
import com.ralsadex.pustaka.R;
import com.ralsadex.pustaka.UjianOnlineActivity;
import com.ralsadex.pustaka.db.DatabaseHandler;
import com.ralsadex.pustaka.model.UjianModel;

import java.io.File;

/**
 * One page of the online exam: the question, its picture and choices A to D. Choosing an answer
 * or marking it sure or unsure is stored in tbl_dna and refreshes the exam's list and counts.
 */
public class Fragment_DNA extends Fragment {

    private static final String ARG_SOAL = "soal";
    private static final String[] CHOICES = {"A", "B", "C", "D"};
    /**
     * Index-aligned with CHOICES: the button at CHOICE_IDS[i] stands for letter CHOICES[i].
     */
    private static final int[] CHOICE_IDS = {R.id.fragPilA, R.id.fragPilB, R.id.fragPilC, R.id.fragPilD};

    private UjianModel um;
    private DatabaseHandler dbHandler;

    public static Fragment_DNA newInstance(UjianModel um) {
        Fragment_DNA fragment = new Fragment_DNA();
        Bundle args = new Bundle();
        args.putParcelable(ARG_SOAL, um);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dna, container, false);
        // Arguments are restored with the fragment after recreation, which is why the question
        // travels here rather than through a constructor.
        um = getArguments().getParcelable(ARG_SOAL);
        dbHandler = new DatabaseHandler(getActivity());
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), Globals.fontPath);

        TextView tvSoal = (TextView) view.findViewById(R.id.fragSoal);
        tvSoal.setTypeface(tf);
        // Parsed as HTML so markup in the question renders; number 3 with text <b>x</b> shows as
        // 3. followed by a bold x.
        tvSoal.setText(Html.fromHtml(um.getNo() + ". " + um.getSoal()));

        ImageView imgSoal = (ImageView) view.findViewById(R.id.fragImg);
        // The picture file is named ft plus the question code, without extension; when it is
        // absent the image view is hidden.
        File localImage = new File(Environment.getExternalStorageDirectory(), "pustaka/Ujian/ft" + um.getKodesoal());
        if (localImage.exists()) {
            Glide.with(getActivity()).load(localImage).into(imgSoal);
        } else {
            imgSoal.setVisibility(View.GONE);
        }

        String[] options = {um.getPila(), um.getPilb(), um.getPilc(), um.getPild()};
        RadioGroup rgJawaban = (RadioGroup) view.findViewById(R.id.fragJawaban);
        for (int i = 0; i < CHOICES.length; i++) {
            RadioButton rb = (RadioButton) view.findViewById(CHOICE_IDS[i]);
            rb.setTypeface(tf);
            rb.setText(CHOICES[i] + ". " + options[i]);
            // Checked before the listener is attached, so restoring the stored answer writes
            // nothing; a null answer leaves all four unchecked.
            rb.setChecked(CHOICES[i].equalsIgnoreCase(um.getJawaban()));
        }
        rgJawaban.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checkedId of -1, sent when the group is cleared, matches no entry and writes
                // nothing.
                for (int i = 0; i < CHOICE_IDS.length; i++) {
                    if (CHOICE_IDS[i] == checkedId) {
                        dbHandler.updateJawabUjianOnline(CHOICES[i], um.getKodesoal());
                        refreshList();
                    }
                }
            }
        });

        view.findViewById(R.id.fragYakin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dbHandler.updateRaguUjianOnline("yakin", um.getKodesoal());
                refreshList();
            }
        });
        view.findViewById(R.id.fragRagu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dbHandler.updateRaguUjianOnline("ragu", um.getKodesoal());
                refreshList();
            }
        });
        return view;
    }

    /** Rebuilds the exam's list and counts with its current filter. */
    private void refreshList() {
        ((UjianOnlineActivity) getActivity()).onClk(UjianOnlineActivity.filter);
    }
}
