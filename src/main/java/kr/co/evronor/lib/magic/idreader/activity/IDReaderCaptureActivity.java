/*
 * Runs a full-screen camera screen that captures an ID image, reads it in the background and
 * returns the parsed result to the caller. Each picture callback restarts the preview and starts
 * an IDReaderTask. The task shows a blocking progress dialog, decodes the bytes and reads them
 * through the IDReaderHelper singleton. It then either toasts an error or puts the helper's
 * IDReaderResult into the launching intent and finishes with RESULT_OK.
 */
package kr.co.evronor.lib.magic.idreader.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import kr.co.evronor.lib.magic.idreader.IDReaderConfig;
import kr.co.evronor.lib.magic.idreader.R;
import kr.co.evronor.lib.magic.idreader.data.IDReaderResult;
import kr.co.evronor.lib.magic.idreader.graphics.ABBitmapFactory;
import kr.co.evronor.lib.magic.idreader.helper.AutoShotHelper;
import kr.co.evronor.lib.magic.idreader.helper.ContentDetectHelper;
import kr.co.evronor.lib.magic.idreader.helper.IDReaderHelper;
import kr.co.evronor.lib.magic.idreader.ui.ABProgressDialog;
import kr.co.evronor.lib.magic.idreader.utils.log.DLog;
import kr.co.evronor.lib.magic.idreader.view.MagicCameraPreview;

public class IDReaderCaptureActivity extends Activity {

	/**
	 * Intent extra key under which the Parcelable IDReaderResult is handed back.
	 */
	public final static String RET_IDREADER_RESULT = "idreader_result";

	private MagicCameraPreview preview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_idreader_capture);

		DLog.setTag(IDReaderConfig.APP_NAME);
		DLog.setEnabled(IDReaderConfig.DEBUG_MODE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Clears any state left in the shared singletons by an earlier session before a new
		// preview is built.
		ContentDetectHelper.getInstance().reset();
		AutoShotHelper.getInstance().reset();

		initViews();
	}

	private void initViews() {
		initCameraPreview();

		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initCameraPreview() {
		preview = new MagicCameraPreview(getApplicationContext(), this);
		preview.setShouldScaleToFill(true);

		// Without a camera the screen shows an alert whose button closes the activity, and returns
		// before any picture listener or preview view is attached.
		if (!preview.isAvailableCamera()) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("알림").setMessage("카메라 연결을 실패했습니다.")
					.setPositiveButton("알림", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					}).show();
			return;
		}

		preview.setOnPictureListener(new MagicCameraPreview.OnPictureListener() {
			@Override
			public void takePicture(byte[] data) {
				// Restarts the preview before the read begins, so the camera view keeps running
				// while the task works on the captured bytes.
				preview.startCameraPreview();
				new IDReaderTask(data).execute();
			}
		});

		FrameLayout cameraLayout = findViewById(R.id.camera_preview);
		cameraLayout.addView(preview);
	}

	private void setEnabledButtons(boolean enabled) {
		for (int id : new int[] { R.id.btn_close }) {
			findViewById(id).setEnabled(enabled);
		}
	}



	class IDReaderTask extends AsyncTask<Void, Void, Integer> {
		private byte[] data;
		private ABProgressDialog dialog;

		public IDReaderTask(byte[] data) {
			this.data = data;

			dialog = new ABProgressDialog(IDReaderCaptureActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// Not cancelable, so the user cannot dismiss it while the read runs off the main
			// thread.
			dialog.setCancelable(false);
		}

		@Override
		protected void onPreExecute() {
			dialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			Bitmap idCard = ABBitmapFactory.create(data);
			// Runs on a background thread. The integer status it returns picks the branch in
			// onPostExecute, while the parsed fields stay inside the IDReaderHelper singleton.
			return IDReaderHelper.getInstance().readIDCard(idCard);
		}

		@Override
		protected void onPostExecute(Integer result) {
			dialog.dismiss();
			setEnabledButtons(true);

			// Any non-zero code resets both shared helpers and calls stopCapturing on the preview.
			if (result != 0) {
				ContentDetectHelper.getInstance().reset();
				AutoShotHelper.getInstance().reset();
				preview.stopCapturing();
			}

			// -1 is a library init error, -2 means poor shooting conditions and -3 an unsupported
			// ID. Each shows a toast and keeps the activity open.
			if (result == -1) {
				Toast.makeText(IDReaderCaptureActivity.this, "Library init error!", Toast.LENGTH_SHORT).show();
			} else if (result == -2) {
				Toast.makeText(IDReaderCaptureActivity.this, "촬영 환경 조건이 미흡합니다.\n다시 촬영해 주세요.", Toast.LENGTH_SHORT).show();
			} else if (result == -3) {
				Toast.makeText(IDReaderCaptureActivity.this, "지원하지 않는 신분증입니다.\n다시 촬영해 주세요.", Toast.LENGTH_SHORT).show();
			} else {
				// Every other code takes this branch, including 0 and any positive value; a
				// positive value therefore also went through the reset above.
				IDReaderResult idReaderResult = IDReaderHelper.getInstance().getIdReaderResult();

				Intent intent = getIntent();
				intent.putExtra(RET_IDREADER_RESULT, idReaderResult);

				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	}
}
