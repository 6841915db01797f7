/*
 * Shows a plain list of strings in a dialog that only its Builder creates. show() builds the
 * dialog from the builder's items and callback, then displays it. A row click dismisses the dialog
 * and then passes the row's view, position and string to the optional callback.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog listing text items; a tap closes it and tells the ItemCallback.
 */
public class ListDialog extends Dialog {

    public interface ItemCallback {
        void onItemSelected(ListDialog dialog, View itemView, int position, CharSequence text);
    }

    private ListDialog(Context context, final List<String> items, final ItemCallback callback) {
        super(context);
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissal comes before the callback, so the callback always receives a dialog
                // that has already been dismissed.
                dismiss();
                if (callback != null) {
                    // The string is read from the same list object the adapter shows, not a copy,
                    // so position indexes it directly. With items {"A","B"}, tapping the second
                    // row passes 1 and "B".
                    callback.onItemSelected(ListDialog.this, view, position, items.get(position));
                }
            }
        });
        setContentView(listView);
    }

    public static class Builder {
        private final Context context;
        /**
         * Starts as an empty list, so show() without setItems gives an empty dialog.
         */
        private List<String> items = new ArrayList<>();
        private ItemCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setItems(List<String> items) {
            this.items = items;
            return this;
        }

        public Builder setItemCallback(ItemCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Each call creates and shows a new dialog. The builder keeps its items and callback, so
         * calling it again shows another dialog with the same rows.
         */
        public ListDialog show() {
            ListDialog dialog = new ListDialog(context, items, callback);
            dialog.show();
            return dialog;
        }
    }
}
