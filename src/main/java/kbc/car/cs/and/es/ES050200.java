/*
 * Shows a scrap request form whose layout calls back into this activity through the espider
 * variable. On creation it reads every certificate on the device, without policy filtering, and
 * lists their user names in a spinner in the same order as certList, so a spinner position indexes
 * the matching CertItem. The password field opens a secure keypad, and the typed value comes back
 * through done. Next returns only the customer name to the caller.
 */
package kbc.car.cs.and.es;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.databinding.DataBindingUtil;

import com.lordara.moasign.client.sdk.facade.CertItem;
import com.lordara.moasign.client.sdk.facade.Manage;
import com.quarira.transkey.ITransKeyActionListener;

import java.util.ArrayList;

import kbc.car.cs.and.R;
import kbc.car.cs.and.co.CO040500;
import kbc.car.cs.and.co.CommonActivity;
import kbc.car.cs.and.databinding.Es050200Binding;

/**
 * Scrap form: the customer's name, registration number, relation, business number, certificate
 * and its password, address and captcha for the papers to issue.
 */
public class ES050200 extends CommonActivity implements ITransKeyActionListener {

    public Es050200Binding binding;

    public ArrayList<CertItem> certList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.es050200);
        binding.setEspider(this);

        // certList and users are built in step. An empty store gives an empty spinner, with no
        // message.
        certList = new Manage(getApplicationContext()).getCertListNoPolicy();
        ArrayList<String> users = new ArrayList<>();
        for (CertItem certItem : certList) {
            users.add(certItem.user);
        }
        binding.sppinerCert.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, users));
        // Clicking opens the secure keypad instead of taking ordinary typing. This activity is
        // passed as both host and listener, so done and cancel arrive here.
        binding.editPass.setOnClickListener(
                v -> CO040500.openKeypad(this, this, binding.keypadContainer, binding.keypadBallon));
    }

    @Override
    public void done(Intent data) {
        // The keypad's result intent is turned into text by CO040500.keypadInput before it is
        // shown.
        binding.editPass.setText(CO040500.keypadInput(data));
    }

    @Override
    public void cancel(Intent data) {
    }

    public void onClickNext(View v) {
        String custName = binding.custName.getText().toString();
        // Only the name is checked: an empty name shows the guide popup and keeps the screen open,
        // while the other fields may still be blank.
        if (custName.isEmpty()) {
            showPopup(getString(R.string.scrap_guide));
            return;
        }
        Intent result = new Intent();
        // The result carries this one extra, keyed by the constant inherited from CommonActivity.
        result.putExtra(EXTRA_ISSUE_CUST_NAME, custName);
        setResult(RESULT_OK, result);
        finish();
    }

    public void onClickCancel(View v) {
        finish();
    }
}
