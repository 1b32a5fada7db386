/*
 * Resets an account password with an SMS code. The code button checks that a phone number is
 * given, starts a 60-second countdown that locks the button, and asks the server on a new thread
 * to send a code to that number. The confirm button checks phone, password and code in that order,
 * then PUTs all three. A "成功" reply closes the page; any other reply shows the server's message,
 * and a network failure shows a toast. Callback results reach the screen through runOnUiThread.
 */
package com.example.aipay.page;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.aipay.R;
import com.example.aipay.utlis.NetCallBack;
import com.example.aipay.utlis.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends Activity {
	private EditText number;
	private EditText pwd;
	private EditText code;
	private Button mCodeButton;
	private Button mSure;
	private TimeCount timeCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both the fullscreen flag and the no-title request are set before setContentView, which
		// the title request requires.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forget_password);
		initView();
	}

	private void initView() {
		number = (EditText) findViewById(R.id.login_number);
		pwd = (EditText) findViewById(R.id.login_pwd);
		code = (EditText) findViewById(R.id.code);
		mCodeButton = (Button) findViewById(R.id.code_button);
		mSure = (Button) findViewById(R.id.sure);
		// 60000 ms in total, ticking every 1000 ms; a tick with 59400 ms left shows "已发送(59S)",
		// since the division drops the remainder.
		timeCount = new TimeCount(60000L, 1000L);
		mCodeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final String phone = number.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					Toast.makeText(ForgetPasswordActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// The countdown starts before the request is made and does not depend on its
					// result, so the button stays locked for the full minute either way.
					timeCount.start();
					Thread thread = new Thread() {
						@Override
						public void run() {
							String uri = "https://api.example/aiba_client_app/CommonInterface/sendCodeSms/" + phone;
							OkHttpUtils.onCookieGET(uri, new NetCallBack() {

								@Override
								public void onSucceed(Response response) throws Exception {
									String responseResult = response.body().string();
									if (!TextUtils.isEmpty(responseResult)) {
										System.out.println("response_result=" + responseResult);
									}
								}

								@Override
								public void onFailure(String error) {
								}
							});
						}
					};
					thread.start();
				}
			}
		});

		mSure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final String phone = number.getText().toString().trim();
				final String userPassword = pwd.getText().toString().trim();
				final String userCode = code.getText().toString().trim();

				// The first empty field wins: its toast is shown and nothing is sent.
				if (TextUtils.isEmpty(phone)) {
					Toast.makeText(ForgetPasswordActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(userPassword)) {
					Toast.makeText(ForgetPasswordActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(userCode)) {
					Toast.makeText(ForgetPasswordActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// These three keys form the PUT body for forgetPwd.
					final Map<String, String> map = new HashMap<>();
					map.put("phone", phone);
					map.put("password", userPassword);
					map.put("code", userCode);

					Thread thread = new Thread() {
						@Override
						public void run() {
							String uri = "https://api.example/aiba_client_app/merchants/forgetPwd";
							OkHttpUtils.onAsyncDataPut(uri, map, new NetCallBack() {

								@Override
								public void onSucceed(Response response) throws Exception {
									String responseResult = response.body().string();
									if (!TextUtils.isEmpty(responseResult)) {
										System.out.println("response_result=" + responseResult);
										// 成功则关闭本页，否则提示服务端的原因
										final String msg = new JSONObject(responseResult).getString("msg");
										// The toast and finish are posted to the UI thread because
										// they are run from inside the network callback.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// A "成功" reply is shown as 修改成功 and then closes the
												// page; any other msg is shown as the server sent
												// it.
												Toast.makeText(ForgetPasswordActivity.this, msg.equals("成功") ? "修改成功" : msg, Toast.LENGTH_SHORT).show();
												if (msg.equals("成功")) {
													finish();
												}
											}
										});
									}
								}

								@Override
								public void onFailure(String error) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(ForgetPasswordActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
										}
									});
								}
							});
						}
					};
					thread.start();
				}
			}
		});
	}

	/**
	 * Inner, not static, so it can reach mCodeButton and the activity's resources.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			mCodeButton.setBackground(getResources().getDrawable(R.drawable.radius_button_02));
			// Turning clickability off on every tick blocks repeat sends until onFinish turns it
			// back on.
			mCodeButton.setClickable(false);
			mCodeButton.setTextColor(Color.parseColor("#8D92A3"));
			mCodeButton.setText("已发送(" + millisUntilFinished / 1000 + "S)");
		}

		@Override
		public void onFinish() {
			// Restores the look the button had before the countdown and allows a new request.
			mCodeButton.setBackground(getResources().getDrawable(R.drawable.radius_button_01));
			mCodeButton.setClickable(true);
			mCodeButton.setTextColor(getResources().getColor(R.color.white));
			mCodeButton.setText("重新获取验证码");
		}
	}

	public void back(View view) {
		finish();
	}
}
