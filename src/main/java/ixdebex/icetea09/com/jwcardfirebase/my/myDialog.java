/*
 * Dialog helpers that run on top of an Activity or Context. One shared instance holds a spinner
 * progress panel, and static builders create text-input, yes/no and single-button message dialogs.
 * The input and yes/no dialogs return the user's choice through CommentCallback or YesNoCallback.
 * The input dialogs force the soft keyboard open when they appear and toggle it when either button
 * is pressed. Every dialog uses the Holo light dialog theme without an action bar.
 */
package ixdebex.icetea09.com.jwcardfirebase.my;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class myDialog {

    //singletone
    static myDialog instance = null;
    /**
     * The instance is created lazily on the first call, and every later call returns that same
     * object, so there is only one pd.
     */
    public static myDialog getInstance() {
        if (instance == null) {
            instance = new myDialog();
        }
        return instance;
    }
    myDialog(){};

    /**
     * Holds only the most recently opened panel. A second VisibleLoadingPanel call replaces the
     * reference, and InvisibleLoadingPanel then closes only that newest panel.
     */
    ProgressDialog pd = null;
    public void VisibleLoadingPanel(Activity activity, String title, String msg) {
        pd = new ProgressDialog(activity);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setTitle(title);
        pd.setMessage(msg);
        pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFD4D9D0")));

        pd.show();
        // After this the user cannot dismiss the panel with the back key, so only
        // InvisibleLoadingPanel closes it.
        pd.setCancelable(false);
    }

    /**
     * Does nothing if VisibleLoadingPanel was never called. Otherwise it makes pd cancelable again
     * and cancels it, and the reference stays set.
     */
    public void InvisibleLoadingPanel() {
        if (pd != null) {
            pd.setCancelable(true);
            pd.cancel();
        }
    }

    /**
     * Shows an input dialog whose text is capped at 100 characters and prefilled with defualtStr.
     * It returns the dialog so the caller can close it.
     */
    public static Dialog openInputDialog(final Activity activity, String t, String content, final String defualtStr, final CommentCallback callback) {
        AlertDialog.Builder inputAlert = new AlertDialog.Builder(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        inputAlert.setTitle(t);
        inputAlert.setMessage(content);

        final EditText userInput = new EditText(activity);

        userInput.setTextColor(Color.BLACK);
        // The default text is set before the length filter is installed, so the filter only limits
        // later edits.
        userInput.setText(defualtStr);

        final int maxLength = 100;
        userInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength)});

        inputAlert.setView(userInput);

        inputAlert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int whichButton) {

                String userInputValue = userInput.getText().toString();

                // The callback receives the text before the dialog closes. If the user cleared the
                // field, it receives an empty string.
                callback.OnOk(userInputValue);

                dialog.cancel();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Toggling the keyboard reverses the forced show done when the dialog opened, so
                // the keyboard goes away together with the dialog.
                imm.toggleSoftInput(0, 0);
            }
        });

        inputAlert.setNegativeButton("취소",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.OnCancle();
                dialog.dismiss();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, 0);
            }
        });

        AlertDialog alertDialog = inputAlert.create();
        alertDialog.show();
        // Focus is requested after show() so the EditText is inside a live window when SHOW_FORCED
        // asks for the keyboard.
        userInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        return alertDialog;
    }


    /**
     * Same as the overload above, except the caller chooses the character limit. For example,
     * maxlength 0 makes the filter reject every insertion, so only the prefilled text can appear.
     */
    public static Dialog openInputDialog(final Activity activity, String t, String content, final String defualtStr, int maxlength, final CommentCallback callback) {
        AlertDialog.Builder inputAlert = new AlertDialog.Builder(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        inputAlert.setTitle(t);
        inputAlert.setMessage(content);

        final EditText userInput = new EditText(activity);

        userInput.setTextColor(Color.BLACK);
        userInput.setText(defualtStr);

        userInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxlength)});

        inputAlert.setView(userInput);

        inputAlert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int whichButton) {

                String userInputValue = userInput.getText().toString();

                callback.OnOk(userInputValue);

                dialog.cancel();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, 0);
            }
        });

        inputAlert.setNegativeButton("취소",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.OnCancle();
                dialog.dismiss();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, 0);
            }
        });

        AlertDialog alertDialog = inputAlert.create();
        alertDialog.show();
        userInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        return alertDialog;
    }
    /**
     * Shows a yes/no dialog that touches outside it cannot close. The back key still can, and then
     * neither OnYes nor OnNO is called.
     */
    public static void openDialog(final Activity activity, final YesNoCallback callback, String title, String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        builder.setTitle(title);
        builder.setMessage(content);

        builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int whichButton) {
                callback.OnYes();
            }
        });

        builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.OnNO();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // Showing a dialog on an activity that is finishing would attach it to a window that is
        // going away, so in that case the dialog is built but never shown.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Same as the yes/no dialog above, but dismissListener runs on every dismissal, including
     * after either button. The dialog is returned even when it was not shown because the activity
     * was finishing.
     */
    public static AlertDialog openDialog(final Activity activity, final YesNoCallback callback, String title, String content, final DialogInterface.OnDismissListener dismissListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        builder.setTitle(title);
        builder.setMessage(content);

        builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int whichButton) {
                callback.OnYes();
            }
        });

        builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.OnNO();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(dismissListener);
        dialog.setCanceledOnTouchOutside(false);
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * A one-button error dialog with a fixed title. The empty click handler lets the button simply
     * close the dialog, and there is no isFinishing check here.
     */
    public static void openErrorDialog(Context activity, String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        builder.setTitle("에러");
        builder.setMessage(content);

        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int whichButton) {

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * A one-button message dialog that takes any Context. Like openErrorDialog, its button only
     * closes the dialog.
     */
    public static void openDialog(Context activity, String title, String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        builder.setTitle(title);
        builder.setMessage(content);

        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int whichButton) {

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The input dialogs report the typed text through OnOk and call OnCancle only from the
     * negative button.
     */
    public interface CommentCallback {
        void OnOk(String input);

        void OnCancle();
    }
}
