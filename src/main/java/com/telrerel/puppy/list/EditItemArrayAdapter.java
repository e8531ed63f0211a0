/*
 * Adapter for a list of titled text fields whose edits are written straight back into the backing
 * items. Each item gets its own TextWatcher, built once in the constructor. getView detaches
 * whichever watcher the recycled EditText carried, attaches the one for the current position, then
 * loads the item's value. As a result, typing in a row changes only that row's item.
 */
package com.telrerel.puppy.list;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.telrerel.puppy.setting.bean.SettingInfoEditItem;

import java.util.ArrayList;
import java.util.List;

public class EditItemArrayAdapter extends ArrayAdapter<SettingInfoEditItem> {

    /**
     * Cached on the row view's tag so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {

        TextView textView;
        EditText editText;
    }

    private static class TextWatcherWithItem implements TextWatcher{

        private SettingInfoEditItem item;

        private TextWatcherWithItem(SettingInfoEditItem item) {
            this.item = item;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Runs on every edit, including the setText in getView, so the item mirrors the
            // field's current text.
            item.setValue(s.toString());
        }
    }

    private LayoutInflater inflater;
    private int layoutResourceId;
    private int titleResourceId;    // 顯示標題的 TextView ID
    private int editTextResourceId;
    private List<SettingInfoEditItem> items;    // 一筆 item 會包含 文字標題 與 編輯資料
    private List<TextWatcher> textWatchers;  // 每筆 item 各自對應一個 TextWatcher

    public EditItemArrayAdapter(Context context, List<SettingInfoEditItem> items, int layoutResourceId, int titleResourceId, int editTextResourceId) {
        // Resource 0 is passed because getView is overridden and inflates layoutResourceId itself.
        super(context, 0, items);

        inflater = LayoutInflater.from(context);

        this.items = items;
        textWatchers = new ArrayList<>();
        // Watchers line up with items by index, so getView needs the list to keep the size it had
        // here; an item added later has no watcher.
        for (SettingInfoEditItem item: items) {
            textWatchers.add(new TextWatcherWithItem(item));
        }

        this.layoutResourceId = layoutResourceId;
        this.titleResourceId = titleResourceId;
        this.editTextResourceId = editTextResourceId;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // 實作 ViewHolder
        if (convertView == null) {
            // 如果不曾設定過 list cell view，必須要自己 inflate xml 並設定 holder
            convertView = inflater.inflate(this.layoutResourceId, null);
            viewHolder = new ViewHolder();
            // 將 View 當成 holder 的成員 ..
            viewHolder.textView = (TextView) convertView.findViewById(this.titleResourceId);
            viewHolder.editText = (EditText) convertView.findViewById(this.editTextResourceId);

        } else {
            // 表示已經設定過，就把它取出來
            viewHolder = (ViewHolder) convertView.getTag();
        }



        // 要先把 TextWatcher Listener 移除掉，再新增或對他操作
        TextWatcherWithItem prevTextWatcher = (TextWatcherWithItem) viewHolder.editText.getTag();
        // Without this, the setText below would fire the previous row's watcher and copy this
        // row's value into the other item. For example, a view recycled from row 0 to row 5 would
        // overwrite item 0 with item 5's value.
        if (prevTextWatcher != null) {
            viewHolder.editText.removeTextChangedListener(prevTextWatcher);
        }
        // callback with the proper position. see textWatchers
        TextWatcher currTextWatcher = textWatchers.get(position);
        viewHolder.editText.addTextChangedListener(currTextWatcher);
        // The EditText's tag holds its watcher while the row view's tag holds the holder, which
        // keeps the two lookups apart.
        viewHolder.editText.setTag(currTextWatcher);

        SettingInfoEditItem currItem = items.get(position);
        viewHolder.textView.setText(currItem.getTitle());
        viewHolder.editText.setText(currItem.getValue());

        convertView.setTag(viewHolder);

        return convertView;
    }
}
