/*
 * Feedback screen where the user types text and submits it through BookHttpService.submitOpinion
 * while a loading dialog shows. The activity is its own click listener and HTTP listener. The
 * reply for request id 21 closes the screen on success or shows a failure toast. The screen is
 * forced to portrait, and the keyboard is opened shortly after creation.
 */
package app.reader.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alex.http.AHandledResult;
import com.alex.http.AHttpListener;

import qd.cb.R;
import app.book.response.BaseResult;
import app.book.response.BookHttpService;
import app.view.LoadingDialog;
import app.view.ToastHelper;

public class UserFeedbackActivity extends BaseActivity implements View.OnClickListener, AHttpListener
{
    private Button submitButton; // 提交输入文字按钮
    /**
     * Package-private because UserFeedbackShowKeyboardTask reads it to open the keyboard.
     */
    EditText feedbackInput; // 用户输入
    private ImageView backButton; // 返回按钮

    @Override
    public void onClick(View v)
    {
        // The back and submit buttons share this handler and are told apart by view id.
        switch (v.getId())
        {
            case R.id.feedback_back:
                finish();
                overridePendingTransition(0, R.anim.activity_close);
                break;
            case R.id.feedback_submit:
                String input = feedbackInput.getText().toString();
                // Only text of length zero counts as empty, so text made only of spaces is still
                // sent. Empty text only shows a toast; no request is sent and no loading dialog
                // opens.
                if (input == null || input.length() == 0)
                {
                    ToastHelper.getInstance().showToast(UserFeedbackActivity.this, R.string.feedback_empty);
                }
                else
                {
                    BookHttpService.getInstance().submitOpinion(UserFeedbackActivity.this, input);
                    // The loading dialog stays up until onResult or onError dismisses it.
                    LoadingDialog.getInstance().show(UserFeedbackActivity.this);
                }
                break;
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Checked first, so an activity already in portrait makes no orientation request.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_user_feedback);

        // These lookups need the layout set by setContentView just above; called earlier,
        // findViewById would find none of these views.
        submitButton = (Button)findViewById(R.id.feedback_submit);
        submitButton.setOnClickListener(this);

        feedbackInput = (EditText)findViewById(R.id.feedback_input);

        backButton = (ImageView)findViewById(R.id.feedback_back);

        backButton.setOnClickListener(this);

        // 200毫秒后再显示键盘
        // Posted on the input view, so it runs on the main thread and leaves no timer thread behind.
        feedbackInput.postDelayed(new UserFeedbackShowKeyboardTask(this), 200L);
        // 0xffbbbbbb is an opaque light grey.
        feedbackInput.setHintTextColor(0xffbbbbbb);
    }

    @Override
    public void onError(long requestId, Bundle extras)
    {
        // Any error closes the loading dialog and shows the error toast, whatever the request id.
        LoadingDialog.getInstance().dismiss();
        ToastHelper.getInstance().showToast(UserFeedbackActivity.this, R.string.feedback_error);
    }

    @Override
    public void onResult(long requestId, Bundle extras, AHandledResult result)
    {
        LoadingDialog.getInstance().dismiss();
        // Only request id 21 is handled further, and its result object is cast to BaseResult.
        // Other ids only close the loading dialog.
        if (21L == requestId)
        {
            BaseResult baseResult = (BaseResult)result.mObj;
            if (baseResult.isSuccess())
            {
                // On success the screen closes, and the toast still appears over the screen below
                // it.
                finish();
                ToastHelper.getInstance().showToast(UserFeedbackActivity.this, R.string.feedback_submit_success);
            }
            else
            {
                ToastHelper.getInstance().showToast(UserFeedbackActivity.this, R.string.feedback_submit_failed);
            }
        }
    }
}
