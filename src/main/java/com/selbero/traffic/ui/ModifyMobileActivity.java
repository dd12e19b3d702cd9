/*
 * Lets the user change the phone number on their cached user record. The field is prefilled from
 * SpUtil's user. Confirm rejects empty input and anything FormatUtil.isMobileNumber refuses, then
 * runs a ModifyMobileAsyncTask built by newModifyAsyncTask with the log tag, the user's id and the
 * new number. On result code 0 the callback stores the number in the cached user, sets RESULT_OK
 * and finishes; other codes show the server's message and keep the screen open.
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
import com.selbero.traffic.async.ModifyMobileAsyncTask;
import com.selbero.traffic.model.HttpResult;
import com.selbero.traffic.model.User;
import com.selbero.traffic.util.FormatUtil;
import com.selbero.traffic.util.ParseUtil;
import com.selbero.traffic.util.SpUtil;

/**
 * 修改手机号
 */
public class ModifyMobileActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ModifyMobileActivity.class.getSimpleName();

    EditText ec_et_input;
    Button ec_btn_confirm;

    /*类构造*/
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "onCreate()...");
        setContentView(R.layout.act_modify_mobile);
    }

    /*UI方法*/
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void initContentView() {
        setMiddleTitle("手机号码");
        ec_et_input = (EditText) mRoot.findViewById(R.id.ec_et_input);
        ec_btn_confirm = (Button) mRoot.findViewById(R.id.ec_btn_confirm);

        ec_btn_confirm.setOnClickListener(this);

        initData();
    }

    private void initData() {
        User mUser = SpUtil.getInstance(context).getUser();
        // With no cached user the field stays empty, so the user types a number from scratch.
        if (mUser == null) {
            return;
        }
        String mName = mUser.getPhone();
        if (!TextUtils.isEmpty(mName)) {
            ec_et_input.setText(mName);
            // Places the cursor at the end of the prefilled number.
            ec_et_input.setSelection(mName.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ec_btn_confirm:
                onConfirmBtnClick();
                break;
        }
    }

    /*逻辑方法*/
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void onConfirmBtnClick() {
        User mUser = SpUtil.getInstance(context).getUser();
        // Without a cached user nothing happens on confirm, since the request needs the user's id.
        if (mUser != null) {
            final String inputStr = ec_et_input.getText().toString();
            if (TextUtils.isEmpty(inputStr)) {
                ToastUtil.show(context, "手机号码不能为空");
            } else if (!FormatUtil.isMobileNumber(inputStr)) {
                ToastUtil.show(context, "手机号码格式不正确");
            } else {
                newModifyAsyncTask(inputStr).execute(TAG, mUser.getId(), inputStr);
            }
        }
    }

    /**
     * inputStr is final so the success callback can save the same number that was sent to the
     * server.
     */
    private ModifyMobileAsyncTask newModifyAsyncTask(final String inputStr) {
        ModifyMobileAsyncTask asyncTask = new ModifyMobileAsyncTask(this);
        asyncTask.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {
            @Override
            public void onPreExecute() {
                // Uses the base activity's progress helpers; hideProgressDialog runs first in
                // onPostExecute, so the dialog is removed whatever the outcome.
                showProgressDialog(context, "");
            }

            @Override
            public void onPostExecute(String result) {
                hideProgressDialog();
                HttpResult httpResult = ParseUtil.parseResult(result);
                // Code 0 is the only success value; every other code takes the error branch.
                if (httpResult.getCode() == 0) {
                    ToastUtil.show(context, "修改成功");
                    // The stored user is re-read and only its phone is replaced, so other cached
                    // fields are kept as they are.
                    User mUser = SpUtil.getInstance(context).getUser();
                    if (mUser != null) {
                        mUser.setPhone(inputStr);
                        SpUtil.getInstance(context).saveUser(mUser);
                    }
                    // The result is set before finish so the caller receives RESULT_OK when this
                    // screen closes.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    String msg = httpResult.getError_message();
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.show(context, msg);
                    }
                }
            }
        });
        return asyncTask;
    }

}
