/*
 * Shows a two-button confirmation popup whose text and optional button labels come from the
 * launching intent. OK either shuts the app down or returns RESULT_OK to the caller. The shutdown
 * path is taken when the popup flag extra equals EXIT_CODE: it stops V3 if it is running and
 * finishes the task. The bound back handler returns RESULT_CANCELED instead, so the caller tells
 * the two buttons apart by result code.
 */
package kbc.car.cs.and.co;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import kbc.car.cs.and.R;
import kbc.car.cs.and.co.solution.V3Interface;
import kbc.car.cs.and.databinding.Co0102002btnBinding;

public class CO010200_2Btn extends CommonActivity {

    public Co0102002btnBinding pBinding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pBinding = DataBindingUtil.setContentView(this, R.layout.co010200_2btn);

        pBinding.setPopup(this);
        Intent intent = getIntent();
        String msg = intent.getStringExtra(getString(R.string.param_popuptext));
        pBinding.wordView.setText(msg);
        // A label replaces the layout default only when it is present and non-empty; an empty
        // string keeps the default text.
        if(intent.getStringExtra(getString(R.string.param_popuprightbtn)) != null  && !intent.getStringExtra(getString(R.string.param_popuprightbtn)).isEmpty()) {
            String okBtn = intent.getStringExtra(getString(R.string.param_popuprightbtn));
            pBinding.okBtn.setText(okBtn);
        }
        if(intent.getStringExtra(getString(R.string.param_popupleftbtn)) != null  && !intent.getStringExtra(getString(R.string.param_popupleftbtn)).isEmpty()) {
            String cancelBtn = intent.getStringExtra(getString(R.string.param_popupleftbtn));
            pBinding.cancelBtn.setText(cancelBtn);
        }

    }

    public void clickOK(View v) {
        Intent data = getIntent();
        // The flag defaults to 0 when missing, so a caller that sets none gets the RESULT_OK path.
        int flag = data.getIntExtra(getString(R.string.param_popupflag), 0);
        if(flag == EXIT_CODE){
            V3Interface v3Interface = V3Interface.getInstance(getApplicationContext());
            if (v3Interface.isRunV3MobilePlus()) {
                v3Interface.stopV3MobilePlus();
            }
            finishAffinity();
            // On API levels above LOLLIPOP the task itself is also removed after the stack is
            // finished.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask();
            }
        }else {
            Intent result = new Intent();
            setResult(RESULT_OK, result);
            finish();
        }
    }

    public void onBackPressed(View v) {
        Intent intent = getIntent();
        // The launching intent goes back as the result data, so the caller receives its own extras
        // along with the cancel.
        setResult(RESULT_CANCELED, intent);
        finish();
    }
}
