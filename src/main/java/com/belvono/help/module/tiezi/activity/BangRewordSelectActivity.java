/*
 * Lets the user pick a reward either from a fixed list of preset texts or by typing up to 30
 * characters, and returns the choice with result code 4001 under the extra
 * "com.way.jihuiduo.EXTRA_INFO1". onCreate reads any earlier value from that extra and matches it
 * against the presets to preselect a row; if nothing matches, the value goes into the text box.
 * selectedIndex ties the two inputs together: a list tap sets it and clears the text, while
 * touching or clicking the text box resets it to -1. The OK button's validation in initHandler
 * prefers the selected preset over the typed text. The back key and the title's left button both
 * go through onClickLeft.
 */
package com.belvono.help.module.tiezi.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvono.help.R;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.utils.CommonUtils;
import com.belvono.help.utils.ToastUtils;

public class BangRewordSelectActivity extends BaseActivity implements View.OnClickListener {

    private EditText contentEdit;

    private ListView gridView;

    private Button okButton;

    private String[] rewordItems;

    /**
     * The last tapped list row, kept so its selected state can be cleared when the user switches
     * to typing.
     */
    private View selectedView = null;

    private String content = null;

    /**
     * -1 means no preset is selected; otherwise it is an index into rewordItems.
     */
    private int selectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_payback);

        // Order matters: initItems needs the content read from the intent, and initViews relies on
        // selectedIndex to decide whether to put that content into the text box.
        readIntent();
        initItems();
        initViews();
        initData();
        setTitle(R.string.other_reword);
    }

    private void showUpdateDialog() {
        // Confirming dismisses the dialog and finishes the activity without a result; cancelling
        // only dismisses it.
        showTwoButtonDialog(null, "回报还没有填写完成，确认要返回吗？", "确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }, "取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
    }

    @Override
    public void onClickLeft(View view) {
        // Only the text box is checked, so an empty box brings up the confirmation dialog even
        // when a preset is selected; non-empty text finishes at once without setting a result.
        content = contentEdit.getText().toString();
        if (content == null || content.equals("")) {
            showUpdateDialog();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through onClickLeft; other keys return false without
        // reaching the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onClickLeft(null);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    protected void hideKeyboard() {
        // Hiding the keyboard needs a focused view with a window token; without one, nothing is
        // done.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            try {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initHandler() {
        // A selected preset wins; an index of -1 or one past the end of the list falls back to the
        // typed text.
        if (selectedIndex == -1 || selectedIndex >= rewordItems.length) {
            content = contentEdit.getText().toString();
        } else {
            content = rewordItems[selectedIndex];
        }

        if (content == null || content.equals("")) {
            showStatusToast("请选择回报类型或输入回报内容", ToastUtils.ToastStatus.ERROR);
        } else {

            // Text of two characters or fewer is rejected, for example "ab"; only the exact text
            // "无", which is also the last preset, is exempt.
            if (content.length() <= 2 && (!content.equals("无"))) {
                showStatusToast("回报内容必须大于两个字", ToastUtils.ToastStatus.ERROR);
            } else {

                // Catches longer text that is blank, such as three spaces, which passes the length
                // check.
                if (CommonUtils.isBlank(content)) {
                    showStatusToast("回报内容不能为空",
                            ToastUtils.ToastStatus.ERROR);

                } else {
                    Intent mIntent = new Intent();
                    mIntent.putExtra("com.way.jihuiduo.EXTRA_INFO1", content);
                    setResult(4001, mIntent);
                    finish();
                }
            }
        }

    }

    private void readIntent() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            content = extras.getString("com.way.jihuiduo.EXTRA_INFO1");
        }
    }

    private void initItems() {
        rewordItems = new String[] {
                "请喝咖啡", "唱一首歌", "一周morning call", "无"
        };

        for (int i = 0; i < rewordItems.length; i++) {
            // The first preset equal to the incoming content is preselected; with no match or no
            // content, selectedIndex stays -1.
            if (rewordItems[i].equals(content)) {
                selectedIndex = i;
                break;
            }
        }
    }

    private void initViews() {
        contentEdit = (EditText) findViewById(R.id.id_help_payback_content);
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = contentEdit.getText();
                int len = editable.length();
                // OK is enabled only while the box holds text; a list selection enables it
                // separately.
                if (len > 0) {
                    okButton.setEnabled(true);
                }

                if (len == 0) {
                    okButton.setEnabled(false);
                }

                // A lone leading space is removed by clearing the box, which fires this watcher
                // again with length 0 and disables OK.
                if (len == 1) {
                    char input = s.charAt(0);
                    if (input == ' ') {
                        contentEdit.setText(null);
                    }
                }

                // Every character adds one to the counter whether or not it is Chinese, so the
                // limit is 30 characters; pasting 35 characters trips at i = 30 and keeps the
                // first 30.
                int selEndIndex = 0;
                int counter = 0;
                for (int i = 0; i < len; i++) {
                    char single = s.charAt(i);
                    if (CommonUtils.isChineseChar(single)) {
                        counter = counter + 1;
                    } else {
                        counter = counter + 1;
                    }
                    if (counter > 30) {
                        selEndIndex = i;
                        // setText moves the cursor, so the earlier selection end is restored,
                        // clamped to the shortened length.
                        int selectionEnd = Selection.getSelectionEnd(editable);
                        String str = editable.toString();
                        String newStr = str.substring(0, selEndIndex);
                        contentEdit.setText(newStr);
                        editable = contentEdit.getText();
                        int newLen = editable.length();
                        if (selectionEnd > newLen) {
                            selectionEnd = editable.length();
                        }

                        Selection.setSelection(editable, selectionEnd);

                        break;
                    }

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Enter key events are consumed so they take no effect; actions without a key
                // event are left to the default handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }

                return false;
            }
        });
        okButton = (Button) findViewById(R.id.id_btn_ok);
        // Disabled until text is typed or a preset row is chosen.
        okButton.setEnabled(false);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard();
                initHandler();
            }
        });

        contentEdit.setFocusable(true);
        // Touching the box drops any preset selection and redraws the list; returning false lets
        // normal focus and cursor handling continue.
        contentEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
                selectedIndex = -1;

                ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
                return false;
            }
        });

        contentEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
                selectedIndex = -1;

                ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
            }
        });

        // This runs after okButton is assigned, because setText fires the text watcher, which uses
        // okButton.
        if (content != null && selectedIndex == -1) {
            contentEdit.setText(content);
        }

        gridView = (ListView) findViewById(R.id.id_help_payback_gridview);
        RewordAdapter rewordAdapter = new RewordAdapter();
        gridView.setAdapter(rewordAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setText(null) fires the watcher and disables OK, so OK is enabled again
                // afterwards; the selection is set before the redraw so getView checks the tapped
                // row.
                selectedIndex = position;
                contentEdit.setText(null);
                contentEdit.clearFocus();
                selectedView = view;
                ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
                okButton.setEnabled(true);
                hideKeyboard();
            }
        });
        // Measures each row and adds the dividers between them, so the list is sized to show every
        // row at once; 4 presets give 4 row heights plus 3 divider heights.
        int totalHeight = 0;
        for (int i = 0; i < rewordAdapter.getCount(); i++) {
            // 获取ListView的每一个子项，并且计算每个子项的高度
            View listItem = rewordAdapter.getView(i, null, gridView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();// 将所有子项的高度相加
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight + (gridView.getDividerHeight() * (rewordAdapter.getCount() - 1));
        gridView.setLayoutParams(params);

    }

    private void initData() {

    }

    public class RewordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rewordItems.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns no item; the click handler works from the position alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RewordViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new RewordViewHolder();
                convertView = getLayoutInflater().inflate(
                        R.layout.item_grid_reword, parent, false);
                viewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.id_payback_check);
                viewHolder.contentView = (TextView) convertView
                        .findViewById(R.id.id_payback_content);
                viewHolder.divider = convertView.findViewById(R.id.id_line);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (RewordViewHolder) convertView.getTag();
            }
            // The selected row shows its check icon and also enables OK whenever it is drawn; with
            // -1 no row is checked.
            if (selectedIndex != -1) {
                if (selectedIndex == position) {
                    viewHolder.checkIcon.setSelected(true);
                    okButton.setEnabled(true);
                } else {
                    viewHolder.checkIcon.setSelected(false);
                }
            } else {
                viewHolder.checkIcon.setSelected(false);
            }
            // The last row hides its divider, matching the height calculation, which counts
            // dividers only between rows.
            if (position == getCount() - 1) {
                viewHolder.divider.setVisibility(View.GONE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
            viewHolder.contentView.setText(rewordItems[position]);

            return convertView;
        }

    }

    private class RewordViewHolder {

        ImageView checkIcon;
        TextView contentView;
        View divider;
    }
}
