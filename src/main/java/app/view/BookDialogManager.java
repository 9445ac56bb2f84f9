/*
 * A lazily created singleton that chains the bookshelf dialogs. `showBookOptions` stores the book
 * and context, then opens a banner with three buttons. Each button's listener calls back into this
 * singleton with the stored context. The delete and clear-all paths go through a confirm dialog
 * before the real deletion listener runs. `showReadModeDialog` offers three filters and marks the
 * one currently saved.
 */
package app.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.cache.BookRecord;

import java.text.DecimalFormat;

import qd.cb.R;
import app.device.SettingsStore;
import qd.cb.view.adapter.BookGridAdapter;

public final class BookDialogManager {

    private static BookDialogManager instance;
    /**
     * Set by `showBookOptions`. `showBookInfo`, `confirmDeleteBook` and `DeleteBookListener` all
     * read it, so they depend on that call having run first.
     */
    BookRecord book;
    /**
     * Set to 2 for the options banner and 1 for the read-mode dialog.
     */
    public int dialogType;
    /**
     * The context saved for listeners, which have no context of their own to pass on.
     */
    Context context;

    public static BookDialogManager getInstance() {
        if (instance == null) {
            instance = new BookDialogManager();
        }
        return instance;
    }

    /**
     * Fills the info layout from the stored book and shows it with a single confirm button.
     */
    public final void showBookInfo(Context context) {
        LinearLayout content = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.dialog_book_info, null);
        TextView title = (TextView) content.findViewById(R.id.book_info_title);
        title.setText(this.book.name);
        TextView author = (TextView) content
                .findViewById(R.id.book_info_author);
        author.setText(this.book.author);
        TextView type = (TextView) content.findViewById(R.id.book_info_type);
        type.setText(this.book.category);
        TextView status = (TextView) content
                .findViewById(R.id.book_info_status);
        status.setText(this.book.state);
        TextView words = (TextView) content.findViewById(R.id.book_info_words);
        // Word count in units of ten thousand, shown with two decimals. For example, 123456
        // becomes 12.3456, which is formatted as "12.35".
        float wordsOfkind = this.book.words / 10000.0f;
        DecimalFormat format = new DecimalFormat("##0.00");
        String data = format.format(wordsOfkind);
        words.setText(data + "万字");
        DialogBuilder builder = new DialogBuilder(context);
        // A null listener makes the confirm button only dismiss the dialog.
        builder.setTitle(R.string.book_info_dialog_title).setCustomView(content)
                .setPositiveButton(R.string.ensure, null).show();
    }

    public final void showBookOptions(Context context, BookRecord book, BookGridAdapter adapter) {
        this.dialogType = 2;
        this.book = book;
        this.context = context;
        BannerDialog dialog = new BannerDialog(context);
        dialog.setTitle().setTopButton(R.string.book_info,
                new ShowBookInfoListener(this))
                .setMiddleButton(R.string.remove_book,
                        new ConfirmDeleteListener(this, adapter))
                .setBottomButton(R.string.remove_all_books, new ConfirmClearAllListener(this, adapter))
                .show();
    }

    public final void confirmDeleteBook(Context context, final BookGridAdapter adapter) {
        String msgText = context.getString(R.string.remove_confirm);
        ConfirmDialog dialog = new ConfirmDialog(context);
        // The book name replaces the placeholder in the `remove_confirm` string.
        dialog.setMessage(String.format(msgText, book.name)).setNegativeButton(null)
                .setPositiveButton(new DeleteBookListener(this, context, adapter)).show();
    }

    public final void confirmClearAll(Context context, final BookGridAdapter adapter) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessage(R.string.remove_all_confirm).setNegativeButton(null)
                .setPositiveButton(new ClearAllDataListener(this, context, adapter)).show();
    }
    
    public final void showReadModeDialog(Context context, BookGridAdapter adapter) {
        this.context = context;
        this.dialogType = 1;
        // The saved choice is passed to `selectIcon`, so the current mode shows as selected.
        int chooseMode = SettingsStore.getInstance().getChoose(context);
        OptionDialog dialog = new OptionDialog(context);
        dialog.setTitle()
                .setOptionOne(new ShowAllBooksListener(this, adapter))
                .setOptionTwo(new ShowLocalBooksListener(this, adapter))
                .setOptionThree(new ShowOnlineBooksListener(this, adapter))
                .selectIcon(chooseMode).show();
    }
}
