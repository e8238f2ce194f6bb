// Stand-in for the material-stepper library (not served by any registry): a step that decides itself,
// through the callback it is handed, when the stepper moves on, completes or goes back.
package com.stepstone.stepper;

public interface BlockingStep extends Step {

    void onNextClicked(StepperLayout.OnNextClickedCallback callback);

    void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback);

    void onBackClicked(StepperLayout.OnBackClickedCallback callback);
}
