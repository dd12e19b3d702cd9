/*
 * Lets the user choose one of the gender values "Male", "Female" or "None" for the stored user and
 * send it to the server. The stored gender is shown as selected when the screen opens. Each row
 * tap records the choice in mNewGender and recolours the rows so that only the chosen one has
 * green text and a visible icon. Confirm sends the choice through ModifyGenderAsyncTask together
 * with the appellation and user id. A reply with code 0 saves the new gender through SpUtil and
 * finishes with RESULT_OK; otherwise the server message is shown and the screen stays open.
 */
package com.selbero.traffic.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sannee.util.BaseAsyncTask;
import com.sannee.util.LogUtil;
import com.sannee.util.ToastUtil;
import com.selbero.traffic.R;
import com.selbero.traffic.async.ModifyGenderAsyncTask;
import com.selbero.traffic.model.HttpResult;
import com.selbero.traffic.model.User;
import com.selbero.traffic.util.ParseUtil;
import com.selbero.traffic.util.SpUtil;

public class ModifyGenderActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ModifyGenderActivity.class.getSimpleName();

    TextView ec_tv_name;
    RelativeLayout ec_rl_male;
    ImageView ec_iv_male;
    RelativeLayout ec_rl_female;
    ImageView ec_iv_female;
    RelativeLayout ec_rl_none;
    ImageView ec_iv_none;
    Button ec_btn_confirm;

    TextView ec_tv_none;
    TextView ec_tv_male;
    TextView ec_tv_female;

    /**
     * Holds the gender to send; while it is empty, confirm only closes the screen and sends
     * nothing.
     */
    private String mNewGender = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "onCreate()...");
        setContentView(R.layout.act_modify_gender);
        // initData writes into the view fields, so it depends on initContentView having bound them
        // before this point.
        initData();
    }

    @Override
    protected void initContentView() {
        setMiddleTitle("称呼");

        ec_tv_name = (TextView) mRoot.findViewById(R.id.ec_tv_name);
        ec_rl_male = (RelativeLayout) mRoot.findViewById(R.id.ec_rl_male);
        ec_iv_male = (ImageView) mRoot.findViewById(R.id.ec_iv_male);
        ec_rl_male.setOnClickListener(this);

        ec_rl_female = (RelativeLayout) mRoot.findViewById(R.id.ec_rl_female);
        ec_iv_female = (ImageView) mRoot.findViewById(R.id.ec_iv_female);
        ec_rl_female.setOnClickListener(this);

        ec_rl_none = (RelativeLayout) mRoot.findViewById(R.id.ec_rl_none);
        ec_iv_none = (ImageView) mRoot.findViewById(R.id.ec_iv_none);
        ec_rl_none.setOnClickListener(this);

        ec_btn_confirm = (Button) mRoot.findViewById(R.id.ec_btn_confirm);
        ec_btn_confirm.setOnClickListener(this);

        ec_tv_none = (TextView) mRoot.findViewById(R.id.ec_tv_none);
        ec_tv_male = (TextView) mRoot.findViewById(R.id.ec_tv_male);
        ec_tv_female = (TextView) mRoot.findViewById(R.id.ec_tv_female);

    }

    private void initData() {
        User mUser = SpUtil.getInstance(context).getUser();
        if (mUser != null) {
            // The appellation is shown as given and is sent again unchanged with the gender
            // update.
            ec_tv_name.setText(mUser.getAppellation());
            String tempGen = mUser.getGender();
            // The stored string is matched exactly: "None" and "Female" select their own rows, and
            // any other value is shown as Male.
            if (tempGen.equals("None")) {
                ec_tv_none.setTextColor(getResources().getColor(R.color.ec_green));
                ec_iv_none.setVisibility(View.VISIBLE);
                ec_tv_male.setTextColor(getResources().getColor(R.color.black));
                ec_iv_male.setVisibility(View.GONE);
                ec_tv_female.setTextColor(getResources().getColor(R.color.black));
                ec_iv_female.setVisibility(View.GONE);
            } else if (tempGen.equals("Female")) {
                // Only this branch fills mNewGender. After None or Male is shown, the field stays
                // empty, so confirming without tapping a row finishes without a request.
                mNewGender = "Female";
                ec_tv_female.setTextColor(getResources().getColor(R.color.ec_green));
                ec_iv_female.setVisibility(View.VISIBLE);
                ec_tv_male.setTextColor(getResources().getColor(R.color.black));
                ec_iv_male.setVisibility(View.GONE);
                ec_tv_none.setTextColor(getResources().getColor(R.color.black));
                ec_iv_none.setVisibility(View.GONE);
            } else {
                ec_tv_male.setTextColor(getResources().getColor(R.color.ec_green));
                ec_iv_male.setVisibility(View.VISIBLE);
                ec_tv_none.setTextColor(getResources().getColor(R.color.black));
                ec_iv_none.setVisibility(View.GONE);
                ec_tv_female.setTextColor(getResources().getColor(R.color.black));
                ec_iv_female.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each row case sets mNewGender and applies the same pattern: green text and a visible
        // icon for the tapped row, black text and hidden (GONE) icons for the other two.
        switch (v.getId()) {
        case R.id.ec_rl_male:
            mNewGender = "Male";
            ec_tv_male.setTextColor(getResources().getColor(R.color.ec_green));
            ec_iv_male.setVisibility(View.VISIBLE);
            ec_tv_none.setTextColor(getResources().getColor(R.color.black));
            ec_iv_none.setVisibility(View.GONE);
            ec_tv_female.setTextColor(getResources().getColor(R.color.black));
            ec_iv_female.setVisibility(View.GONE);
            break;
        case R.id.ec_rl_female:
            mNewGender = "Female";
            ec_tv_female.setTextColor(getResources().getColor(R.color.ec_green));
            ec_iv_female.setVisibility(View.VISIBLE);
            ec_tv_male.setTextColor(getResources().getColor(R.color.black));
            ec_iv_male.setVisibility(View.GONE);
            ec_tv_none.setTextColor(getResources().getColor(R.color.black));
            ec_iv_none.setVisibility(View.GONE);
            break;
        case R.id.ec_rl_none:
            mNewGender = "None";
            ec_tv_none.setTextColor(getResources().getColor(R.color.ec_green));
            ec_iv_none.setVisibility(View.VISIBLE);
            ec_tv_male.setTextColor(getResources().getColor(R.color.black));
            ec_iv_male.setVisibility(View.GONE);
            ec_tv_female.setTextColor(getResources().getColor(R.color.black));
            ec_iv_female.setVisibility(View.GONE);
            break;
        // Confirm is the only case that leaves the screen or starts network work.
        case R.id.ec_btn_confirm:
            updateGender();
            break;
        }
    }

    /** 修改性别 */
    private void updateGender() {
        // An empty choice closes the screen without a result code. With a choice but no stored
        // user, nothing happens at all.
        if (!TextUtils.isEmpty(mNewGender)) {
            User mUser = SpUtil.getInstance(context).getUser();
            if (mUser != null) {
                // The task gets the tag, current appellation, user id and new gender in that
                // order. The gender is also kept by the listener for the local update.
                newModifyGenderAsyncTask(mNewGender).execute(TAG, mUser.getAppellation(), mUser.getId(), mNewGender);
            }
        } else {
            finish();
        }
    }

    private ModifyGenderAsyncTask newModifyGenderAsyncTask(final String gender) {
        ModifyGenderAsyncTask asyncTask = new ModifyGenderAsyncTask(this);
        asyncTask.setOnExecuteListener(new BaseAsyncTask.OnGetDataExecuteListener() {

            @Override
            public void onPreExecute() {
                showProgressDialog(context, "");
            }

            @Override
            public void onPostExecute(String result) {
                hideProgressDialog();
                final HttpResult httpResult = ParseUtil.parseResult(result);
                // Code 0 counts as success, the same rule the frame number screen uses.
                if (0 == httpResult.getCode()) {// 修改成功
                    ToastUtil.show(context, "修改成功");

                    // 更新本地客户信息
                    User mUser = SpUtil.getInstance(context).getUser();
                    if (mUser != null) {
                        mUser.setGender(gender);
                    }
                    SpUtil.getInstance(context).saveUser(mUser);

                    // RESULT_OK lets the calling screen know the stored user changed so it can
                    // refresh.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // On failure the screen stays open with the row still selected; a blank
                    // error_message shows no toast.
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
