package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.wallpaper;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.R;

/**
 * A dialog with a seek bar for the particle count. OK stores the count as an int under the
 * preference key and sets Wallpaper_Settings_Activity.bubblecount1, the cap the wallpaper uses.
 */
public class SeekBarDialogPreference extends DialogPreference {
    private static final int MIN_COUNT = 1;
    private static final int MAX_COUNT = 50;

    private int count = Wallpaper_Settings_Activity.bubblecount1;
    private SeekBar seekBar;

    public SeekBarDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.seekbar_dialog);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, count);
    }

    // The stored count, or the xml default, becomes the wallpaper's cap as soon as the settings
    // screen loads.
    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        setCount(restorePersistedValue ? getPersistedInt(count) : (Integer) defaultValue);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        final TextView valueText = (TextView) view.findViewById(R.id.seekbar_value);
        seekBar = (SeekBar) view.findViewById(R.id.count_seekbar);
        // SeekBar counts from 0, so the bar holds count - MIN_COUNT.
        seekBar.setMax(MAX_COUNT - MIN_COUNT);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                valueText.setText(String.valueOf(progress + MIN_COUNT));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        seekBar.setProgress(count - MIN_COUNT);
        valueText.setText(String.valueOf(count));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        int value = seekBar.getProgress() + MIN_COUNT;
        if (positiveResult && callChangeListener(value)) {
            setCount(value);
        }
    }

    // bubblecount1 is set before the value is stored, so the wallpaper's preference listener
    // already sees the new cap.
    private void setCount(int value) {
        count = Math.max(MIN_COUNT, Math.min(MAX_COUNT, value));
        Wallpaper_Settings_Activity.bubblecount1 = count;
        persistInt(count);
        setSummary(String.valueOf(count));
    }
}
