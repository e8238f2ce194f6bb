// Stand-in for the material-stepper library (not served by any registry): a step of StepperLayout.
package com.stepstone.stepper;

public interface Step {

    /** Returns null when the step may be left, else the error that keeps it. */
    VerificationError verifyStep();

    void onSelected();

    void onError(VerificationError error);
}
