/*
 * Marks members of one course present by scanning their QR codes. The coach and student lists from
 * the intent are turned into id-to-name maps and a list of ids already signed in. Each decoded
 * code is checked against those maps and then sent to the roll-call endpoint. A success updates
 * the counters and the lists of members signed in during this visit. Camera setup follows the
 * surface life cycle: the capture handler is created once a surface exists and is shut down in
 * `onPause`. Decoding restarts after every result so the next member can scan.
 */
package com.caldetec.android.sportshappy;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import camera.CameraManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.mining.app.zxing.decoding.CaptureActivityHandler;
import com.mining.app.zxing.decoding.InactivityTimer;
import com.mining.app.zxing.view.ViewfinderView;
import com.caldetec.android.sportshappy.utils.DialogUtil;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import app.util2.DeviceUtils;
import app.util2.HttpTask;
import app.util2.JsonUtils;
import app.util2.Logger;
import app.util2.ResponseCallback;

import org.json.JSONObject;

/**
 * 扫描签到页面
 */
public class ScanSignActivity extends Activity implements SurfaceHolder.Callback,
		View.OnClickListener {
	private final static String logTag = ScanSignActivity.class.getSimpleName();// log标签

	// 震动毫秒时长
	private static final long VIBRATE_DURATION_MS = 200L;

	// beep音量
	private static final float BEEP_VOLUME = 0.1f;

	/**
	 * Message codes for `messageHandler`: the text in `msg.obj` is shown as a short or a long
	 * toast.
	 */
	private static final int MSG_TOAST_SHORT = 300;
	private static final int MSG_TOAST_LONG = 303;

	/**
	 * Drives camera decoding; it is null before the camera opens and after `onPause`, so callers
	 * must check it.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer beepPlayer;
	private boolean playBeep;
	private boolean vibrate;

	private Map<String, String> coachNames = new HashMap<String, String>();
	private Map<String, String> studentNames = new HashMap<String, String>();
	/**
	 * Ids already signed in, both from the intent and from successful scans in this visit; a scan
	 * of any id here is rejected.
	 */
	private List<String> signedIds = new ArrayList<String>();
	private List<Map<String, Object>> students;
	private List<Map<String, Object>> coaches;

	/**
	 * Only the members signed in during this visit, counted in the summary dialog.
	 */
	private List<String> newSignedCoaches = new ArrayList<String>();
	private List<String> newSignedStudents = new ArrayList<String>();

	private String courseId;

	private TextView nameView;
	private Button okButton;
	private TextView titleView;

	private int unsignedCount = 0;
	private int signedCount = 0;

	private final Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_TOAST_SHORT:
				Toast.makeText(ScanSignActivity.this.getBaseContext(),
						(CharSequence) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case MSG_TOAST_LONG:
				Toast.makeText(ScanSignActivity.this, (String) msg.obj,
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_sign);
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		nameView = (TextView) findViewById(R.id.scan_sign_nameView);

		titleView = (TextView) findViewById(R.id.scan_sign_titleView);

		ImageButton backBtn = (ImageButton) findViewById(R.id.scan_sign_backBtn);
		backBtn.setOnClickListener(this);

		okButton = (Button) findViewById(R.id.scan_sign_okBtn);
		okButton.setOnClickListener(this);

		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);

		coaches = (List<Map<String, Object>>) getIntent().getSerializableExtra(
				"coach");
		students = (List<Map<String, Object>>) getIntent()
				.getSerializableExtra("students");

		courseId = getIntent().getStringExtra("courseID");

		// A member counts as signed in only when its "isSign" value reads "true",
		// case-insensitively; any other text counts as not signed.
		for (Map<String, Object> coach : coaches) {
			coachNames.put(coach.get("id").toString(), coach.get("name")
					.toString());

			if (Boolean.parseBoolean(coach.get("isSign").toString())) {
				signedIds.add(coach.get("id").toString());
			}
		}

		for (Map<String, Object> student : students) {
			studentNames.put(student.get("id").toString(), student.get("name")
					.toString());
			if (Boolean.parseBoolean(student.get("isSign").toString())) {
				signedIds.add(student.get("id").toString());
			}
		}

		Logger.log(logTag, "当前班级教练信息：" + coachNames);
		Logger.log(logTag, "当前班级学员信息：" + studentNames);
		Logger.log(logTag, "当前已经签到过得成员uid：" + signedIds);

		// Example: 2 coaches and 10 students with 3 already signed give 9 waiting and 3 signed.
		unsignedCount = coachNames.keySet().size() + studentNames.keySet().size()
				- signedIds.size();
		signedCount = signedIds.size();

		updateCountText();
	}

	private void updateCountText() {
		titleView.setText("待签到人数：" + unsignedCount + "，已签到人数：" + signedCount);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scan_sign_backBtn:
			goBack();
			break;

		case R.id.scan_sign_okBtn:
			showSummaryDialog();
			break;

		default:
			break;
		}
	}

	private boolean hasNewSignIns(){
		return newSignedCoaches.size() > 0 || newSignedStudents.size() > 0;
	}
	
	/**
	 * Confirming the dialog closes the screen. With no new sign-ins, only a toast is shown and
	 * scanning goes on.
	 */
	private void showSummaryDialog() {

		if (hasNewSignIns()) {
			DialogUtil.createConfirmDialog(
					ScanSignActivity.this,
					"本次签到信息：\n\n教练：" + newSignedCoaches.size() + "人"
							+ "\n学员：" + newSignedStudents.size() + "人",
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
						}
					}, null).show();
		} else {
			ToastUtils.show(getApplicationContext(), "还没有任何人签到!");
		}
	}

	private void goBack() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// The same `hasSurface` flag is set in `surfaceCreated` and cleared in `surfaceDestroyed`,
		// so the camera opens exactly once per surface.
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// Null formats and charset are passed on to the capture handler when it is created.
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Silent and vibrate ringer modes turn the beep off for this resume.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeep();
		vibrate = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The handler is stopped and dropped before the preview stops; a later response callback
		// sees null and skips restarting decoding.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().stopPreview();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	/**
	 * Handler scan result
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		inactivityTimer.onActivity();
		playFeedback();
		handleScanResult(result.getText(), barcode);
	}

	/**
	 * 处理扫码结果
	 */
	private void handleScanResult(String result, Bitmap barcode) {
		Logger.log(logTag, "扫码结束...");
		// After a failed decode, preview and decoding restart so the user can scan again.
		if (TextUtils.isEmpty(result)) {
			Toast.makeText(this, "扫码失败", Toast.LENGTH_SHORT).show();
			handler.restartPreviewAndDecode();
		} else {
			signIn(result);
		}
	}

	/**
	 * The checks run in order: unreadable code, not a member of this course, already signed in.
	 * Each of these only shows a message and restarts decoding; no request is sent.
	 */
	private void signIn(final String uid){
		if (uid == null) {
			nameView.setText("不能识别的二维码");
			handler.restartPreviewAndDecode();
		} else if (!coachNames.keySet().contains(uid)
				&& !studentNames.keySet().contains(uid)) {
			nameView.setText("非本班级成员");
			handler.restartPreviewAndDecode();
		} else if (signedIds.contains(uid)) {
			nameView.setText("该成员已签到过了.");
			handler.restartPreviewAndDecode();
		} else {
			

			final boolean isCoach;
			// If an id is in both maps it is treated as a coach. The name is shown at once, before
			// the server confirms.
			if (coachNames.keySet().contains(uid)) {
				
				nameView.setText(coachNames.get(uid).toString());
				isCoach = true;
				
			} else {
				nameView.setText(studentNames.get(uid).toString());
				isCoach = false;
			}

			new HttpTask(getApplicationContext(), new ResponseCallback() {

				@Override
				public void onResponse(String response, String displayMsg) {
					
					// Decoding resumes when the reply arrives, whatever the result, but only while
					// the activity still holds a handler.
					if (handler != null) {
						handler.restartPreviewAndDecode();
					}
					
					if (response == null) {
						ToastUtils.show(getApplicationContext(), "签到失败，请重试");
					} else {
						JSONObject json = JsonUtils.parse(response);
						
						// Only code 1 counts as success; any other code, like a null response,
						// shows the same retry toast.
						String code = JsonUtils.getCode(json);
						String text = JsonUtils.getMessage(json);
						
						switch (JsonUtils.parseCode(code)) {
						case 1:
							onSignSuccess();
							break;
							
						default:
							onSignFailure(text);
							break;
						}
					}
				}
				
				private void onSignSuccess(){
					ToastUtils.show(getApplicationContext(), "签到成功");
					
					// Adding the id here makes later scans of the same code hit the already-signed
					// branch, and the two counters move by one each.
					signedIds.add(uid);
					
					signedCount ++;
					unsignedCount --;
					updateCountText();
					
					if (coachNames.keySet().contains(uid)) {
						
						nameView.setText(coachNames.get(uid).toString());
						newSignedCoaches.add(uid);
						
					} else {
						nameView.setText(studentNames.get(uid).toString());
						newSignedStudents.add(uid);
					}
				}
				
				// The server's message is ignored; the same retry toast is shown as for a null
				// response.
				private void onSignFailure(String displayMsg){
					ToastUtils.show(getApplicationContext(), "签到失败，请重试");
				}
			
			}, R.string.sign, false, false).execute(
					RequestParamsBuilder.buildRequestParams(this, "http://www.sportsclub.example/clientapi/callTheRoll.php",
					new String[]{"os","deviceID","uid","coaches","students","courseID"},
					new String[]{"1",DeviceUtils.getDeviceId(getApplicationContext()),UserUtils.getUid(getApplicationContext()),isCoach?uid:"",isCoach?"":uid,courseId}));
		}
		
	}
	
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// If the camera cannot open, no capture handler is made, so nothing is decoded until a
			// later resume or surface creation opens it.
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// A handler that already exists is reused rather than replaced.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	/**
	 * Returns null while paused or before the camera has opened.
	 */
	public Handler getCaptureHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	private void initBeep() {
		// The player is built once per activity; if the resource fails to load it stays null and
		// the beep is simply skipped.
		if (playBeep && beepPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			beepPlayer = new MediaPlayer();
			beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			beepPlayer.setOnCompletionListener(beepCompletionListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				beepPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				// The descriptor is closed once the player has its data source; the player uses
				// its own copy.
				file.close();
				beepPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				beepPlayer.prepare();
			} catch (IOException e) {
				beepPlayer = null;
			}
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinding after each play lets the next scan start the same prepared player from the
			// beginning.
			mediaPlayer.seekTo(0);
		}
	};

	/**
	 * 播放反馈
	 */
	private void playFeedback() {
		if (playBeep && beepPlayer != null) {
			beepPlayer.start();
		}

		// `vibrate` is set to true on every resume, so each decoded code vibrates for 200 ms.
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

			vibrator.vibrate(VIBRATE_DURATION_MS);
		}

	}

}
