// Stand-in for the material-stepper library (not served by any registry): what Step.verifyStep returns
// when its step may not be left.
package com.stepstone.stepper;

public class VerificationError {
}
