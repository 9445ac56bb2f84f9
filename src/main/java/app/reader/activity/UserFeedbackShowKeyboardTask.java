package app.reader.activity;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

/**
 * Runs on the main thread, posted on the input view by onCreate, once its delay has passed.
 */
final class UserFeedbackShowKeyboardTask extends TimerTask {

    final UserFeedbackActivity activity;

    UserFeedbackShowKeyboardTask(UserFeedbackActivity aActivity)
    {
        activity = aActivity;
    }
    @Override
    public final void run() {
        InputMethodManager imm = (InputMethodManager)activity.feedbackInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Flag 0 asks for the keyboard with no implicit or forced option.
        imm.showSoftInput(activity.feedbackInput, 0);
    }
}
