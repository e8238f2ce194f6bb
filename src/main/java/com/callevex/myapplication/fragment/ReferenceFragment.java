/*
 * Shows a dialog form for one reference (name, title, email and phone). When Done is pressed, it
 * publishes the values on RxBus as a ReferenceModel and closes. Any code subscribed to the bus,
 * such as ProfessionalFragment after "Yes", receives the event. No field is required, so empty
 * values are published as empty strings.
 */
package com.callevex.myapplication.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.callevex.myapplication.R;
import com.callevex.myapplication.RxBus;

public class ReferenceFragment extends DialogFragment {

    private EditText refName, refTitle, refEmail, refPhone;
    private Button button;
    private boolean status;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_reference, container, false);

        refName = view.findViewById(R.id.et_ref_name);
        refTitle = view.findViewById(R.id.et_ref_title);
        refEmail = view.findViewById(R.id.et_ref_email);
        refPhone = view.findViewById(R.id.et_ref_phone);
        button = view.findViewById(R.id.button_done);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        button.setOnClickListener(v -> {
            status = true;
            String title = refTitle.getText().toString();
            // The name is upper-cased in the default locale, so "jane doe" becomes "JANE DOE". The
            // empty check keeps substring(0,1) from throwing on an empty title, and "mANAGER"
            // becomes "Manager".
            RxBus.publish(new ReferenceModel(
                    refName.getText().toString().toUpperCase(),
                    // capitalize the first letter of the title
                    title.isEmpty() ? title : title.substring(0,1).toUpperCase()+title.substring(1).toLowerCase(),
                    refEmail.getText().toString(),
                    refPhone.getText().toString()));
            // The dialog closes only after the event has been handed to RxBus.
            dismiss();
        });
    }

    /**
     * Event type that subscribers pick out with instanceof. As an inner class, each instance is
     * tied to the dialog fragment that created it.
     */
    public class ReferenceModel {
        private String refName, refTitle, refEmail, refPhone;

        public ReferenceModel(String refName, String refTitle, String refEmail, String refPhone) {
            this.refName = refName;
            this.refTitle = refTitle;
            this.refEmail = refEmail;
            this.refPhone = refPhone;
        }

        public String getRefName() {
            return refName;
        }

        public void setRefName(String refName) {
            this.refName = refName;
        }

        public String getRefTitle() {
            return refTitle;
        }

        public void setRefTitle(String refTitle) {
            this.refTitle = refTitle;
        }

        public String getRefEmail() {
            return refEmail;
        }

        public void setRefEmail(String refEmail) {
            this.refEmail = refEmail;
        }

        public String getRefPhone() {
            return refPhone;
        }

        public void setRefPhone(String refPhone) {
            this.refPhone = refPhone;
        }
    }
}
