/*
 * Builds AlertDialogs only after canShow has turned away a null context or a finishing activity,
 * and runs the caller's Runnables through run, which skips nulls. showDialog and showConfirmDialog
 * do the building. showAlert, showAlertDialog and showTwoButtonDialog pass their arguments on
 * unchanged, and showConfirm adds the OK and Cancel labels.
 */
package kr.co.dordetro.owner.util.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import kr.co.dordetro.owner.R;

/**
 * Alert dialogs. Nothing is shown for a null context or a finishing activity. The Runnables may be
 * null.
 */
public class DialogHelper {

    /**
     * One-button dialog: OK runs onOk; closing it by back or outside tap (when cancelable) runs
     * onCancel.
     */
    public static void showDialog(Context context, String title, String message, final Runnable onOk,
                                         boolean cancelable, final Runnable onCancel) {
        if (!canShow(context)) {
            return;
        }
        // The cancel listener fires only when the dialog is cancelled, by back or an outside tap.
        // A tap on OK dismisses the dialog without cancelling it, so it runs onOk alone.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(context.getString(R.string.ok), (dialog, which) -> run(onOk))
                .setOnCancelListener(dialog -> run(onCancel));
        builder.show();
    }

    public static void showAlert(Context context, String title, String message, Runnable onOk, boolean cancelable, Runnable onCancel) {
        showDialog(context, title, message, onOk, cancelable, onCancel);
    }

    public static void showAlertDialog(Context context, String title, String message, Runnable onOk, boolean cancelable, Runnable onCancel) {
        showDialog(context, title, message, onOk, cancelable, onCancel);
    }

    /**
     * Two-button dialog: the positive button runs onPositive; the negative button, and closing it by
     * back or outside tap (when cancelable), run onNegative.
     */
    public static void showConfirmDialog(Context context, String title, String message,
                                                String positiveLabel, final Runnable onPositive,
                                                String negativeLabel, final Runnable onNegative,
                                                boolean cancelable) {
        if (!canShow(context)) {
            return;
        }
        // Cancelling runs onNegative as well, so back and the negative button give the same
        // answer. With cancelable false, as VerificationFragment passes, only the two buttons
        // close the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveLabel, (dialog, which) -> run(onPositive))
                .setNegativeButton(negativeLabel, (dialog, which) -> run(onNegative))
                .setOnCancelListener(dialog -> run(onNegative));
        builder.show();
    }

    public static void showTwoButtonDialog(Context context, String title, String message, String positiveLabel, Runnable onPositive,
                                                  String negativeLabel, Runnable onNegative, boolean cancelable) {
        showConfirmDialog(context, title, message, positiveLabel, onPositive, negativeLabel, onNegative, cancelable);
    }

    /**
     * showConfirmDialog with the OK / Cancel labels.
     */
    public static void showConfirm(Context context, String title, String message, Runnable onOk, Runnable onCancel, boolean cancelable) {
        // The null check has to come before getString. A finishing activity still gets its labels
        // read, and showConfirmDialog then refuses it.
        if (context == null) {
            return;
        }
        showConfirmDialog(context, title, message, context.getString(R.string.ok), onOk,
                context.getString(R.string.cancel), onCancel, cancelable);
    }

    private static boolean canShow(Context context) {
        // Only an Activity can be refused for finishing; any other non-null context passes.
        return context != null && !(context instanceof Activity && ((Activity) context).isFinishing());
    }

    private static void run(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }
}
