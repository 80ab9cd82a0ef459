package kbc.car.cs.and;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import kbc.car.cs.and.co.CO0405;
import kbc.car.cs.and.co.CommonActivity;
import kbc.car.cs.and.ct.CT010600;
import kbc.car.cs.and.databinding.ActivityMainBinding;
import kbc.car.cs.and.es.ES050200;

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

    public void onClickCertList(View v) {
        startActivityForResult(new Intent(this, CO0405.class), 0);
    }

    public void onClickIdCard(View v) {
        startActivity(new Intent(this, CT010600.class));
    }

    public void onClickScrap(View v) {
        startActivity(new Intent(this, ES050200.class));
    }

    public void onClickAuthority(View v) {
        startActivity(new Intent(this, SubActivity.class));
    }
}
