/*
 * Hosts a three-page stepper and gathers what its pages publish so the finished form can open
 * SecondActivity. onCreate wires three sources: a LiveData observer on the activity-scoped
 * ReferenceViewModel for the reference contact, the StepperAdapter pages, and an RxBus
 * subscription that sorts each published object by type into plain string fields. onCompleted
 * reads those fields into an Intent, so it sees whatever the latest event of each type left there,
 * and fields never filled stay null.
 */
package com.callevex.myapplication;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.callevex.myapplication.fragment.EducationFragment;
import com.callevex.myapplication.fragment.PersonalFragment;
import com.callevex.myapplication.fragment.ProfessionalFragment;
import com.callevex.myapplication.viewmodel.ReferenceViewModel;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Collects the models published by the three stepper pages and the reference model, then sends
 * the personal, education and reference fields to SecondActivity as string extras when the last
 * step completes. SecondActivity takes the work history from RxBus itself.
 */
public class CvActivity extends AppCompatActivity implements StepperLayout.StepperListener{

    private static final String TAG = CvActivity.class.getSimpleName();

    /**
     * Extra keys shared with SecondActivity, which must read with these same constants; each value
     * must be distinct or one putExtra would overwrite another. The school keys carry short values
     * such as DESC1 and QUAL1 rather than their constant names.
     */
    public static final String KEY_NAME="NAME";
    public static final String KEY_SURNAME="SURNAME";
    public static final String KEY_ADDRESS="ADDRESS";
    public static final String KEY_PHONE="PHONE";
    public static final String KEY_EMAIL="EMAIL";
    public static final String KEY_TITLE="TITLE";
    public static final String KEY_WEBSITE="WEBSITE";


    public static final String KEY_SCHOOL1="SCHOOL1";
    public static final String KEY_SCHOOL2="SCHOOL2";
    public static final String KEY_SCHOOL_DESC1="DESC1";
    public static final String KEY_SCHOOL_DESC2="DESC2";
    public static final String KEY_SCHOOL_QUAL1="QUAL1";
    public static final String KEY_SCHOOL_QUAL2="QUAL2";

    public static final String KEY_REF_NAME="REF_NAME";
    public static final String KEY_REF_EMAIL="REF_EMAIL";
    public static final String KEY_REF_TITLE="REF_TITLE";
    public static final String KEY_REF_PHONE="REF_PHONE";
    private StepperLayout stepperLayout;
    private StepperAdapter stepperAdapter;

    private Disposable disposable;
    PersonalFragment.PersonalModel personalModel;
    private String name, surname, address, phone, email, title, website;

    EducationFragment.EducationModel educationModel;
    private String school1, schoolQual1, schoolDesc1, school2, schoolQual2, schoolDesc2;

    private String personalDesc, company1, job1, jobDesc1, company2, job2, jobDesc2, company3, job3,
    jobDesc3;

    private String refName, refEmail, refTitle, refPhone;
    private ReferenceViewModel referenceViewModel;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cv);
        // ViewModelProviders.of(this) scopes the model to this activity, so a fragment that asks
        // for ReferenceViewModel through its activity gets this same instance and its posted
        // reference arrives here.
        referenceViewModel= ViewModelProviders.of(this).get(ReferenceViewModel.class);
        // With this activity as lifecycle owner, updates arrive only while it is at least started
        // and the observer is removed on destroy, so unlike the bus subscription it needs no
        // manual cleanup. Each change overwrites all four ref fields, so the last reference posted
        // wins.
        referenceViewModel.getMessage().observe(this, new Observer<ProfessionalFragment.PassedRefModel>() {
            @Override
            public void onChanged(ProfessionalFragment.PassedRefModel passedRefModel) {
                refName= passedRefModel.getName();
                refEmail= passedRefModel.getEmail();
                refTitle= passedRefModel.getTitle();
                refPhone= passedRefModel.getPhone();
                Log.d(TAG, "REF NAME= "+passedRefModel.getName());

            }
        });

        stepperLayout= findViewById(R.id.stepperLayout);
        stepperAdapter= new StepperAdapter(getSupportFragmentManager(), this);
        stepperLayout.setAdapter(stepperAdapter);

      // RxBus is backed by a BehaviorSubject, so this subscription at once receives the most
      // recently published object, if any, and then every later one; earlier items are not
      // replayed. Dispatch is by runtime type, and objects of any other type are ignored.
      disposable= RxBus.subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {

                Log.d(TAG, "REACHED HERE");
                if (o instanceof PersonalFragment.PersonalModel)
                {
                    Log.d(TAG, "REACHED PERSONAL");
                    personalModel=(PersonalFragment.PersonalModel)o;

                    // Name and surname are uppercased with the default locale before storing; a
                    // name of Ada becomes ADA in the NAME extra. The other personal values are
                    // kept as given.
                    name= personalModel.getName().toUpperCase();
                    surname= personalModel.getSurname().toUpperCase();
                    address= personalModel.getAddress();
                    title= personalModel.getTitle();
                    website= personalModel.getWebsite();
                    phone= personalModel.getPhone();
                    email= personalModel.getEmail();

                    Log.d(TAG, "NAME= "+name);
                    Log.d(TAG, "SURNAME= "+surname);
                    Log.d(TAG, "EMAIL= "+email);
                    Log.d(TAG, "title= "+title);

                    // The constructor takes name, address, website, phone, email, surname, title,
                    // an order that differs from the getters above, so the arguments must stay in
                    // this order.
                    personalModel= new PersonalFragment.PersonalModel(name, address, website,
                            phone, email, surname, title);
                }
                //education fragment
                else if (o instanceof EducationFragment.EducationModel)
                {
                    educationModel=(EducationFragment.EducationModel)o;
                    school1= educationModel.getSchoolName1();
                    schoolQual1= educationModel.getSchoolQual1();
                    schoolDesc1= educationModel.getSchoolDesc1();
                    school2= educationModel.getSchoolName2();
                    schoolQual2= educationModel.getSchoolQual2();
                    schoolDesc2= educationModel.getSchoolDesc2();

                    Log.d(TAG, "SCHOOL NAME 1= "+school1);


                    // Built in the constructor's order: name, qualification and description of the
                    // first school, then the same three for the second.
                    educationModel= new EducationFragment.EducationModel(school1, schoolQual1,
                            schoolDesc1, school2, schoolQual2, schoolDesc2);
                }
                //professional details
                else if (o instanceof ProfessionalFragment.ProfessionalModel)
                {
                    ProfessionalFragment.ProfessionalModel professionalModel=(ProfessionalFragment.ProfessionalModel)o;
                    personalDesc= professionalModel.getPersonalDesc();
                    company1= professionalModel.getCompanyName1();
                    job1= professionalModel.getJobTitle1();
                    jobDesc1= professionalModel.getJobDesc1();
                    company2= professionalModel.getCompanyName2();
                    job2= professionalModel.getJobTitle2();
                    jobDesc2= professionalModel.getJobDesc2();
                    // Only the third job falls back to an empty string when null; the first two
                    // jobs are stored as received.
                    company3= professionalModel.getCompanyName3()!=null ? professionalModel.getCompanyName3() : "";
                    job3= professionalModel.getJobTitle3()!=null? professionalModel.getJobTitle3() : "";
                    jobDesc3= professionalModel.getJobDesc3()!=null? professionalModel.getJobDesc3() : "";



                    Log.d(TAG, "PERSONAL= "+personalDesc);
                    Log.d(TAG, "JOB= "+job1);



                }
            }
        });
      stepperLayout.setListener(this);
    }

    @Override
    public void onCompleted(View completeButton) {
    // Personal and education extras are copied as they are, so a step whose event never reached
    // the bus leaves its keys present with null values.
    Intent intent= new Intent(getApplicationContext(), SecondActivity.class);
    intent.putExtra(KEY_NAME, name);
    intent.putExtra(KEY_SURNAME, surname);
    intent.putExtra(KEY_ADDRESS, address);
    intent.putExtra(KEY_PHONE, phone);
    intent.putExtra(KEY_EMAIL, email);
    intent.putExtra(KEY_TITLE, title);
    intent.putExtra(KEY_WEBSITE, website);
    intent.putExtra(KEY_SCHOOL1, school1);
    intent.putExtra(KEY_SCHOOL_QUAL1, schoolQual1);
    intent.putExtra(KEY_SCHOOL_DESC1, schoolDesc1);
    intent.putExtra(KEY_SCHOOL2, school2);
    intent.putExtra(KEY_SCHOOL_QUAL2, schoolQual2);
    intent.putExtra(KEY_SCHOOL_DESC2, schoolDesc2);

        // Each reference value becomes an empty string when null, so SecondActivity gets "" rather
        // than null when no reference was posted through the view model.
        if (refName!=null)
        {
            intent.putExtra(KEY_REF_NAME, refName);
        }
        else
        {
            intent.putExtra(KEY_REF_NAME, "");
        }
        if (refEmail!=null)
        {
            intent.putExtra(KEY_REF_EMAIL, refEmail);
        }
        else
        {
            intent.putExtra(KEY_REF_EMAIL, "");
        }

        if (refTitle!=null)
        {
            intent.putExtra(KEY_REF_TITLE, refTitle);
        }
        else
        {
            intent.putExtra(KEY_REF_TITLE, "");
        }
        if (refPhone!=null)
        {
            intent.putExtra(KEY_REF_PHONE, refPhone);
        }
        else
        {
            intent.putExtra(KEY_REF_PHONE, "");
        }

    startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bus lives as long as the process, so the subscription is dropped with this activity.
        disposable.dispose();
    }

    /**
     * A failed step verification is left to the stepper and the step itself; nothing is done here.
     */
    @Override
    public void onError(VerificationError verificationError) {

    }

    @Override
    public void onStepSelected(int newStepPosition) {
        Log.d(TAG,"STEP SELECTD= "+newStepPosition);

    }

    /**
     * Called when the user goes back from the first step; finishing closes the form, and onDestroy
     * then disposes the bus subscription.
     */
    @Override
    public void onReturn() {

        finish();
    }
}
