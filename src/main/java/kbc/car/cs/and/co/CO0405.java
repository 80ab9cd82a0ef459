/*
 * Lists the certificates stored on the device and lets the user pick one to log in with. On every
 * resume it re-reads the import policy and the isInvrFnnc flag from the intent. It then loads the
 * list in LoadCertListTask off the main thread while the progress dialog shows, and displays
 * either the list or an empty view. Picking a certificate starts CO040500 for a result, passing
 * the policy, the item and the flag. A RESULT_OK from it makes this screen return RESULT_OK and
 * finish. The import button opens ET020100 with the same policy.
 */
package kbc.car.cs.and.co;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.facade.CertItem;
import com.lordara.moasign.client.sdk.facade.Login;
import com.lordara.moasign.client.sdk.facade.Manage;
import com.lordara.xsafe.cert.CertInfo;

import java.util.ArrayList;

import kbc.car.cs.and.BuildConfig;
import kbc.car.cs.and.DataBindingInfo;
import kbc.car.cs.and.R;
import kbc.car.cs.and.databinding.Co0405Binding;
import kbc.car.cs.and.es.ScrapUtils;
import kbc.car.cs.and.et.ET020100;
import kbc.car.cs.and.et.NetResult;

public class CO0405 extends CommonActivity {

    public Co0405Binding binding;
    public ProgressDialog progressDialog;

    /**
     * Request codes for CO040500, chosen by isInvrFnnc; onActivityResult tells the two login flows
     * apart by them.
     */
    public final int DONE_LOGIN = 0;
    public final int DONE_INVR_FNNC_LOGIN = 1;

    /**
     * 인증서 가져오기 정책(전송용)
     **/
    public MoaSignPolicy mPolicy = null;

    /**
     * 공동인증서 어댑터 설정용.
     **/
    private ArrayList<CertItem> certList = null;
    private ArrayList<CertInfo> certInfoList = null;

    /**
     * Stays false unless the intent carries the extra.
     */
    private boolean isInvrFnnc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.co0405);
        binding.setViewCertList(this);
        progressDialog = new ProgressDialog(this);
        // A transparent window background leaves only the dialog's own animated content visible.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onResume() {
        super.onResume();

        // 인증서 가져오기 정책
        if(getIntent().hasExtra(SysUtils.decryptString(""))) {
            mPolicy = getIntent().getExtras().getParcelable(BuildConfig.decodeString(""));
        }

        if(getIntent().hasExtra(SysUtils.decryptString(""))) {
            isInvrFnnc = getIntent().getBooleanExtra(BuildConfig.decodeString(""), false);
        }

        // A new task is created on each resume because an AsyncTask instance can run only once;
        // returning from the import screen therefore reloads the list.
        new LoadCertListTask().execute();
    }

    public void onClickCertImport(View v) {
        Intent intent = new Intent(this, ET020100.class);

        // mPolicy is null here when the intent carried no policy.
        intent.putExtra(SysUtils.decryptString(""), mPolicy);
        startActivity(intent);
    }

    private void setNoCertView() {
        binding.lNoCert.setVisibility(View.VISIBLE);
        binding.listviewCert.setVisibility(View.GONE);
    }

    private void setCertListView() {

        // A null list, as on a failed first load, and an empty list both show the empty view.
        if( certList == null || certList.size() == 0 ) {
            setNoCertView();
            return;
        }

        CertListAdapter adapter = new CertListAdapter(this, R.layout.cert_list_item,certList);
        binding.listviewCert.setAdapter(adapter);
        binding.listviewCert.setVisibility(View.VISIBLE);

        binding.listviewCert.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Without a policy, taps do nothing, so a list loaded without a policy can only be
                // viewed.
                if (mPolicy == null) return;

                Intent intent = new Intent(CO0405.this, CO040500.class);
                intent.putExtra(SysUtils.decryptString(""), mPolicy);
                intent.putExtra(ScrapUtils.decryptString(""), certList.get(position));
                intent.putExtra(SysUtils.decryptString(""), isInvrFnnc);

                // Example: isInvrFnnc true gives request code 1 (DONE_INVR_FNNC_LOGIN), false
                // gives 0 (DONE_LOGIN).
                int requestCode = isInvrFnnc ? DONE_INVR_FNNC_LOGIN : DONE_LOGIN;
                startActivityForResult(intent, requestCode );
            }

        });

    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK leaves this screen open so the user can choose again.
        switch(requestCode) {
            case DONE_LOGIN: {
                if (resultCode == RESULT_OK) {
                    Intent launchIntent = new Intent();
                    // The normal login path hands an extra back to its caller and moves the task
                    // to the background before finishing; the isInvrFnnc path only returns
                    // RESULT_OK.
                    launchIntent.putExtra(SysUtils.decryptString(""), BuildConfig.decodeString(""));
                    setResult(RESULT_OK, launchIntent);
                    moveTaskToBack(true);
                    finish();
                }
                break;
            }
            case DONE_INVR_FNNC_LOGIN: {
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            }
        }
    }

    /**
     * Binds each CertItem to one cert_list_item row, reusing a recycled row view when the list
     * supplies one.
     */
    class CertListAdapter extends ArrayAdapter<CertItem> {
        private int layoutId;
        private Context context;
        private ArrayList<CertItem> alCerList;

        public CertListAdapter(Context context, int layoutId, ArrayList objects) {
            super(context,layoutId,objects);
            this.context = context;
            this.layoutId = layoutId;
            this.alCerList = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if( view == null ) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflating with a null parent means the row root's XML layout params are not
                // resolved against the list.
                view = inflater.inflate(layoutId, null);
            }

            CertItem certItem = alCerList.get(position);

            if( certItem != null ) {
                TextView txvUserNm = view.findViewById(R.id.txvUserNm);
                TextView txvCertOid = view.findViewById(R.id.txvCertOid);
                TextView txvIssurerNm = view.findViewById(R.id.txvIssurerNm);
                TextView txvExpDate = view.findViewById(R.id.txvExpDate);

                String userName = "";
                String certID = "";

                // A user string containing the marker is split into a name part and an ID part
                // after the marker; otherwise the whole string is the name and the ID field stays
                // empty.
                if(certItem.user.contains(Utils.decryptString("")))
                {
                    userName = certItem.user.substring(0, certItem.user.indexOf(NetResult.decryptString("")) + 1);
                    certID = certItem.user.substring(certItem.user.indexOf(Utils.decryptString("")) + 1, certItem.user.length());
                }
                else
                {
                    userName = certItem.user;
                }
                txvUserNm.setText(userName);
                txvIssurerNm.setText(certItem.type);
                // The expiry line is the label resource, a separator, and the date with one
                // character sequence substituted for another.
                txvExpDate.setText(getString(R.string.cert_expire_date) +
                        NetResult.decryptString("") +
                        certItem.expireDate.replace(Utils.decryptString(""), NetResult.decryptString("")));
                txvCertOid.setText(certID);
            }
            return view;
        }
    }

    /**
     * onPreExecute shows the dialog, doInBackground fills certList, publishProgress passes
     * rendering to the main thread through onProgressUpdate, and onPostExecute hides the dialog.
     */
    class LoadCertListTask extends AsyncTask<String, Integer, Integer> {

        public LoadCertListTask() { }

        @Override
        public void onPreExecute() {
            progressDialog.show();
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            // Runs on the main thread, where views may be touched.
            setCertListView();
        }

        @Override
        public Integer doInBackground(String... strings) {

            try {

                // With a policy, the list comes from Login filtered by that policy; without one,
                // Manage returns the list with no policy applied.
                if(mPolicy != null) {
                    Dlog.e(DataBindingInfo.decodeString(""));
                    Login login = new Login(getApplicationContext() , mPolicy);
                    certList = login.getCertListWithPolicy();
                } else {
                    Dlog.e(DataBindingInfo.decodeString(""));
                    Manage manager = new Manage(getApplicationContext());
                    certList = manager.getCertListNoPolicy();
                }

            } catch (final Exception e) {
                Dlog.e(DataBindingInfo.decodeString("") + e.getMessage());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPopup(e.getMessage());
                    }
                });
            }

            // Published on both success and failure so the view is always refreshed.
            publishProgress();
            return 0;
        }

        @Override
        public void onPostExecute(Integer aInt) {

            if(progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }
}
