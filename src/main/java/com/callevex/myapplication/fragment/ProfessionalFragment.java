/*
 * Final step of the stepper: it gathers a personal description and up to three jobs, publishes
 * them on RxBus, and then optionally collects one reference. Pressing Complete checks the first
 * job and the description. It then builds a two-job or three-job ProfessionalModel, remembers
 * which one in withThirdJob, and publishes it. A dialog follows. "No" republishes the model and
 * completes. "Yes" opens ReferenceFragment and subscribes to the bus. When a ReferenceModel
 * arrives, the reference is handed to the activity-scoped ReferenceViewModel, the model is
 * republished and the stepper completes. The subscription is held in disposable and disposed in
 * onDestroy.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.callevex.myapplication.R;
import com.callevex.myapplication.RxBus;
import com.callevex.myapplication.viewmodel.ReferenceViewModel;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class ProfessionalFragment extends Fragment implements BlockingStep {

    private static final String TAG = ProfessionalFragment.class.getSimpleName();
    private EditText etDesc, etCompName1, etCompName2, etCompName3, etJobName1, etJobName2, etJobName3, etJobDesc1, etJobDesc2, etJobDesc3;
    /**
     * cancel is the validation result of the latest Complete press. withThirdJob tells the dialog
     * handlers which model to republish.
     */
    private boolean cancel, withThirdJob;

    private String title, name, email, surname, phone, website, address, refTitle, refName, refEmail, refPhone;
    private String schoolName1, schoolDesc1, schoolQual1, schoolName2, schoolDesc2, schoolQual2;
    private Disposable disposable;
    private ReferenceViewModel referenceViewModel;
    /**
     * Only one of the two models is rebuilt per Complete press, chosen by whether the third job is
     * fully filled; the other keeps whatever an earlier press left in it.
     */
    private ProfessionalModel professionalModel, professionalModel2, professionalModel3;

    public ProfessionalFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_professional, container, false);

        etDesc = view.findViewById(R.id.et_description);
        etCompName1 = view.findViewById(R.id.et_company_name);
        etCompName2 = view.findViewById(R.id.et_company_name_2);
        etJobName1 = view.findViewById(R.id.et_company_job);
        etJobName2 = view.findViewById(R.id.et_company_job_2);
        etJobDesc1 = view.findViewById(R.id.et_company_job_desc);
        etJobDesc2 = view.findViewById(R.id.et_company_job_desc_2);
        etCompName3 = view.findViewById(R.id.et_company_name_3);
        etJobName3 = view.findViewById(R.id.et_company_job_3);
        etJobDesc3 = view.findViewById(R.id.et_company_job_desc_3);

        // The view model is scoped to the host activity, so other fragments asking the same
        // activity for ReferenceViewModel get this same instance.
        referenceViewModel = ViewModelProviders.of(getActivity()).get(ReferenceViewModel.class);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Nullable
    @Override
    public VerificationError verifyStep() {
        return null;
    }

    @Override
    public void onSelected() {
    }

    @Override
    public void onError(@NonNull VerificationError error) {
    }

    /**
     * Never calls the callback, so Next cannot move past this step; the flow ends only through
     * onCompleteClicked.
     */
    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {
    }

    /**
     * Runs on Complete. It validates, publishes the professional data, and then decides through a
     * dialog whether a reference is collected before the stepper completes.
     */
    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {
        View focusView = null;

        // Only the first company, first job title, first job description and personal description
        // are required, checked in that order. The second job may be left empty and is published
        // as empty strings.
        if (TextUtils.isEmpty(etCompName1.getText().toString())) {
            cancel = true;
            focusView = etCompName1;
        }
        else if (TextUtils.isEmpty(etJobName1.getText().toString())) {
            cancel = true;
            focusView = etJobName1;
        }
        else if (TextUtils.isEmpty(etJobDesc1.getText().toString())) {
            cancel = true;
            focusView = etJobDesc1;
        }
        else if (TextUtils.isEmpty(etDesc.getText().toString())) {
            cancel = true;
            focusView = etDesc;
        } else {
            cancel = false;
        }

        if (cancel) {
            ((EditText)focusView).setError("field cannot be empty");
            Log.d(TAG, "focused view");
        } else {
            // The third job counts only when all three of its fields are filled. For example, with
            // a company and a title but no description, the two-job model is used and the third
            // job's text is dropped.
            if (TextUtils.isEmpty(etCompName3.getText().toString()) || TextUtils.isEmpty(etJobName3.getText().toString()) || TextUtils.isEmpty(etJobDesc3.getText().toString())) {
                // withThirdJob records which model was published, so the dialog handlers below
                // republish that same one.
                withThirdJob = false;
                // The constructor takes the job title before the company name, so the arguments
                // follow that order rather than the order of the fields on screen.
                professionalModel = new ProfessionalModel(etDesc.getText().toString(), etJobName1.getText().toString(), etCompName1.getText().toString(),
                        etJobDesc1.getText().toString(), etJobName2.getText().toString(), etCompName2.getText().toString(), etJobDesc2.getText().toString());
                RxBus.publish(professionalModel);
            } else {
                withThirdJob = true;
                professionalModel2 = new ProfessionalModel(etDesc.getText().toString(), etJobName1.getText().toString(), etCompName1.getText().toString(),
                        etJobDesc1.getText().toString(), etJobName2.getText().toString(), etCompName2.getText().toString(), etJobDesc2.getText().toString(),
                        etJobName3.getText().toString(), etCompName3.getText().toString(), etJobDesc3.getText().toString());
                RxBus.publish(professionalModel2);
            }

            // With a cancelable dialog, Back or a tap outside closes it without either button, so
            // callback.complete is never called and the step stays open.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Do you want to add any reference?");
            builder.setCancelable(true);

            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    // Shows the reference form as a dialog through the fragment manager under the
                    // tag "optional", then closes this question dialog.
                    FragmentManager fm = getFragmentManager();
                    ReferenceFragment referenceFragmentDialog = new ReferenceFragment();
                    referenceFragmentDialog.show(fm, "optional");
                    dialog.cancel();

                    // Every event on the bus reaches this consumer, but only ReferenceModel
                    // instances are acted on. The reference goes to the shared view model first,
                    // then the chosen professional model is republished, then the step completes.
                    // A subscription left from an earlier Yes is dropped first, so only one acts.
                    if (disposable != null) {
                        disposable.dispose();
                    }
                    disposable = RxBus.subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            if (o instanceof ReferenceFragment.ReferenceModel) {
                                ReferenceFragment.ReferenceModel referenceModel = (ReferenceFragment.ReferenceModel) o;
                                refName = referenceModel.getRefName();
                                refTitle = referenceModel.getRefTitle();
                                refEmail = referenceModel.getRefEmail();
                                refPhone = referenceModel.getRefPhone();

                                PassedRefModel passedRefModel = new PassedRefModel(refName, refTitle, refEmail, refPhone);
                                // The reference reaches the shared view model before the
                                // professional model is republished and the step completes.
                                referenceViewModel.sendData(passedRefModel);
                                if (!withThirdJob) {
                                    RxBus.publish(professionalModel);
                                } else {
                                    RxBus.publish(professionalModel2);
                                }
                                // Completion here depends on a ReferenceModel arriving; closing
                                // the reference form without pressing Done leaves the stepper
                                // waiting.
                                callback.complete();
                            }
                        }
                    });
                }
            });

            // Without a reference, the same model is republished and the step completes at once.
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    if (!withThirdJob) {
                        RxBus.publish(professionalModel);
                    } else {
                        RxBus.publish(professionalModel2);
                    }
                    callback.complete();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the bus subscription made on "Yes", so the consumer stops receiving events once the
        // fragment is destroyed.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
        // Going back is deferred to the message queue; nothing entered here is published or
        // checked first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.goToPrevStep();
            }
        }, 0);
    }

    /**
     * Holder for the personal description and up to three jobs. The seven-argument constructor
     * leaves all three third-job fields null. As an inner class, each instance is tied to the
     * fragment instance that created it.
     */
    public class ProfessionalModel {
        private String personalDesc;
        private String jobTitle1;
        private String companyName1;
        private String jobDesc1;
        private String jobTitle2;
        private String companyName2;
        private String jobDesc2;
        private String jobTitle3;
        private String companyName3;
        private String jobDesc3;

        public ProfessionalModel(String personalDesc, String jobTitle1, String companyName1, String jobDesc1, String jobTitle2, String companyName2, String jobDesc2) {
            this.personalDesc = personalDesc;
            this.jobTitle1 = jobTitle1;
            this.companyName1 = companyName1;
            this.jobDesc1 = jobDesc1;
            this.jobTitle2 = jobTitle2;
            this.companyName2 = companyName2;
            this.jobDesc2 = jobDesc2;
        }

        public ProfessionalModel(String personalDesc, String jobTitle1, String companyName1, String jobDesc1, String jobTitle2, String companyName2, String jobDesc2, String jobTitle3, String companyName3, String jobDesc3) {
            this.personalDesc = personalDesc;
            this.jobTitle1 = jobTitle1;
            this.companyName1 = companyName1;
            this.jobDesc1 = jobDesc1;
            this.jobTitle2 = jobTitle2;
            this.companyName2 = companyName2;
            this.jobDesc2 = jobDesc2;
            this.jobTitle3 = jobTitle3;
            this.companyName3 = companyName3;
            this.jobDesc3 = jobDesc3;
        }

        public String getPersonalDesc() {
            return personalDesc;
        }

        public void setPersonalDesc(String personalDesc) {
            this.personalDesc = personalDesc;
        }

        public String getJobTitle1() {
            return jobTitle1;
        }

        public void setJobTitle1(String jobTitle1) {
            this.jobTitle1 = jobTitle1;
        }

        public String getCompanyName1() {
            return companyName1;
        }

        public void setCompanyName1(String companyName1) {
            this.companyName1 = companyName1;
        }

        public String getJobDesc1() {
            return jobDesc1;
        }

        public void setJobDesc1(String jobDesc1) {
            this.jobDesc1 = jobDesc1;
        }

        public String getJobTitle2() {
            return jobTitle2;
        }

        public void setJobTitle2(String jobTitle2) {
            this.jobTitle2 = jobTitle2;
        }

        public String getCompanyName2() {
            return companyName2;
        }

        public void setCompanyName2(String companyName2) {
            this.companyName2 = companyName2;
        }

        public String getJobDesc2() {
            return jobDesc2;
        }

        public void setJobDesc2(String jobDesc2) {
            this.jobDesc2 = jobDesc2;
        }

        public String getJobTitle3() {
            return jobTitle3;
        }

        public void setJobTitle3(String jobTitle3) {
            this.jobTitle3 = jobTitle3;
        }

        public String getCompanyName3() {
            return companyName3;
        }

        public void setCompanyName3(String companyName3) {
            this.companyName3 = companyName3;
        }

        public String getJobDesc3() {
            return jobDesc3;
        }

        public void setJobDesc3(String jobDesc3) {
            this.jobDesc3 = jobDesc3;
        }
    }

    /**
     * Reference details passed to ReferenceViewModel, in the order name, title, email, phone. This
     * differs from ReferenceModel's getter naming but carries the same four values.
     */
    public class PassedRefModel {
        private String name;
        private String title;
        private String email;
        private String phone;

        public PassedRefModel(String name, String title, String email, String phone) {
            this.name = name;
            this.title = title;
            this.email = email;
            this.phone = phone;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }
}
