package kbc.car.cs.and.co;

import android.content.Intent;
import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import kbc.car.cs.and.MainActivity;
import kbc.car.cs.and.R;
import kbc.car.cs.and.databinding.ActivityIntroBinding;

/**
 * Intro: shown after the splash, leads on to the main screen.
 */
public class CO090200 extends CommonActivity {

    public ActivityIntroBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_intro);
        binding.setViewopen(this);
        startMain();
    }

    public void startMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
