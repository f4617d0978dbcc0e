/*
 * Shows one text field over the activity so the engine can collect typed text, and reports every
 * edit back to native code. The static entry points open, updateIMEEdit and closeIMEEdit switch to
 * the UI thread and manage the single live instance in mInstance; open replaces any previous
 * instance. Each instance builds a full-screen layout holding an EditText at the requested
 * rectangle, configures it from Dict values, focuses it and raises the soft keyboard. A
 * TextWatcher turns each edit into delete and insert calls, and a layout listener reports the
 * keyboard's height. Editor actions, the back key, outside taps or the keyboard hiding end the
 * session with one onImeClosed call, and every native callback is posted through runOnLuaThread.
 */
package com.lanveria.engine.made;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveria.app.debug.Log;

public class AppEditBoxView {
    /**
     * The instance currently on screen; it is assigned and cleared only inside UI-thread runnables
     * in open and closeIMEEdit.
     */
    public static AppEditBoxView mInstance;
    private AppActivity mActivity;
    /**
     * Full-screen container added to the activity content; close only hides it, and it is detached
     * in delete.
     */
    private RelativeLayout outerLayout;

    /**
     * Raw Dict values for mode, flag and return key, plus the InputType bits that update derives
     * from the first two.
     */
    private int mInputMode;
    private int mInputFlag;
    private int mInputModeConstraints;
    private int mInputFlagConstraints;
    private int mReturnType;

    private String mTitle;
    /**
     * Initial text, taken from the first argument of open; setFocus writes it into the field.
     */
    private String mContent;
    /**
     * Field position and size in pixels, applied as left/top margins and width/height; when both X
     * and Y are -200 or less, outside taps and editor actions aren't wired up.
     */
    private int mRectX;
    private int mRectY;
    private int mRectW;
    private int mRectH;
    /**
     * Zero or negative means no LengthFilter is installed.
     */
    private int mMaxLength;
    private String mFontName;
    private int mFontSize;
    private int mFontColor;

    /**
     * Snapshot of the field text before the latest change, compared against the new text in
     * afterTextChanged.
     */
    private String mText;
    private EditText mInputEditText;
    /**
     * Keyboard height last sent through onImeOpened, reset to 0 when the keyboard is judged
     * hidden.
     */
    private int keyboardHeight = 0;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;

    /**
     * Reports each edit as a diff: the length of the common prefix of old and new text decides how
     * many characters are deleted and what is inserted.
     */
    private TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after)
        {
            // Captured before every change so afterTextChanged has the previous text; setFocus
            // detaches this watcher while it writes content, so that write is neither captured nor
            // reported.
            mText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            Log.i("Edit", mText);
            // Example: old "hello" and new "help" share "hel", so i stops at 3, two characters are
            // deleted and "p" is inserted; replacing one middle character resends everything after
            // it.
            int i = 0;
            while (i < mText.length() && i < s.length()
                    && mText.charAt(i) == s.charAt(i))
            {
                i++;
            }

            // Posted on every change, including a count of zero when text was only appended.
            final int nDelete = mText.length() - i;
            mActivity.runOnLuaThread(new Runnable() {

                @Override
                public void run() {
                    onDeleteBackward(nDelete);
                }
            });

            // An insert is sent only when the new text runs past the shared prefix; the delete
            // runnable is posted before it.
            if (s.length() - i > 0)
            {
                final String insertText = s.subSequence(i, s.length())
                        .toString();
                mActivity.runOnLuaThread(new Runnable() {

                    @Override
                    public void run() {
                        onInsertText(insertText);
                    }
                });
            }
            mText = s.toString();
        }
    };
    /**
     * Set by the first inputCancel or inputDone and never cleared, so each instance sends
     * onImeClosed at most once.
     */
    private boolean isCallAction = false;
    /**
     * Keyboard state as last seen by the layout listener, so opening and hiding are each acted on
     * once per transition.
     */
    private boolean mIsSoftKeyboardShowing = false;

    /**
     * Only stores settings; show builds the views later through initUI. Color.rgb makes the text
     * color fully opaque.
     */
    private AppEditBoxView(AppActivity activity, String content, int maxLength,
                           String fontName, int fontSize, int r, int g, int b, int posX, int posY,
                           int width, int height) {
        mActivity = activity;
        mTitle = "";
        mContent = content;
        mMaxLength = maxLength;

        mRectX = posX;
        mRectY = posY;
        mRectW = width;
        mRectH = height;

        mFontName = fontName;
        mFontSize = fontSize;
        mFontColor = Color.rgb(r, g, b);
    }

    /**
     * 初始化用户界面
     */
    private void initUI() {
        RelativeLayout.LayoutParams lytp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        outerLayout = new RelativeLayout(mActivity);
        // The field is added to the container before its layout params are read below, because a
        // view created in code has no layout params until addView gives it the container's
        // RelativeLayout params.
        mInputEditText = new EditText(mActivity);
        outerLayout.addView(mInputEditText);
        mActivity.addContentView(outerLayout, lytp);

        mInputEditText.setBackgroundColor(Color.TRANSPARENT);

        mInputEditText.setCursorVisible(true);
        Typeface font = Typeface.create(mFontName, Typeface.NORMAL);
        mInputEditText.setTypeface(font);
        // Size is applied in raw pixels (COMPLEX_UNIT_PX), not in scaled units.
        mInputEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
        mInputEditText.setTextColor(mFontColor);
        mInputEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
                | EditorInfo.IME_ACTION_NONE);
        // Zero padding and left gravity put the text at the rectangle's top-left corner.
        mInputEditText.setPadding(0, 0, 0, 0);
        mInputEditText.setGravity(Gravity.LEFT);

        // The cast holds because RelativeLayout.LayoutParams extends MarginLayoutParams; the
        // params are changed in place before the first layout pass.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mInputEditText
                .getLayoutParams();
        layoutParams.leftMargin = mRectX;
        layoutParams.topMargin = mRectY;
        layoutParams.width = mRectW;
        layoutParams.height = mRectH;

        // The container fills the content area, so a tap anywhere outside the field lands on it
        // and cancels input.
        if(mRectX>-200||mRectY>-200){
            outerLayout.setClickable(true);
            outerLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    inputCancel();
                }
            });
        }

        // Infers keyboard state from the visible window frame on every layout pass.
        mGlobalLayoutListener =
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Rect rect = new Rect();
                        AppActivity.getInstance().getWindow().getDecorView()
                                .getWindowVisibleDisplayFrame(rect);
                        final int screenHeight = AppActivity.getInstance().getWindow()
                                .getDecorView().getRootView().getHeight();
                        final int screenWidth = AppActivity.getInstance().getWindow()
                                .getDecorView().getRootView().getWidth();
                        int top = rect.top;
                        final int contentTop = AppActivity.getInstance().getWindow()
                                .findViewById(Window.ID_ANDROID_CONTENT)
                                .getTop();
                        // Example: root height 1920, content top 0 and visible bottom 1100 give
                        // 820, which is above 1920/3 = 640, so the keyboard counts as shown and
                        // onImeOpened gets y = 1100 and height 820. This local shadows the field
                        // of the same name until it is copied over.
                        int keyboardHeight = screenHeight
                                - (rect.bottom - contentTop);
                        boolean isKeyboardShown = keyboardHeight > screenHeight / 3;
                        if (mIsSoftKeyboardShowing == false
                                && isKeyboardShown == true) {
                            mIsSoftKeyboardShowing = isKeyboardShown;
                            AppEditBoxView.this.keyboardHeight = keyboardHeight;
                            mActivity.runOnLuaThread(new Runnable() {

                                @Override
                                public void run() {
                                    onImeOpened(0, screenHeight
                                                    - AppEditBoxView.this.keyboardHeight,
                                            screenWidth, AppEditBoxView.this.keyboardHeight);
                                }
                            });
                        }
                        // Hidden is acted on only after a shown state, when a stored height above
                        // zero exists and the new estimate is below it; the session then ends
                        // through inputCancel.
                        if (mIsSoftKeyboardShowing == true
                                && isKeyboardShown == false
                                && AppEditBoxView.this.keyboardHeight > 0
                                && keyboardHeight < AppEditBoxView.this.keyboardHeight) {
                            mIsSoftKeyboardShowing = !isKeyboardShown;
                            AppEditBoxView.this.keyboardHeight = 0;
                            inputCancel();
                        }
                    }
                };
        mInputEditText.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);

        // Runs after the field exists, and its return-type switch overrides the IME options set
        // above.
        update();

        if(mRectX>-200||mRectY>-200){
            mInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    // Any IME action other than IME_NULL, or an IME_NULL that carries a key-down
                    // event, finishes input; returning false leaves the default handling in place.
                    if (actionId != EditorInfo.IME_NULL
                            || (actionId == EditorInfo.IME_NULL
                            && event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
                        inputDone();
                    }
                    return false;
                }
            });
        }

        setFocus();

        mInputEditText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back arrives as both key-down and key-up; the first cancels, isCallAction makes
                // the second a no-op, and returning true consumes both.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    inputCancel();
                    return true;
                }
                return false;
            }
        });

        if(mMaxLength>0){
            InputFilter[] filters = {new InputFilter.LengthFilter(mMaxLength)};
            mInputEditText.setFilters(filters);
        }
    }

    /**
     * Native receivers; every call to them from this class is posted through runOnLuaThread.
     */
    public static native void onDeleteBackward(int nDelete);

    /**
     * returnType is 0 after cancel and 1 after done; the bytes come from String.getBytes with the
     * platform default charset.
     */
    public static native void onImeClosed(byte[] utf8Bytes, int returnType);

    /**
     * Receives x = 0, the keyboard's top edge as y, the root view's width as w and the keyboard
     * height as h.
     */
    public static native void onImeOpened(float x, float y, float w, float h);

    public static native void onInsertText(String text);

    /**
     * Focuses the field and replaces its text with mContent while the watcher is detached, so
     * native code isn't told about this write, then moves the cursor to the end.
     */
    private void setFocus(){
        mInputEditText.requestFocus();
        mInputEditText.removeTextChangedListener(textWatcher);
        mInputEditText.setText(mContent);
        mInputEditText.setSelection(mInputEditText.length());
        mInputEditText.addTextChangedListener(textWatcher);
    }

    /*
     * 读取输入参数，设置输入类型和回车键类型
     */
    private void update() {
        // Mode and flag bits are ORed together below; a value outside the listed cases keeps the
        // previous constraint, which is 0 on a new instance.
        mInputMode = Dict.getInt("inputEditExTable", "inputMode", 0);
        mInputFlag = Dict.getInt("inputEditExTable", "inputFlag", 1);
        mReturnType = Dict.getInt("inputEditExTable", "returnType", 0);

        switch (mInputMode) {
            case 0:
                mInputModeConstraints = InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                break;
            case 1:
                mInputModeConstraints = InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                break;
            case 2:
                mInputModeConstraints = InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_SIGNED;
                break;
            case 3:
                mInputModeConstraints = InputType.TYPE_CLASS_PHONE;
                break;
            case 4:
                mInputModeConstraints = InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_URI;
                break;
            case 5:
                mInputModeConstraints = InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_SIGNED
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                break;
            case 6:
                mInputModeConstraints = InputType.TYPE_CLASS_TEXT;
                break;
            case 7:
                mInputModeConstraints = InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                mInputEditText.setGravity(Gravity.LEFT);
                break;
        }

        // Flags 0 and 5 both give a text password type.
        switch (mInputFlag) {
            case 0:// 密码输入
                mInputFlagConstraints = InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            case 1:// 不显示输入建议
                mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                break;
            case 2:// 每个单词的首字母大写
                mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_WORDS;
                break;
            case 3:// 首字母大写
                mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
                break;
            case 4:// 所有字母大写
                mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
                break;
            case 5:// 密码输入
                mInputFlagConstraints = InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
        }
        mInputEditText.setInputType(mInputModeConstraints
                | mInputFlagConstraints);

        // Each case keeps IME_FLAG_NO_EXTRACT_UI and changes only the action on the enter key;
        // unlisted values act like 0.
        switch (mReturnType) {
            case 0:// 换行
                mInputEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
                        | EditorInfo.IME_ACTION_NONE);
                break;
            case 1:// 完成
                mInputEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
                        | EditorInfo.IME_ACTION_DONE);
                break;
            case 2:// 发送
                mInputEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
                        | EditorInfo.IME_ACTION_SEND);
                break;
            case 3:// 搜索
                mInputEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
                        | EditorInfo.IME_ACTION_SEARCH);
                break;
            case 4:// 前往
                mInputEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
                        | EditorInfo.IME_ACTION_GO);
                break;
            default:
                mInputEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
                        | EditorInfo.IME_ACTION_NONE);
                break;
        }
    }

    private void setExtraKeyListener() {
        if (mInputFlag == 5 || mInputFlag == 0) {
            mInputEditText.setKeyListener(new NumberKeyListener() {
                private final char[] chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
                        .toCharArray();

                @Override
                protected char[] getAcceptedChars() {
                    return chars;
                }

                @Override
                public int getInputType() {
                    return mInputModeConstraints | mInputFlagConstraints;
                }
            });
        }
    }

    /**
     * Does nothing when no box is open; delete tears the view down without sending onImeClosed.
     */
    public static void closeIMEEdit() {
        AppActivity.getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mInstance != null) {
                    mInstance.delete();
                    mInstance = null;
                }
            }
        });
    }

    public static void open(byte[] title, int maxLength, byte[] fontName,
                            int fontSize, int r, int g, int b, int posX, int posY, int width,
                            int height) {
        // Copied into final locals so the UI-thread Runnable can capture them.
        final byte[] titleBytes = title;
        final int finalMaxLength = maxLength;
        final byte[] finalFontName = fontName;
        final int finalFontSize = fontSize;
        final int finalR = r;
        final int finalG = g;
        final int finalB = b;
        final int finalPosX = posX;
        final int finalPosY = posY;
        final int finalWidth = width;
        final int finalHeight = height;
        AppActivity.getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Null or empty arrays become empty strings; other bytes are decoded with the
                // platform default charset.
                String title = "";
                if (titleBytes != null && titleBytes.length > 0) {
                    title = new String(titleBytes);
                }
                String fontName = "";
                if (finalFontName != null && finalFontName.length > 0) {
                    fontName = new String(finalFontName);
                }
                // Any box still open is torn down first, so this path leaves one overlay attached
                // at a time.
                if (mInstance != null) {
                    mInstance.delete();
                }
                // The decoded title is passed as the initial content, not as mTitle.
                mInstance = new AppEditBoxView(AppActivity.getInstance(),
                        title, finalMaxLength, fontName, finalFontSize, finalR,
                        finalG, finalB, finalPosX, finalPosY, finalWidth,
                        finalHeight);
                mInstance.show();
            }
        });
    }

    public static void openIMEEdit(byte[] title, int maxLength,
                                   byte[] fontName, int fontSize, int r, int g, int b, int posX,
                                   int posY, int width, int height) {
        open(title, maxLength, fontName, fontSize, r, g, b, posX, posY, width,
                height);
    }

    public static void updateIMEEdit() {
        AppActivity.getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mInstance != null) {
                    // Re-reads the Dict values and resets the input type and IME options on the
                    // open field.
                    mInstance.update();
                    // Re-applying focus rewrites the content from mContent, so the text typed
                    // since the box opened is kept there first.
                    mInstance.mContent = mInstance.mInputEditText.getText().toString();
                    mInstance.setFocus();
                }
            }
        });
    }

    private void openKeyboard() {
        InputMethodManager imm = (InputMethodManager) mActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mInputEditText, 0);
    }

    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) mActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
    }

    /**
     * initUI must come first because openKeyboard targets the field it creates and focuses.
     */
    private void show() {
        initUI();
        openKeyboard();
    }

    /**
     * Used by inputDone, inputCancel and delete; the two input methods read the field's text
     * before calling it.
     */
    private void close() {
        closeKeyboard();
        outerLayout.setVisibility(View.GONE);
    }

    public void delete() {
        // Detached first so the keyboard hiding in close can't reach inputCancel through the
        // layout listener and send onImeClosed.
        mInputEditText.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
        close();
        ((ViewGroup)outerLayout.getParent()).removeView(outerLayout);
    }

    /**
     * Reads the text before hiding the box, then reports it with returnType 0; the callers are
     * UI-thread listeners, so setting isCallAction here makes any later cancel or done return
     * early.
     */
    private void inputCancel() {
        if (isCallAction) {
            return;
        }
        final String returnStr = mInputEditText.getText().toString();
        close();
        mActivity.runOnLuaThread(new Runnable() {

            @Override
            public void run() {
                Log.v("inputCancel", "onImeClosed");
                onImeClosed(returnStr.getBytes(), 0);
            }
        });
        isCallAction = true;
    }

    /**
     * Same steps as inputCancel, but reports returnType 1.
     */
    private void inputDone() {
        if (isCallAction) {
            return;
        }
        final String returnStr = mInputEditText.getText().toString();
        close();
        mActivity.runOnLuaThread(new Runnable() {

            @Override
            public void run() {
                Log.v("inputDone", "onImeClosed");
                onImeClosed(returnStr.getBytes(), 1);
            }
        });
        isCallAction = true;
    }
}
