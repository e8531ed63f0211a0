/*
 * Runs a menu's edit, save and cancel cycle by reading the clicked item's title. Clicking edit
 * turns that item into save and adds a cancel item. Save or cancel removes the cancel item and
 * restores edit. Each branch then calls the matching EditActionCallback method. The mode is kept
 * only in the menu titles, so handle must receive the item the user actually clicked.
 */
package com.telrerel.puppy.common;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import com.telrerel.puppy.R;

public class PageEditHandler {
    /**
     * The same id is used to add and to remove the cancel item, so the two calls must stay in
     * step.
     */
    private static final int CANCEL_ITEM_IDENTIFIER = 1;

    private Context context;
    private Menu menu;
    private MenuItem item;
    private EditActionCallback editActionCallback;

    public PageEditHandler(Context context, Menu menu, MenuItem item, EditActionCallback editActionCallback) {
        this.context = context;
        this.menu = menu;
        this.item = item;
        this.editActionCallback = editActionCallback;
    }

    /**
     * The first matching title wins, and the branch returns true. Any other item returns false, so
     * the caller can handle it elsewhere.
     */
    public boolean handle() {
        if (isEditClick()) {
            item.setTitle(R.string.save);

            int order = 0;
            menu.add(Menu.NONE, CANCEL_ITEM_IDENTIFIER, order, context.getString(R.string.cancel))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

            editActionCallback.afterEditClick();
            return true;
        } else if (isSaveClick()) {
            menu.removeItem(CANCEL_ITEM_IDENTIFIER);
            item.setTitle(R.string.edit);

            editActionCallback.afterSaveClick();
            return true;
        } else if (isCancelClick()) {
            menu.removeItem(CANCEL_ITEM_IDENTIFIER);
            // The clicked item is the removed cancel item, so reset the first item's title back to "edit"
            menu.getItem(0).setTitle(context.getString(R.string.edit));

            editActionCallback.afterCancelClick();
            return true;
        }

        return false;
    }

    /**
     * Titles are matched against localized resource strings, so the result depends on the current
     * locale's text.
     */
    public boolean isEditClick() {
        return item.getTitle().equals(context.getString(R.string.edit));
    }

    public boolean isSaveClick() {
        return item.getTitle().equals(context.getString(R.string.save));
    }

    public boolean isCancelClick() {
        return item.getTitle().equals(context.getString(R.string.cancel));
    }
}
