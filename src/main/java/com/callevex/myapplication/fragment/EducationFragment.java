/*
 * Collects two school entries, each a name, a qualification and a description, as one step of a
 * stepper whose Next button waits for this fragment to call back. onCreateView binds the six text
 * fields and makes each qualification field open a single-choice dialog that writes the chosen
 * label into it. onNextClicked checks the fields in a fixed order and marks the first empty one
 * with an error. If none is empty, it defers to the message queue, publishes an EducationModel on
 * RxBus and advances the stepper. Nothing is published or advanced while any of the six fields is
 * empty.
 */
package com.callevex.myapplication.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.callevex.myapplication.R;
import com.callevex.myapplication.RxBus;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class EducationFragment extends Fragment implements BlockingStep {

    private AdView adView;
    private EditText etSchoolName1,etSchoolDesc1,etSchoolName2,etSchoolDesc2;
    private EditText etSchoolQual1,etSchoolQual2;
    private List<String> qualifyList;
    /**
     * Written on every Next press: true when a required field is empty, false when all six are
     * filled. It is read only within that same call.
     */
    private boolean cancel;

    private static final String TAG = EducationFragment.class.getSimpleName();

    private String title, name, email, surname, phone, website, address;
    private boolean flag;
    private Disposable disposable;
    private Spinner spinner1, spinner2;

    public EducationFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_education, container, false);
        // Starts the ads SDK with the app id from resources, and does so again each time this view
        // is inflated.
        MobileAds.initialize(getActivity(),getString(R.string.admob_app_id));

        etSchoolName1 = view.findViewById(R.id.et_school_name_1);
        etSchoolQual1 = view.findViewById(R.id.et_school_degree_1);
        etSchoolDesc1 = view.findViewById(R.id.et_school_job_desc_1);

        etSchoolName2 = view.findViewById(R.id.et_school_name_2);
        etSchoolQual2 = view.findViewById(R.id.et_school_degree_2);
        etSchoolDesc2 = view.findViewById(R.id.et_school_job_desc_2);

        adView = view.findViewById(R.id.adView_edu);

        qualifyList = new ArrayList<>();
        qualifyList.add("SLC");
        qualifyList.add("+2/Undergrad");
        qualifyList.add("Bachelors Degree");
        qualifyList.add("Masters Degree");

        // Tapping the first qualification field opens a chooser instead of relying on typed text,
        // so the field ends up holding one of the four fixed labels.
        etSchoolQual1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] qualifyListItems = new String[]{"SLC", "+2/Undergrad", "Bachelors Degree", "Masters Degree"};
                boolean[] boolQualify = new boolean[]{
                        true,
                        false,
                        false,
                        false
                };
                // The checked item starts at index 0, so "SLC" is preselected, and the null item
                // listener leaves the selection tracked only by the dialog's list view. Closing
                // the dialog without the button leaves the field unchanged.
                new AlertDialog.Builder(getActivity())
                        .setSingleChoiceItems(qualifyListItems,0,null)
                        .setPositiveButton("Choose qualification", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The checked position indexes the same array that was shown. For
                                // example, picking the fourth row gives position 3, and the field
                                // gets "Masters Degree".
                                int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                                etSchoolQual1.setText(qualifyListItems[selectedPosition]);
                            }
                        }).show();
            }
        });

        // Same chooser for the second school, writing into the second qualification field.
        etSchoolQual2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] qualifyListItems = new String[]{"SLC", "+2/Undergrad", "Bachelors Degree", "Masters Degree"};
                new AlertDialog.Builder(getActivity())
                        .setSingleChoiceItems(qualifyListItems,0,null)
                        .setPositiveButton("Choose qualification", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                                etSchoolQual2.setText(qualifyListItems[selectedPosition]);
                            }
                        }).show();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Nullable
    @Override
    public VerificationError verifyStep() {
        // Always reports the step as valid; the real checking happens in onNextClicked, which only
        // moves on by calling the callback.
        return null;
    }

    @Override
    public void onSelected() {

    }

    @Override
    public void onError(@NonNull VerificationError error) {
    }

    /**
     * Runs when Next is pressed and advances only once every field of both schools is non-empty.
     */
    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {
        View focusView = null;

        // The checks go school 1 name, qualification, description, then school 2 in the same
        // order, and stop at the first empty field. For example, with only the second school's
        // description empty, that field alone gets the error.
        if (TextUtils.isEmpty(etSchoolName1.getText().toString())) {
            cancel = true;
            focusView = etSchoolName1;
        }
        else if (TextUtils.isEmpty(etSchoolQual1.getText().toString())) {
            cancel = true;
            focusView = etSchoolQual1;
        }
        else if (TextUtils.isEmpty(etSchoolDesc1.getText().toString())) {
            cancel = true;
            focusView = etSchoolDesc1;
        }
        else if (TextUtils.isEmpty(etSchoolName2.getText().toString())) {
            cancel = true;
            focusView = etSchoolName2;
        }
        else if (TextUtils.isEmpty(etSchoolQual2.getText().toString())) {
            cancel = true;
            focusView = etSchoolQual2;
        }
        else if (TextUtils.isEmpty(etSchoolDesc2.getText().toString())) {
            cancel = true;
            focusView = etSchoolDesc2;
        } else {
            cancel = false;
        }

        // On failure the callback is not called, so the stepper stays on this step until Next is
        // pressed again.
        if (cancel) {
            ((EditText)focusView).setError("field cannot be empty");
            Log.d(TAG, "focused view");
        } else {
            // A zero delay still queues the runnable on the handler's looper, so publishing and
            // advancing happen after the current click handling returns. The field text is read at
            // that later moment.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Arguments follow the model's constructor order: name, qualification,
                    // description for school 1, then the same three for school 2.
                    RxBus.publish(new EducationModel(etSchoolName1.getText().toString(),
                            etSchoolQual1.getText().toString(),
                            etSchoolDesc1.getText().toString(),
                            etSchoolName2.getText().toString(),
                            etSchoolQual2.getText().toString(),
                            etSchoolDesc2.getText().toString()));
                    callback.goToNextStep();
                }
            }, 0);
        }
    }

    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {

    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
        // Going back is deferred to the message queue in the same way as advancing, and no data is
        // published or checked first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.goToPrevStep();
            }
        }, 0);
    }

    /**
     * Plain holder for the six education strings as they were typed, published as one event. Being
     * static, it carries no reference to the fragment.
     */
    public static class EducationModel {
        private String schoolName1, schoolQual1, schoolDesc1;
        private String schoolName2, schoolQual2, schoolDesc2;

        public EducationModel(String schoolName1, String schoolQual1, String schoolDesc1, String schoolName2, String schoolQual2, String schoolDesc2) {
            this.schoolName1 = schoolName1;
            this.schoolQual1 = schoolQual1;
            this.schoolDesc1 = schoolDesc1;
            this.schoolName2 = schoolName2;
            this.schoolQual2 = schoolQual2;
            this.schoolDesc2 = schoolDesc2;
        }

        public String getSchoolName1() {
            return schoolName1;
        }

        public void setSchoolName1(String schoolName1) {
            this.schoolName1 = schoolName1;
        }

        public String getSchoolQual1() {
            return schoolQual1;
        }

        public void setSchoolQual1(String schoolQual1) {
            this.schoolQual1 = schoolQual1;
        }

        public String getSchoolDesc1() {
            return schoolDesc1;
        }

        public void setSchoolDesc1(String schoolDesc1) {
            this.schoolDesc1 = schoolDesc1;
        }

        public String getSchoolName2() {
            return schoolName2;
        }

        public void setSchoolName2(String schoolName2) {
            this.schoolName2 = schoolName2;
        }

        public String getSchoolQual2() {
            return schoolQual2;
        }

        public void setSchoolQual2(String schoolQual2) {
            this.schoolQual2 = schoolQual2;
        }

        public String getSchoolDesc2() {
            return schoolDesc2;
        }

        public void setSchoolDesc2(String schoolDesc2) {
            this.schoolDesc2 = schoolDesc2;
        }
    }
}
