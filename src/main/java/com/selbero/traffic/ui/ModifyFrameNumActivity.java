/*
 * Lets the user edit the car frame number stored on the local user record. The input box is filled
 * from SpUtil, and the confirm button sends the new value through ModifyFrameNumAsyncTask. Only a
 * reply whose code is 0 writes that value back to the stored user and closes the screen with
 * RESULT_OK.
 */
package com.selbero.traffic.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sannee.util.BaseAsyncTask;
import com.sannee.util.LogUtil;
import com.sannee.util.ToastUtil;
import com.selbero.traffic.R;
import com.selbero.traffic.async.ModifyFrameNumAsyncTask;
import com.selbero.traffic.model.HttpResult;
import com.selbero.traffic.model.User;
import com.selbero.traffic.util.ParseUtil;
import com.selbero.traffic.util.SpUtil;

public class ModifyFrameNumActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ModifyFrameNumActivity.class.getSimpleName();

    // 可输入文本框(车架号码)
    EditText ec_et_input;

    // 确定按钮
    Button ec_btn_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "onCreate()...");
        setContentView(R.layout.act_modify_frame_num);
    }

    @Override
    protected void initContentView() {
        setMiddleTitle("车架号码");

        // Views are looked up through mRoot here, and initData must run after these lookups
        // because it writes into ec_et_input.
        ec_et_input = (EditText) mRoot.findViewById(R.id.ec_et_input);

        ec_btn_confirm = (Button) mRoot.findViewById(R.id.ec_btn_confirm);
        ec_btn_confirm.setOnClickListener(this);

        initData();
    }

    private void initData() {
        User mUser = SpUtil.getInstance(context).getUser();
        String mName = mUser == null ? null : mUser.getCar_frame_number();
        if (!TextUtils.isEmpty(mName)) {
            ec_et_input.setText(mName);
            // Moves the caret to the end of the filled-in number, e.g. a 17-character value puts
            // it at index 17, so typing appends.
            ec_et_input.setSelection(mName.length());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is registered with this listener; any other id falls through the
        // switch and does nothing.
        switch (v.getId()) {
        case R.id.ec_btn_confirm:// 确定按钮
            onConfirmBtnClick();
            break;
        }
    }

    /** 确定(修改) */
    private void onConfirmBtnClick() {
        User mUser = SpUtil.getInstance(context).getUser();
        // With no stored user nothing happens, neither toast nor request, since the user id is
        // needed for the call.
        if (mUser != null) {
            final String inputStr = ec_et_input.getText().toString();
            // Only an empty string is rejected; text made of spaces passes this check and is sent
            // as typed.
            if (TextUtils.isEmpty(inputStr)) {
                ToastUtil.show(context, "车架号码不能为空");
            } else {
                // A new task is built on each click, keeping the entered text for the local
                // update, and it runs with the tag, user id and new number as arguments.
                newModifyAsyncTask(inputStr).execute(TAG, mUser.getId(), inputStr);
            }
        }
    }

    private ModifyFrameNumAsyncTask newModifyAsyncTask(final String inputStr) {
        ModifyFrameNumAsyncTask asyncTask = new ModifyFrameNumAsyncTask(this);
        asyncTask.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {

            @Override
            public void onPreExecute() {
                showProgressDialog(context, "");
            }

            @Override
            public void onPostExecute(String result) {
                hideProgressDialog();

                final HttpResult httpResult = ParseUtil.parseResult(result);
                // Code 0 counts as success; any other code shows the server's error_message when
                // it is not empty and leaves the screen open for another try.
                if (0 == httpResult.getCode()) {// 修改成功
                    ToastUtil.show(context, "修改成功");
                    // 更新本地客户信息
                    User mUser = SpUtil.getInstance(context).getUser();
                    if (mUser != null) {
                        mUser.setCar_frame_number(inputStr);
                        SpUtil.getInstance(context).saveUser(mUser);
                    }

                    // RESULT_OK tells the calling screen that the stored user was changed.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    final String msg = httpResult.getError_message();
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.show(context, msg);
                    }
                }
            }
        });
        return asyncTask;
    }
}
