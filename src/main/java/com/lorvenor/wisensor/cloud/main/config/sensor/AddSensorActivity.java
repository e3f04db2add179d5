package com.lorvenor.wisensor.cloud.main.config.sensor;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lorvenor.wisensor.cloud.App;
import com.lorvenor.wisensor.cloud.R;
import com.lorvenor.wisensor.cloud.utils.IntentUtils;
import com.lorvenor.wisensor.cloud.utils.WifiConnector;
import com.lorvenor.wisensor.protocol.WiSensorType;

public class AddSensorActivity extends Activity {

    @Bind(R.id.backView)
    ImageView backView;
    @Bind(R.id.titleView)
    TextView titleView;
    @Bind(R.id.sht10View)
    TextView sht10View;
    @Bind(R.id.aqshchoView)
    TextView aqshchoView;
    @Bind(R.id.aqs800View)
    TextView aqs800View;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sensor);
        // Binding must come after setContentView because the views are looked up in that layout,
        // and titleView is null until binding runs.
        ButterKnife.bind(this);
        titleView.setText("添加设备");
    }

    @OnClick({R.id.backView, R.id.sht10View, R.id.aqshchoView, R.id.aqs800View})
    public void onViewClicked(View view) {
        // The ids handled here match the OnClick list. Any other id falls to default and does
        // nothing.
        switch (view.getId()) {
            case R.id.backView:
                finish();
                break;
            case R.id.sht10View:
                showConfigActivity(WiSensorType.Wi_SHT10);
                break;
            case R.id.aqshchoView:
                showConfigActivity(WiSensorType.AQS_HCHO);
                break;
            case R.id.aqs800View:
                showConfigActivity(WiSensorType.AQS_800);
                break;
            default:
                break;
        }
    }

    /**
     * 显示添加设配置类型界面
     *
     * @param type 设备类型
     */
    protected void showConfigActivity(final WiSensorType type) {
        WifiConnector connector = new WifiConnector(this);
        // Without an active connection an error dialog asks the user to connect to Wi-Fi and the
        // method returns early, so nothing is pushed and this screen stays open.
        if (!connector.isActive()) {
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            sweetAlertDialog.setTitleText("请连接WIFI");
            sweetAlertDialog.show();
            return;
        }
        // The type travels through App rather than as an Intent extra, so whatever reads it must
        // use this exact key string.
        App.getApp().push("WiSensorType", type);
        IntentUtils.startActivity(this, AddSensorConfigActivity.class);
        // Finishing after the start means pressing back on the config screen skips this menu.
        finish();
    }
}
