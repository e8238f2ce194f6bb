// Stand-in for the StepSlider library (not served by any registry): only the type that SecondActivity declares.
package com.bosphere.stepslider;

public class StepSlider {
}
