/*
 * Draws a five-cell code entry over a single edit text. Each text change copies the characters
 * into the cells, moves the highlight to the next empty cell, and tells the listener whether the
 * code is complete. On completion the soft keyboard is hidden. clearContent empties the field,
 * which runs the same update path.
 */
package com.bytedance.ttgame.channel.activationcode.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.ttgame.account.R;

public class ActivationCodeInput extends RelativeLayout {

    /**
     * Number of display cells. The constructor binds exactly this many views, so changing it needs
     * matching layout ids.
     */
    private static final int MAX = 5;

    private TextView[] textViews;
    private PasteEditText editText;
    private String inputContent;
    private Listener inputCompleteListener;

    public ActivationCodeInput(Context context) {
        this(context, null);
    }

    public ActivationCodeInput(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActivationCodeInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View.inflate(context, R.layout.view_activation_code_account, this);
        textViews = new TextView[MAX];
        textViews[0] = findViewById(R.id.tv_0);
        textViews[1] = findViewById(R.id.tv_1);
        textViews[2] = findViewById(R.id.tv_2);
        textViews[3] = findViewById(R.id.tv_3);
        textViews[4] = findViewById(R.id.tv_4);
        // The empty field starts with the first cell highlighted as the cursor position.
        textViews[0].setBackgroundResource(R.drawable.shape_verify_code_text_select_bg);

        editText = findViewById(R.id.edit_text_view);

        setEditTextListener();
    }

    private void setEditTextListener() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                inputContent = editText.getText().toString();

                if (inputCompleteListener != null) {
                    // Complete means at least MAX characters. The whole text goes to onComplete,
                    // and it fires again on each further change while the length stays at or above
                    // MAX.
                    if (inputContent.length() >= MAX) {
                        inputCompleteListener.onComplete(inputContent);

                        // hide keyboard
                        if (getContext() != null && editText != null) {
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        }

                    } else {
                        inputCompleteListener.invalidContent();
                    }
                }

                // Characters past the fifth are not shown. For example, "ab" fills cells 0 and 1
                // and blanks cells 2 to 4.
                for (int i = 0; i < MAX; i++) {
                    if (i < inputContent.length()) {
                        textViews[i].setText(String.valueOf(inputContent.charAt(i)));
                    } else {
                        textViews[i].setText("");
                    }
                }

                // Only the cell at the current length is highlighted: cell 2 for "ab", and no cell
                // for five or more characters.
                for (int i = 0; i < MAX; i++) {
                    if (i == inputContent.length()) {
                        textViews[i].setBackgroundResource(R.drawable.shape_verify_code_text_select_bg);
                    } else {
                        textViews[i].setBackgroundResource(R.drawable.shape_verify_code_text_bg);
                    }
                }
            }
        });
    }

    public void setOnCompleteListener(Listener listener) {
        inputCompleteListener = listener;
    }

    /**
     * Setting empty text runs afterTextChanged, so the cells are blanked, cell 0 is highlighted,
     * and the listener, if one is set, gets invalidContent.
     */
    public void clearContent() {
        editText.setText("");
    }

    public interface Listener {
        void onComplete(String content);

        void invalidContent();
    }

}
