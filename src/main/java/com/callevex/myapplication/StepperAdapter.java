/*
 * Supplies the stepper in CvActivity with three pages, personal, education and professional, in
 * that fixed order, plus a title for each. createStep builds a new fragment for a position and
 * hands it that position through its arguments, while getViewModel maps the same position to the
 * header title; getCount limits both to positions 0 to 2.
 */
package com.callevex.myapplication;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.callevex.myapplication.fragment.EducationFragment;
import com.callevex.myapplication.fragment.PersonalFragment;
import com.callevex.myapplication.fragment.ProfessionalFragment;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;
import com.stepstone.stepper.viewmodel.StepViewModel;

public class StepperAdapter extends AbstractFragmentStepAdapter {

    /**
     * Bundle key under which each page receives its step position, 0, 1 or 2, whatever the key's
     * text says.
     */
    private static final String CURRENT_STEP_POSITION_KEY="messageResourceId";

    public StepperAdapter(FragmentManager fm, Context context) {
        super(fm, context);
    }

    @Override
    public Step createStep(int position) {
        switch (position){
            case 0:
                final PersonalFragment personalFragment= new PersonalFragment();
                Bundle bundle1= new Bundle();
                bundle1.putInt(CURRENT_STEP_POSITION_KEY, position);
                personalFragment.setArguments(bundle1);
                return personalFragment;
            case 1:
                final EducationFragment educationFragment= new EducationFragment();
                Bundle bundle2= new Bundle();
                bundle2.putInt(CURRENT_STEP_POSITION_KEY, position);
                educationFragment.setArguments(bundle2);
                return educationFragment;
            case 2:
                final ProfessionalFragment professionalFragment= new ProfessionalFragment();
                Bundle bundle3= new Bundle();
                bundle3.putInt(CURRENT_STEP_POSITION_KEY, position);
                professionalFragment.setArguments(bundle3);
                return professionalFragment;
            // Positions outside 0 to 2 yield null; getCount keeps the stepper to those three.
            default:
                return null;

        }
    }

    @Override
    @NonNull
    public StepViewModel getViewModel(@IntRange(from=0) int position) {
        switch (position){
            case 0:

                // Titles are fixed strings rather than resources; the first one carries a leading
                // space as written.
                return new StepViewModel.Builder(context).setTitle(" Personal Details").create();
            case 1:
                return new StepViewModel.Builder(context).setTitle("Educational Details").create();
            case 2:
                return new StepViewModel.Builder(context).setTitle("Professional Details").create();

            default:
                return null;
        }

    }

    @Override
    public int getCount() {
        // Must match the cases in createStep and getViewModel, since any higher position would get
        // null from both.
        return 3;
    }
}
