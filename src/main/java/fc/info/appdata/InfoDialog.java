/*
 * Shows a dialog on act_dialog_general with the given title, message and button text. The
 * constructor only stores the values, and onCreate binds them to the layout's Lato views. Any
 * showTitle other than 1 hides the title. The button always dismisses, and also finishes the
 * owning activity when finishOnClose is 1.
 */
package fc.info.appdata;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.app.photo.facewarp.R;

import fc.info.appdata.text.MyButton_lato_bold;
import fc.info.appdata.text.MyTextView_lato_bold;

/**
 * A message on act_dialog_general. showTitle 1 shows the title; finishOnClose 1 makes the button
 * finish the activity as well as close the dialog.
 */
public class InfoDialog extends Dialog {

    Activity activity;
    String title, message, buttonText;
    int showTitle, finishOnClose;

    public InfoDialog(Activity activity, String title, String message, String buttonText, int showTitle,
                      int finishOnClose) {
        super(activity);
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.buttonText = buttonText;
        this.showTitle = showTitle;
        this.finishOnClose = finishOnClose;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dialog_general);
        MyTextView_lato_bold titleView = (MyTextView_lato_bold) findViewById(R.id.title_dialog);
        titleView.setText(title);
        // GONE, not INVISIBLE, so a hidden title takes no space.
        titleView.setVisibility(showTitle == 1 ? View.VISIBLE : View.GONE);
        ((MyTextView_lato_bold) findViewById(R.id.message)).setText(message);
        MyButton_lato_bold button = (MyButton_lato_bold) findViewById(R.id.btn_continue);
        button.setText(buttonText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // dismiss runs first, so the dialog is closed before its activity finishes.
                if (finishOnClose == 1)
                    activity.finish();
            }
        });
    }
}
