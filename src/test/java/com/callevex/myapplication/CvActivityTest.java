/*
 * Robolectric tests that drive CvActivity's stepper the way a user does. The helpers find the
 * title and the buttons by their child positions in StepperLayout, type into fields, pick
 * qualifications from list dialogs, and idle the main looper after each tap so the steps' posted
 * moves actually run. startOnFilledProfessionalStep and completeWithoutReference chain these
 * helpers into a full run that ends with the intent for SecondActivity, and SecondActivityTest
 * reuses that run. The tests check per-field validation, that Back keeps typed text, what the
 * intent's extras hold, and how the reference dialog is handled.
 */
package com.callevex.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.callevex.myapplication.fragment.ProfessionalFragment;

import io.reactivex.disposables.Disposable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The three steps of CvActivity, driven as a user does, and the hand-over to SecondActivity. */
@RunWith(RobolectricTestRunner.class)
public class CvActivityTest {

    /**
     * setup() runs create, start, postCreate, resume and visible, so the stepper and its first
     * step are on screen when it returns.
     */
    static CvActivity start() {
        return Robolectric.buildActivity(CvActivity.class).setup().get();
    }

    /**
     * StepperLayout adds its title TextView first, then the step container, then the button bar,
     * so child 0 is the title.
     */
    static String title(Activity activity) {
        ViewGroup stepper = activity.findViewById(R.id.stepperLayout);
        return ((TextView) stepper.getChildAt(0)).getText().toString().trim();
    }

    /** Taps the stepper's button that reads text. */
    static void press(Activity activity, String text) {
        // Child 2 is the button bar. Its buttons read "Back" and either "Next" or, on the last
        // step, "Complete".
        ViewGroup buttons = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.stepperLayout)).getChildAt(2);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (((Button) buttons.getChildAt(i)).getText().toString().equals(text)) {
                // There is no break, but only one button carries any given text, so at most one
                // click happens.
                buttons.getChildAt(i).performClick();
            }
        }
        // The steps move the stepper from zero-delay Handler posts; without idling here, the title
        // would still show the old step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * findViewById searches the whole window. Hidden steps stay attached, so fields of earlier
     * steps are still found.
     */
    static EditText field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    static void type(Activity activity, int id, String text) {
        field(activity, id).setText(text);
    }

    /**
     * which is AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE on whichever alert dialog was shown
     * last.
     */
    static void tapDialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lower-case input lets the tests see which extras come out upper-cased, such as "John"
     * arriving as "JOHN".
     */
    static void fillPersonal(Activity activity) {
        type(activity, R.id.et_name, "John");
        type(activity, R.id.et_surname, "Smith");
        type(activity, R.id.et_address_1, "1 Main Street");
        type(activity, R.id.et_phone, "555-0100");
        type(activity, R.id.et_email, "john@example.com");
        type(activity, R.id.et_title, "Android Developer");
        type(activity, R.id.et_address_2, "john.example.com");
    }

    /**
     * Tapping the field opens a list dialog; the item at position is checked and then confirmed
     * with OK. The assertions show position 1 yields "+2/Undergrad" and position 2 yields
     * "Bachelors Degree".
     */
    static void pickQualification(Activity activity, int id, int position) {
        field(activity, id).performClick();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        picker.getListView().performItemClick(null, position, position);
        tapDialogButton(AlertDialog.BUTTON_POSITIVE);
    }

    static void fillEducation(Activity activity) {
        type(activity, R.id.et_school_name_1, "City School");
        pickQualification(activity, R.id.et_school_degree_1, 1);
        type(activity, R.id.et_school_job_desc_1, "Science");
        type(activity, R.id.et_school_name_2, "State University");
        pickQualification(activity, R.id.et_school_degree_2, 2);
        type(activity, R.id.et_school_job_desc_2, "Computing");
    }

    /**
     * Leaves the second and third job fields empty, so only the first job is given.
     */
    static void fillProfessional(Activity activity) {
        type(activity, R.id.et_description, "Builds apps");
        type(activity, R.id.et_company_name, "Acme");
        type(activity, R.id.et_company_job, "Developer");
        type(activity, R.id.et_company_job_desc, "Wrote the app");
    }

    /** Starts CvActivity and goes through the steps to the professional one, filled. */
    static CvActivity startOnFilledProfessionalStep() {
        CvActivity activity = start();
        fillPersonal(activity);
        press(activity, "Next");
        fillEducation(activity);
        press(activity, "Next");
        fillProfessional(activity);
        return activity;
    }

    /** Completes, answers No to the reference question and returns the intent that starts SecondActivity. */
    static Intent completeWithoutReference(CvActivity activity) {
        // On the last step, Complete calls the step's onCompleteClicked. The activity then asks
        // about a reference, and the negative button answers No.
        press(activity, "Complete");
        tapDialogButton(AlertDialog.BUTTON_NEGATIVE);
        // getNextStartedActivity removes the intent it returns from the queue, so a second call
        // yields the next intent or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensOnPersonalDetailsAndBackClosesIt() {
        CvActivity activity = start();
        assertEquals("Personal Details", title(activity));
        assertTrue(field(activity, R.id.et_name).isShown());

        // On the first step, Back reaches the stepper listener's onReturn, which must finish the
        // activity.
        press(activity, "Back");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void personalDetailsMoveOnOnlyWhenAllFilled() {
        CvActivity activity = start();
        fillPersonal(activity);
        // Blanks two fields so the test can check that only the first empty one in screen order
        // gets the error.
        type(activity, R.id.et_phone, "");
        type(activity, R.id.et_title, "");
        press(activity, "Next");
        assertEquals("Personal Details", title(activity));
        assertEquals("field cannot be empty", field(activity, R.id.et_phone).getError());
        // Title stays free of an error because validation stopped at phone.
        assertNull(field(activity, R.id.et_title).getError());

        type(activity, R.id.et_phone, "555-0100");
        type(activity, R.id.et_title, "Android Developer");
        press(activity, "Next");
        assertEquals("Educational Details", title(activity));
    }

    @Test
    public void educationNeedsBothSchoolsAndBackKeepsWhatWasTyped() {
        CvActivity activity = start();
        fillPersonal(activity);
        press(activity, "Next");
        fillEducation(activity);
        assertEquals("+2/Undergrad", field(activity, R.id.et_school_degree_1).getText().toString());
        assertEquals("Bachelors Degree", field(activity, R.id.et_school_degree_2).getText().toString());
        // Blanks one field after both schools are filled, which shows the step needs the second
        // school as well as the first.
        type(activity, R.id.et_school_name_2, "");
        press(activity, "Next");
        assertEquals("Educational Details", title(activity));
        assertEquals("field cannot be empty", field(activity, R.id.et_school_name_2).getError());

        // Going back keeps "John" because StepperLayout hides the personal step instead of
        // destroying it.
        press(activity, "Back");
        assertEquals("Personal Details", title(activity));
        assertEquals("John", field(activity, R.id.et_name).getText().toString());
        press(activity, "Next");
        type(activity, R.id.et_school_name_2, "State University");
        press(activity, "Next");
        assertEquals("Professional Details", title(activity));
    }

    @Test
    public void completingWithoutReferenceStartsSecondActivityWithTheForm() {
        // Uses the full run: all three steps filled, then No to the reference question.
        Intent intent = completeWithoutReference(startOnFilledProfessionalStep());

        assertEquals(SecondActivity.class.getName(), intent.getComponent().getClassName());
        // Name and surname arrive upper-cased, while address, website and title arrive as typed.
        assertEquals("JOHN", intent.getStringExtra(CvActivity.KEY_NAME));
        assertEquals("SMITH", intent.getStringExtra(CvActivity.KEY_SURNAME));
        assertEquals("1 Main Street", intent.getStringExtra(CvActivity.KEY_ADDRESS));
        assertEquals("john.example.com", intent.getStringExtra(CvActivity.KEY_WEBSITE));
        assertEquals("Android Developer", intent.getStringExtra(CvActivity.KEY_TITLE));
        assertEquals("State University", intent.getStringExtra(CvActivity.KEY_SCHOOL2));
        assertEquals("+2/Undergrad", intent.getStringExtra(CvActivity.KEY_SCHOOL_QUAL1));
        assertEquals("Computing", intent.getStringExtra(CvActivity.KEY_SCHOOL_DESC2));
        // With no reference, the reference extras are present as empty strings rather than absent.
        assertEquals("", intent.getStringExtra(CvActivity.KEY_REF_NAME));
        assertEquals("", intent.getStringExtra(CvActivity.KEY_REF_PHONE));
    }

    /**
     * Answering Yes opens the reference dialog, which the activity adds under the tag "optional".
     */
    static DialogFragment referenceDialog(CvActivity activity) {
        press(activity, "Complete");
        tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("optional");
    }

    @Test
    public void referenceIsHandedOnWhenAsked() {
        CvActivity activity = startOnFilledProfessionalStep();
        View dialog = referenceDialog(activity).requireView();
        ((EditText) dialog.findViewById(R.id.et_ref_name)).setText("Jane Doe");
        ((EditText) dialog.findViewById(R.id.et_ref_title)).setText("sENIOR eNGINEER");
        ((EditText) dialog.findViewById(R.id.et_ref_email)).setText("jane@example.com");
        ((EditText) dialog.findViewById(R.id.et_ref_phone)).setText("555-0199");
        dialog.findViewById(R.id.button_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("JANE DOE", intent.getStringExtra(CvActivity.KEY_REF_NAME));
        // The title arrives in sentence case: "sENIOR eNGINEER" becomes "Senior engineer".
        assertEquals("Senior engineer", intent.getStringExtra(CvActivity.KEY_REF_TITLE));
        assertEquals("jane@example.com", intent.getStringExtra(CvActivity.KEY_REF_EMAIL));
        assertEquals("555-0199", intent.getStringExtra(CvActivity.KEY_REF_PHONE));
    }

    @Test
    public void referenceAskedAgainAfterCancellingCompletesOnce() {
        CvActivity activity = startOnFilledProfessionalStep();
        // Cancelling the first reference dialog must leave the stepper able to complete again.
        referenceDialog(activity).getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = referenceDialog(activity).requireView();
        ((EditText) dialog.findViewById(R.id.et_ref_name)).setText("Jane Doe");
        dialog.findViewById(R.id.button_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("JANE DOE", shadowOf(activity).getNextStartedActivity().getStringExtra(CvActivity.KEY_REF_NAME));
        // A second read being null shows SecondActivity was started only once across the cancel
        // and the retry.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void professionalStepNeedsFirstJobAndDescriptionAndDropsAPartThirdJob() {
        CvActivity activity = startOnFilledProfessionalStep();
        type(activity, R.id.et_description, "");
        // The description is checked before the first job, so each field is blanked and tested in
        // turn.
        press(activity, "Complete");
        assertEquals("field cannot be empty", field(activity, R.id.et_description).getError());
        type(activity, R.id.et_description, "Builds apps");
        type(activity, R.id.et_company_job, "");
        press(activity, "Complete");
        assertEquals("field cannot be empty", field(activity, R.id.et_company_job).getError());
        // No intent was queued, since neither failed Complete got as far as the reference
        // question.
        assertNull(shadowOf(activity).getNextStartedActivity());

        type(activity, R.id.et_company_job, "Developer");
        // A third job with a name and title but no description is incomplete and must not reach
        // the published model.
        type(activity, R.id.et_company_name_3, "Initech");
        type(activity, R.id.et_company_job_3, "Tester");
        press(activity, "Complete");
        tapDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        Object[] published = new Object[1];
        // Subscribing after the fact still delivers the last published message during subscribe,
        // so disposing at once leaves it in the array; the array lets the lambda write to it.
        Disposable subscription = RxBus.subscribe(message -> published[0] = message);
        subscription.dispose();
        ProfessionalFragment.ProfessionalModel model = (ProfessionalFragment.ProfessionalModel) published[0];
        assertEquals("Developer", model.getJobTitle1());
        assertNull(model.getCompanyName3());
    }
}
