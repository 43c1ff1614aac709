/*
 * A dialog offering three rate choices, whose click behaviour is supplied entirely by the caller.
 */
package com.weldavel.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldavel.R;

public class RateDialog extends Dialog {

    private Button okButton;
    private Button remindLaterButton;
    private Button noButton;
    private TextView messageView;

    /**
     * setContentView must come before the findViewById calls. Otherwise they find no views and the
     * setters below would fail on null buttons.
     */
    public RateDialog(Context context, String title, String message) {
        super(context);
        setContentView(R.layout.dialog_rate);
        setTitle(title);
        messageView = (TextView) findViewById(R.id.dialog_rate_message);
        messageView.setText(message);
        okButton = (Button) findViewById(R.id.dialog_rate_ok);
        remindLaterButton = (Button) findViewById(R.id.dialog_rate_remind_later);
        noButton = (Button) findViewById(R.id.dialog_rate_no);
    }

    /**
     * This listener is the button's only click action, so the dialog closes only if the listener
     * dismisses it. The same holds for the two setters below.
     */
    public void setOkListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }

    public void setRemindLaterListener(View.OnClickListener listener) {
        remindLaterButton.setOnClickListener(listener);
    }

    public void setNoListener(View.OnClickListener listener) {
        noButton.setOnClickListener(listener);
    }
}
