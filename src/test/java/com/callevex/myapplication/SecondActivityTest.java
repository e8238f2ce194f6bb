/*
 * Robolectric tests that open SecondActivity with the intent produced by CvActivityTest's full
 * run, pick a photo through a local documents provider, and press submit. The main test polls
 * until Picasso has loaded the photo and the result dialog has appeared. It then opens the saved
 * PDF with PdfBox and checks its text, form fields, embedded image and the widths of the drawn
 * skill bars. The other tests cover submitting with no photo, a picked URI whose provider reports
 * no file path, and storage that cannot hold the CV folder.
 */
package com.callevex.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.tom_roush.pdfbox.contentstream.operator.Operator;
import com.tom_roush.pdfbox.cos.COSNumber;
import com.tom_roush.pdfbox.pdfparser.PDFStreamParser;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;
import com.tom_roush.pdfbox.pdmodel.interactive.form.PDAcroForm;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The CV screen, opened as CvActivity opens it: skills, photo and the PDF CV. */
@RunWith(RobolectricTestRunner.class)
public class SecondActivityTest {

    /**
     * The media store's documents provider, which the picker's result names: every URI answers with
     * one image file, and with no path when that file is not on the device, as a cloud provider does.
     * (A content://media URI would send Picasso through media store thumbnails, which Robolectric's
     * legacy graphics cannot decode.)
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself. openAndPickPhoto sets
         * it before registering the provider, and each test sets it again.
         */
        static File image;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // One row in one DATA column. The path is null when the file does not exist, which the
            // no-path test uses.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{image.exists() ? image.getPath() : null});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Ignores the URI and always opens the same file read-only; this throws
            // FileNotFoundException if the file is missing.
            return ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * The provider is only read, so the write operations change nothing.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static SecondActivity openFromCompletedStepper() {
        // Uses the intent the completed stepper actually started, so the extras match what the app
        // itself would pass.
        Intent intent = CvActivityTest.completeWithoutReference(CvActivityTest.startOnFilledProfessionalStep());
        return Robolectric.buildActivity(SecondActivity.class, intent).setup().get();
    }

    /** Opens the CV screen and picks a photo, as a user does, from the provider above. */
    private static SecondActivity openAndPickPhoto(File image) throws Exception {
        MediaStoreProvider.image = image;
        // The authority must match the host of the URI returned below, or the content resolver
        // would not route to this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "com.android.providers.media.documents");
        SecondActivity activity = openFromCompletedStepper();
        activity.findViewById(R.id.btn_picture).performClick();
        // The picture button starts a chooser for a result, and the real pick intent is carried in
        // its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Delivers the result to the activity as if the user had picked a document; "%3A" is the
        // URL-encoded ":".
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A7")));
        return activity;
    }

    private static File photo() throws Exception {
        File image = File.createTempFile("photo", ".jpg");
        // A blank 40 by 30 JPEG. The width of 40 is checked again on the image inside the PDF.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", image);
        return image;
    }

    /**
     * Polls up to 600 times, sleeping 50 ms of real time and advancing the looper 50 ms each
     * round, so it gives up after about 30 seconds. It returns quietly on timeout, and callers
     * assert afterwards.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void submitWithPhotoWritesTheFilledCv() throws Exception {
        SecondActivity activity = openAndPickPhoto(photo());

        String[] skills = {"Java", "Kotlin", "SQL", "Git", "Gradle"};
        // One rating per skill; the bar widths asserted at the end are expected in this same skill
        // order.
        int[] ratings = {0, 45, 100, 70, 30};
        int[] skillIds = {R.id.skill0, R.id.skill1, R.id.skill2, R.id.skill3, R.id.skill4};
        int[] barIds = {R.id.seekBar_luminosite_0, R.id.seekBar_luminosite_1, R.id.seekBar_luminosite_2,
                R.id.seekBar_luminosite_3, R.id.seekBar_luminosite_4};
        for (int i = 0; i < 5; i++) {
            ((EditText) activity.findViewById(skillIds[i])).setText(skills[i]);
            ((SeekBar) activity.findViewById(barIds[i])).setProgress(ratings[i]);
        }

        ImageView photo = activity.findViewById(R.id.profile_pic);
        // Picasso decodes off the main thread, so the loop needs both real sleeps and looper
        // idling before the drawable appears.
        idleUntil(() -> photo.getDrawable() != null);
        assertTrue(photo.getDrawable() != null);

        activity.findViewById(R.id.btn_submit).performClick();
        // Waits for the fragment tagged "optional", then idles 100 ms more so its dialog is
        // actually showing.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("optional") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
        assertEquals(1, shown.size());
        assertTrue(((DialogFragment) shown.get(0)).getDialog().isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_linear_layout).getVisibility());
        // Checks that hiding the progress left no layout pass pending.
        assertFalse("the screen is laid out again without the progress",
                activity.getWindow().getDecorView().isLayoutRequested());

        // Exactly one file must be in CVFILE under external storage, named CVDocument followed by
        // anything and ".pdf".
        File[] saved = new File(Environment.getExternalStorageDirectory(), "CVFILE").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("CVDocument.*\\.pdf"));
        try (PDDocument cv = PDDocument.load(saved[0])) {
            String text = new PDFTextStripper().getText(cv);
            assertTrue(text, text.contains("JOHN") && text.contains("SMITH") && text.contains("Android Studio"));
            // The two upper-case texts checked here must not appear anywhere in the CV's text.
            assertFalse(text, text.contains("MARTIN") || text.contains("HANJAMAN"));

            PDAcroForm form = cv.getDocumentCatalog().getAcroForm();
            // Each form field is read back to confirm the value typed on the matching stepper
            // field reached it.
            assertEquals("555-0100", form.getField("phoneNumber").getValueAsString());
            assertEquals("Android Developer", form.getField("jobDesc").getValueAsString());
            assertEquals("Builds apps", form.getField("profileDesc").getValueAsString());
            assertEquals("Acme", form.getField("companyOne").getValueAsString());
            assertEquals("+2/Undergrad", form.getField("schoolDegreeOne").getValueAsString());
            assertEquals("Computing", form.getField("schoolDescTwo").getValueAsString());
            assertEquals("Gradle", form.getField("skillFive").getValueAsString());

            PDPage page = cv.getPage(0);
            // The first XObject on page one is taken to be the photo, which is why its width is
            // compared with 40.
            PDImageXObject image = (PDImageXObject) page.getResources().getXObject(
                    page.getResources().getXObjectNames().iterator().next());
            assertEquals(40, image.getWidth());
            PDFStreamParser parser = new PDFStreamParser(page);
            parser.parse();
            List<Object> tokens = parser.getTokens();
            List<Integer> widths = new ArrayList<>();
            for (int j = 0; j < tokens.size(); j++) {
                if (tokens.get(j) instanceof Operator && ((Operator) tokens.get(j)).getName().equals("re")) {
                    // A PDF "re" operator takes x, y, width and height, so the width is the
                    // operand two tokens before it.
                    widths.add(((COSNumber) tokens.get(j - 2)).intValue());
                }
            }
            // One rectangle per skill bar, in drawing order, for the ratings set above.
            assertEquals(List.of(26, 78, 130, 104, 52), widths);
        }
    }

    @Test
    public void submitWithoutPhotoAsksForOneAndKeepsSubmit() {
        SecondActivity activity = openFromCompletedStepper();
        activity.findViewById(R.id.btn_submit).performClick();

        assertEquals("You must select a picture", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_submit).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_linear_layout).getVisibility());
    }

    @Test
    public void photoWithNoPathOnTheDeviceIsNotTakenForOne() throws Exception {
        // The file does not exist, so the provider reports a null DATA path, and the activity must
        // treat that as no photo at all.
        SecondActivity activity = openAndPickPhoto(new File("not-on-this-device.jpg"));
        activity.findViewById(R.id.btn_submit).performClick();

        assertEquals("You must select a picture", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cvThatCannotBeSavedSaysSoAndGivesSubmitBack() throws Exception {
        SecondActivity activity = openAndPickPhoto(photo());
        // A file where the CV folder goes: storage that cannot take the CV.
        new File(Environment.getExternalStorageDirectory(), "CVFILE").createNewFile();
        activity.findViewById(R.id.btn_submit).performClick();
        // Submit becoming visible again marks that the failed save has finished.
        idleUntil(() -> activity.findViewById(R.id.btn_submit).getVisibility() == View.VISIBLE);

        assertEquals("The CV could not be created", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_linear_layout).getVisibility());
        // No dialog fragment was added, so no success message was shown.
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }
}
