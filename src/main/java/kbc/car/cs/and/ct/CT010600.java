package kbc.car.cs.and.ct;

import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import kbc.car.cs.and.R;
import kbc.car.cs.and.co.CommonActivity;
import kbc.car.cs.and.databinding.Ct010600Binding;

/**
 * ID card: shoots the card, shows what was read, and lets the user correct and send it.
 */
public class CT010600 extends CommonActivity {

    public static final int REG_NO_LENGTH = 13;
    public static final int ISSUE_DATE_LENGTH = 8;

    public Ct010600Binding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.ct010600);
        binding.setViewIdCard(this);
    }

    public void onClickNext(View v) {
    }

    public void onClickSend(View v) {
        setResult(RESULT_OK);
        finish();
    }

    public void onTextChangedJumin(CharSequence s, int start, int before, int count) {
        updateSendButton();
    }

    public void onTextChangedIssue(CharSequence s, int start, int before, int count) {
        updateSendButton();
    }

    private void updateSendButton() {
        binding.btnSend.setEnabled(binding.tvRegNo.length() == REG_NO_LENGTH
                && binding.tvIssueDate.length() == ISSUE_DATE_LENGTH);
    }
}
