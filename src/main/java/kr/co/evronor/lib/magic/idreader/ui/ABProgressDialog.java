/*
 * Full-screen translucent progress dialog built from the view_progress_dialog layout, with an
 * optional message. setMessage must be called before show, because show reads the message only
 * once the base dialog is visible; with no message, the label and the background stay as the
 * layout defines them.
 */
package kr.co.evronor.lib.magic.idreader.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import kr.co.evronor.lib.magic.idreader.R;

public class ABProgressDialog extends Dialog {
    private String message;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_progress_dialog);
    }

    public ABProgressDialog(Context context) {
        super(context, android.R.style.Theme_Translucent);
        this.context = context;
    }

    @Override
    public void show() {
        super.show();

        if(message == null)
            return;

        TextView messageTextView = findViewById(R.id.progress_message);
        messageTextView.setVisibility(View.VISIBLE);
        messageTextView.setText(message);

        View bpb = findViewById(R.id.background_progress_bar);
        bpb.setBackground(context.getResources().getDrawable(R.drawable.custom_dialog_background));
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessage(int messageId) {
        // Resolves the string resource immediately through the dialog's context.
        this.message = getContext().getString(messageId);
    }
}
