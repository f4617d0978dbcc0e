/*
 * Builds a form row with a tip label, an input field, an optional indicator image and an error
 * row. XML attributes set its text, visibility, input type and the field's id. When the row is
 * enabled, leaving the field asks the registered InputListener to validate the trimmed text, and
 * the error row is shown only on failure. Every text change is also passed on to the listener.
 * isValid combines the listener's verdict with the error row's visibility and whether the field is
 * empty.
 */
package com.lanveria.customer.service.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanveria.customer.service.R;

public class LanveriaValiditedItemLayout extends LinearLayout {
    private View container;
    private TextView tipTextView;
    private EditText editText;
    private ImageView indicatorImage;
    private TextView errorTextView;
    private InputListener inputListener;
    private View resultLayout;



    /**
     * initViews must run first, because applyAttributes writes to the views it looks up.
     */
    public LanveriaValiditedItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        applyAttributes(context, attrs);
    }

    /**
     * apply attributes from layout
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.validited, 0, 0);

        boolean enable = a.getBoolean(R.styleable.validited_enabled, true);
        String tipText = a.getString(R.styleable.validited_tipText);
        boolean showIndicator = a.getBoolean(R.styleable.validited_isShowPic, false);
        String errorText = a.getString(R.styleable.validited_errorText);
        String hint = a.getString(R.styleable.validited_editTextHint);
        Drawable background = a.getDrawable(R.styleable.validited_indicatorBackgroud);
        int inputType = a.getInt(R.styleable.validited_inputType, InputType.TYPE_CLASS_TEXT);
        // Without editTextId, the field keeps et_validited_input, the id it has in the inflated
        // layout.
        int id = a.getResourceId(R.styleable.validited_editTextId, R.id.et_validited_input);
        a.recycle();
        // When indicatorBackgroud is not set, the drawable is null and the indicator's background
        // is cleared.
        indicatorImage.setBackgroundDrawable(background);
        if (showIndicator)
            indicatorImage.setVisibility(View.VISIBLE);
        else
            indicatorImage.setVisibility(View.GONE);

        // An empty tip hides the label. A non-empty tip only sets the text and does not force the
        // label visible.
        if (TextUtils.isEmpty(tipText))
            tipTextView.setVisibility(View.GONE);
        else
            tipTextView.setText(tipText);
        editText.setId(id);
        editText.setHint(hint);
        errorTextView.setText(errorText);
        editText.setInputType(inputType);
        // When enabled is false, neither listener is attached: leaving the field does not
        // validate, and text changes are not forwarded. isValid still works.
        if (enable) {
            editText.setOnFocusChangeListener(new OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The validate call gets this layout's id, not the field's id. Input of "  ab
                    // " is checked as "ab". Empty input, or no listener, leaves the error row as
                    // it was.
                    if (hasFocus == false) {
                        String inputString = ((EditText) v).getText().toString().trim();
                        if (!TextUtils.isEmpty(inputString)) {
                            if (inputListener != null) {
                                if (inputListener.validate(getId(), inputString)) {
                                    resultLayout.setVisibility(View.GONE);
                                } else {
                                    resultLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                    } else {
                        // Focusing the field again hides any earlier error until the next time
                        // focus leaves.
                        resultLayout.setVisibility(View.GONE);
                    }
                }
            });
            editText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The listener is read on each change, so one set after construction still
                    // receives the events.
                    if (inputListener != null)
                        inputListener.afterTextChanged(s);
                }
            });
        }
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    private void initViews(Context context) {
        // inflate viewgroup
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null root drops the root element's layout_ attributes. addView then
        // gives the container the default params of this LinearLayout.
        container = inflater.inflate(R.layout.lanveria_kefu_validited_layout, null);
        tipTextView = (TextView) container.findViewById(R.id.tv_valideited_text);
        editText = (EditText) container.findViewById(R.id.et_validited_input);
        indicatorImage = (ImageView) container.findViewById(R.id.iv_validited_indicator);
        errorTextView = (TextView) container.findViewById(R.id.tv_validited_error);
        resultLayout = container.findViewById(R.id.lay_validited_result);
        // Sets all three text sizes to 15sp, overriding any size given in the inflated layout.
        tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        addView(container);
    }


    public EditText getEidtText() {
        return editText;
    }

    /**
     * get input text
     */
    public String getText() {
        if (editText != null)
            return editText.getText().toString();
        return null;
    }

    /**
     * set value
     */
    public void setEditText(String text) {
        if (editText != null)
            editText.setText(text);
    }

    /**
     * set tip text
     */
    public void setTipText(String text) {
        if (tipTextView != null)
            tipTextView.setText(text);
    }

    /**
     * set error text shown when the input is invalid
     */
    public void setErrorText(String text) {
        if (errorTextView != null)
            errorTextView.setText(text);

    }

    public void setTipTextColor(int color) {
        if (tipTextView != null)
            tipTextView.setTextColor(color);
    }

    public void setEditTextHint(String hint) {
        if (editText != null)
            editText.setHint(hint);
    }

    public void setEditTextInputType(int inputType) {
        if (editText != null)
            editText.setInputType(inputType);
    }
    
    public void setEditTextColor(int color) {
        if (editText != null)
        	editText.setTextColor(color);
    }
    
    public void setItemColor(int color) {
    	setTipTextColor(color);
    	setEditTextColor(color);
    }
    
    /**
     * whether the input is valid
     */
    public boolean isValid() {
        // If a listener rejects the text, the result is false. If it accepts, the result is true
        // even when the error row is visible. Without a listener, the result is true only when the
        // error row is not visible and the text is not empty. That check uses the untrimmed text,
        // so "  " passes.
        boolean valid = false;
        if (inputListener != null) {
            valid = inputListener.validate(getId(), editText.getText().toString().trim());
            if (!valid)
                return false;
        }
        if (resultLayout.getVisibility() != View.VISIBLE && !TextUtils.isEmpty(editText.getText())) {
            valid = true;
        }
        return valid;
    }

    /**
     * validate receives the layout's id and the trimmed text. afterTextChanged receives the
     * field's raw Editable.
     */
    public interface InputListener {
        public boolean validate(int id, String formatInput);

        public void afterTextChanged(Editable s);
    }

}
