package com.lorvenor.wisensor.cloud.main.config.service;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorvenor.wisensor.cloud.R;
import com.lorvenor.wisensor.cloud.utils.IntentUtils;

public class ServiceActivity extends AppCompatActivity {

    @Bind(R.id.backView)
    ImageView backView;
    @Bind(R.id.titleView)
    TextView titleView;
    @Bind(R.id.instructionView)
    TextView instructionView;
    @Bind(R.id.customerServiceView)
    TextView customerServiceView;
    @Bind(R.id.feedbackView)
    TextView feedbackView;
    @Bind(R.id.websiteView)
    TextView websiteView;

    /**
     * This is the number dialed when the customer service entry is tapped. It is static but not
     * final, so code in this class could reassign it.
     */
    private static String CUSTOMER_PHONE = "000-0000000";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_service);
        ButterKnife.bind(this);
        titleView.setText("服务");
    }

    @OnClick({R.id.backView, R.id.instructionView, R.id.customerServiceView, R.id.feedbackView, R.id.websiteView})
    public void onViewClicked(View view) {
        // backView, customerServiceView and websiteView have cases here. The remaining bound ids
        // fall to default.
        switch (view.getId()) {
            case R.id.backView:
                finish();
                break;
            case R.id.customerServiceView:
                IntentUtils.call(this, CUSTOMER_PHONE);
                break;
            case R.id.websiteView:
                IntentUtils.startActivity(this, WebsiteActivity.class);
                break;
            default:
                break;
        }
    }
}
