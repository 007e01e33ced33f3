/*
 * Shows the info screen: it makes links in the tutorial, contact, rate and sign texts tappable,
 * lets the close button go back, and writes the app's version name into the version label.
 */
package com.brinotec.novocam.View.Activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinotec.novocam.R;

public class InfoActivity extends AbstractActivity {

    private TextView mTxt_tutorial;
    private TextView mTxt_rate;
    private TextView mTxt_contact;
    private TextView mTxt_sign;
    private TextView mTxt_version;
    private ImageView mImageViewLogo;
    private ImageButton btn_close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        mTxt_tutorial = findViewById(R.id.txt_tutorial);
        mTxt_contact = findViewById(R.id.txt_contact);
        mTxt_rate = findViewById(R.id.txt_rate);
        mTxt_sign = findViewById(R.id.txt_sign);
        mTxt_version = findViewById(R.id.txt_version);

        // Without LinkMovementMethod, links inside these texts would be shown but would not react
        // to taps.
        mTxt_tutorial.setMovementMethod(LinkMovementMethod.getInstance());
        mTxt_contact.setMovementMethod(LinkMovementMethod.getInstance());
        mTxt_rate.setMovementMethod(LinkMovementMethod.getInstance());
        mTxt_sign.setMovementMethod(LinkMovementMethod.getInstance());

        btn_close = findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mImageViewLogo = findViewById(R.id.iv_Logo);

        try { //Получить с помощью PackageManager объект PackageInfo
            PackageInfo pKg = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The label shows "v" followed by versionName from this app's own package info.
            String version = "v" +pKg.versionName;
            mTxt_version.setText(version);
        }catch (PackageManager.NameNotFoundException ex){
            ex.printStackTrace();
        }

    }

    @Override
    public View getViewForMessage() {
        // This screen gives InfoMessage no view to show messages in.
        return null;
    }
}
