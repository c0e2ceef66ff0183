/*
 * Screen that shows an about-us title and the app's version name and closes when the back icon is
 * tapped. AndroidAnnotations injects the views, then runs init.
 */
package com.bradavan.jingshuiqipz.activities;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavan.jingshuiqipz.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_about_us)
public class AboutUsActivity extends BaseActivity {
    @ViewById(R.id.iv_nav_left)
    ImageView ivBack;
    @ViewById(R.id.tv_title)
    TextView tvTitle;
    @ViewById(R.id.tv_version)
    TextView tvVersion;

    @AfterViews
    void init() {
        tvTitle.setText(R.string.about_us);
        ivBack.setOnClickListener(this);
        String version = "";
        try {
            // If the package lookup fails, the version stays empty.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // versionName can be null, so "" is substituted before formatting.
        tvVersion.setText(getString(R.string.version_name, version == null ? "" : version));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_nav_left) {
            finish();
        }
    }
}
