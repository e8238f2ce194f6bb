package com.callevex.myapplication.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Shown by SecondActivity once the CV's PDF is saved; its button closes it.
 */
public class SuccessFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage("Your CV was created in the CVFILE folder.")
                .setPositiveButton("OK", null)
                .create();
    }
}
