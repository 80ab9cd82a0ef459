/*
 * Runs an ID card capture screen whose layout calls back into this activity through the bound
 * viewIdCard variable. Next starts the capture activity for a result, and onActivityResult copies
 * the image and the fields read from the card into the views, then swaps the guide layout for the
 * result layout. The two text-change callbacks keep Send enabled only while the registration
 * number has exactly 13 characters and the issue date exactly 8. Send returns RESULT_OK to the
 * caller with no extras.
 */
package kbc.car.cs.and.ct;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import kbc.car.cs.and.R;
import kbc.car.cs.and.co.CommonActivity;
import kbc.car.cs.and.databinding.Ct010600Binding;
import kr.co.evronor.lib.magic.idreader.activity.IDReaderCaptureActivity;
import kr.co.evronor.lib.magic.idreader.data.IDReaderResult;

/**
 * ID card: shoots the card, shows what was read, and lets the user correct and send it.
 */
public class CT010600 extends CommonActivity {

    public static final int REG_NO_LENGTH = 13;
    public static final int ISSUE_DATE_LENGTH = 8;
    public static final int REQ_ID_READER = 1;

    public Ct010600Binding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.ct010600);
        binding.setViewIdCard(this);
    }

    public void onClickNext(View v) {
        startActivityForResult(new Intent(this, IDReaderCaptureActivity.class), REQ_ID_READER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a cancelled capture, returns early and leaves the guide
        // layout showing.
        if (requestCode != REQ_ID_READER || resultCode != RESULT_OK) {
            return;
        }
        IDReaderResult result = data.getParcelableExtra(IDReaderCaptureActivity.RET_IDREADER_RESULT);
        binding.ivOcrResult.setImageBitmap(result.getBitmap());
        binding.tvName.setText(result.getName());
        binding.tvRegNo.setText(result.getRegisNum());
        binding.tvIssueDate.setText(result.getIssueData());
        binding.tvLicenseNo.setText(result.getLicenseNum());
        // The licence row is hidden only for a null licence number; an empty string still shows
        // it.
        binding.lLisenceNo.setVisibility(result.getLicenseNum() == null ? View.GONE : View.VISIBLE);
        binding.lOcrGuide.setVisibility(View.GONE);
        binding.lOcrResult.setVisibility(View.VISIBLE);
    }

    public void onClickSend(View v) {
        // The caller learns only that the screen ended with RESULT_OK; the shown and corrected
        // values are not passed back.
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
        // Both lengths must match exactly: a 13-character number with a 7-character date keeps the
        // button disabled, and so does a 14-character number.
        binding.btnSend.setEnabled(binding.tvRegNo.length() == REG_NO_LENGTH
                && binding.tvIssueDate.length() == ISSUE_DATE_LENGTH);
    }
}
