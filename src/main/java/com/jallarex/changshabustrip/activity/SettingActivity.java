/*
 * Edits the arrival-reminder settings kept in the "refresh" SharedPreferences. These are: how many
 * stations ahead to remind (refresh_staNum, a string "1" to "5"), whether sound and vibration are
 * on (musicIsPlay and vibrationIsPlay, default true), and a custom ringtone path (music_path,
 * where empty means none). onCreate binds the views and wires the two switches to write straight
 * through the shared editor. onResume turns the saved values into the row indexes the two choice
 * dialogs open with. Choosing a custom ringtone launches an audio chooser, and onActivityResult
 * stores the picked path; each put is committed at once.
 */
package com.jallarex.changshabustrip.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.widget.SlipButton;

//公共的设置界面
public class SettingActivity extends Activity implements View.OnClickListener {

	/**
	 * The same object as this, used only to open the preferences.
	 */
	private Context ctx = SettingActivity.this;

	private LinearLayout more_staNum;//到站数sharedpreferdence
	private TextView textView_sta_num;

	// 提醒设置
	private LinearLayout more_music;
	/**
	 * Set to the saved states at the end of onCreate; after that, each change is written through
	 * its listener.
	 */
	private SlipButton musicsSlipButton, vibrationSlipButton;
	/**
	 * Read once in onCreate and used only for the switches' starting positions.
	 */
	private boolean musicIsPlay, vibrationIsPlay;

	// 启用修改铃声
	private int REQUESTCODE_CHOOSE_RING = 10, REQUESTCODE_RECORD_VOICE = 11;
	/**
	 * Holds the last path read in onActivityResult.
	 */
	private String strRingPath;

	// 标题
	private TextView title;
	private Button back;
	
	private SharedPreferences sp;
	/**
	 * One editor shared by every listener and callback.
	 */
	private SharedPreferences.Editor editor;

	/**
	 * stanum is the 0-based dialog row of the saved count, e.g. a saved "3" gives 2; musicChoice
	 * is 1 when a custom path is saved and 0 otherwise.
	 */
	private int stanum, musicChoice;
	/**
	 * These strings are what refresh_staNum stores and what textView_sta_num shows.
	 */
	private String one_stanume = "1", two_stanume = "2", three_stanume = "3",
			four_stanume = "4",five_stanume = "5";
	private TextView textView_path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_set);

		more_staNum = (LinearLayout) findViewById(R.id.more_staNum);
		textView_sta_num = (TextView) findViewById(R.id.textView_sta_num);
		more_music = (LinearLayout) findViewById(R.id.more_music);
		textView_path = (TextView)findViewById(R.id.textView_path);
		
		title = (TextView) findViewById(R.id.title);
		title.setText("到站提醒设置");
		back = (Button) findViewById(R.id.btn_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		
		// sp对象 sp主要是存储数据的
		sp = ctx.getSharedPreferences("refresh", Activity.MODE_PRIVATE);
		editor = sp.edit();
		 
		// An empty saved path hides the label; otherwise the label shows the path.
		if(sp.getString("music_path", "") == null || sp.getString("music_path", "").length() <= 0){
			textView_path.setVisibility(View.GONE);
			
		}else{
			textView_path.setVisibility(View.VISIBLE);
			textView_path.setText(sp.getString("music_path", ""));
		}
		
		more_staNum.setOnClickListener(this);
		more_music.setOnClickListener(this);

		//右侧 旋钮 小按钮
		musicsSlipButton = (SlipButton) findViewById(R.id.more_music_switch);
		vibrationSlipButton = (SlipButton) findViewById(R.id.more_vibration_switch);
		//没有找到则返回true 第一次做 肯定设置为true 是默认开启的 因此下面的 开关默认是打开的
		musicIsPlay = sp.getBoolean("musicIsPlay", true);
		vibrationIsPlay = sp.getBoolean("vibrationIsPlay", true);
		//旋转小按钮
		musicsSlipButton
		 .SetOnChangedListener(new SlipButton.SlipButtonChangeListener() {
		 @Override
		 public void OnChanged(boolean CheckState) {
		 editor.putBoolean("musicIsPlay", CheckState);
		 editor.commit();
		 }
		 });
		 
		 vibrationSlipButton
		 .SetOnChangedListener(new SlipButton.SlipButtonChangeListener() {
		 @Override
		 public void OnChanged(boolean CheckState) {
			 editor.putBoolean("vibrationIsPlay",
		 CheckState);
		 editor.commit();
		 }
		 });
		 // Called after both listeners are attached.
		 musicsSlipButton.SetHistoryChosen(musicIsPlay);
		 vibrationSlipButton.SetHistoryChosen(vibrationIsPlay);
	}

	/*静态布局瞬时资料*/
	@Override
	protected void onResume() {
		super.onResume();
		
		//系统提醒站点
		textView_sta_num.setText(sp.getString("refresh_staNum",
				one_stanume));
		
		// Example: a saved "4" gives stanum 3. A value outside 1 to 5 leaves stanum as it was, and
		// a non-numeric value makes Integer.valueOf throw NumberFormatException.
		int temp = Integer.valueOf(sp.getString("refresh_staNum",
				one_stanume));
		switch (temp) {
		case 1:
			stanum = 0;
			break;
		case 2:
			stanum = 1;
			break;
		case 3:
			stanum = 2;
			break;
		case 4:
			stanum = 3;
			break;
		case 5:
			stanum = 4;
			break;
		default:
			break;
		}
		
		//系统提醒铃声
		String path = sp.getString("music_path", "");
		// A non-empty path preselects the second dialog row.
		if (path != null && path.length() > 0) {
			musicChoice = 1;
		} else {
			musicChoice = 0;
		}
		
	}

	@Override
	public void onClick(View v) {
		Dialog dialog;
		switch (v.getId()) {
		// 选择到站提醒站数
		case R.id.more_staNum:
			// 创建对话框
			dialog = new AlertDialog.Builder(this)
					.setSingleChoiceItems(new String[] { "1站", "2站", "3站", "4站","5站" },
					// 送入选择的项
					stanum, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is the chosen row, 0 to 4, mapped to the strings "1" to "5";
							// the label and stanum follow the choice.
							switch (which) {
							case 0:
								editor.putString("refresh_staNum",
										one_stanume);
								textView_sta_num.setText(one_stanume);
								stanum = 0;
								break;
							case 1:
								editor.putString("refresh_staNum",
										two_stanume);
								textView_sta_num.setText(two_stanume);
								stanum = 1;
								break;
							case 2:
								editor.putString("refresh_staNum",
										three_stanume);
								textView_sta_num.setText(three_stanume);
								stanum = 2;
								break;
							case 3:
								editor.putString("refresh_staNum",
										four_stanume);
								textView_sta_num.setText(four_stanume);
								stanum = 3;
								break;
							case 4:
								editor.putString("refresh_staNum",
										five_stanume);
								textView_sta_num.setText(five_stanume);
								stanum = 4;
								break;
							}
							// Commits whichever value was put, then closes the dialog for any
							// choice.
							editor.commit();
							dialog.dismiss();
						}
					}).create();
			dialog.show();
			break;

		// 修改到站提醒铃声
		case R.id.more_music:
			
			dialog = new AlertDialog.Builder(this)
					.setSingleChoiceItems(new String[] { "默认","自定义"}, musicChoice,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:// 选择系统铃声
										// Storing an empty string is how onCreate and onResume
										// detect that there is no custom ringtone; the label is
										// emptied but stays visible.
										editor.putString("music_path",
												"");
										editor.commit();
										textView_path.setText("");
										musicChoice = 0;
										break;
									case 1:// 选择自定义铃声
										// The path is saved only if onActivityResult later gets
										// RESULT_OK.
										Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
										intent.setType("audio/*"); 
										Intent wrapperIntent = Intent.createChooser(intent, "选择铃声");
										startActivityForResult(wrapperIntent, REQUESTCODE_CHOOSE_RING); 
										musicChoice = 1;
										break;
									
									}
									dialog.dismiss();
									// Calling onResume directly recomputes stanum and musicChoice
									// from the preferences, so after row 1 musicChoice falls back
									// to 0 unless a path is already saved.
									onResume();
								}
							}).create();
			dialog.show();
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}

	// 修改到站提醒铃声回调函数
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Takes column 1 of the first row of the picked content URI as the ringtone path. It shows
		// and commits that path as music_path; with no row nothing changes.
		if (requestCode == REQUESTCODE_CHOOSE_RING && resultCode == RESULT_OK) {
			Uri uri = data.getData();  
	        Cursor returnCursor =  
	            getContentResolver().query(uri, null, null, null, null);  
	        // A provider that gives no cursor or no row leaves the ringtone as it was.
	        if (returnCursor == null) return;
	        if (!returnCursor.moveToFirst()) { returnCursor.close(); return; }
	            
	        strRingPath = (returnCursor.getString(1));  
	        returnCursor.close(); 
			//设置
			textView_path.setVisibility(View.VISIBLE);
			textView_path.setText(strRingPath);
			editor.putString("music_path", strRingPath);
			editor.commit();
			musicChoice = 1;
		}
		// Handled exactly like REQUESTCODE_CHOOSE_RING, and it returns early the same way on a
		// missing cursor or row.
		if (requestCode == REQUESTCODE_RECORD_VOICE && resultCode == RESULT_OK) {
			Uri uri = data.getData();  
	        Cursor returnCursor =  
	            getContentResolver().query(uri, null, null, null, null);  
	        if (returnCursor == null) return;
	        if (!returnCursor.moveToFirst()) { returnCursor.close(); return; }
	            
	        strRingPath = (returnCursor.getString(1));  
	        returnCursor.close(); 
	        
			//设置
			textView_path.setVisibility(View.VISIBLE);
			textView_path.setText(strRingPath);
			editor.putString("music_path", strRingPath);
			editor.commit();
			musicChoice = 1;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Only the first back-key event finishes the activity and consumes the key; other events
		// use the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0)
		{
			finish();
			flag= true;
		}else
			flag=super.onKeyDown(keyCode, event);
		return flag;
	}
	
	
}
