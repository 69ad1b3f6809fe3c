/*
 * One class plays both roles, chosen by whether its intent carries data. Without data, the
 * instance only runs the picker loop. With data, it adds GeneratingFragment under GENERATING_TAG
 * and never picks.
 */
package com.talderex.photocrafter.Activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.talderex.photocrafter.Controller.GeneratingFragment;

/**
 * The launcher: lets the user pick an image with the system picker and opens a GeneratingActivity
 * with it, which hosts GeneratingFragment. When that one finishes ("load another image", an error,
 * back), the picker opens again; leaving the picker leaves the app.
 */
public class GeneratingActivity extends AppCompatActivity {

    public static final String GENERATING_TAG = "GeneratingFragment";
    private static final int PICK_IMAGE = 1;
    private static final int SHOW_IMAGE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the fragment and a pending picker result
        // still arrives, so neither the picker nor the fragment is started a second time.
        if (savedInstanceState == null) {
            if (getIntent().getData() == null)
                pickImage();
            else
                getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, GeneratingFragment.newInstance(getIntent().getData().toString()), GENERATING_TAG)
                        .commit();
        }
    }

    private void pickImage() {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A pick counts only with RESULT_OK and a non-null URI. The read grant passes the
        // permission for that URI on to the new instance.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null)
            startActivityForResult(new Intent(this, GeneratingActivity.class).setData(data.getData())
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), SHOW_IMAGE);
        else if (requestCode == PICK_IMAGE)
            finish();
        else if (requestCode == SHOW_IMAGE)
            pickImage();
    }
}
