/*
 * Single screen that takes a domain, checks for an active network and runs the rank lookup off the
 * UI thread through QueryTask. A progress bar stays visible until onPostExecute hides it and
 * either fills the result view or shows an error toast. onCreate binds the views and starts the
 * AppConnect ads, which onBackPressed closes on exit. Back presses follow a two-step rule: the
 * first arms exitPending and schedules an ExitResetTask that clears it after 2000 ms, and a second
 * press before then finishes the activity.
 */
package com.mj.alexarank.activity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.waps.AppConnect;

import com.mj.alexarank.R;
import com.mj.alexarank.query.AlexaRankFetcher;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 主界面
 */
public class MainActivity extends Activity implements View.OnClickListener {
	private static final String	TAG	= MainActivity.class.getSimpleName();

	/** Alexa查询类 */
	private AlexaRankFetcher	fetcher		= new AlexaRankFetcher();
	/** 待查询的域名 */
	private String				domain;

	/** 免费迷你广告布局 */
	private LinearLayout		adLayout;

	/** 域名输入文本框 */
	private EditText			domainInput;
	/** 进行查询按钮 */
	private Button				queryButton;
	private ProgressBar			progressBar;
	private TextView			resultView;

	/** 万普积分墙按钮 */
	private Button				offersButton;

	/************************ 双击退出程序相关 start ********************************/
	boolean	exitPending	= false;
	private TimerTask			exitTask;
	/**
	 * Created lazily on the first armed press and shared by every later reset; it is cancelled
	 * only on exit.
	 */
	private Timer				exitTimer;

	/************************ 双击退出程序相关 end ********************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		adLayout = findViewById(R.id.miniAdLinearLayout);

		// 获取各界面控件并绑定事件
		domainInput = findViewById(R.id.alexa_domainname_edt);
		queryButton = findViewById(R.id.alexa_query_btn);
		progressBar = findViewById(R.id.alexa_query_progressbar);
		resultView = findViewById(R.id.alexa_result);
		offersButton = findViewById(R.id.appOffersButton);

		queryButton.setOnClickListener(this);
		offersButton.setOnClickListener(this);

		// 万普广告配置
		// 程序崩溃时提交错误报告
		AppConnect.getInstance(this).setCrashReport(true);
		// 设置应用名称字体颜色
		AppConnect.getInstance(this).setAdForeColor(android.graphics.Color.BLUE);
		// 广告条
		AppConnect.getInstance(this).showMiniAd(this, adLayout, 10);
		// 弹出广告
		AppConnect.getInstance(this).initPopAd(this);
		AppConnect.getInstance(this).showPopAd(this);
		AppConnect.getInstance(this).setPopAdBack(true);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.appOffersButton: // 赚取积分
				AppConnect.getInstance(this).showAppOffers(this);
				break;
			case R.id.alexa_query_btn: // Alexa排名查询
				// 初始化界面显示
				resultView.setText("");
				// 从编辑框获取域名字符串
				domain = domainInput.getText().toString();
				// An empty field shows the hint toast and stops here; input made only of spaces is
				// not caught and goes on to the lookup.
				if (domain == null || domain.equals("")) {
					Toast.makeText(getApplicationContext(), R.string.alexa_domainname_hint,
								Toast.LENGTH_SHORT).show();
					return;
				}

				// 检查当前网络状态
				ConnectivityManager connect = (ConnectivityManager) getApplicationContext()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				// Counts as connected only when an active network exists, reports isConnected and
				// is in the CONNECTED state; a missing ConnectivityManager leaves this false.
				boolean isNetConnected = false;
				if (connect != null) {
					NetworkInfo activeNetworkInfo = connect.getActiveNetworkInfo();
					if (activeNetworkInfo != null
								&& activeNetworkInfo.isConnected()) {
						if (activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
							isNetConnected = true;
						}
					}
				}
				// 有网络连接，查询数据；无网络连接，给出提示
				if (isNetConnected) {
					// Hidden again in QueryTask.onPostExecute; each click that reaches this point
					// starts another task.
					progressBar.setVisibility(View.VISIBLE);
					// The task is handed the domain, so a later click can't change the domain an
					// earlier task fetches.
					new QueryTask().execute(domain);
				} else {
					Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_SHORT)
								.show();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 本方法覆写系统方法用来实现双击退出功能
	 */
	@Override
	public void onBackPressed() {
		// exitPending is set in the else branch and cleared by ExitResetTask on the timer thread,
		// so only a second press within about 2000 ms of the first takes this branch.
		if (exitPending) {
			// 关闭万普积分墙及广告等服务
			AppConnect.getInstance(this).close();
			// exitTimer cannot be null here, because exitPending becomes true only in the else
			// branch, after the timer has been created.
			exitTimer.cancel();
			finish();
		} else {
			exitPending = true;
			Toast.makeText(this, R.string.exit_msg, Toast.LENGTH_SHORT).show();
			// A new task is needed each time, since a TimerTask that has already been scheduled
			// cannot be scheduled again.
			exitTask = new ExitResetTask(this);
			// One Timer, made at the first unarmed press and cancelled at exit, runs each reset
			// after 2000 ms.
			if (exitTimer == null) {
				exitTimer = new Timer();
			}
			exitTimer.schedule(exitTask, 2000);
		}
	}

	/**
	 * 通过AsyncTask在后台查询域名的Alexa排名
	 */
	public final class QueryTask extends AsyncTask<String, Void, String> {
		@Override
		protected final String doInBackground(String... domains) {
			// Runs on a background thread; fetchReport returns null when the page or its token is
			// missing, which onPostExecute reports as an error.
			return fetcher.fetchReport(domains[0]);
		}

		@Override
		protected final void onPostExecute(String reportStr) {
			// Runs on the UI thread, so the views can be changed directly; the bar is hidden
			// whether or not the lookup succeeded.
			progressBar.setVisibility(View.GONE);
			if (reportStr == null || reportStr.equals("")) {
				Toast.makeText(MainActivity.this, R.string.alexa_error2, Toast.LENGTH_SHORT)
						.show();
			} else {
				resultView.setText(reportStr);
			}
		}
	}

}
