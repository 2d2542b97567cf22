package com.rh.match;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.clubank.device.BaseActivity;
import com.rh.match.domain.BC;

/**
 * 关于我们
 */
public class AboutWeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_we);
		setEText(R.id.current_version, getVersionName());
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		TextView back_shop_des = (TextView) this.findViewById(R.id.back_shop_des);
		Typeface fontFace = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
		back_shop_des.setTypeface(fontFace);
		TextView right_return_icon1 = (TextView) this.findViewById(R.id.right_return_icon1);
		TextView right_return_icon2 = (TextView) this.findViewById(R.id.right_return_icon2);
		right_return_icon2.setTypeface(fontFace);
		right_return_icon1.setTypeface(fontFace);

		// The test-version label is visible only when BC.INTERNET_URL equals this exact endpoint
		// string; any other value hides it.
		if(BC.INTERNET_URL.equals("https://admin.shop-backend.example/web/index.php?store_id=3&r=api/")){
            findViewById(R.id.test_version).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.test_version).setVisibility(View.GONE);
        }
	}

	public void doWork(View view) {
		switch (view.getId()) {
		case R.id.icon_back:
			finish();
			break;
		case R.id.ll_match_use_info:
			startActivity(new Intent(this, UserMatchAgreeActivity.class));
			break;
		case R.id.give_recommend:
	        // Opens this app's own store listing. If no installed app can handle market links,
	        // startActivity throws and a toast is shown instead.
	        try{
	            Uri uri = Uri.parse("market://details?id=" + getPackageName());
	            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            startActivity(intent);
	        }catch (Exception e){
	        	Toast.makeText(this, "未安装应用市场", Toast.LENGTH_SHORT).show();
	        }
			
			
			break;
		}
	}
	
	 /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public String getVersionName() {
    	
    	// Returns an empty string when the package info cannot be read.
    	String version = "";
		try {
			String pkName = getPackageName();
			
			version = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
	        int versionCode = this.getPackageManager().getPackageInfo(pkName, 0).versionCode;
		} catch (Exception e) {
			version = "";
		}
    	
     
        return version;
    }
	
}
