/*
 * Dialog for viewing and editing one threshold, which is stored as a fraction in shared
 * preferences and shown as a whole percent on a number picker. The button toggles between two
 * states tracked by editing. The first click unlocks the picker. The second click writes the value
 * back, notifies the callback so the caller can redraw, and dismisses.
 */
package com.telrerel.puppy.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.telrerel.puppy.R;

public class ThresholdDialog extends AppCompatDialog {

    private Context context;
    private String sharedPrefKey;
    private float sharedPrefDefaultValue;
    private ThresholdCallback thresholdCallback;
    /**
     * False means the picker is locked and the button offers edit; it is flipped at the end of
     * every click.
     */
    private boolean editing = false;

    public ThresholdDialog(Context context, String sharedPrefKey, float sharedPrefDefaultValue, ThresholdCallback thresholdCallback) {
        super(context);
        this.context = context;
        this.sharedPrefKey = sharedPrefKey;
        this.sharedPrefDefaultValue = sharedPrefDefaultValue;
        this.thresholdCallback = thresholdCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_threshold);
        // Only these three keys set a title; any other key leaves the dialog untitled.
        if (sharedPrefKey.equals("idleTimePercent")){
            setTitle(context.getString(R.string.idle_time_threshold));
        }
        if (sharedPrefKey.equals("partcountPercent")){
            setTitle(context.getString(R.string.partcount_threshold));
        }
        if (sharedPrefKey.equals("toolTimePercent")){
            setTitle(context.getString(R.string.tool_time_threshold));
        }

        final NumberPicker numberPicker = (NumberPicker)findViewById(R.id.number_picker);
        // The file name is the literal string "sharedPrefKey", not the field; the field picks the
        // entry inside that file.
        final SharedPreferences sharedPref = context.getSharedPreferences("sharedPrefKey", Context.MODE_PRIVATE);

        // 門檻值以比例 (float) 儲存，NumberPicker 顯示時乘以 100 轉成百分比
        int percentValue = (int)(sharedPref.getFloat(sharedPrefKey, sharedPrefDefaultValue) * 100);
        // The range 1 to 100 means saved fractions run from 0.01 to 1.0; the picker starts locked
        // until the button is pressed.
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(100);
        numberPicker.setEnabled(false);
        numberPicker.setValue(percentValue);

        final Button thresholdOperationButton = (Button)findViewById(R.id.threshold_operation_btn);
        thresholdOperationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Second click saves: picking 75 stores 0.75, which reopens as (int)(0.75 * 100) =
                // 75.
                if(editing){
                    final SharedPreferences.Editor editor = sharedPref.edit();
                    // 數值還原
                    editor.putFloat(sharedPrefKey, numberPicker.getValue() / 100F);
                    // 呼叫save, apply是non-blocking.
                    if(editor.commit()){
                        ((Button) v).setText(context.getString(R.string.edit));
                        numberPicker.setEnabled(false);
                    }
                    // Called whether or not the commit succeeded; the dialog closes either way.
                    thresholdCallback.reRender();
                    dismiss();
                }else {
                    ((Button) v).setText(context.getString(R.string.save));
                    numberPicker.setEnabled(true);
                }
                editing = !editing;

            }
        });

    }
}
