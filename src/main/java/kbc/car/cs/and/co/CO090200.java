package kbc.car.cs.and.co;

import android.content.Intent;
import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import kbc.car.cs.and.MainActivity;
import kbc.car.cs.and.R;
import kbc.car.cs.and.co.solution.RootCheckerInterface;
import kbc.car.cs.and.databinding.ActivityIntroBinding;

/**
 * Intro: shown after the splash, starts the anti-malware engine and leads on to the main screen;
 * on a rooted device, to the exit popup over it.
 */
public class CO090200 extends CommonActivity {

    public ActivityIntroBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_intro);
        binding.setViewopen(this);
        boolean rooted = RootCheckerInterface.startEngineSDK((CommonApplication) getApplicationContext());
        startMain();
        if (rooted) {
            // over the main screen, the exit popup: its exit stops the engine and closes the app
            Intent popup = new Intent(this, CO010200.class);
            popup.putExtra(getString(R.string.param_popuptext), getString(R.string.rooted_exit));
            popup.putExtra(getString(R.string.param_requestCode), EXIT_CODE);
            startActivity(popup);
        }
    }

    public void startMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
