/*
 * Builds a two-level camera settings menu. A master row holds one button per CamSetting group, and
 * a detail row holds the options of the group last tapped. fillSettings replaces the list and
 * rebuilds both rows; tapping a group highlights it and fills the detail row with its options.
 * Tapping an option calls its onSelect, writes its name on the group button and clears the
 * highlight. show and hide always hide the detail row.
 */
package com.brinotec.novocam.View.CustomView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brinotec.novocam.Data.CamSetting;
import com.brinotec.novocam.R;

import java.util.LinkedList;
import java.util.List;

public class CameraSettingView extends LinearLayout {

    /**
     * Replaced by fillSettings rather than copied; with the empty default, nothing is drawn before
     * that call.
     */
    private List<CamSetting> mSettingList = new LinkedList<>();

    private LinearLayout mPanelMaster;
    private LinearLayout mPanelDetail;


    public CameraSettingView(Context context) {
        super(context);
        initView();
    }

    public CameraSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CameraSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_camera_setting, this);

        mPanelMaster = view.findViewById(R.id.panel_master);
        mPanelDetail = view.findViewById(R.id.panel_detail);

        // The detail row starts hidden but keeps its space.
        mPanelDetail.setVisibility(INVISIBLE);
    }

    public void fillSettings(List<CamSetting> settingList) {
        mSettingList = settingList;
        fillUI();
    }

    public void show(){
        mPanelDetail.setVisibility(INVISIBLE);
        setVisibility(VISIBLE);
    }

    public void hide(){
        mPanelDetail.setVisibility(INVISIBLE);
        setVisibility(GONE);
    }

    /**
     * Sizes come from dimension resources, cut to whole pixels by the int cast; the text size 24
     * is in scaled pixels, and the font is loaded from assets again for each button.
     */
    private void setThemeButton(Button button) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.camera_setting_icon_width),
                (int) getResources().getDimension(R.dimen.camera_setting_icon_height));
        layoutParams.gravity = Gravity.CENTER;
        button.setLayoutParams(layoutParams);
        button.setGravity(Gravity.CENTER);

        button.setBackgroundColor(Color.TRANSPARENT);
        button.setTextColor(Color.WHITE);
        button.setTextSize(24);

        Typeface custom_font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Lato-Black.ttf");
        button.setTypeface(custom_font);
    }

    /**
     * Clears the highlight on every group button.
     */
    private void unSelectedGroup(){
        for (int i = 0; i < mPanelMaster.getChildCount(); i++) {
            mPanelMaster.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void fillUI() {
        // Both rows are emptied first, so repeated fillSettings calls don't stack buttons.
        mPanelMaster.removeAllViews();
        mPanelDetail.removeAllViews();
        mPanelMaster.setVisibility(VISIBLE);
        mPanelDetail.setVisibility(INVISIBLE);

        for (CamSetting s : mSettingList) {
            // SettingButton is passed as the default style resource; setThemeButton then overrides
            // layout, colours, size and font in code.
            final Button button = new Button(getContext(), null, 0, R.style.SettingButton);
            button.setText(s.name);
            setThemeButton(button);

            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only one group is highlighted at a time.
                    unSelectedGroup();
                    button.setBackgroundColor(getResources().getColor(R.color.color_camera_setting_select_button));

                    // The detail row is rebuilt from s.list on every tap, so it always shows the
                    // options of the group just tapped.
                    mPanelDetail.removeAllViews();
                    for (final CamSetting.Setting setting : s.list) {
                        final Button detailButton = new Button(getContext(), null, 0, R.style.SettingButton);
                        detailButton.setText(setting.name);
                        setThemeButton(detailButton);
                        detailButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                setting.onSelect();
                                // the group button shows the chosen value
                                button.setText(setting.name);
                                // After a choice no group stays highlighted, but the detail row
                                // stays visible.
                                unSelectedGroup();
                            }
                        });
                        mPanelDetail.addView(detailButton);
                    }
                    mPanelDetail.setVisibility(VISIBLE);
                }
            });
            mPanelMaster.addView(button);
        }
    }
}
