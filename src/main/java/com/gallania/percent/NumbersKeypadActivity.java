/*
 * Runs a full-screen numeric keypad that edits a number as text on a board and hands it back to
 * the calling activity. The board starts from the "amount" extra when that extra is non-blank.
 * Digit and decimal buttons append through functionInsertNewContent, while eraser, backspace,
 * paste and copy act on the board directly. OK returns the board text as the "amount" result extra
 * with RESULT_OK and finishes. The mJustOpened flag, shared by these handlers, makes the first key
 * press replace the starting value instead of extending it.
 */
package com.gallania.percent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.gallania.com.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class NumbersKeypadActivity extends Activity {

    private TextView mBoard;
    private ImageButton mBtnEraser;
    private ImageButton mBtnBackspace;

    private ImageButton mBtnPaste;
    private ImageButton mBtnCopy;

    private Button mBtnOk;

    /**
     * True from onCreate until a key is accepted, or until backspace runs on a board that does not
     * hold exactly one character. Eraser and paste leave it set, so after a paste the next key
     * still replaces the board.
     */
    private boolean mJustOpened;

    /**
     * Maps each digit and decimal button id to the text it appends; onCreate attaches one listener
     * per entry.
     */
    public static final Map<Integer, String> NUMERIC_PAD_MAP = new HashMap<Integer, String>();
    static {
        NUMERIC_PAD_MAP.put(R.id.button_0, "0");
        NUMERIC_PAD_MAP.put(R.id.button_1, "1");
        NUMERIC_PAD_MAP.put(R.id.button_2, "2");
        NUMERIC_PAD_MAP.put(R.id.button_3, "3");
        NUMERIC_PAD_MAP.put(R.id.button_4, "4");
        NUMERIC_PAD_MAP.put(R.id.button_5, "5");
        NUMERIC_PAD_MAP.put(R.id.button_6, "6");
        NUMERIC_PAD_MAP.put(R.id.button_7, "7");
        NUMERIC_PAD_MAP.put(R.id.button_8, "8");
        NUMERIC_PAD_MAP.put(R.id.button_9, "9");

        NUMERIC_PAD_MAP.put(R.id.button_decimal, ".");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.numbers_keypad);

        mJustOpened = true;

        mBoard = (TextView) findViewById(R.id.board);

        // Runs after mBoard is looked up, since it writes the starting value there.
        populateFromIntent();

        mBtnOk = (Button) findViewById(R.id.button_ok);
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAndReturn();
            }
        });


        mBtnEraser = (ImageButton) findViewById(R.id.eraser);
        mBtnEraser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBoard.setText("");
            }
        });


        mBtnBackspace = (ImageButton) findViewById(R.id.backspace);
        mBtnBackspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String existingText = mBoard.getText().toString();

                // On an empty board, StringUtils.left gets -1 and returns "", so the board stays
                // empty.
                if (existingText.length() == 1) {
                    mBoard.setText("");
                } else {
                    // Remove just the last char
                    String newTxt = StringUtils.left(existingText, existingText.length() - 1);
                    mBoard.setText(newTxt);
                    // From here on, keys extend the shortened value rather than replace it.
                    mJustOpened = false;
                }
            }
        });


        mBtnPaste = (ImageButton) findViewById(R.id.btn_paste);
        mBtnPaste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ClipboardManager clipboard = (ClipboardManager)
                            getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clip is parsed and re-rendered, so "12" lands as "12.0". Non-numeric
                    // text or any other failure is caught, and its message is shown as a toast.
                    double amt = Double.parseDouble(clipboard.getText().toString());
                    mBoard.setText(String.valueOf(amt));
                } catch (Exception e) {
                    Toast.makeText(NumbersKeypadActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        mBtnCopy = (ImageButton) findViewById(R.id.btn_copy);
        mBtnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String txt = mBoard.getText().toString();

                    ClipboardManager clipboard = (ClipboardManager)
                            getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(txt);

                    Toast.makeText(NumbersKeypadActivity.this, "[ " + txt + " ]", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(NumbersKeypadActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });


        for (final int id : NUMERIC_PAD_MAP.keySet()) {

            final String txt = NUMERIC_PAD_MAP.get(id);

            Button button = (Button) findViewById(id);
            // Each listener captures its own final text, so no map lookup happens at click time.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    functionInsertNewContent(txt);
                }
            });
        }
    }

    protected void closeAndReturn() {
        Intent intent = new Intent();

        // The text goes back unvalidated, so the caller may get "", "12." or "12.0".
        intent.putExtra("amount", mBoard.getText().toString());

        setResult(RESULT_OK, intent);

        // Terminate
        finish();
    }

    private void populateFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {

                String amount = extras.getString("amount");

                // A missing or blank extra leaves the board with whatever text the layout gave it.
                if (StringUtils.isNotBlank(amount)) {
                    mBoard.setText(amount);
                }
            }
        }
    }


    protected void functionInsertNewContent(String newContent) {

        String existingText = mBoard.getText().toString();

        // Allows only one decimal point per value. The pre-filled value does not count, since the
        // first key replaces it.
        if (newContent.equals(".") && existingText.contains(".") && !mJustOpened) {
            return;
        }

        // The first key after opening replaces the pre-filled value. A lone "0" is replaced as
        // well, so "0" followed by "5" gives "5".
        if (mJustOpened || existingText.equals("0")) {
            existingText = "";
        }

        // A decimal point on an empty board starts "0.", so the board never holds a lone ".".
        if (existingText.length() == 0 && newContent.equals(".")) {
            newContent = "0.";
        }

        // Trace: with the board at "7" after an edit, the key "." gives "7.", and a second "." is
        // then refused by the first check.
        mBoard.setText(existingText + newContent);

        mJustOpened = false;
    }

}
