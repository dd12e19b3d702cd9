/*
 * Lets the user change the ID number kept on their cached user record. The EditText is prefilled
 * from the user held by SpUtil. Confirm checks that the text is not empty and starts a
 * ModifyInsurerNumAsyncTask built by newModifyAsyncTask. That task's listener shows a progress
 * dialog while it runs. On result code 0 it writes the new number back into the cached user,
 * returns RESULT_OK and closes; any other code only toasts the server's message.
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
import com.selbero.traffic.async.ModifyInsurerNumAsyncTask;
import com.selbero.traffic.model.HttpResult;
import com.selbero.traffic.model.User;
import com.selbero.traffic.util.ParseUtil;
import com.selbero.traffic.util.ProgressDialogUtils;
import com.selbero.traffic.util.SpUtil;

/**
 * 修改被保人证件号码
 */
public class ModifyInsurerNumActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag, also passed as the first argument of the task's execute call.
     */
    private static final String TAG = ModifyInsurerNumActivity.class.getSimpleName();

    EditText ec_et_input;
    Button ec_btn_confirm;

    /*类构造*/
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "onCreate()...");
        setContentView(R.layout.act_modify_insurer_num);
    }

    /*UI方法*/
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void initContentView() {
        setMiddleTitle("被保险人证件号码");
        // Views are looked up under mRoot, and initData runs only after both fields are assigned
        // because it writes into ec_et_input.
        ec_et_input = (EditText) mRoot.findViewById(R.id.ec_et_input);
        ec_btn_confirm = (Button) mRoot.findViewById(R.id.ec_btn_confirm);

        ec_btn_confirm.setOnClickListener(this);

        initData();
    }

    private void initData() {
        User mUser = SpUtil.getInstance(context).getUser();
        if (mUser != null) {
            String mName = mUser.getId_number();
            if (!TextUtils.isEmpty(mName)) {
                ec_et_input.setText(mName);
                // Puts the cursor after the last character so typing continues the existing
                // number.
                ec_et_input.setSelection(mName.length());
            }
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
        // With no cached user, confirm does nothing, not even a toast, since the user's id is
        // needed for the request.
        if (mUser != null) {
            final String inputStr = ec_et_input.getText().toString();
            if (TextUtils.isEmpty(inputStr)) {
                ToastUtil.show(context, "证件号码不能为空");
            } else {
                // The three string arguments are the log tag, the user's id and the new number;
                // only a non-empty input gets here, with no further format check.
                newModifyAsyncTask(inputStr).execute(TAG, mUser.getId(), inputStr);
            }
        }
    }

    /**
     * inputStr is captured as final so the success callback stores exactly the value that was
     * sent, rather than re-reading a field the user may have edited meanwhile.
     */
    private ModifyInsurerNumAsyncTask newModifyAsyncTask(final String inputStr) {
        ModifyInsurerNumAsyncTask asyncTask = new ModifyInsurerNumAsyncTask(this);
        asyncTask.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {
            @Override
            public void onPreExecute() {
                ProgressDialogUtils.getInstance().show(context, "");
            }

            @Override
            public void onPostExecute(String result) {
                // The dialog is dismissed before the result is parsed, so it goes away on both
                // success and failure.
                ProgressDialogUtils.getInstance().dismiss();
                HttpResult httpResult = ParseUtil.parseResult(result);
                if (httpResult.getCode() == 0) {
                    ToastUtil.show(context, "修改成功");
                    // The user is read again from SpUtil instead of reusing the one from
                    // onConfirmBtnClick; only its id number changes before it is saved back.
                    User mUser = SpUtil.getInstance(context).getUser();
                    if (mUser != null) {
                        mUser.setId_number(inputStr);
                        SpUtil.getInstance(context).saveUser(mUser);
                    }
                    setResult(RESULT_OK);
                    finish();
                } else {
                    String msg = httpResult.getError_message();
                    // An empty error message leaves the screen silent, with the input kept so the
                    // user can retry.
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.show(context, msg);
                    }
                }
            }
        });
        return asyncTask;
    }

}
