// Stand-in for the material-stepper library (not served by any registry): a small working stepper. It hosts
// the adapter's step fragments one at a time (each kept, with what was typed, while the user moves back and
// forth), shows the current step's title and a Back and a Next button (Complete on the last step), and asks
// the steps and the listener as they expect.
package com.stepstone.stepper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;

public class StepperLayout extends LinearLayout {

    public interface StepperListener {

        void onCompleted(View completeButton);

        void onError(VerificationError verificationError);

        void onStepSelected(int newStepPosition);

        void onReturn();
    }

    public class OnNextClickedCallback {

        public void goToNextStep() {
            selectStep(currentPosition + 1);
        }
    }

    public class OnCompleteClickedCallback {

        public void complete() {
            listener.onCompleted(nextButton);
        }
    }

    public class OnBackClickedCallback {

        public void goToPrevStep() {
            if (currentPosition == 0) {
                listener.onReturn();
                return;
            }
            selectStep(currentPosition - 1);
        }
    }

    private final TextView titleView;
    private final FrameLayout stepContainer;
    private final Button backButton;
    private final Button nextButton;
    private AbstractFragmentStepAdapter adapter;
    private StepperListener listener;
    private int currentPosition;

    public StepperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(20);
        titleView.setPadding(32, 32, 32, 16);
        addView(titleView);
        stepContainer = new FrameLayout(context);
        stepContainer.setId(View.generateViewId());
        addView(stepContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttonBar = new LinearLayout(context);
        backButton = new Button(context);
        backButton.setText("Back");
        backButton.setOnClickListener(v -> currentStep().onBackClicked(new OnBackClickedCallback()));
        buttonBar.addView(backButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        nextButton = new Button(context);
        nextButton.setOnClickListener(v -> onNextClicked());
        buttonBar.addView(nextButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(buttonBar);
    }

    public void setAdapter(AbstractFragmentStepAdapter adapter) {
        this.adapter = adapter;
        showStep(0);
    }

    public void setListener(StepperListener listener) {
        this.listener = listener;
    }

    private BlockingStep currentStep() {
        return (BlockingStep) adapter.getFragmentManager().findFragmentByTag(tag(currentPosition));
    }

    private void onNextClicked() {
        BlockingStep step = currentStep();
        VerificationError error = step.verifyStep();
        if (error != null) {
            step.onError(error);
            listener.onError(error);
        } else if (currentPosition == adapter.getCount() - 1) {
            step.onCompleteClicked(new OnCompleteClickedCallback());
        } else {
            step.onNextClicked(new OnNextClickedCallback());
        }
    }

    /** Moves to the step at position and tells it and the listener. */
    private void selectStep(int position) {
        showStep(position);
        currentStep().onSelected();
        listener.onStepSelected(position);
    }

    /** Hides the shown step and shows the one at position, made by the adapter the first time it is reached. */
    private void showStep(int position) {
        FragmentManager fragmentManager = adapter.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment shown = fragmentManager.findFragmentByTag(tag(currentPosition));
        if (shown != null) {
            transaction.hide(shown);
        }
        Fragment step = fragmentManager.findFragmentByTag(tag(position));
        if (step == null) {
            transaction.add(stepContainer.getId(), (Fragment) adapter.createStep(position), tag(position));
        } else {
            transaction.show(step);
        }
        transaction.commitNow();
        currentPosition = position;
        titleView.setText(adapter.getViewModel(position).getTitle());
        nextButton.setText(position == adapter.getCount() - 1 ? "Complete" : "Next");
    }

    private static String tag(int position) {
        return "step" + position;
    }
}
