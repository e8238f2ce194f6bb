package com.callevex.myapplication.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.callevex.myapplication.fragment.ProfessionalFragment;

/**
 * Carries the reference from ProfessionalFragment to CvActivity; both get this same instance
 * through the activity.
 */
public class ReferenceViewModel extends ViewModel {

    private final MutableLiveData<ProfessionalFragment.PassedRefModel> message = new MutableLiveData<>();

    public LiveData<ProfessionalFragment.PassedRefModel> getMessage() {
        return message;
    }

    /** Set at once, so the observer has the reference before the stepper completes. */
    public void sendData(ProfessionalFragment.PassedRefModel passedRefModel) {
        message.setValue(passedRefModel);
    }
}
