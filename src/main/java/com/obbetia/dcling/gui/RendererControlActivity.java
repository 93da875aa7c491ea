/*
 * Lets the user control a chosen UPnP media renderer and, optionally, start playback of one URI or
 * a list of URIs on it. onCreate reads the intent extras, builds the controls and binds
 * MainService; once the service connects, the renderer is looked up in its registry and a
 * RendererController is created for it. Button and seek-bar listeners turn user actions into the
 * controller's post* requests. The controller reports renderer state back through the
 * RendererCallback methods, which update labels, icons, the seek bar and the volume bar. The
 * controller only exists after the connection, so every button handler checks for null first and
 * closes the activity if it is missing.
 */
package com.obbetia.dcling.gui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.dcling.R;
import com.obbetia.dcling.service.IService;
import com.obbetia.dcling.service.MainService;
import com.obbetia.dcling.util.Log;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.support.model.TransportAction;
import org.teleal.cling.support.model.TransportState;


/**
 * Acts as the controller's callback, so every renderer state change it reports comes back into the
 * methods at the end of this class.
 */
public class RendererControlActivity extends Activity implements
		RendererController.RendererCallback {
	private static final String				SONG_TAG				= "SONG_"
																			+ RendererControlActivity.class
																					.getSimpleName();

	/**
	 * 必填项，无默认值，renderer设备的ID
	 */
	public static final String RENDERER_DEVICE_ID = "com.obbetia.dcling.gui.RENDERER_DEVICE_ID";
	public static final String RENDERER_DEVICE_NAME = "com.obbetia.dcling.gui.RENDERER_DEVICE_NAME";

	private String							deviceId;
	private String							deviceName;

	/**
	 * 选填项，默认值为false，标识是否设置uri并播放
	 */
	public static final String				SET_URI_AND_PLAY		= "com.obbetia.dcling.gui.SET_URI_AND_PLAY";
	/**
	 * Starts as the SET_URI_AND_PLAY extra, but prepareRendererInfo and setUriAndPlay() turn it
	 * off when no usable URI can be found.
	 */
	private boolean							setUriAndPlay;
	/**
	 * 单个uri，与 URI_LIST 不同时填写，若同时存在，则取 URI_LIST
	 */
	public static final String				URI						= "com.obbetia.dcling.gui.URI";
	public static final String				META_DATA				= "com.obbetia.dcling.gui.META_DATA";
	private String							metadata;
	private String							uri;
	/**
	 * uri列表，与 URI 不同时填写，若同时存在，则取 URI_LIST
	 */
	public static final String				URI_LIST				= "com.obbetia.dcling.gui.URI_LIST";
	public static final String				META_DATA_LIST			= "com.obbetia.dcling.gui.META_DATA_LIST";
	/**
	 * Parallel to metadatas by index; a missing or shorter metadata list is allowed, and
	 * setUriAndPlay() falls back to "NOT_IMPLEMENTED" for such entries.
	 */
	private ArrayList<String>				uris;
	private ArrayList<String>				metadatas;
	/**
	 * uri列表的当前项，默认为0
	 */
	public static final String				CURRENT_INDEX_OF_URIS	= "com.obbetia.dcling.gui.CURRENT_INDEX_OF_URIS";
	/**
	 * Index into uris of the item being played; next and previous move it while it stays inside
	 * the list.
	 */
	private int								currentIndex;

	/**
	 * Last duration reported by a media or track duration callback, already normalised to H:MM:SS
	 * form by formatTimeString.
	 */
	private String							currentDuration;

	private IService						iservice;
	private RemoteDevice					renderer;
	private ControlPoint					cp;
	private RendererController				rendererController;

	private TextView						tvControllerState;
	private TextView						tvResTitle;
	private TextView						tvCurrentPosition;
	private TextView						tvDuration;
	private SeekBar							sbControlSeek;

	private ImageButton						ibMediaPrevious;
	private ImageButton						ibMediaPlayPause;
	private ImageButton						ibMediaNext;
	private ImageButton						ibMediaSoundMute;
	private ImageButton						ibMediaStop;
	private ImageButton						ibVolumeUp;
	private ImageButton						ibVolumeDown;

	private SeekBar							sbVolumeInfo;

	private View							bg;
	private ImageView						ivAnim;

	private boolean							destroyed				= false;

	/**
	 * All renderer work starts here, because the registry and control point come from the bound
	 * service. Losing the service closes the activity.
	 */
	private ServiceConnection				conn					= new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			iservice = null;
			RendererControlActivity.this.finish();
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			iservice = (IService) service;
			cp = iservice.getUpnpService().getControlPoint();

			// The second argument restricts the lookup to root devices; if the UDN is not in the
			// registry, the activity closes.
			renderer = iservice.getUpnpService().getRegistry()
					.getRemoteDevice(UDN.valueOf(deviceId), true);
			if (renderer == null) {
				RendererControlActivity.this.finish();
			} else {
				rendererController = new RendererController(
						RendererControlActivity.this, renderer, cp);
				if (rendererController == null) {
					RendererControlActivity.this.finish();
				}
				rendererController
						.setCallback(RendererControlActivity.this);

				// Sets up the AVTransport and RenderingControl services first, then asks for the
				// current actions, mute and volume so the UI starts out in sync. Playback is
				// requested last, only when the intent asked for it.
				rendererController
						.postAVTransportSC();
				rendererController
						.postRenderingControlSC();
				rendererController
						.postGetCurrentTransportActions();
				rendererController
						.postGetMute();
				rendererController
						.postGetVolume();

				if (setUriAndPlay) {
					setUriAndPlay();
				}
			}

		}
	};

	/**
	 * Sends every control button to its handler by view id; ids not listed are ignored.
	 */
	private View.OnClickListener			clickListener			= new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ib_media_sound_volume_down:
				volumeDown();
				break;
			case R.id.ib_media_sound_volume_up:
				volumeUp();
				break;
			case R.id.ib_media_stop:
				mediaStop();
				break;
			case R.id.ib_media_previous:
				mediaPrevious();
				break;
			case R.id.ib_media_play:
				mediaPlayPause();
				break;
			case R.id.ib_media_next:
				mediaNextClick();
				break;
			case R.id.ib_media_sound_mute:
				mediaSoundMute();
				break;
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener	seekBarChangeListener	= new SeekBar.OnSeekBarChangeListener() {
		// A seek is sent only when the user lets go, with the progress in seconds formatted as a
		// time string, for example 75 becomes 00:01:15.
		public void onStopTrackingTouch(SeekBar seekBar) {
			rendererController.postSeek(ModelUtil.toTimeString(seekBar
					.getProgress()));
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		// Runs on both user drags and the progress set by onCurrentPositionInfoChange, so the
		// position label follows either source.
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			tvCurrentPosition.setText(ModelUtil.toTimeString(progress));
		}
	};

	/**
	 * Hides the volume bar again; volume changes post it with a one-second delay.
	 */
	private Runnable						hideVolumeBar			= new Runnable() {
		public void run() {
			if (sbVolumeInfo != null) {
				sbVolumeInfo.setVisibility(View.INVISIBLE);
			}
		}
	};

	/**
	 * The order matters: the extras must be read before initUI, which uses deviceName for the
	 * title, and before binding, which needs deviceId and the play flags.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renderer_control2);

		prepareRendererInfo();
		initUI();

		Intent service = new Intent(this, MainService.class);
		bindService(service, conn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Releases the controller if one was made, then unbinds the connection that onCreate always
	 * binds.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		destroyed = true;
		if (rendererController != null) {
			rendererController.destroy();
		}
		unbindService(conn);
	}

	/**
	 * Looks up every widget, sizes the seven control buttons as squares and places the transport
	 * animation over the thumbnail after layout.
	 */
	private void initUI() {
		setTitle("renderer @ " + deviceName);

		tvControllerState = (TextView) findViewById(R.id.tv_controllor_state);
		tvResTitle = (TextView) findViewById(R.id.tv_res_title);

		tvCurrentPosition = (TextView) findViewById(R.id.tv_current_position);
		tvDuration = (TextView) findViewById(R.id.tv_duration);
		sbControlSeek = (SeekBar) findViewById(R.id.sb_control_seek);
		sbControlSeek.setOnSeekBarChangeListener(seekBarChangeListener);

		// Five buttons share 80% of the screen width; for a width of 1080 each is 1080 * 0.8 / 5 =
		// 172.8, cut to 172 pixels square.
		int btnSize = (int) (Constant.DISPLAY_WIDTH * 0.8 / 5.0);

		ibMediaPrevious = (ImageButton) findViewById(R.id.ib_media_previous);
		ibMediaPrevious.setOnClickListener(clickListener);
		ViewGroup.LayoutParams params = ibMediaPrevious.getLayoutParams();

		params.width = btnSize;
		params.height = params.width;
		ibMediaPrevious.setLayoutParams(params);

		ibMediaPlayPause = (ImageButton) findViewById(R.id.ib_media_play);
		ibMediaPlayPause.setOnClickListener(clickListener);
		params = ibMediaPlayPause.getLayoutParams();

		params.width = btnSize;
		params.height = params.width;
		ibMediaPlayPause.setLayoutParams(params);

		ibMediaNext = (ImageButton) findViewById(R.id.ib_media_next);
		ibMediaNext.setOnClickListener(clickListener);
		params = ibMediaNext.getLayoutParams();

		params.width = btnSize;
		params.height = params.width;
		ibMediaNext.setLayoutParams(params);

		ibMediaSoundMute = (ImageButton) findViewById(R.id.ib_media_sound_mute);
		ibMediaSoundMute.setOnClickListener(clickListener);
		params = ibMediaSoundMute.getLayoutParams();

		params.width = btnSize;
		params.height = params.width;
		ibMediaSoundMute.setLayoutParams(params);

		ibMediaStop = (ImageButton) findViewById(R.id.ib_media_stop);
		ibMediaStop.setOnClickListener(clickListener);
		params = ibMediaStop.getLayoutParams();

		params.width = btnSize;
		params.height = params.width;
		ibMediaStop.setLayoutParams(params);

		ibVolumeUp = (ImageButton) findViewById(R.id.ib_media_sound_volume_up);
		ibVolumeUp.setOnClickListener(clickListener);
		params = ibVolumeUp.getLayoutParams();

		params.width = btnSize;
		params.height = params.width;
		ibVolumeUp.setLayoutParams(params);

		ibVolumeDown = (ImageButton) findViewById(R.id.ib_media_sound_volume_down);
		ibVolumeDown.setOnClickListener(clickListener);
		params = ibVolumeDown.getLayoutParams();

		params.width = btnSize;
		params.height = params.width;
		ibVolumeDown.setLayoutParams(params);

		sbVolumeInfo = (SeekBar) findViewById(R.id.sb_volume_info);
		sbVolumeInfo.setEnabled(false);

		bg = findViewById(R.id.iv_res_thumbnail);
		ivAnim = (ImageView) findViewById(R.id.iv_anim_transporting);

		// Delayed by 200 ms because the margins and size come from bg's measured width and height,
		// which are zero until layout has run.
		ivAnim.postDelayed(new Runnable() {
			@Override
			public void run() {
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) ivAnim
						.getLayoutParams();
				p.addRule(RelativeLayout.ALIGN_LEFT, bg.getId());
				p.addRule(RelativeLayout.ALIGN_TOP, bg.getId());
				// The offset centres a square of side bg height inside bg and then scales by
				// height; for a bg of 800 by 500, ml = 150 + 112 = 262, mt = 233, w = 144, h = 34.
				int ml = (bg.getWidth() - bg.getHeight()) / 2 + bg.getHeight()
						* 112 / 500;
				int mt = bg.getHeight() * 233 / 500;
				int w = bg.getHeight() * 144 / 500;
				int h = bg.getHeight() * 34 / 500;
				Log.i(SONG_TAG, "vvvv*******" + ml + "***" + mt + "***" + w
						+ "***" + h + "***" + bg.getWidth() + "***"
						+ bg.getHeight() + "***" + bg.getLeft());
				p.setMargins(ml, mt, 0, 0);
				p.width = w;
				p.height = h;
				ivAnim.setLayoutParams(p);
				ivAnim.setVisibility(View.VISIBLE);
				((AnimationDrawable) ivAnim.getBackground()).start();
			}
		}, 200);

		// The seek bar stays disabled until a PLAYING state arrives in onTransportStateChange.
		disableWidgetsThatNeedAVTransportInfo();
	}

	/**
	 * Reads the play request and target renderer from the intent extras. URI_LIST takes priority
	 * over URI when both are present.
	 */
	private void prepareRendererInfo() {
		Intent intent = getIntent();
		setUriAndPlay = intent.getExtras().getBoolean(SET_URI_AND_PLAY, false);
		if (setUriAndPlay) { // 设置了 播放
			if (intent.getExtras().containsKey(URI_LIST)) {
				uris = intent.getExtras().getStringArrayList(URI_LIST);
				metadatas = intent.getExtras().getStringArrayList(
						META_DATA_LIST);
				currentIndex = intent.getExtras().getInt(
						CURRENT_INDEX_OF_URIS, 0);

				Log.i(SONG_TAG , "--->uri count = " + uris.size() + ", current = " + currentIndex);
			} else if (intent.getExtras().containsKey(URI)) {
				uri = intent.getExtras().getString(URI);
				metadata = intent.getExtras().getString(META_DATA);
			}
		}
		// Playback is cancelled only if both sources are unusable: no list, or an index past its
		// end, together with a null or empty single URI. For example, a list of 3 with index 3 and
		// no URI gives false.
		if (uris == null || currentIndex > uris.size() - 1)
			if (uri == null || "".equals(uri))
				setUriAndPlay = false;

		deviceId = intent.getExtras().getString(RENDERER_DEVICE_ID);
		deviceName = intent.getExtras().getString(RENDERER_DEVICE_NAME);
		if (deviceId == null || "".equals(deviceId)) {
			Log.e(SONG_TAG, "deviceId == null");

			// finish() only schedules closing, so onCreate still goes on to initUI and bindService
			// after this.
			finish();
		}
	}

	private void disableWidgetsThatNeedAVTransportInfo() {
		sbControlSeek.setProgress(0);
		sbControlSeek.setEnabled(false);
	}

	private void mediaPlayPause() {
		Log.v(SONG_TAG, "mediaPlayPause");

		if (rendererController == null) {
			finish();
		} else {
			// A null state counts as not playing, so the first press sends play.
			if (rendererController.getCurrentTransportState() != null
					&& rendererController.getCurrentTransportState().equals(
							TransportState.PLAYING)) {
				rendererController.postPause();
			} else {
				rendererController.postPlay();
			}
		}
	}

	/**
	 * Moves through the intent's own list while a later item exists, and only then falls back to
	 * the renderer's Next action. With 3 URIs, index 1 moves to 2, while index 2 asks the
	 * renderer.
	 */
	private void mediaNextClick() {
		Log.v(SONG_TAG, "mediaNextClick");
		if (rendererController == null) {
			finish();
		} else {
			// currentIndex <= size - 2 means at least one item follows the current one.
			if (currentIndex >= 0 && uris != null
					&& currentIndex <= uris.size() - 2) {
				Log.i(SONG_TAG, "mediaNextClick ---> 0");
				currentIndex++;
				setUriAndPlay();
			} else if (rendererController
					.canDoAction(TransportAction.Next)) {
				Log.i(SONG_TAG, "mediaNextClick ---> 1");
				rendererController.postNext();
			} else {
				Toast.makeText(this, "无法下一曲", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Mirrors mediaNextClick: steps back through the list while index is at least 1, otherwise
	 * uses the renderer's Previous action if it is offered.
	 */
	private void mediaPrevious() {
		Log.v(SONG_TAG, "mediaPrevious");
		if (rendererController == null) {
			finish();
		} else {
			if (currentIndex >= 1 && uris != null
					&& currentIndex <= uris.size() - 1) {
				Log.i(SONG_TAG, "mediaPrevious ---> 0");
				currentIndex--;
				setUriAndPlay();
			} else if (rendererController
					.canDoAction(TransportAction.Previous)) {
				Log.i(SONG_TAG, "mediaPrevious ---> 0");
				rendererController.postPrevious();
			} else {
				Toast.makeText(this, "无法上一曲", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void mediaSoundMute() {
		Log.v(SONG_TAG, "mediaSoundMute");
		if (rendererController == null) {
			finish();
		} else {
			// Toggles from the controller's last known mute value; the icon changes only when
			// onMuteChange reports the new state.
			rendererController.postSetMute(!rendererController.isMute());
		}
	}

	/**
	 * Sends stop and then closes the activity straight away, without waiting for the result.
	 */
	private void mediaStop() {
		Log.v(SONG_TAG, "mediaStop");
		if (rendererController == null) {
			finish();
		} else {
			rendererController.postStop();
			this.finish();
		}
	}

	private void volumeUp() {
		Log.v(SONG_TAG, "volumeUp");
		int v;
		if (rendererController == null) {
			finish();
		} else {
			// The step is clamped to 0..100, so 100 stays at 100 and -5 becomes 0.
			if ((rendererController.getCurrentVolume() + 1) < 0)
				v = 0;
			else if ((rendererController.getCurrentVolume() + 1) <= 100)
				v = rendererController.getCurrentVolume() + 1;
			else
				v = 100;
			rendererController.postSetVolume(v);
			// Removing the pending hide first restarts the one-second timer, so repeated presses
			// keep the bar visible.
			sbVolumeInfo.removeCallbacks(hideVolumeBar);
			sbVolumeInfo.setVisibility(View.VISIBLE);
			sbVolumeInfo.postDelayed(hideVolumeBar, 1000);
		}
	}

	private void volumeDown() {
		Log.v(SONG_TAG, "volumeDown");
		int v;
		if (rendererController == null) {
			finish();
		} else {
			// Same clamp as volumeUp; at volume 0 the result stays 0.
			if ((rendererController.getCurrentVolume() - 1) < 0)
				v = 0;
			else if ((rendererController.getCurrentVolume() - 1) <= 100)
				v = rendererController.getCurrentVolume() - 1;
			else
				v = 100;
			rendererController.postSetVolume(v);
			sbVolumeInfo.removeCallbacks(hideVolumeBar);
			sbVolumeInfo.setVisibility(View.VISIBLE);
			sbVolumeInfo.postDelayed(hideVolumeBar, 1000);
		}
	}

	/**
	 * Chooses the URI and metadata to send: the list item at currentIndex if it exists, otherwise
	 * the single URI. Missing metadata is sent as "NOT_IMPLEMENTED".
	 */
	private void setUriAndPlay() {
		String u = null;
		String m = null;
		if (uris != null && currentIndex < uris.size()) {
			u = uris.get(currentIndex);
			if (metadatas != null && currentIndex < metadatas.size())
				m = metadatas.get(currentIndex);
			else
				m = "NOT_IMPLEMENTED";
		} else if (uri != null && !"".equals(uri)) {
			u = uri;
			if (metadata != null && !"".equals(metadata))
				m = metadata;
			else
				m = "NOT_IMPLEMENTED";
		}
		Log.i(SONG_TAG, "setUriAndPlay, u ---> " + u + "\nm---> " + m);
		// With no usable URI nothing is sent to the renderer and the play request is cleared.
		if (u != null && !"".equals(u)) {
			rendererController.setUriAndPlay(u, m);
		} else {
			setUriAndPlay = false;
			Log.e(SONG_TAG, "get uri error");
		}
	}

	/**
	 * @param time
	 * @return format to 00:00:00
	 */
	private String formatTimeString(String time) {
		// A null time is handled the same way as an invalid one and becomes 00:00:00.
		String t = "00:00:00";
		if (time == null) {
			t = "00:00:00";
		} else {
			t = time;
		}

		// Drops every dot and the digits after it, so "0:03:25.500" becomes "0:03:25".
		t = t.replaceAll("\\.\\d*", "");
		// Short forms are padded to three fields: "42" becomes "00:00:42" and "3:25" becomes
		// "00:3:25".
		if (Pattern.matches("\\d{1,2}", t)) {
			t = "00:00:" + t;
		} else if (Pattern.matches("\\d{1,2}:\\d{1,2}", t)) {
			t = "00:" + t;
		}
		// Anything that still is not hours:minutes:seconds, for example "abc" or
		// "NOT_IMPLEMENTED", becomes 00:00:00.
		if (!Pattern.matches("\\d+:\\d{1,2}:\\d{1,2}", t))
			t = "00:00:00";
		return t;
	}

	public void onCurrentTitleChange(String currentTitle) {
		tvResTitle.setText(currentTitle);
	}

	public void onCurrentResValueChange(String mimeType, String currentResValue) {
	}

	/**
	 * Switches the mute button icon to show the renderer's reported mute state.
	 */
	public void onMuteChange(int instanceId, boolean mute) {
		if (mute) {
			ibMediaSoundMute.setImageResource(R.drawable.selector_meida_sound_mute);
		} else {
			ibMediaSoundMute
					.setImageResource(R.drawable.selector_meida_sound_not_mute);
		}
	}

	public void onPostFailure(RendererController.ActionType type, String errorMsg) {
	}

	/**
	 * After a successful SET_AVTRANSPORT_URI, asks the renderer for media info of the new item;
	 * other results are ignored.
	 */
	public void onPostSuccess(RendererController.ActionType type) {
		switch (type) {
		case SET_AVTRANSPORT_URI:
			rendererController.postGetMediaInfo();
			break;

		default:
			break;
		}
	}

	/**
	 * Shows the reported volume on the bar and restarts its one-second hide timer, just as the
	 * volume buttons do.
	 */
	public void onVolumeChange(int instanceId, int volume) {
		sbVolumeInfo.removeCallbacks(hideVolumeBar);
		sbVolumeInfo.setProgress(volume);
		sbVolumeInfo.setVisibility(View.VISIBLE);
		sbVolumeInfo.postDelayed(hideVolumeBar, 1000);
	}

	/**
	 * Seeking is only enabled while PLAYING. The play button shows pause while playing and play
	 * while paused or buffering; STOPPED and NO_MEDIA_PRESENT leave its icon as it was.
	 */
	public void onTransportStateChange(int instanceId, TransportState value) {
		switch (value) {
		case STOPPED:
			sbControlSeek.setEnabled(false);
			tvControllerState.setText("停止");
			break;
		case PLAYING:
			tvControllerState.setText("播放");
			sbControlSeek.setEnabled(true);
			ibMediaPlayPause.setImageResource(R.drawable.selector_meida_pause);
			break;
		case TRANSITIONING:
			sbControlSeek.setEnabled(false);
			tvControllerState.setText("缓冲...");
			ibMediaPlayPause.setImageResource(R.drawable.selector_meida_play);
			break;
		case PAUSED_PLAYBACK:
			sbControlSeek.setEnabled(false);
			tvControllerState.setText("暂停");
			ibMediaPlayPause.setImageResource(R.drawable.selector_meida_play);
			break;
		case NO_MEDIA_PRESENT:
			sbControlSeek.setEnabled(false);
			tvControllerState.setText("等待...");
			break;
		default:
			break;
		}
	}

	/**
	 * Both times are normalised, and the seek bar works in whole seconds through
	 * ModelUtil.fromTimeString.
	 */
	public void onCurrentPositionInfoChange(int instanceId, String position,
			String duration) {
		String p = formatTimeString(position);
		Log.i(SONG_TAG, p);
		String d = formatTimeString(duration);
		Log.i(SONG_TAG, d);
		// The maximum changes here only when a duration was already recorded and this one differs
		// from it; with currentDuration still null it stays untouched.
		if (currentDuration == null || "".equals(currentDuration)
				|| currentDuration.equals(d)) {
			// same
		} else {
			sbControlSeek.setMax((int) ModelUtil.fromTimeString(d));
			tvDuration.setText(d);
		}
		sbControlSeek.setProgress((int) ModelUtil.fromTimeString(p));
	}

	/**
	 * Records the media duration as the current one and makes it the seek bar's maximum in
	 * seconds; for example "0:04:10" gives 250.
	 */
	public void onCurrentMediaDurationChange(int instanceId, String value) {
		String duration = formatTimeString(value);
		Log.i(SONG_TAG, duration);
		currentDuration = duration;
		sbControlSeek.setMax((int) ModelUtil.fromTimeString(duration));
		tvDuration.setText(duration);
	}

	public void onAVTransportURIChange(int instanceId, String value) {
	}

	public void onCurrentTrackURIChange(int instanceId, String value) {
	}

	public void onCurrentTransportActionsChange(int instanceId,
			TransportAction[] actions) {
	}

	public void onCurrentTrackMetaDataChange(int instanceId, String value) {
	}

	/**
	 * Handles a track duration exactly as onCurrentMediaDurationChange does, so whichever arrives
	 * last sets the maximum.
	 */
	public void onCurrentTrackDurationChange(int instanceId, String value) {
		String duration = formatTimeString(value);
		Log.i(SONG_TAG, duration);
		currentDuration = duration;
		sbControlSeek.setMax((int) ModelUtil.fromTimeString(duration));
		tvDuration.setText(duration);
	}
}
