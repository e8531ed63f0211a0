package com.telrerel.puppy.setting.bean;

/**
 * An editable settings row: a fixed title and the value being edited.
 */
public class SettingInfoEditItem {
    private String title;
    private String value;

    public SettingInfoEditItem(String title, String value) {
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
