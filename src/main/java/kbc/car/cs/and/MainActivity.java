package kbc.car.cs.and;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.databinding.DataBindingUtil;

import kbc.car.cs.and.co.CommonActivity;
import kbc.car.cs.and.databinding.ActivityMainBinding;

/**
 * Main screen: the user reaches the app's other screens from here.
 */
public class MainActivity extends CommonActivity {

    public static MainActivity mMainActivity;

    /** Receives the anti-malware engine's unload message when the app exits. */
    public Handler mUnloadMsgHandler;

    public ActivityMainBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainActivity = this;
        mUnloadMsgHandler = new Handler(Looper.getMainLooper());

        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        binding.setViewMain(this);
    }
}
