/*
 * Builds a one-page PDF CV from a bundled form template. The data comes from several places:
 * personal, education and reference text from the launching intent, professional details from an
 * event bus, five skill names typed on screen and a picked profile photo. Picking a photo stores
 * its file, the seek bars store bar widths, and the submit button calls createCv, which runs the
 * PDF work on an io thread through getCvObserver. That work draws the photo and skill bars, swaps
 * placeholder words with replaceText, fills form fields through the setFields family and saves
 * into a CVFILE folder on external storage. The outcome is reported back on the main thread as a
 * success dialog or an error toast, and PDFBox is initialised in onStart before any of this can
 * run.
 */
package com.callevex.myapplication;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.bosphere.stepslider.StepSlider;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.callevex.myapplication.fragment.ProfessionalFragment;
import com.callevex.myapplication.fragment.SuccessFragment;
import com.callevex.myapplication.viewmodel.ReferenceViewModel;
import com.squareup.picasso.Picasso;
import com.tom_roush.pdfbox.contentstream.operator.Operator;
import com.tom_roush.pdfbox.cos.COSArray;
import com.tom_roush.pdfbox.cos.COSBase;
import com.tom_roush.pdfbox.cos.COSDictionary;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.cos.COSString;
import com.tom_roush.pdfbox.pdfparser.PDFStreamParser;
import com.tom_roush.pdfbox.pdfwriter.ContentStreamWriter;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDDocumentCatalog;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.common.PDStream;
import com.tom_roush.pdfbox.pdmodel.graphics.color.PDColor;
import com.tom_roush.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAppearanceCharacteristicsDictionary;
import com.tom_roush.pdfbox.pdmodel.interactive.form.PDAcroForm;
import com.tom_roush.pdfbox.pdmodel.interactive.form.PDTextField;
import com.tom_roush.pdfbox.text.PDFTextStripper;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SecondActivity extends AppCompatActivity {
    private static final String TAG = "SecondActivity";
    private Observable observable;
    private Handler handler;
    private Completable completable;
    /**
     * Subscription to RxBus made in onCreate; onDestroy disposes it.
     */
    private Disposable disposable;
    private Context context;
    private EditText etName, etSurname, etPhone, etEmail, editTextAddress1, etWebsite, etDesc,
            etCompName1, etCompName2, etCompName3, etJobName1, etJobName2, etJobName3, etJobDesc1, etJobDesc2, etJobDesc3, etSchoolName1,
            etSchoolName2, etSchoolQual1, etSchoolQual2, etSchoolDesc1, etSchoolDesc2, etTitle, skill0, skill1, skill2, skill3, skill4;
    private ImageView profilePicture;
    private LinearLayout linearLayout;
    private Button button, imgButton;
    private TextView progress;
    String imagePath;
    private StepSlider stepSlider;
    private FloatingActionButton floatingActionButton;
    private Bundle bundle;
    private SeekBar seekBar0,seekBar1,seekBar2,seekBar3,seekBar4;
    /**
     * imageFile is the file behind the picked photo; onActivityResult sets it and the submit
     * button requires it to be non-null before createCv reads it.
     */
    private File imageFile, newFile;
    /**
     * Read from the intent extras in onCreate; they are null when an extra is absent, and
     * replaceText then leaves the matching template placeholder in place.
     */
    private String name, surname, title, address, phone, email, website, personalDesc;
    /**
     * These stay null until the event bus delivers a ProfessionalFragment.ProfessionalModel, so a
     * CV built before that passes null to these form fields.
     */
    private String company1, job1, jobDesc1, company2, job2, jobDesc2, company3, job3, jobDesc3;
    private String school1, schoolQual1, schoolDesc1, school2, schoolQual2, schoolDesc2;
    private String refName, refDesignation, refPhone, refEmail;
    /**
     * photoNotAdded is set by onActivityResult for any request code other than 101 and blocks the
     * submit button. progressFlag becomes true only after onNext saves the PDF, and onComplete
     * reads it to choose between the success dialog and the error toast.
     */
    private boolean photoNotAdded ,progressFlag;
    private PDDocumentCatalog pdDocumentCatalog;
    /**
     * Form of the loaded template, assigned in onNext before any setFields call; every field
     * helper looks its field up through it.
     */
    private PDAcroForm pdAcroForm;
    private static PDDocument _pdfDocument;
    PDFTextStripper textStripper;
    private Disposable disposableRx;
    ProgressBar progressBar;
    private ReferenceViewModel referenceViewModel;
    /**
     * Widths in PDF points of the five skill bars drawn in onNext; 130 is the width used when a
     * seek bar is never moved, and seekProgress0 to seekProgress4 overwrite them.
     */
    private int seekbar0Value = 130;
    private int seekbar1Value = 130;
    private int seekbar2Value = 130;
    private int seekbar3Value = 130;
    private int seekbar4Value = 130;
    public static final Subject<String> subject = PublishSubject.create();
    AssetManager assetManager;
    /**
     * Replaces placeholder text on every page by rewriting content stream tokens, and returns the
     * same document it was given. A null or empty search or replacement returns the document
     * untouched, so a missing extra leaves the template word as it is. Each page's content is
     * parsed into operands and operators, matching strings are edited in place, and the tokens are
     * written back as one compressed stream that becomes the page's content.
     */
    private static PDDocument replaceText(PDDocument document, String searchString, String replacement) throws IOException {
        if (StringUtils.isEmpty(searchString) || StringUtils.isEmpty(replacement)) {
            return document;
        }
        for (PDPage page : document.getPages()) {
            PDFStreamParser parser = new PDFStreamParser(page);
            parser.parse();
            List<Object> tokens = parser.getTokens();
            // Tokens list operands before their operator, so an operator at index j finds its
            // operand at j - 1.
            for (int j = 0; j < tokens.size(); j++) {
                Object next = tokens.get(j);
                if (next instanceof Operator) {
                    Operator op = (Operator) next;
                    //Tj and TJ are the two operators that display strings in a PDF
                    if (op.getName().equals("Tj")) {
                        // For Tj the operand just before the operator is a single string.
                        // replaceFirst treats searchString as a regular expression and replaces
                        // only its first match; a $ or backslash in replacement is read as a group
                        // reference or escape. The new bytes use the platform default charset.
                        COSString previous = (COSString) tokens.get(j - 1);
                        String string = previous.getString();
                        string = string.replaceFirst(searchString, replacement);
                        previous.setValue(string.getBytes());
                    } else if (op.getName().equals("TJ")) {
                        // For TJ the operand is an array mixing strings with spacing numbers, so a
                        // word such as MARTIN may be split across several strings.
                        COSArray previous = (COSArray) tokens.get(j - 1);
                        String flatString = "";
                        int prevIndex = 0;
                        // prevIndex starts at 0 while j stays fixed during this loop, so the first
                        // string element starts flatString and each later string is appended to
                        // it; numbers are skipped. Example: [(MAR) -20 (TIN)] flattens to MARTIN.
                        for (int k = 0; k < previous.size(); k++) {
                            COSBase arrElement = previous.getObject(k);
                            if (arrElement instanceof COSString) {
                                COSString cosString = (COSString) arrElement;
                                String string = cosString.getString();
                                if (j == prevIndex) {
                                    flatString += string;
                                } else {
                                    prevIndex = j;
                                    flatString = string;
                                }
                            }
                        }
                        // Only a whole-array match counts: the trimmed concatenation must equal
                        // searchString exactly. On a match, element 0 takes the replacement and
                        // every later element is removed, working from the end back to index 1. So
                        // [(MAR) -20 (TIN)] with replacement Anna becomes [(Anna)], losing the
                        // spacing numbers. Element 0 is cast to COSString, so a matching array has
                        // to start with a string.
                        if (searchString.equals(flatString.trim())) {
                            ((COSString) previous.getObject(0)).setValue(replacement.getBytes());
                            for (int k = previous.size() - 1; k > 0; k--) {
                                previous.remove(k);
                            }
                        }
                    }
                }
            }
            // now that the tokens are updated we will replace the page content stream.
            PDStream updatedStream = new PDStream(document);
            // FLATE_DECODE compresses the rewritten tokens; closing the output stream flushes the
            // compressed data before the stream is attached to the page.
            OutputStream out = updatedStream.createOutputStream(COSName.FLATE_DECODE);
            ContentStreamWriter tokenWriter = new ContentStreamWriter(out);
            tokenWriter.writeTokens(tokens);
            out.close();
            // setContents makes this single stream the page's content, in place of every stream
            // the parser read, including any appended earlier.
            page.setContents(updatedStream);
        }
        return document;
    }
    /**
     * Walks the same tokens as replaceText but matches inside each string element separately. Tj
     * strings and every string in a TJ array have search applied as a regular expression,
     * replacing all matches when replaceAll is true and only the first otherwise. A word split
     * across TJ elements, such as (MAR) and (TIN), is therefore not matched here.
     */
    private static void searchReplace(String search, String replace,
                                      String pdfFileName, boolean replaceAll, PDDocument document) throws IOException {

        for (PDPage page : document.getDocumentCatalog().getPages()) {
            PDFStreamParser parser = new PDFStreamParser(page);
            parser.parse();

            List<Object> tokens = parser.getTokens();
            for (int j = 0; j < tokens.size(); j++) {
                Object next = tokens.get(j);
                if (!(next instanceof Operator)) {
                    continue;
                }

                Operator op = (Operator) next;
                //Tj and TJ are the two operators that display
                //strings in a PDF
                if (op.getName().equals("Tj")) {
                    COSString previous = (COSString) tokens.get(j - 1);
                    String string = previous.getString();
                    string = (replaceAll)
                            ? string.replaceAll(search, replace)
                            : string.replaceFirst(search, replace);
                    previous.setValue(string.getBytes());
                } else if (op.getName().equals("TJ")) {
                    COSArray previous = (COSArray) tokens.get(j - 1);
                    for (int k = 0; k < previous.size(); k++) {
                        COSBase arrElement = previous.getObject(k);
                        if (!(arrElement instanceof COSString)) {
                            continue;
                        }
                        COSString cosString = (COSString) arrElement;
                        String string = cosString.getString();
                        string = (replaceAll)
                                ? string.replaceAll(search, replace)
                                : string.replaceFirst(search, replace);
                        cosString.setValue(string.getBytes());
                    }
                }
            }

            // now that the tokens are updated we will replace the page content stream.
            PDStream updatedStream = new PDStream(document);
            // No filter is given, so unlike replaceText the new content stream is stored
            // uncompressed.
            OutputStream out = updatedStream.createOutputStream();
            ContentStreamWriter tokenWriter = new ContentStreamWriter(out);
            tokenWriter.writeTokens(tokens);
            out.close();
            page.setContents(updatedStream);
        }
    }
    /**
     * Reads the intent extras, subscribes to the event bus for professional details, looks up the
     * views and wires the photo picker, the five seek bars and the submit button.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        progress = findViewById(R.id.text_view_progress);
        linearLayout = findViewById(R.id.progress_linear_layout);
        // Extras come from the screen that started this one, keyed by CvActivity constants; with
        // no extras the personal, school and reference fields stay null.
        bundle = getIntent().getExtras();

        if (bundle != null) {
            name = bundle.getString(CvActivity.KEY_NAME);
            surname = bundle.getString(CvActivity.KEY_SURNAME);
            address = bundle.getString(CvActivity.KEY_ADDRESS);
            title = bundle.getString(CvActivity.KEY_TITLE);
            website = bundle.getString(CvActivity.KEY_WEBSITE);
            phone = bundle.getString(CvActivity.KEY_PHONE);
            email = bundle.getString(CvActivity.KEY_EMAIL);
            school1 = bundle.getString(CvActivity.KEY_SCHOOL1);
            schoolQual1 = bundle.getString(CvActivity.KEY_SCHOOL_QUAL1);
            schoolDesc1 = bundle.getString(CvActivity.KEY_SCHOOL_DESC1);
            school2 = bundle.getString(CvActivity.KEY_SCHOOL2);
            schoolQual2 = bundle.getString(CvActivity.KEY_SCHOOL_QUAL2);
            schoolDesc2 = bundle.getString(CvActivity.KEY_SCHOOL_DESC2);
            refName = bundle.getString(CvActivity.KEY_REF_NAME);
            refDesignation = bundle.getString(CvActivity.KEY_REF_TITLE);
            refEmail = bundle.getString(CvActivity.KEY_REF_EMAIL);
            refPhone = bundle.getString(CvActivity.KEY_REF_PHONE);
            skill0 = findViewById(R.id.skill0);
            skill1 = findViewById(R.id.skill1);
            skill2 = findViewById(R.id.skill2);
            skill3 = findViewById(R.id.skill3);
            skill4 = findViewById(R.id.skill4);
            seekBar0 = findViewById(R.id.seekBar_luminosite_0);
            seekBar1 = findViewById(R.id.seekBar_luminosite_1);
            seekBar2 = findViewById(R.id.seekBar_luminosite_2);
            seekBar3 = findViewById(R.id.seekBar_luminosite_3);
            seekBar4 = findViewById(R.id.seekBar_luminosite_4);
        }
        // Professional details arrive from ProfessionalFragment through RxBus rather than through
        // the intent; items of any other type are ignored. The fields set here are read later by
        // onNext on the io thread, so whatever has arrived by the time submit is pressed goes into
        // the CV.
        disposable = RxBus.subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (o instanceof ProfessionalFragment.ProfessionalModel) {
                    ProfessionalFragment.ProfessionalModel item = (ProfessionalFragment.ProfessionalModel) o;
                    personalDesc = item.getPersonalDesc();
                    company1 = item.getCompanyName1();
                    job1 = item.getJobTitle1();
                    jobDesc1 = item.getJobDesc1();
                    company2 = item.getCompanyName2();
                    job2 = item.getJobTitle2();
                    jobDesc2 = item.getJobDesc2();
                    job3 = item.getJobTitle3();
                    company3 = item.getCompanyName3();
                    jobDesc3 = item.getJobDesc3();
                    Log.d(TAG, "PERSONAL= " + personalDesc);
                    Log.d(TAG, "JOB= " + job1);
                }
            }
        });

        Log.d(TAG, "NAME= " + name);
        Log.d(TAG, "SURNAME= " + surname);
        Log.d(TAG, "School1 =" + school1);
        etName = findViewById(R.id.et_name);
        button = findViewById(R.id.btn_submit);
        floatingActionButton = findViewById(R.id.btn_picture);
        editTextAddress1 = findViewById(R.id.et_address_1);
        etWebsite = findViewById(R.id.et_address_2);
        etPhone = findViewById(R.id.et_phone);
        etSurname = findViewById(R.id.et_surname);
        etEmail = findViewById(R.id.et_email);
        etDesc = findViewById(R.id.et_description);
        etCompName1 = findViewById(R.id.et_company_name);
        etCompName2 = findViewById(R.id.et_company_name_2);
        etCompName3 = findViewById(R.id.et_company_name_3);
        etJobName1 = findViewById(R.id.et_company_job);
        etJobName2 = findViewById(R.id.et_company_job_2);
        etJobName3 = findViewById(R.id.et_company_job_3);
        etJobDesc1 = findViewById(R.id.et_company_job_desc);
        etJobDesc2 = findViewById(R.id.et_company_job_desc_2);
        etJobDesc3 = findViewById(R.id.et_company_job_desc_3);
        etSchoolName1 = findViewById(R.id.et_school_name_1);
        etSchoolQual1 = findViewById(R.id.et_school_degree_1);
        etSchoolDesc1 = findViewById(R.id.et_school_job_desc_1);
        etSchoolName2 = findViewById(R.id.et_school_name_2);
        etSchoolQual2 = findViewById(R.id.et_school_degree_2);
        etSchoolDesc2 = findViewById(R.id.et_school_job_desc_2);
        etTitle = findViewById(R.id.et_title);
        profilePicture = findViewById(R.id.profile_pic);
        progressBar = findViewById(R.id.progress_bar);

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK is limited to images and shown in a chooser; request code 101 is
                // what onActivityResult checks to recognise the result.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 101);
            }
        });

        // Each seek bar's progress is mapped to the width of its bar in the PDF by the matching
        // seekProgress method on every change, so the last position before submit is the one
        // drawn.
        seekBar0.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                Log.d(TAG, "SEEK VALUE= " + i);
                seekProgress0(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                Log.d(TAG, "SEEK VALUE= " + i);
                seekProgress1(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                Log.d(TAG, "SEEK VALUE= " + i);
                seekProgress2(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                Log.d(TAG, "SEEK VALUE= " + i);
                seekProgress3(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBar4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                Log.d(TAG, "SEEK VALUE= " + i);
                seekProgress4(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The CV is built only after a photo has been picked and resolved to a file; otherwise a
        // toast asks for one. The button is hidden while building, and onComplete shows it again
        // only on failure.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!photoNotAdded && imageFile != null) {
                    button.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.VISIBLE);
                    progressBar.setIndeterminate(true);
                    createCv();
                } else {
                    Toast.makeText(getApplicationContext(), "You must select a picture", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Maps progress to a bar width in steps of 20 units: 0-19 gives 26, 20-39 gives 52, 40-59
     * gives 78, 60-79 gives 104 and 80-119 gives 130. Values of 120 or more fall to the default of
     * 78. Example: progress 45 gives 45 / 20 = 2, so the bar is 78 points wide. The widths grow in
     * steps of 26, up to 130.
     */
    private void seekProgress0(int i) {
        switch (i / 20) {

            case 0:
                seekbar0Value = 26;
                break;
            case 1:
                seekbar0Value = 52;
                break;
            case 2:
                seekbar0Value = 78;
                break;

            case 3:
                seekbar0Value = 104;
                break;
            case 4:
                seekbar0Value = 130;
                break;
            case 5:
                seekbar0Value = 130;
                break;
            default:
                seekbar0Value = 78;
        }
    }

    /**
     * Same mapping as seekProgress0, for the second bar; for example progress 70 gives 70 / 20 = 3
     * and a width of 104.
     */
    private void seekProgress1(int i) {
        switch (i / 20) {

            case 0:
                seekbar1Value = 26;
                break;
            case 1:
                seekbar1Value = 52;
                break;
            case 2:
                seekbar1Value = 78;
                break;

            case 3:
                seekbar1Value = 104;
                break;
            case 4:
                seekbar1Value = 130;
                break;
            case 5:
                seekbar1Value = 130;
                break;
            default:
                seekbar1Value = 78;
        }
    }

    /**
     * Same mapping as seekProgress0, for the third bar; for example progress 10 gives 10 / 20 = 0
     * and a width of 26.
     */
    private void seekProgress2(int i) {
        switch (i / 20) {

            case 0:
                seekbar2Value = 26;
                break;
            case 1:
                seekbar2Value = 52;
                break;
            case 2:
                seekbar2Value = 78;
                break;

            case 3:
                seekbar2Value = 104;
                break;
            case 4:
                seekbar2Value = 130;
                break;
            case 5:
                seekbar2Value = 130;
                break;
            default:
                seekbar2Value = 78;
        }
    }

    /**
     * Same mapping as seekProgress0, for the fourth bar; for example progress 100 gives 100 / 20 =
     * 5 and a width of 130.
     */
    private void seekProgress3(int i) {
        switch (i / 20) {

            case 0:
                seekbar3Value = 26;
                break;
            case 1:
                seekbar3Value = 52;
                break;
            case 2:
                seekbar3Value = 78;
                break;

            case 3:
                seekbar3Value = 104;
                break;
            case 4:
                seekbar3Value = 130;
                break;
            case 5:
                seekbar3Value = 130;
                break;
            default:
                seekbar3Value = 78;
        }
    }

    /**
     * Same mapping as seekProgress0, for the fifth bar; for example progress 25 gives 25 / 20 = 1
     * and a width of 52.
     */
    private void seekProgress4(int i) {
        switch (i / 20) {

            case 0:
                seekbar4Value = 26;
                break;
            case 1:
                seekbar4Value = 52;
                break;
            case 2:
                seekbar4Value = 78;
                break;

            case 3:
                seekbar4Value = 104;
                break;
            case 4:
                seekbar4Value = 130;
                break;
            case 5:
                seekbar4Value = 130;
                break;
            default:
                seekbar4Value = 78;
        }
    }

    /**
     * Observable.just emits one item and then completes, so onNext in getCvObserver builds the PDF
     * once and onComplete follows. subscribeOn(Schedulers.io()) moves the subscription, and with
     * it onNext, doOnComplete and onComplete, off the main thread. The doOnComplete action runs
     * before the observer's onComplete, so hiding the progress layout is posted before the dialog
     * or toast.
     */
    private void createCv() {
        observable = Observable.just("a");
        observable.doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                // This runs on the io thread, and views may only be touched on the main thread.
                runOnUiThread(() -> linearLayout.setVisibility(View.GONE));
            }
        }).subscribeOn(Schedulers.io()).subscribe(getCvObserver());

    }

    /**
     * The observer's onNext does all the PDF work and reports success only through progressFlag,
     * which onComplete then turns into the visible result.
     */
    private Observer getCvObserver() {
        return new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            // This runs on the io scheduler because createCv subscribes on Schedulers.io(). The
            // PDF load, edit and save are all done here, off the main thread.
            @Override
            public void onNext(Object o) {

                Log.d(TAG, "IS ON MAIN THREAD?" + (Looper.myLooper() == Looper.getMainLooper()));
                PDAnnotationWidget pdAnnotationWidget;
                PDAnnotationWidget pdAnnotationWidget2;
                PDAnnotationWidget pdAnnotationWidget3;
                PDAnnotationWidget pdAnnotationWidget4;
                PDAnnotationWidget pdAnnotationWidget5;

                PDRectangle pdRectangle;
                PDRectangle pdRectangle2;
                PDRectangle pdRectangle3;
                PDRectangle pdRectangle4;
                PDRectangle pdRectangle5;
                try {
                    Log.d(TAG, "IS ON MAIN THREAD?" + (Looper.myLooper() == Looper.getMainLooper()));

                    // Output goes into a CVFILE folder at the root of external storage, created on
                    // first use; writing there relies on the WRITE_EXTERNAL_STORAGE permission
                    // requested in onResume.
                    File extr = Environment.getExternalStorageDirectory();
                    File folder = new File(extr, "/CVFILE");
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    // createTempFile inserts a generated part between CVDocument and .pdf, so each
                    // build writes a new file instead of overwriting the previous one.
                    File file = File.createTempFile("CVDocument", ".pdf", folder);

                    // The template is the raw resource resume_2, and only its first page is drawn
                    // on.
                    PDDocument pdDocument = PDDocument.load(getResources().openRawResource(R.raw.resume_2));
                    PDPage pdPage = pdDocument.getPage(0);
                    // The image format is chosen from the extension of imageFile.
                    PDImageXObject pdImageXObject = PDImageXObject.createFromFileByExtension(imageFile, pdDocument);
                    // The two true flags open the page in append mode with compression, so the new
                    // drawing comes after the template's own content and is painted over it.
                    PDPageContentStream pdPageContentStream = new PDPageContentStream(pdDocument, pdPage, true, true);
                    // PDF coordinates start at the bottom-left and are in points: the photo's
                    // lower-left corner sits at (32, 673) and it is scaled to 142 by 140.
                    pdPageContentStream.drawImage(pdImageXObject, 32, 673, 142, 140);
                    System.out.println("IMAGE INSERTED");
                    pdPageContentStream.setNonStrokingColor(0,0,0);
                    // Five filled black bars, one per skill, each 5.627 points high, start near x
                    // 37 and step down about 36 points per row, from y 386.612 to 243.269. Only
                    // the widths vary, taken from seekbar0Value to seekbar4Value. Example: the
                    // second seek bar at progress 30 makes the second bar 52 points wide.
                    pdPageContentStream.addRect(37.6553f,386.612f,seekbar0Value,5.627f);
                    pdPageContentStream.fill();

                    pdPageContentStream.setNonStrokingColor(0,0,0);
                    pdPageContentStream.addRect(37.4202f,350.612f,seekbar1Value,5.627f);
                    pdPageContentStream.fill();

                    pdPageContentStream.setNonStrokingColor(0,0,0);
                    pdPageContentStream.addRect(37.2222f,315.132f,seekbar2Value,5.627f);
                    pdPageContentStream.fill();

                    pdPageContentStream.setNonStrokingColor(0,0,0);
                    pdPageContentStream.addRect(37.3961f,279.485f,seekbar3Value,5.627f);
                    pdPageContentStream.fill();

                    pdPageContentStream.setNonStrokingColor(0,0,0);
                    pdPageContentStream.addRect(37.5941f,243.269f,seekbar4Value,5.627f);
                    pdPageContentStream.fill();
                    // Closing finishes the appended stream before replaceText parses the page
                    // content and rewrites it.
                    pdPageContentStream.close();

                    // Template placeholder words are swapped for the name and surname, and a fixed
                    // skill word for another fixed one; a null or empty name or surname leaves its
                    // placeholder visible.
                    pdDocument = replaceText(pdDocument, "MARTIN", name);
                    pdDocument = replaceText(pdDocument, "HANJAMAN", surname);
                    pdDocument = replaceText(pdDocument, "Photoshop", "Android Studio");

                    // pdAcroForm has to be assigned here, before the setFields calls below,
                    // because every helper looks its field up through it.
                    pdDocumentCatalog = pdDocument.getDocumentCatalog();
                    pdAcroForm = pdDocumentCatalog.getAcroForm();
                    // PHONE SETUP
                    setFields(phone, "phoneNumber");
                    Log.d(TAG,"PHONE= " + phone);
                    //ADDRESS SETUP
                    setFields(address, "address");

                    // EMAIL SETUP
                    setFields(email, "email");

                    // WEBSITE SETUP
                    setFields(website, "website");
                    // FIRST JOB SETUp
                    setFields(job1, "jobOne");
                    //FIRST COMPANY SETUP
                    setFields(company1, "companyOne");
                    //FIRST JOB DESC SETUP
                    setFields(jobDesc1, "jobDescOne");
                    //SECOND JOB SETUP
                    setFields(job2, "jobTwo");
                    //SECOND COMPANY SETUP
                    setFields(company2, "companyTwo");
                    // SECOND JOB DESC SETUP
                    setFields(jobDesc2, "jobDescTwo");
                    // THIRD JOB SETUP
                    setFields(job3, "jobThree");
                    //THIRD COMPANY SETUP
                    setFields(company3, "companyThree");
                    //THIRD JOB DESCSETUP
                    setFields(jobDesc3, "jobDescThree");
                    //SCHOOL 1 SETUP
                    setFields(school1, "schoolOne");
                    //SCHOOL QUALIFICATION 1 SETUP
                    setFields(schoolQual1, "schoolDegreeOne");
                    //SCHOOL DESCRIPTION 1 SETUP
                    setFields(schoolDesc1, "schoolDescOne");
                    // SCHOOL2 SETUP
                    setFields(school2, "schoolTwo");
                    //SCHOOL QUALIFICATION 2 SETUP
                    setFields(schoolQual2, "schoolDegreeTwo");
                    //SCHOOL DESCRIPTION 2 SETUP
                    setFields(schoolDesc2, "schoolDescTwo");
                    //USER PROFILE SETUP
                    setFields(personalDesc, "profileDesc");
                    //JOB DESCRIPTION SETUP
                    setFields(title, "jobDesc");

                    // SETUP REFERENCES INFO
                    setFieldsRef(refName, "refName");
                    // Reference values come straight from the intent extras, so a missing extra is
                    // passed on as null.
                    setFieldsRef(refDesignation, "refDesignation");
                    setFieldsRef(refPhone, "refPhone");
                    setFieldsRef(refEmail, "refEmail");

                    //SKILLS SETUP
                    setFieldsEditText(skill0,"skillOne");
                    // Skill names are read from the on-screen skill inputs at build time, not from
                    // the intent.
                    setFieldsEditText(skill1,"skillTwo");
                    setFieldsEditText(skill2,"skillThree");
                    setFieldsEditText(skill3,"skillFour");
                    setFieldsEditText(skill4,"skillFive");

                    // The five rating fields are only made visible and read-only, and no value is
                    // set; their widget rectangles are logged with height and width. getField must
                    // return a PDTextField with at least one widget, or the cast or get(0) throws
                    // an unchecked exception that the IOException catch below does not handle.
                    PDTextField rated_0 = (PDTextField) pdAcroForm.getField("skillRatingOne");
                    pdAnnotationWidget = rated_0.getWidgets().get(0);
                    pdAnnotationWidget.setHidden(false);
                    rated_0.setReadOnly(true);

                    pdRectangle = pdAnnotationWidget.getRectangle();
                    Log.d(TAG, "POSITION RECTANGLE= " + pdRectangle);
                    Log.d(TAG, "HEIGHT RECTANGLE= " + pdAnnotationWidget.getRectangle().getHeight());
                    Log.d(TAG, "WIDTH RECTANGLE= " + pdAnnotationWidget.getRectangle().getWidth());

                    PDTextField rated_1 = (PDTextField) pdAcroForm.getField("skillRatingTwo");
                    pdAnnotationWidget2 = rated_1.getWidgets().get(0);
                    pdAnnotationWidget2.setHidden(false);
                    rated_1.setReadOnly(true);

                    pdRectangle2 = pdAnnotationWidget2.getRectangle();
                    Log.d(TAG, "POSITION RECTANGLE2= " + pdRectangle2);
                    Log.d(TAG, "HEIGHT RECTANGLE2= " + pdAnnotationWidget2.getRectangle().getHeight());
                    Log.d(TAG, "WIDTH RECTANGLE2= " + pdAnnotationWidget2.getRectangle().getWidth());

                    PDTextField rated_2 = (PDTextField) pdAcroForm.getField("skillRatingThree");
                    pdAnnotationWidget3 = rated_2.getWidgets().get(0);
                    pdAnnotationWidget3.setHidden(false);
                    rated_2.setReadOnly(true);

                    pdRectangle3 = pdAnnotationWidget3.getRectangle();
                    Log.d(TAG, "POSITION RECTANGLE3= " + pdRectangle3);
                    Log.d(TAG, "HEIGHT RECTANGLE3= " + pdAnnotationWidget3.getRectangle().getHeight());
                    Log.d(TAG, "WIDTH RECTANGLE3= " + pdAnnotationWidget3.getRectangle().getWidth());

                    PDTextField rated_3 = (PDTextField) pdAcroForm.getField("skillRatingFour");
                    pdAnnotationWidget4 = rated_3.getWidgets().get(0);
                    pdAnnotationWidget4.setHidden(false);
                    rated_3.setReadOnly(true);

                    pdRectangle4 = pdAnnotationWidget4.getRectangle();
                    Log.d(TAG, "POSITION RECTANGLE4= " + pdRectangle4);
                    Log.d(TAG, "HEIGHT RECTANGLE4= " + pdAnnotationWidget4.getRectangle().getHeight());
                    Log.d(TAG, "WIDTH RECTANGLE4= " + pdAnnotationWidget4.getRectangle().getWidth());

                    PDTextField rated_4 = (PDTextField) pdAcroForm.getField("skillRatingFive");
                    pdAnnotationWidget5 = rated_4.getWidgets().get(0);
                    pdAnnotationWidget5.setHidden(false);
                    rated_4.setReadOnly(true);

                    pdRectangle5 = pdAnnotationWidget5.getRectangle();
                    Log.d(TAG, "POSITION RECTANGLE5= " + pdRectangle5);
                    Log.d(TAG, "HEIGHT RECTANGLE5= " + pdAnnotationWidget5.getRectangle().getHeight());
                    Log.d(TAG, "WIDTH RECTANGLE5= " + pdAnnotationWidget5.getRectangle().getWidth());


                    // Saving writes the finished CV to the temp file. progressFlag is set only
                    // after save and close both succeed, so an IOException anywhere above leaves
                    // it false and onComplete shows the error toast.
                    pdDocument.save(file);
                    pdDocument.close();
                    Log.d(TAG, " onComplete");
                    progressFlag = true;

                } catch (IOException e) {
                    // Only IOException is handled here; the stack trace is printed, onNext returns
                    // normally and the stream still completes.
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(Throwable e) {

            }

            // Runs on the io thread after onNext returns, whether the save worked or not;
            // progressFlag decides which outcome is shown.
            @Override
            public void onComplete() {


                Log.d(TAG, "IS ON MAIN THREAD COMPLETE?" + (Looper.myLooper() == Looper.getMainLooper()));
                // The stream completes on the io thread once onNext has saved the CV, or failed to.
                runOnUiThread(() -> {
                    if (progressFlag) {
                        showSuccessDialog();
                    } else {
                        Toast.makeText(getApplicationContext(), "The CV could not be created", Toast.LENGTH_LONG).show();
                        // Showing the button again lets the user retry after a failure; after a
                        // success it stays hidden.
                        button.setVisibility(View.VISIBLE);
                    }
                });
                Log.d(TAG, "ON COMPLETE");
            }
        };
    }

    /**
     * Shows SuccessFragment as a dialog through the support fragment manager; onComplete calls it
     * on the main thread through runOnUiThread.
     */
    public void showSuccessDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        SuccessFragment alertDialogFragment = new SuccessFragment();
        alertDialogFragment.show(fragmentManager, "optional");


    }

    /**
     * Writes the text currently in view into the template field fieldName, using the same
     * visibility, background, read-only and rich-text steps as setFields.
     */
    private void setField(EditText view, String fieldName) {
        try {
            PDColor white = new PDColor(new float[]{255, 255, 255}, PDDeviceRGB.INSTANCE);
            PDTextField pdTextField = (PDTextField) pdAcroForm.getField(fieldName);
            PDAnnotationWidget pdAnnotationWidget = pdTextField.getWidgets().get(0);
            pdAnnotationWidget.setHidden(false);
            PDAppearanceCharacteristicsDictionary pdAppearance = new PDAppearanceCharacteristicsDictionary(new COSDictionary());
            pdAppearance.setBackground(white);
            pdAnnotationWidget.setAppearanceCharacteristics(pdAppearance);
            pdTextField.setReadOnly(true);
            pdTextField.setRichText(true);
            pdTextField.setValue(view.getText().toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills the template text field fieldName with value. Its first widget is unhidden and given a
     * new appearance-characteristics dictionary with a background colour, the field is made
     * read-only and flagged as rich text, and then the value is set. Only IOException is caught
     * and printed, so later fields are still filled; an unknown field name makes getField return
     * null, and the widget lookup then throws instead.
     */
    private void setFields(String value, String fieldName) {
        try {
            PDColor white = new PDColor(new float[]{255, 255, 255}, PDDeviceRGB.INSTANCE);
            PDTextField pdTextField = (PDTextField) pdAcroForm.getField(fieldName);
            PDAnnotationWidget pdAnnotationWidget = pdTextField.getWidgets().get(0);
            pdAnnotationWidget.setHidden(false);
            PDAppearanceCharacteristicsDictionary pdAppearance = new PDAppearanceCharacteristicsDictionary(new COSDictionary());
            pdAppearance.setBackground(white);
            pdAnnotationWidget.setAppearanceCharacteristics(pdAppearance);
            pdTextField.setReadOnly(true);
            pdTextField.setRichText(true);
            pdTextField.setValue(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as setFields, used for the four reference fields; the result depends only on
     * value and fieldName.
     */
    private void setFieldsRef(String value, String fieldName) {
        try {
            PDColor white = new PDColor(new float[]{255, 255, 255}, PDDeviceRGB.INSTANCE);
            PDTextField pdTextField = (PDTextField) pdAcroForm.getField(fieldName);
            PDAnnotationWidget pdAnnotationWidget = pdTextField.getWidgets().get(0);
            pdAnnotationWidget.setHidden(false);
            PDAppearanceCharacteristicsDictionary pdAppearance = new PDAppearanceCharacteristicsDictionary(new COSDictionary());
            pdAppearance.setBackground(white);
            pdAnnotationWidget.setAppearanceCharacteristics(pdAppearance);
            pdTextField.setReadOnly(true);
            pdTextField.setRichText(true);
            pdTextField.setValue(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as setFields, but the value is the EditText's text at call time; onNext calls it
     * from the io thread for the five skill inputs.
     */
    private void setFieldsEditText(EditText view,String fieldName) {
        try {
            PDColor white = new PDColor(new float[]{255, 255, 255}, PDDeviceRGB.INSTANCE);
            PDTextField pdTextField = (PDTextField) pdAcroForm.getField(fieldName);
            PDAnnotationWidget pdAnnotationWidget = pdTextField.getWidgets().get(0);
            pdAnnotationWidget.setHidden(false);
            PDAppearanceCharacteristicsDictionary pdAppearance = new PDAppearanceCharacteristicsDictionary(new COSDictionary());
            pdAppearance.setBackground(white);
            pdAnnotationWidget.setAppearanceCharacteristics(pdAppearance);
            pdTextField.setReadOnly(true);
            pdTextField.setRichText(true);
            pdTextField.setValue(view.getText().toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the photo chooser started with request code 101. A successful pick shows the photo
     * in profilePicture at 170 by 130 through Picasso and resolves it to imageFile, while a
     * cancelled pick changes nothing. Any other request code sets photoNotAdded, which the submit
     * button checks.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                Log.d(TAG, "REACHED HERE");
                // data.getData() holds the content URI of the chosen image.
                Uri uri = data.getData();
                Picasso.with(getApplicationContext()).load(uri).resize(170, 130).into(profilePicture);
                Log.d(TAG, "IMAGE URI= " + uri);
                // The picked URI is turned into a file path through the media store.
                // PDImageXObject.createFromFileByExtension later reads that file directly. A
                // picture with no path there, as from a cloud provider, leaves no file to submit.
                String path = getPath(uri);
                imageFile = path != null ? new File(path) : null;
            }
        } else {
            photoNotAdded = true;
        }
    }

    /**
     * Resolves a media store URI to a file path through the DATA column, using the first row. It
     * returns null when the resolver gives no cursor, no DATA column, no row or no path.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) return null;
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        // moveToFirst is needed because a fresh cursor sits before its first row; a column index
        // of -1 means the provider has no DATA column.
        String s = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
        cursor.close();
        return s;
    }

    /**
     * PDFBox is set up each time the activity starts, so it is ready before the submit button can
     * trigger createCv.
     */
    @Override
    protected void onStart() {
        super.onStart();
        setup();


    }

    private void setup() {
        // PdfBox-Android needs this initialisation with a context before it loads documents;
        // assetManager keeps the activity's assets.
        PDFBoxResourceLoader.init(getApplicationContext());
        assetManager = getAssets();
    }


    /**
     * Asks for the storage permission each time the screen resumes, until it is granted.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (checkStoragePermission() == false)
            return;

    }

    /**
     * Disposing ends the event-bus subscription made in onCreate, so its consumer stops receiving
     * items once this activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposable.dispose();
    }

    /**
     * Returns true when WRITE_EXTERNAL_STORAGE is held, or on API level 21 or lower, where no
     * check is made. Otherwise it starts a permission request and returns false. The answer
     * arrives through onRequestPermissionsResult, not onActivityResult, so reusing code 101 does
     * not collide with the photo chooser.
     */
    private boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT > 21) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

}
