/*
 * Settings page of the main screen. onAttach stores the host context and requires the host to
 * implement OnFragmentInteractionListener. onCreateView inflates and binds the views, shows the
 * version and user name, shows the firmware download entry only for "admin", and sends the listed
 * clicks to onClick. onClick opens the add-sensor, firmware or service screens, runs an update
 * check, or clears the login flag and asks the host to log out.
 */
package com.lorvenor.wisensor.cloud.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lorvenor.wisensor.cloud.R;
import com.lorvenor.wisensor.cloud.bean.UserBean;
import com.lorvenor.wisensor.cloud.controller.PreferenceController;
import com.lorvenor.wisensor.cloud.firmware.FirmwareDownloadActivity;
import com.lorvenor.wisensor.cloud.main.config.sensor.AddSensorActivity;
import com.lorvenor.wisensor.cloud.main.config.service.ServiceActivity;
import com.lorvenor.wisensor.cloud.update.UpdateChecker;
import com.lorvenor.wisensor.cloud.utils.IntentUtils;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class MainConfigFragment extends Fragment implements View.OnClickListener {

    @Bind(R.id.userImage)
    ImageView userImage;
    @Bind(R.id.userText)
    TextView userText;
    @Bind(R.id.addSensorView)
    TextView addSensorView;
    @Bind(R.id.serviceView)
    TextView serviceView;
    @Bind(R.id.settingView)
    TextView settingView;
    @Bind(R.id.logoutView)
    Button logoutView;
    @Bind(R.id.versionView)
    TextView mVersionView;
    @Bind(R.id.updateView)
    LinearLayout updateView;
    @Bind(R.id.firmwareDownloadView)
    TextView mFirmwareDownloadView;

    /**
     * Set in onAttach, which runs before onCreateView, so it is ready for the controller lookup
     * and the update check.
     */
    private Context mContext;
    private OnFragmentInteractionListener mListener;
    private PreferenceController mPreferenceController;

    public MainConfigFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_config, container, false);
        ButterKnife.bind(this, view);
        mPreferenceController = PreferenceController.getInstance(mContext);
        mVersionView.setText("V1.0.0.103");
        userText.setText(mPreferenceController.getUserBean().getUser());
        // getUser() must be non-null here, or equals throws. Only the user "admin" turns the
        // firmware entry visible, and all other users keep the layout's setting.
        if (mPreferenceController.getUserBean().getUser().equals("admin")) {
            mFirmwareDownloadView.setVisibility(View.VISIBLE);
        }
        // userImage and settingView share this listener but have no case in onClick, so clicks on
        // them do nothing.
        userImage.setOnClickListener(this);
        addSensorView.setOnClickListener(this);
        serviceView.setOnClickListener(this);
        updateView.setOnClickListener(this);
        settingView.setOnClickListener(this);
        logoutView.setOnClickListener(this);
        mFirmwareDownloadView.setOnClickListener(this);


        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // A host that does not implement the interface fails at attach time. MainActivity
        // implements it.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views, since onCreateView binds a new set each time the view is
        // recreated.
        ButterKnife.unbind(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addSensorView:
                IntentUtils.startActivity(this, AddSensorActivity.class);
                break;
            case R.id.firmwareDownloadView:
                IntentUtils.startActivity(this, FirmwareDownloadActivity.class);
                break;
            case R.id.serviceView: {
                IntentUtils.startActivity(this, ServiceActivity.class);
            }
            break;
            case R.id.updateView: {
                UpdateChecker.checkForDialog(mContext, true);
            }
            break;
            // Saves the bean with login set to false before calling the host, so the stored state
            // already reads logged out when the host's onLoginOut runs.
            case R.id.logoutView: {
                UserBean userBean = mPreferenceController.getUserBean();
                userBean.setLogin(false);
                mPreferenceController.setUserBean(userBean);
                mListener.onLoginOut();
            }
            break;
        }
    }

    /**
     * Implemented by the host activity. onLoginOut is called only from the logout click.
     */
    public interface OnFragmentInteractionListener {
        void onLoginOut();
    }
}
