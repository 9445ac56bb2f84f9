/*
 * Shows short toasts whose default view is replaced by black 14sp text on a grey background.
 * `showToast` is static, so it needs no instance.
 */
package app.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public final class ToastHelper {

    private static ToastHelper instance;

    public static ToastHelper getInstance() {
        if (instance == null) {
            instance = new ToastHelper();
        }
        return instance;
    }

    public static void showToast(Context context, int messageId) {
        int horizontalPadding = 50;
        int verticalPadding = 10;

        Toast toast = Toast.makeText(context, messageId, Toast.LENGTH_SHORT);
        TextView view = new TextView(context);
        view.setText(messageId);
        view.setTextSize(14);
        // Padding is in pixels: 50 on the left and right, 10 on the top and bottom.
        view.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.GRAY);
        // The custom view replaces the one `makeText` built. `makeText` is still used to create
        // the toast itself.
        toast.setView(view);
        toast.show();
    }
}
