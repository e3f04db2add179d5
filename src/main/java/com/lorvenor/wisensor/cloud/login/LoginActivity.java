/*
 * Login screen. When the stored user is already logged in, onCreate goes straight to MainActivity.
 * Otherwise it shows the form, filled in with the saved user name. The login button checks both
 * fields are filled, then performLogin hashes the password, calls the cloud login inside a
 * progress dialog, and saves the user as logged in with the returned API key. The visitor link
 * logs in as a fixed test user without any network call.
 */
package com.lorvenor.wisensor.cloud.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorvenor.wisensor.cloud.R;
import com.lorvenor.wisensor.cloud.bean.UserBean;
import com.lorvenor.wisensor.cloud.controller.CloudController;
import com.lorvenor.wisensor.cloud.controller.PreferenceController;
import com.lorvenor.wisensor.cloud.main.MainActivity;
import com.lorvenor.wisensor.cloud.utils.AnimatorUtils;
import com.lorvenor.wisensor.cloud.utils.DialogUtils;
import com.lorvenor.wisensor.cloud.utils.IntentUtils;
import com.lorvenor.wisensor.cloud.utils.MD5Utils;

public class LoginActivity extends AppCompatActivity {

    @Bind(R.id.userEditor)
    EditText userEditor;
    @Bind(R.id.passwordEditor)
    EditText passwordEditor;
    @Bind(R.id.loginButton)
    Button loginButton;
    @Bind(R.id.versionView)
    TextView mVersionView;
    @Bind(R.id.visitor)
    TextView mVisitor;

    CloudController mCloudController;

    PreferenceController mPreferenceController;
    UserBean mUserBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferenceController = PreferenceController.getInstance(this);
        mUserBean = mPreferenceController.getUserBean();
        // finish and return come before setContentView, so the bound views are never created on
        // this path and the code below must not run.
        if (mUserBean.isLogin()) {
            IntentUtils.startActivity(this, MainActivity.class);
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        mVersionView.setText("V1.0.0.103");

        final String user = mUserBean.getUser();
        userEditor.setText(user);

        mCloudController = CloudController.getInstance(this);
        // The visitor path saves a fixed user and key and marks the session logged in. Unlike a
        // normal login, it leaves this activity unfinished.
        mVisitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserBean.setUser("test").setLogin(true).setApiKey("VISITOR_API_KEY_PLACEHOLDER");
                mPreferenceController.setUserBean(mUserBean);
                mPreferenceController.login();
                IntentUtils.startActivity(LoginActivity.this, MainActivity.class);
            }
        });
    }

    @OnClick(R.id.loginButton)
    public void onViewClicked(View view) {
        // Only the login button id is handled here, and any other id does nothing.
        switch (view.getId()) {
            case R.id.loginButton:
                final String user = userEditor.getText().toString();
                // An empty user name shakes that field and stops the method. The password is
                // checked only after that, so each tap shakes at most one field.
                if (user == null || user.isEmpty()) {
                    AnimatorUtils.shake(userEditor);
                    return;
                }
                final String password = passwordEditor.getText().toString();
                if (password == null || password.isEmpty()) {
                    AnimatorUtils.shake(passwordEditor);
                    return;
                }
                // The name is set on the bean at once, but it is saved through setUserBean only if
                // the login succeeds.
                mUserBean.setUser(user);
                performLogin(user, password);
                break;
        }
    }

    private void performLogin(final String user, final String password) {
        DialogUtils.showProgressDialog(this, "登录", new DialogUtils.IWorkTask() {

            @Override
            public boolean doWork() {
                boolean success = true;
                String pwd = MD5Utils.md5(password);
                String apiKey = mCloudController.login(user, pwd);
                if (apiKey == null || apiKey.isEmpty()) {
                    success = false;
                } else {
                    mUserBean.setUser(user).setLogin(true).setApiKey(apiKey);
                    mPreferenceController.setUserBean(mUserBean);
                    mPreferenceController.login();
                }
                return success;
            }

            @Override
            public void onResult(boolean result) {
                // On success it opens MainActivity and finishes this screen. On failure it shows a
                // toast and keeps the form.
                if (result) {
                    IntentUtils.startActivity(LoginActivity.this, MainActivity.class);
                    finish();
                } else {
                    Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
