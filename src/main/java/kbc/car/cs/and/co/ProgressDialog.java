/*
 * Untitled dialog that plays the loading animation through Glide in its image view; CO0405 shows
 * and dismisses it around the certificate load.
 */
package kbc.car.cs.and.co;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;

import kbc.car.cs.and.R;

public class ProgressDialog extends Dialog {
    public ProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.progress_dialog);
        ImageView imageView = findViewById(R.id.progressBar);
        Glide.with(context).load(R.drawable.kb_loading_car).into(new DrawableImageViewTarget(imageView));

        // Neither the back key nor a touch outside closes it, so it stays until dismissed in code.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
