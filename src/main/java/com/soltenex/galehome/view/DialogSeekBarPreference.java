/*
 * Shows a dialog preference whose layout holds a checkbox, a seek bar and a value label, and
 * stores one int: -1 while the checkbox is ticked, otherwise mMin plus the seek bar progress. The
 * constructor reads summary, min and max from android-namespace XML attributes. onBindDialogView
 * then finds the widgets, restores the persisted int and attaches the listeners. Every change goes
 * through setValue, which asks callChangeListener, caps the value at mMax and persists it.
 * Dragging the bar or toggling the box therefore saves at once, and a positive close saves again
 * from the widgets' final state.
 */
package com.soltenex.galehome.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soldevex.galehome.R;

public class DialogSeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
    // mMin为SeekBar中进度为0的刻度对应的值，mMax为进度条总长
    private int mMax;
    private int mMin;
    /**
     * Last value read or stored: -1 for the checkbox choice, otherwise mMin plus the bar's
     * progress.
     */
    public int mCur = 0;
    /**
     * These widget fields stay null until onBindDialogView runs, which is why the listener setters
     * at the end check them first.
     */
    public CheckBox mCheckBox;
    public SeekBar mSeekBar;
    public TextView mSeekBarValueTextview;
    public String mCheckBoxText;
    
    /**
     * 构造函数，读取属性设置
     * @param context
     * @param attrs
     */
    public DialogSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without persistence, persistInt and getPersistedInt would not reach SharedPreferences,
        // and the -1 checkbox state could not be restored the next time the dialog opens.
        this.setPersistent(true);
        // 为了实现自定义的对话框，除了实现当前类，建立自定义对话框还需要一个布局文件，然后通过setDialogLayoutResource那个方法将布局添加进来
        mCheckBoxText = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "summary");
        // Missing min and max attributes fall back to 0 and 100.
        mMin = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "min", 0);
        mMax = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
        setDialogLayoutResource(R.layout.dialogseekbar_preference);
    }

    public int getValue() {
        return mCur;
    }

    @Override
    protected void onBindDialogView(View view) {    // 根据传入的View参数，可以得到上面定义的各种UI
        // onBindDialogView会将控制权交给子类，由子类负责将对话框中的控件与具体对象绑定
        super.onBindDialogView(view);    // 将当前view传递给父类，父类可以完成一些基本工作
        mCheckBox = (CheckBox) view.findViewById(R.id.dialogseekbar_checkbox);
        mSeekBar = (SeekBar) view.findViewById(R.id.dialogseekbar_seekbar);
        mSeekBarValueTextview = (TextView) view.findViewById(R.id.dialogseekbar_value);
        
        mCur = getPersistedInt(-1);    //如果没有保存过值就会返回-1
        if (mCur == -1) {    // 如果获取到的值为-1，说明上次用户选择的是自动设置，此时应对相应的控件可见性进行设置
            mCheckBox.setChecked(true);
            mSeekBar.setVisibility(View.GONE);
            mSeekBarValueTextview.setVisibility(View.GONE);
        }
        
        // This listener is attached before setProgress, so the programmatic progress change is
        // also reported to onProgressChanged, which persists mMin plus that progress.
        mSeekBar.setOnSeekBarChangeListener(this);
        mSeekBar.setMax(mMax);
        mSeekBar.setProgress(mCur - mMin);
        // The stored value is progress offset by mMin, e.g. mMin 10 and progress 5 shows "15".
        mSeekBarValueTextview.setText("" + mCur);
        mCheckBox.setText(mCheckBoxText);
        // The checkbox listener is attached only after setChecked(true) above, so restoring the
        // checked state does not run it and store 50 over the saved -1.
        initCheckBoxListener();
    }
    
    
    
    private void initCheckBoxListener() {
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mSeekBar.setVisibility(View.GONE);
                    mSeekBarValueTextview.setVisibility(View.GONE);
                    // Ticking stores -1 immediately; unticking stores the fixed value 50 without
                    // moving the bar, so bar and stored value can differ until the bar is dragged.
                    setValue(-1);
                } else {
                    mSeekBar.setVisibility(View.VISIBLE);
                    mSeekBarValueTextview.setVisibility(View.VISIBLE);
                    setValue(50);
                }
            }
        });
    }
    
    /**
     * 用户按某个键关闭对话框时回调这里
     */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // 如果点击了确定按钮，就获取SeekBar和CheckBox的所有值
        if (positiveResult) {
            // mCur takes the bar's value even when the box is ticked, but only -1 is persisted in
            // that case.
            mCur = mMin + mSeekBar.getProgress();
            setValue(mCheckBox.isChecked() ? -1 : mCur);
        }
    }
    

    /**
     * 读取xml中设置的默认值
     */
    @Override
    protected Object onGetDefaultValue(TypedArray typedArray, int index) {
        // The android:defaultValue from XML is read as an int, 0 when it cannot be read.
        return typedArray.getInt(index, 0);
    }
    
    /**
     * SeekBar变化时回调这里
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Value stored is mMin + progress; onBindDialogView takes mMin off again for the progress.
        String t = String.valueOf(mMin + progress);
        // The label is null before the dialog view is bound; in that case the new progress is
        // neither shown nor stored.
        if (mSeekBarValueTextview != null)
        {
            mSeekBarValueTextview.setText(t);
            this.setValue(mMin + progress);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
 
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
 
    }

 
    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // Android系统会在必要的时候调用该方法，这里需要处理一下默认值问题
        if (defaultValue != null) {
            // 从SharedPreferences中获取值
            this.mCur = this.getPersistedInt((Integer) defaultValue);
            // Writing back the value just read stores the XML default when the key had no value
            // yet, so later getPersistedInt(-1) calls find it.
            this.persistInt(this.mCur);
        }
    }

    /**
     *
     * 设置最大值
     * @param max
     */
    public void setMax(int max)
    {
        mMax = max;
        // Lowering the maximum pulls a larger current value down to it through setValue, so the
        // change listener can still veto it.
        if (mCur > mMax)
        {
            this.setValue(mMax);
        }
    }

    /**
     * 设置最小值，仅当新值小于当前最小值时生效
     * @param min
     */
    public void setMin(int min)
    {
        if (min < mMin)
            mMin = min;
    }


    public void setValue(int value)
    {
        // If the preference's change listener rejects the value, nothing changes. Values above
        // mMax are capped, so with mMax 100 a value of 130 stores 100. Values below mMin,
        // including -1, are stored unchanged.
        if (this.callChangeListener(value))
        {
            if (value > mMax)
                value = mMax;
            mCur = value;
            this.persistInt(value);
        }
    }
    
    /**
     * Makes the protected Preference.persistInt public; it returns whether the value was written.
     */
    public boolean persistInt(int value) {
        return super.persistInt(value);
    }

    /**
     * This replaces the checkbox listener set in initCheckBoxListener, so toggling then no longer
     * hides the bar or stores -1 or 50. It takes effect only once the dialog view is bound.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckBoxListener)
    {
        if (mCheckBox != null)
        {
            mCheckBox.setOnCheckedChangeListener(onCheckBoxListener);
        }
    }
    /**
     * A click listener runs alongside the checked-change listener rather than replacing it.
     */
    public void setCheckBoxListner(View.OnClickListener onCheckBoxListener)
    {
        if (mCheckBox != null)
        {
            mCheckBox.setOnClickListener(onCheckBoxListener);
        }
    }
    
    
    /**
     * This replaces this preference as the bar's listener, so the label update and the save on
     * drag stop.
     */
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener)
    {
        if (mSeekBar != null)
        {
            mSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        }
    }
}
