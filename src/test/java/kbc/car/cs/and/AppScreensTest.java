/*
 * Drives the app's screens under Robolectric, reading and clicking their views through each
 * screen's binding. Each test checks which activity the screen starts next, or what result the
 * screen sets and whether it finishes. Covered are the main screen's buttons, the one- and
 * two-button popups, the back-key exit prompt, certificate listing and password entry, the send
 * button on the ID card screen, the name check on the scrap form, and the permission guide.
 * Certificate tests first write certificates into the app's files directory with a fixture, so the
 * screens find a real store.
 */
package kbc.car.cs.and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ListView;

import com.lordara.moasign.client.sdk.NpkiFixture;
import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.facade.Manage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import kbc.car.cs.and.co.CO010200;
import kbc.car.cs.and.co.CO010200_2Btn;
import kbc.car.cs.and.co.CO040500;
import kbc.car.cs.and.co.CO0405;
import kbc.car.cs.and.co.CommonActivity;
import kbc.car.cs.and.co.solution.V3Interface;
import kbc.car.cs.and.ct.CT010600;
import kbc.car.cs.and.es.ES050200;

/** The app's screens, each driven through its own views. */
@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {
    /**
     * Application context used to build intents and to read the string resources that name the
     * extras.
     */
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void mainScreenOpensEachScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup root = (ViewGroup) main.binding.getRoot();
        List<String> opened = new ArrayList<>();
        // Only direct Button children are clicked, in layout order, and each click must start
        // exactly one activity, since getNextStartedActivity takes them off the queue one by one.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof Button) {
                root.getChildAt(i).performClick();
                opened.add(shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            }
        }
        // The expected order matches the order of the buttons in the layout.
        assertEquals(Arrays.asList(CO0405.class.getName(), CT010600.class.getName(), ES050200.class.getName(),
                SubActivity.class.getName()), opened);
    }

    @Test
    public void popupShowsItsTextAndOkGivesResult() {
        // Extra keys are read from string resources, so the test uses the same keys the popup
        // reads.
        Intent intent = new Intent(context, CO010200.class).putExtra(context.getString(R.string.param_popuptext), "Saved")
                .putExtra(context.getString(R.string.param_popupbtn), "Close");
        CO010200 popup = Robolectric.buildActivity(CO010200.class, intent).setup().get();
        assertEquals("Saved", popup.pBinding.wordView.getText().toString());
        assertEquals("Close", popup.pBinding.okBtn.getText().toString());
        // OK must set RESULT_OK and finish the popup.
        popup.pBinding.okBtn.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
        assertTrue(popup.isFinishing());
    }

    @Test
    public void backOnMainScreenAsksBeforeClosing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A full back press, key down and then key up, is sent to the main screen.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The prompt is started with EXIT_CODE under the popup flag extra.
        assertEquals(CommonActivity.EXIT_CODE, intent.getIntExtra(context.getString(R.string.param_popupflag), 0));
        CO010200_2Btn popup = Robolectric.buildActivity(CO010200_2Btn.class, intent).setup().get();
        assertEquals(context.getString(R.string.exit_question), popup.pBinding.wordView.getText().toString());
        assertEquals(context.getString(R.string.close), popup.pBinding.okBtn.getText().toString());
        // Cancel gives RESULT_CANCELED and closes only the popup; the main screen stays open.
        popup.pBinding.cancelBtn.performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(popup).getResultCode());
        assertTrue(popup.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void certificateListShowsStoreAndOpensPasswordScreen() throws Exception {
        NpkiFixture ca = new NpkiFixture("TestOrg");
        // Two certificates with the same password are written under the files directory, so the
        // list should show two rows.
        ca.add(context.getFilesDir(), "alice", 10, "1.2.410.200005.1.1.1", 0xC0, 365, null, "qwer135!");
        ca.add(context.getFilesDir(), "bob", 11, "1.2.410.200005.1.1.1", 0xC0, 365, null, "qwer135!");
        // AsyncTask work then runs inline, so the list loads during setup; idling the looper
        // afterwards delivers any posted results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MoaSignPolicy policy = new MoaSignPolicy();
        // The CA store path points at the folder the fixture writes to under the files directory.
        policy.setString("CaCertStorePath", context.getFilesDir() + "/MoaSign/CACerts/");
        CO0405 list = Robolectric.buildActivity(CO0405.class, new Intent().putExtra("", policy)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView listView = list.binding.listviewCert;
        assertEquals(2, listView.getAdapter().getCount());
        assertEquals(View.VISIBLE, listView.getVisibility());
        // Clicking the first row must open the password screen.
        listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
        assertEquals(CO040500.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongCertificatePasswordShowsPopup() throws Exception {
        new NpkiFixture("TestOrg").add(context.getFilesDir(), "alice", 10, "1.2.410.200005.1.1.1", 0xC0, 365, null, "qwer135!");
        // The first certificate found without a policy is handed to the password screen.
        Intent intent = new Intent(context, CO040500.class).putExtra("", new Manage(context).getCertListNoPolicy().get(0));
        CO040500 screen = Robolectric.buildActivity(CO040500.class, intent).setup().get();
        screen.binding.editText.setText("wrong");
        // The IME done action submits the password; a wrong one opens a popup with the error text
        // while the screen stays open.
        screen.binding.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Intent shown = shadowOf(screen).getNextStartedActivity();
        assertEquals(context.getString(R.string.cert_password_wrong), shown.getStringExtra(context.getString(R.string.param_popuptext)));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void idCardSendNeedsFullNumbers() {
        CT010600 screen = Robolectric.buildActivity(CT010600.class).setup().get();
        // With only the registration number filled in, send stays disabled; the issue date enables
        // it.
        screen.binding.tvRegNo.setText("8001011234567");
        assertFalse(screen.binding.btnSend.isEnabled());
        screen.binding.tvIssueDate.setText("20200101");
        assertTrue(screen.binding.btnSend.isEnabled());
    }

    @Test
    public void scrapFormNeedsCustomerName() {
        ES050200 screen = Robolectric.buildActivity(ES050200.class).setup().get();
        // With the name empty, Next opens a popup instead of finishing.
        screen.binding.nextBtn.performClick();
        assertEquals(CO010200.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.binding.custName.setText("Hong");
        screen.binding.nextBtn.performClick();
        // Once a name is filled in, it is returned in the result under EXTRA_ISSUE_CUST_NAME and
        // the screen finishes.
        assertEquals("Hong", shadowOf(screen).getResultIntent().getStringExtra(CommonActivity.EXTRA_ISSUE_CUST_NAME));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void permissionGuideClosesAndAntiVirusInstallIsOffered() {
        SubActivity guide = Robolectric.buildActivity(SubActivity.class).setup().get();
        // Advancing the clock by one second runs the guide's delayed work, which starts an install
        // intent on the application's queue rather than the activity's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + V3Interface.V3_PACKAGE, install.getDataString());
        // onClickConfirm does not use its view argument here, so null is enough to close the
        // guide.
        guide.onClickConfirm(null);
        assertTrue(guide.isFinishing());
    }
}
