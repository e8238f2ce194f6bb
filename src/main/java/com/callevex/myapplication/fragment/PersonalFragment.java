/*
 * Gathers the seven personal-detail texts in the stepper's first step. onCreateView binds the
 * fields, and verifyStep always returns null, so StepperLayout hands every Next press straight to
 * onNextClicked. onNextClicked does the checking itself: it marks the first empty field, or else
 * publishes a PersonalModel on RxBus and moves the stepper forward. The field references are set
 * in onCreateView, so the click handlers rely on the view having been created first.
 */
package com.callevex.myapplication.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.callevex.myapplication.R;
import com.callevex.myapplication.RxBus;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

/**
 * First stepper step, for the personal details. It keeps the user here until all seven fields are
 * filled, then publishes them on RxBus as a PersonalModel.
 */
public class PersonalFragment extends Fragment implements BlockingStep {

    /**
     * Set once in onCreateView and null before it. The website value comes from the field with id
     * et_address_2.
     */
    private EditText etName, etSurname, etAddress, etPhone, etEmail, etTitle, etWebsite;

    public PersonalFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the step
        // container itself.
        View view = inflater.inflate(R.layout.fragment_personal, container, false);

        etName = view.findViewById(R.id.et_name);
        etSurname = view.findViewById(R.id.et_surname);
        etAddress = view.findViewById(R.id.et_address_1);
        etPhone = view.findViewById(R.id.et_phone);
        etEmail = view.findViewById(R.id.et_email);
        etTitle = view.findViewById(R.id.et_title);
        etWebsite = view.findViewById(R.id.et_address_2);

        return view;
    }

    /**
     * Returning null means StepperLayout never calls onError for this step. All validation happens
     * in onNextClicked, which can set an error on one field and hold back the callback.
     */
    @Nullable
    @Override
    public VerificationError verifyStep() {
        return null;
    }

    /**
     * Nothing to restore here: StepperLayout hides and shows step fragments rather than recreating
     * them, so typed text survives moving back and forth.
     */
    @Override
    public void onSelected() {

    }

    /**
     * Never reached, because verifyStep returns null.
     */
    @Override
    public void onError(@NonNull VerificationError error) {
    }

    /**
     * Fields are checked in screen order and only the first empty one gets the error; the stepper
     * moves on only when all are filled.
     */
    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {
        // Checks fields in screen order and stops at the first empty one. For example, with phone
        // and title both empty, only phone gets the error, and the loop returns before title is
        // checked.
        for (EditText field : new EditText[]{etName, etSurname, etAddress, etPhone, etEmail, etTitle, etWebsite}) {
            // Only a zero-length text counts as empty, so a field holding only spaces passes.
            if (TextUtils.isEmpty(field.getText().toString())) {
                field.setError("field cannot be empty");
                // Returning without touching the callback is what keeps the stepper on this step.
                return;
            }
        }
        // A zero delay still queues the work on the calling thread's looper, so it runs after this
        // click handler returns, not inside it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Arguments follow the constructor's order (name, address, website, phone, email,
                // surname, title), not screen order. The model is published before the step
                // changes, so subscribers have it by the time the next step shows.
                RxBus.publish(new PersonalModel(etName.getText().toString(),
                        etAddress.getText().toString(),
                        etWebsite.getText().toString(),
                        etPhone.getText().toString(),
                        etEmail.getText().toString(),
                        etSurname.getText().toString(),
                        etTitle.getText().toString()));
                callback.goToNextStep();
            }
        }, 0);
    }

    /**
     * StepperLayout calls this only on its last step, and this step comes first, so it is left
     * empty.
     */
    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {

    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
        // On position 0, the callback calls the listener's onReturn instead of moving to another
        // step.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.goToPrevStep();
            }
        }, 0);
    }

    /**
     * Holder for the seven texts, in the constructor order that CvActivity uses.
     */
    public static class PersonalModel {
        /**
         * Assigned only in the constructor and never changed, so the published model is read-only.
         */
        private String name, address, website, phone, email, surname, title;

        /**
         * Every parameter is a String, so passing two arguments in swapped order still compiles;
         * callers must keep this exact order.
         */
        public PersonalModel(String name, String address, String website, String phone, String email, String surname, String title) {
            this.name = name;
            this.address = address;
            this.website = website;
            this.phone = phone;
            this.email = email;
            this.surname = surname;
            this.title = title;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public String getWebsite() {
            return website;
        }

        public String getPhone() {
            return phone;
        }

        public String getEmail() {
            return email;
        }

        public String getSurname() {
            return surname;
        }

        public String getTitle() {
            return title;
        }
    }
}
