/*
 * Drives a UPnP media renderer's AVTransport and RenderingControl services through a Cling
 * ControlPoint and reports what the renderer says to one RendererCallback. Public post* methods
 * wrap each request in a library action callback and hand it to the control point. Query replies
 * are cached in the current* fields and forwarded as Runnables posted to the main looper, so
 * listeners always run on the UI thread. Two GENA subscriptions decode LastChange events and feed
 * them through the same change methods, so polled replies and pushed events share one state. While
 * the transport state is PLAYING, LoopHandler requests position info once a second, and destroy()
 * ends subscriptions, pending ticks and the services so later calls send nothing.
 */
package com.obbetia.dcling.gui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obbetia.dcling.util.Log;

import java.util.Arrays;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.controlpoint.SubscriptionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteService;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.avtransport.callback.GetCurrentTransportActions;
import org.teleal.cling.support.avtransport.callback.GetDeviceCapabilities;
import org.teleal.cling.support.avtransport.callback.GetMediaInfo;
import org.teleal.cling.support.avtransport.callback.GetPositionInfo;
import org.teleal.cling.support.avtransport.callback.GetTransportInfo;
import org.teleal.cling.support.avtransport.callback.Pause;
import org.teleal.cling.support.avtransport.callback.Play;
import org.teleal.cling.support.avtransport.callback.Seek;
import org.teleal.cling.support.avtransport.callback.SetAVTransportURI;
import org.teleal.cling.support.avtransport.callback.Stop;
import org.teleal.cling.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.teleal.cling.support.avtransport.lastchange.AVTransportVariable;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.lastchange.LastChange;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.DeviceCapabilities;
import org.teleal.cling.support.model.MediaInfo;
import org.teleal.cling.support.model.PositionInfo;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.TransportAction;
import org.teleal.cling.support.model.TransportInfo;
import org.teleal.cling.support.model.TransportState;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.renderingcontrol.callback.GetMute;
import org.teleal.cling.support.renderingcontrol.callback.GetVolume;
import org.teleal.cling.support.renderingcontrol.callback.SetMute;
import org.teleal.cling.support.renderingcontrol.callback.SetVolume;
import org.teleal.cling.support.renderingcontrol.lastchange.RenderingControlLastChangeParser;
import org.teleal.cling.support.renderingcontrol.lastchange.RenderingControlVariable;

public class RendererController {

	/**
	 * The only message what value LoopHandler acts on. Other values are ignored.
	 */
	public static final int MSG_GET_POSITION_INFO = 0;

	private final static String SONG_TAG = "SONG_RendererController";
	
	/**
	 * Last values the renderer reported. Each is null, false or 0 until the matching query reply
	 * or event arrives, and the getters return them as stored without sending a request.
	 */
	private boolean currentMute = false;
	private int currentVolume = 0;
	private TransportAction[] currentTransportActions;
	private DeviceCapabilities currentCapabilities;
	private MediaInfo currentMediaInfo;
	private PositionInfo currentPositionInfo;
	private TransportInfo currentTransportInfo;
	private TransportState currentTransportState;
	private String currentTitle;
	private String currentResValue;
	
	/**
	 * loopHandler drives the position poll and uiHandler delivers every RendererCallback call on
	 * the main thread. Both are set in init, and destroy clears loopHandler so the poll cannot
	 * reschedule itself.
	 */
	private Handler loopHandler;
	private Context context;
	private RemoteService avTransport;
	private RemoteService renderingControl;
	private ControlPoint cp;
	private SubscriptionCallback avTransportSC;
	private SubscriptionCallback renderingControlSC;
	private Handler uiHandler;

	/**
	 * Single listener, read inside the posted runnables when they run. While it is null those
	 * runnables do nothing, so changes that arrive before setCallback are lost rather than
	 * replayed.
	 */
	private RendererCallback callback;
	
	/**
	 * Looks up both services on the device by type. When either lookup returns null, init throws
	 * NullPointerException, so a controller built this way only exists for a renderer that has
	 * both services.
	 */
	public RendererController(Context context, RemoteDevice device,
			ControlPoint cp) throws NullPointerException {
		if (device == null || cp == null)
			throw new NullPointerException("device == null || cp == null");
		RemoteService avTransport = device
				.findService(new UDAServiceType("AVTransport"));
		RemoteService renderingControl = device
				.findService(new UDAServiceType("RenderingControl"));
		init(context, cp, avTransport, renderingControl);
	}

	/**
	 * Takes services the caller already resolved. init applies the null checks to context and both
	 * services, and cp is stored as given.
	 */
	public RendererController(Context context, RemoteService avTransport,
			RemoteService renderingControl, ControlPoint cp)
			throws NullPointerException {
		init(context, cp, avTransport, renderingControl);
	}

	private void init(Context context, ControlPoint cp,
			RemoteService avTransport, RemoteService renderingControl)
			throws NullPointerException {

		if (context == null || avTransport == null || renderingControl == null)
			throw new NullPointerException(
					"avTransport == null || renderingControl == null");

		this.context = context;
		// Bound to the main looper, so callback runnables run on the UI thread whatever thread the
		// library reports on.
		this.uiHandler = new Handler(context.getMainLooper());
		// LoopHandler uses the no-argument Handler constructor, which binds it to the looper of
		// the constructing thread. If the controller is built on a thread without a looper,
		// Android throws here.
		this.loopHandler = new LoopHandler();
		this.avTransport = avTransport;
		this.renderingControl = renderingControl;

		this.cp = cp;
	}

	/**
	 * Tears down subscriptions first, then the callback, then pending position ticks, then the
	 * services. With avTransport and renderingControl cleared, every post* method and both
	 * subscription methods return without sending. Runnables already queued on uiHandler still run
	 * but find callback null.
	 */
	public void destroy() {
		// 取消所有订阅信息
		if (avTransportSC != null)
			avTransportSC.end();
		avTransportSC = null;
		if (renderingControlSC != null)
			renderingControlSC.end();
		renderingControlSC = null;
		callback = null;
		if (loopHandler != null)
			loopHandler.removeMessages(MSG_GET_POSITION_INFO);
		loopHandler = null;

		avTransport = null;
		renderingControl = null;
		cp = null;
	}
	
	/**
	 * Reached from a GetCurrentTransportActions reply. It stores the list for canDoAction and
	 * forwards it as instance 0.
	 */
	private void receiveTransportActions(TransportAction[] actions) {
		currentTransportActions = actions;
		currentTransportActionsChange(0, currentTransportActions);
	}
	
	/**
	 * Stored only. No callback method reports capabilities, so callers read them through
	 * getCurrentCapabilities.
	 */
	private void receiveDeviceCapabilities(DeviceCapabilities cps) {
		currentCapabilities = cps;
	}

	/**
	 * Derives the title and resource value from the DIDL-Lite metadata of the current URI, using
	 * only the first item and its first resource. If the metadata fails to parse, has no items, or
	 * the item has no resource, that step is logged and its notification skipped. The media
	 * duration comes straight from MediaInfo and is forwarded in every case.
	 */
	@SuppressWarnings("unchecked")
	private void receiveMediaInfo(MediaInfo mediaInfo) {
		currentMediaInfo = mediaInfo;
		String uri = mediaInfo.getCurrentURI();
		String metadata = mediaInfo.getCurrentURIMetaData();
		Log.i(SONG_TAG, "receiveMediaInfo uri = " + uri + "\n metadata = " + metadata);
		
		DIDLParser didl = new DIDLParser();
		DIDLContent content = null;
		// A parse exception leaves content null, and the branch below reports that in the log.
		try {
			content = didl.parse(metadata);
		} catch(Exception e) {
		}
		Res res = null;
		Item item = null;
		if (content != null) {
			if (content.getItems() == null || content.getItems().isEmpty()) {
				item = null;
			} else {
				item = content.getItems().get(0);
			}
		} else {
			Log.e(SONG_TAG, "content == null");
		}
		if (item != null) {
			res = item.getFirstResource();
			currentTitle = item.getTitle();
			currentTitleChange(currentTitle);
		} else {
			Log.e(SONG_TAG, "item == null");
		}
		
		if (res != null) {
			currentResValue = res.getValue();
			// The MIME type argument is always null from this call.
			currentResValueChange(null, currentResValue);
		} else {
			Log.e(SONG_TAG, "res == null");
		}
		
		String duration = mediaInfo.getMediaDuration();
		currentMediaDurationChange(0, duration);
	}

	/**
	 * Reached on every poll tick while PLAYING. position is the renderer's relative time within
	 * the track and duration its track duration, both passed on as the renderer's strings.
	 */
	private void receivePositionInfo(PositionInfo positionInfo) {
		currentPositionInfo = positionInfo;
		
		String position = positionInfo.getRelTime();
		String duration = positionInfo.getTrackDuration();
		
		currentPositionInfoChange(0, position, duration);
	}
	
	/**
	 * Routes the polled state through transportStateChange, so a GetTransportInfo reply starts or
	 * stops the position loop just as a subscription event does.
	 */
	private void receiveTransportInfo(TransportInfo transportInfo) {
		currentTransportInfo = transportInfo;
		
		transportStateChange(0, transportInfo.getCurrentTransportState());
	}

	private void receiveMute(boolean mute) {
		currentMute = mute;
		
		muteChange(0, mute);
	}

	/**
	 * Stores the GetVolume reply. volumeChange itself does not store, so subscription volume
	 * events leave currentVolume unchanged.
	 */
	private void receiveVolume(int volume) {
		currentVolume = volume;
		
		volumeChange(0, volume);
	}
	
	private void avTransportURIMetaDataChange(final int instanceId, final String value) {
		Log.i(SONG_TAG, "avTransportURIMetaDataChange, value = " + value);
		runOnUiThread(new Runnable() {
			public void run() {
				onAVTransportURIMetaDataChange(instanceId, value);
			}
		});
	}
	
	private void onAVTransportURIMetaDataChange(final int instanceId, final String value) {
	}
	
	/**
	 * Each change method logs and then posts a runnable to the main thread with the values
	 * captured as finals. Callback methods therefore run in the order the changes were posted, not
	 * the order the renderer sent them.
	 */
	private void currentTrackMetaDataChange(final int instanceId, final String value) {
		Log.i(SONG_TAG, "currentTrackMetaDataChange, value = " + value);
		runOnUiThread(new Runnable() {
			public void run() {
				if (callback != null)
					callback.onCurrentTrackMetaDataChange(instanceId, value);
			}
		});
	}
	
	/**
	 * Also updates currentTransportActions, so canDoAction follows subscription events as well as
	 * GetCurrentTransportActions replies.
	 */
	private void currentTransportActionsChange(final int instanceId, final TransportAction[] actions) {
		Log.i(SONG_TAG, "currentTransportActionsChange, value = " + actions);
		currentTransportActions = actions;
		runOnUiThread(new Runnable() {
			public void run() {
				if (callback != null)
					callback.onCurrentTransportActionsChange(instanceId, actions);
			}
		});
	}
	
	private void currentTrackURIChange(final int instanceId, final String value) {
		Log.i(SONG_TAG, "currentTrackURIChange, value = " + value);
		runOnUiThread(new Runnable() {
			public void run() {
				if (callback != null)
					callback.onCurrentTrackURIChange(instanceId, value);
			}
		});
	}
	
	private void avTransportURIChange(final int instanceId, final String value) {
		Log.i(SONG_TAG, "avTransportURIChange, value = " + value);
		runOnUiThread(new Runnable() {
			public void run() {
				if (callback != null)
					callback.onAVTransportURIChange(instanceId, value);
			}
		});
	}
	
	private void currentTrackDurationChange(final int instanceId, final String value) {
		Log.i(SONG_TAG, "currentTrackDurationChange, value = " + value);
		runOnUiThread(new Runnable() {
			public void run() {
				if (callback != null)
					callback.onCurrentTrackDurationChange(instanceId, value);
			}
		});
	}
	
	private void currentMediaDurationChange(final int instanceId, final String value) {
		Log.i(SONG_TAG, "currentMediaDurationChange, value = " + value);
		runOnUiThread(new Runnable() {
			public void run() {
				if (callback != null)
					callback.onCurrentMediaDurationChange(instanceId, value);
			}
		});
	}
	
	private void currentPositionInfoChange(final int instanceId, final String position, final String duration) {
		Log.i(SONG_TAG, "currentPositionInfoChange, position = " + position + ", duration = " + duration);
		runOnUiThread(new Runnable() {
			public void run() {
				if (callback != null)
					callback.onCurrentPositionInfoChange(instanceId, position, duration);
			}
		});
	}
	
	/**
	 * Besides notifying, this gates the position poll: PLAYING sends an immediate tick, and any
	 * other state removes pending ticks. For example, PLAYING at 0 ms gives requests near 0, 1000
	 * and 2000 ms. A PAUSED_PLAYBACK event at 2500 ms drops the tick due at 3000 ms, so polling
	 * stops until PLAYING is seen again.
	 */
	private void transportStateChange(final int instanceId, final TransportState value) {
		Log.i(SONG_TAG, "transportStateChange, value = " + value);
		currentTransportState = value;
		if (loopHandler != null && currentTransportState == TransportState.PLAYING) {
			loopHandler.sendEmptyMessage(MSG_GET_POSITION_INFO);
		} else if (loopHandler != null) {
			loopHandler.removeMessages(MSG_GET_POSITION_INFO);
		}
		runOnUiThread(new Runnable() {
			public void run() {
				if (callback != null)
					callback.onTransportStateChange(instanceId, value);
			}
		});
	}
	
	private void volumeChange(final int instanceId, final int volume) {
		Log.i(SONG_TAG, "volumeChange, volume = " + volume);
		runOnUiThread(new Runnable() {
			public void run() {
				if (callback != null)
					callback.onVolumeChange(instanceId, volume);
			}
		});
	}
	
	/**
	 * Reports the outcome of one action or subscription, tagged by ActionType. For queries it is
	 * posted before the matching change notification, so listeners see onPostSuccess first.
	 */
	private void handlerPostSuccess(final ActionType type) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (callback != null)
					callback.onPostSuccess(type);
			}
		});
	}
	
	private void handlerPostFailure(final ActionType type, final String errorMsg) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (callback != null)
					callback.onPostFailure(type, errorMsg);
			}
		});
	}
	
	/**
	 * Unlike volumeChange, this also stores the value, so mute events from the subscription update
	 * isMute.
	 */
	private void muteChange(final int instanceId, final boolean mute) {
		Log.i(SONG_TAG, "muteChange, mute = " + mute);
		currentMute = mute;
		runOnUiThread(new Runnable() {
			public void run() {
				if (callback != null)
					callback.onMuteChange(instanceId, mute);
			}
		});
	}
	
	private void currentResValueChange(final String mimeType, final String currentResValue) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (callback != null)
					callback.onCurrentResValueChange(mimeType, currentResValue);
			}
		});
	}


	private void currentTitleChange(final String currentTitle) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (callback != null)
					callback.onCurrentTitleChange(currentTitle);
			}
		});
	}


	/**
	 * Chains Stop, then SetAVTransportURI, then Play. The URI is still set even when Stop fails,
	 * and each step reports its own success or failure.
	 */
	public void setUriAndPlay(String uri, String metadata) {
		postStop(true, uri, metadata);
	}
	
	/**
	 * Each action method below returns silently once destroy has cleared the service. Otherwise it
	 * hands its callback to the control point and reports the outcome through onPostSuccess or
	 * onPostFailure.
	 */
	public void postStop() {
		Log.v(SONG_TAG, "stop");
		if ( avTransport != null) {
			ActionCallback stop = new Stop(avTransport) {				
				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					Log.e(SONG_TAG, "stop failure");
					handlerPostFailure(ActionType.STOP, defaultMsg);
				}

				@Override
				public void success(ActionInvocation invocation) {
					super.success(invocation);
					Log.i(SONG_TAG, "stop success");
					handlerPostSuccess(ActionType.STOP);
				}
			};
			cp.execute(stop);
		}		
	}
	
	/**
	 * On Stop success the URI is always set and played; on failure, only when alwaysSetUriAndPlay
	 * is true. autoPlay is passed as true in both branches, so this overload never sets a URI
	 * without also sending Play.
	 */
	public void postStop(final boolean alwaysSetUriAndPlay, final String uri, final String metadata) {
		Log.v(SONG_TAG, "stop");
		if ( avTransport != null) {
			ActionCallback stop = new Stop(avTransport) {				
				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					Log.e(SONG_TAG, "stop failure");
					handlerPostFailure(ActionType.STOP, defaultMsg);
					if (alwaysSetUriAndPlay)
						postSetAVTransportURI(uri, metadata, true);
				}

				@Override
				public void success(ActionInvocation invocation) {
					super.success(invocation);
					Log.i(SONG_TAG, "stop success");
					handlerPostSuccess(ActionType.STOP);
					postSetAVTransportURI(uri, metadata, true);
				}
			};
			cp.execute(stop);
		}		
	}
	
	public void postPlay() {
		Log.v(SONG_TAG, "play");
		if (avTransport != null) {
			ActionCallback play = new Play(avTransport) {				
				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					Log.e(SONG_TAG, "play failure");
					handlerPostFailure(ActionType.PLAY, defaultMsg);
				}

				@Override
				public void success(ActionInvocation invocation) {
					super.success(invocation);
					Log.i(SONG_TAG, "play success");
					handlerPostSuccess(ActionType.PLAY);
				}
			};
			cp.execute(play);
		}		
	}
	
	public void postPause() {
		Log.v(SONG_TAG, "pause");
		if(avTransport != null) {
			ActionCallback pause = new Pause(avTransport) {				
				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					Log.e(SONG_TAG, "pause failure");
					handlerPostFailure(ActionType.PAUSE, defaultMsg);
				}

				@Override
				public void success(ActionInvocation invocation) {
					super.success(invocation);
					Log.i(SONG_TAG, "pause success");
					handlerPostSuccess(ActionType.PAUSE);
				}
				
			};
			cp.execute(pause);
		}
	}
	
	/**
	 * relativeTimeTarget goes to Seek as given, with no format check here. A target the renderer
	 * rejects shows up only as onPostFailure with SEEK.
	 */
	public void postSeek(String relativeTimeTarget) {
		Log.v(SONG_TAG, "seek");
		if(avTransport != null) {
			ActionCallback seek = new Seek(avTransport, relativeTimeTarget) {				
				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					Log.e(SONG_TAG, "seek failure");
					handlerPostFailure(ActionType.SEEK, defaultMsg);
				}

				@Override
				public void success(ActionInvocation invocation) {
					super.success(invocation);
					Log.i(SONG_TAG, "seek success");
					handlerPostSuccess(ActionType.SEEK);
				}
				
			};
			cp.execute(seek);
		}
	}
	
	/**
	 * The invocation is built from the service's own description of Next, with InstanceID 0. If
	 * the renderer does not declare Next, nothing is sent and neither success nor failure is
	 * reported.
	 */
	public void postNext() {
		Log.i(SONG_TAG, "next");
		if (avTransport != null) {
			Action nextAction = avTransport.getAction("Next");
			if (nextAction != null) {
				ActionInvocation nextInvocation = new ActionInvocation(nextAction);
				nextInvocation.setInput("InstanceID", new UnsignedIntegerFourBytes(0L));
				ActionCallback next = new ActionCallback(nextInvocation) {
					
					@Override
					public void success(ActionInvocation invocation) {
						Log.i(SONG_TAG, "next success");
						handlerPostSuccess(ActionType.NEXT);
					}
					
					@Override
					public void failure(ActionInvocation invocation,
							UpnpResponse operation, String defaultMsg) {
						Log.e(SONG_TAG, "next failure");
						handlerPostFailure(ActionType.NEXT, defaultMsg);
					}
				};
				cp.execute(next);
			}
		}
	}
	
	/**
	 * Built the same way as postNext. A renderer without Previous gets no request, and the
	 * listener gets no report.
	 */
	public void postPrevious() {
		Log.i(SONG_TAG, "previous");
		if (avTransport != null) {
			Action preAction = avTransport.getAction("Previous");
			if (preAction != null) {
				ActionInvocation preInvocation = new ActionInvocation(preAction);
				preInvocation.setInput("InstanceID", new UnsignedIntegerFourBytes(0L));
				ActionCallback pre = new ActionCallback(preInvocation) {
					
					@Override
					public void success(ActionInvocation invocation) {
						Log.i(SONG_TAG, "previous success");
						handlerPostSuccess(ActionType.PREVIOUS);
					}
					
					@Override
					public void failure(ActionInvocation invocation,
							UpnpResponse operation, String defaultMsg) {
						Log.e(SONG_TAG, "previous failure");
						handlerPostFailure(ActionType.PREVIOUS, defaultMsg);
					}
				};
				cp.execute(pre);
			}
		}
	}
	
	/**
	 * The reply posts success first and then stores and forwards the actions. By the time
	 * onCurrentTransportActionsChange runs, canDoAction already sees the new list.
	 */
	public void postGetCurrentTransportActions() {
		Log.v(SONG_TAG, "getCurrentTransportActions");
		if ( avTransport != null) {
			ActionCallback gctActions = new GetCurrentTransportActions(
					avTransport) {
				@Override
				public void received(ActionInvocation actionInvocation,
						TransportAction[] actions) {
					Log.i(SONG_TAG, "getCurrentTransportActions received, action count: " + actions.length);
					handlerPostSuccess(ActionType.GET_CURRENT_TRANSPORT_ACTIONS);
					receiveTransportActions(actions);
				}
				
				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					Log.e(SONG_TAG, "getCurrentTransportActions failure");
					handlerPostFailure(ActionType.GET_CURRENT_TRANSPORT_ACTIONS, defaultMsg);
				}
			};

			cp.execute(gctActions);
		}
	}
	
	public void postGetDeviceCapabilities() {
		Log.v(SONG_TAG, "getDeviceCapabilities");
		if ( avTransport != null) {
			ActionCallback getDC = new GetDeviceCapabilities(avTransport) {
				
				@Override
				public void received(ActionInvocation actionInvocation,
						DeviceCapabilities caps) {
					Log.i(SONG_TAG, "getDeviceCapabilities received, caps: " + caps.toString());
					handlerPostSuccess(ActionType.GET_DEVICE_CAPSBILITIES);
					receiveDeviceCapabilities(caps);
				}
				
				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					Log.e(SONG_TAG, "getDeviceCapabilities failure");
					handlerPostFailure(ActionType.GET_DEVICE_CAPSBILITIES, defaultMsg);
				}
			};
			cp.execute(getDC);
		}
	}
	
	/**
	 * The reply flows into receiveMediaInfo, which also notifies the title, resource value and
	 * media duration.
	 */
	public void postGetMediaInfo() {
		Log.v(SONG_TAG, "getMediaInfo");
		if (avTransport != null) {
			ActionCallback getMI = new GetMediaInfo(avTransport){
				
				@Override
				public void received(ActionInvocation invocation, MediaInfo mediaInfo) {
					Log.i(SONG_TAG, "getMediaInfo received");
					handlerPostSuccess(ActionType.GET_MEDIA_INFO);
					receiveMediaInfo(mediaInfo);
				}
				
				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					Log.e(SONG_TAG, "getMediaInfo failure");
					handlerPostFailure(ActionType.GET_MEDIA_INFO, defaultMsg);
				}
			};
			cp.execute(getMI);
		}
	}
	
	/**
	 * LoopHandler calls this once per second during playback, so the reply path has no info log.
	 * Each reply still posts onPostSuccess with GET_POSITION_INFO before the position change.
	 */
	public void postGetPositionInfo() {
		Log.v(SONG_TAG, "getPositionInfo");
		if ( avTransport != null) {
			ActionCallback getPI = new GetPositionInfo(avTransport) {

				@Override
				public void received(ActionInvocation actionInvocation,
						PositionInfo positionInfo) {
					handlerPostSuccess(ActionType.GET_POSITION_INFO);
					receivePositionInfo(positionInfo);
				}
				
				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					Log.e(SONG_TAG, "getPositionInfo failure");
					handlerPostFailure(ActionType.GET_POSITION_INFO, defaultMsg);
				}
			};

			cp.execute(getPI);
		}		
	}
	
	/**
	 * The reply goes through transportStateChange, so calling this after connecting can start the
	 * position poll without waiting for a subscription event.
	 */
	public void postGetTransportInfo() {
		Log.v(SONG_TAG, "getTransportInfo");
		if ( avTransport != null) {
			ActionCallback getTI = new GetTransportInfo(avTransport) {
				
				@Override
				public void received(ActionInvocation invocation,
						TransportInfo transportInfo) {
					Log.i(SONG_TAG, "getTransportInfo received");
					handlerPostSuccess(ActionType.GET_TRANSPORT_INFO);
					receiveTransportInfo(transportInfo);
				}
				
				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					Log.e(SONG_TAG, "getTransportInfo failure");
					handlerPostFailure(ActionType.GET_TRANSPORT_INFO, defaultMsg);
				}
			};
			cp.execute(getTI);
		}
	}
	
	/**
	 * With autoPlay set, Play is sent only after the renderer accepts the URI. A failed set sends
	 * no Play.
	 */
	public void postSetAVTransportURI(final String uri, final String metadata, final boolean autoPlay) {
		Log.v(SONG_TAG, "setAVTransportURI");
		if (avTransport != null) {
			ActionCallback setAVTURI = new SetAVTransportURI(avTransport, uri, metadata) {
				
				@Override
				public void success(ActionInvocation invocation) {
					super.success(invocation);
					Log.i(SONG_TAG, "setAVTransportURI success");
					handlerPostSuccess(ActionType.SET_AVTRANSPORT_URI);
					
					if (autoPlay) {
						postPlay();
					}
				}
				
				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					Log.e(SONG_TAG, "setAVTransportURI failure");
					handlerPostFailure(ActionType.SET_AVTRANSPORT_URI, defaultMsg);
				}
			};
			cp.execute(setAVTURI);
		}
	}
	
	public void postGetMute() {
		Log.v(SONG_TAG, "getMute");
		if (renderingControl != null) {
			ActionCallback getM = new GetMute(renderingControl) {
				
				@Override
				public void received(ActionInvocation actionInvocation,
						boolean currentMute) {
					Log.i(SONG_TAG, "getMute recevied, currentMute: " + currentMute);
					handlerPostSuccess(ActionType.GET_MUTE);
					receiveMute(currentMute);
				}
				
				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					Log.e(SONG_TAG, "getMute failure");
					handlerPostFailure(ActionType.GET_MUTE, defaultMsg);
				}
			};
			cp.execute(getM);
		}
	}
	
	public void postGetVolume() {
		Log.v(SONG_TAG, "getVolume");
		if (renderingControl != null) {
			ActionCallback getV = new GetVolume(renderingControl) {
				
				@Override
				public void received(ActionInvocation actionInvocation,
						int currentVolume) {
					Log.i(SONG_TAG, "getVolume received, currentVolume: " + currentVolume);
					handlerPostSuccess(ActionType.GET_VOLUME);
					receiveVolume(currentVolume);
				}
				
				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					Log.e(SONG_TAG, "getVolume failure");
					handlerPostFailure(ActionType.GET_VOLUME, defaultMsg);
				}
			};
			cp.execute(getV);
		}
	}
	
	/**
	 * The cache is not set from desiredMute. On success GetMute is sent, and its reply updates
	 * isMute and fires onMuteChange, so the cache holds what the renderer reports.
	 */
	public void postSetMute(boolean desiredMute) {
		Log.v(SONG_TAG, "setMute");
		if (renderingControl != null) {
			ActionCallback setM = new SetMute(renderingControl, desiredMute) {
				
				@Override
				public void success(ActionInvocation invocation) {
					super.success(invocation);
					handlerPostSuccess(ActionType.SET_MUTE);
					postGetMute();
				}
				
				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					Log.e(SONG_TAG, "setMute failure");
					handlerPostFailure(ActionType.SET_MUTE, defaultMsg);
				}
			};
			cp.execute(setM);
		}
	}

	/**
	 * Uses the same read-back as postSetMute: success triggers postGetVolume, whose reply stores
	 * currentVolume and fires onVolumeChange.
	 */
	public void postSetVolume(long newVolume) {
		Log.v(SONG_TAG, "setVolume");
		if (renderingControl != null) {
			ActionCallback setV = new SetVolume(renderingControl, newVolume) {
				
				@Override
				public void success(ActionInvocation invocation) {
					super.success(invocation);
					handlerPostSuccess(ActionType.SET_VOLUME);
					postGetVolume();
				}
				
				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String defaultMsg) {
					Log.e(SONG_TAG, "setVolume failure");
					handlerPostFailure(ActionType.SET_VOLUME, defaultMsg);
				}
			};
			cp.execute(setV);
		}
	}

	/**
	 * Returns at once after destroy, because avTransport is then null. A subscription failure is
	 * reported as AVTRANSPORT_SC, while established, missed and ended events are only logged.
	 */
	public void postAVTransportSC() {
		Log.v(SONG_TAG, "avTransportSC");
		if (avTransport == null)
			return;
		if (avTransportSC == null) {
			// The subscription object is created once and reused. Integer.MAX_VALUE is the
			// requested duration in seconds, and the renderer may grant less. destroy() ends it
			// and clears the field and the service, so a later call sends nothing.
			avTransportSC = new SubscriptionCallback(avTransport, Integer.MAX_VALUE) {

				@Override
				protected void failed(GENASubscription subscription,
						UpnpResponse responseStatus,
						Exception exception, String defaultMsg) {
					Log.e(SONG_TAG, "avTransportSC failed");
					handlerPostFailure(ActionType.AVTRANSPORT_SC, defaultMsg);
				}

				@Override
				protected void eventsMissed(GENASubscription subscription,
						int numberOfMissedEvents) {
					Log.i(SONG_TAG, "avTransportSC eventsMissed, numberOfMissedEvents: " + numberOfMissedEvents);
				}

				// Each event carries one LastChange XML document. An absent value becomes the
				// empty string and is only logged, and XML that fails to parse is logged and the
				// event dropped.
				@Override
				protected void eventReceived(GENASubscription subscription) {
					Log.i(SONG_TAG, "avTransportSC eventReceived");
					String lastChangeXml = subscription.getCurrentValues().get("LastChange") == null ? "" 
							: subscription.getCurrentValues().get("LastChange").toString();
					if (lastChangeXml == null || "".equals(lastChangeXml)) {
						Log.e(SONG_TAG, "avTransportSC lastChangeXml == null");
					} else {
						Log.i(SONG_TAG, "avTransportSC lastChangeXml:\n" + lastChangeXml);
						LastChange avTransportLastChange;
						try {
							avTransportLastChange = new LastChange(
									new AVTransportLastChangeParser(),
									lastChangeXml);
						} catch (Exception ex) {
							Log.e(SONG_TAG, ex.getMessage());
							return;
						}
						
						// Only instance 0 is read, matching the instance id used everywhere in
						// this class. Transport state is handled first, so the poll starts or
						// stops before the other notifications are posted, and each variable is
						// forwarded only if the event carried it.
						AVTransportVariable.TransportState ts = avTransportLastChange
								.getEventedValue(0, AVTransportVariable.TransportState.class);
						if (ts != null) {
							transportStateChange(0, ts.getValue());
						}
						AVTransportVariable.CurrentMediaDuration cmd = avTransportLastChange
								.getEventedValue(0, AVTransportVariable.CurrentMediaDuration.class);
						if (cmd != null)  {
							currentMediaDurationChange(0, cmd.getValue());
						}
						AVTransportVariable.CurrentTrackDuration ctd = avTransportLastChange
								.getEventedValue(0, AVTransportVariable.CurrentTrackDuration.class);
						if (ctd != null) {
							currentTrackDurationChange(0, ctd.getValue());
						}
						
						AVTransportVariable.AVTransportURI transportURI = avTransportLastChange
								.getEventedValue(0, AVTransportVariable.AVTransportURI.class);
						// A null URI value is forwarded as the empty string rather than null, here
						// and for the track URI below.
						if (transportURI != null) {
							avTransportURIChange(0, transportURI.getValue() == null ? "" 
									: transportURI.getValue().toString());
						}
						
						AVTransportVariable.CurrentTrackURI trackURI = avTransportLastChange
								.getEventedValue(0, AVTransportVariable.CurrentTrackURI.class);
						if (trackURI != null) {
							currentTrackURIChange(0, trackURI.getValue() == null ? "" 
									: trackURI.getValue().toString());
						}
						
						AVTransportVariable.CurrentTransportActions cta = avTransportLastChange
								.getEventedValue(0,
										AVTransportVariable.CurrentTransportActions.class);
						if (cta != null) {
							currentTransportActionsChange(0, cta.getValue());
						}
						
						AVTransportVariable.AVTransportURIMetaData uriMetaData = avTransportLastChange
								.getEventedValue(0, AVTransportVariable.AVTransportURIMetaData.class);
						if (uriMetaData != null) {
							avTransportURIMetaDataChange(0, uriMetaData.getValue());
						}
						
						// Track metadata is forwarded as the raw string. Unlike receiveMediaInfo,
						// it is not parsed as DIDL here, so title and resource value are not
						// updated from events.
						AVTransportVariable.CurrentTrackMetaData trackMetaData = avTransportLastChange
								.getEventedValue(0, AVTransportVariable.CurrentTrackMetaData.class);
						if (trackMetaData != null) {
							currentTrackMetaDataChange(0, trackMetaData.getValue());
						}
					}
				}

				@Override
				protected void established(GENASubscription subscription) {
					Log.i(SONG_TAG, "avTransportSC established");
				}

				@Override
				protected void ended(GENASubscription subscription,
						CancelReason reason, UpnpResponse responseStatus) {
					Log.i(SONG_TAG, "avTransportSC ended");
				}
			};
		}
		cp.execute(avTransportSC);
	}

	/**
	 * Mirrors postAVTransportSC for RenderingControl, with failures reported as
	 * RENDERING_CONTROL_SC and nothing sent after destroy.
	 */
	public void postRenderingControlSC() {
		Log.v(SONG_TAG, "renderingControlSC");
		if (renderingControl == null)
			return;
		if (renderingControlSC == null) {
			renderingControlSC = new SubscriptionCallback(renderingControl,
					Integer.MAX_VALUE) {

				@Override
				protected void failed(GENASubscription subscription,
						UpnpResponse responseStatus,
						Exception exception, String defaultMsg) {
					Log.e(SONG_TAG, "renderingControlSC failed");
					handlerPostFailure(ActionType.RENDERING_CONTROL_SC, defaultMsg);
				}

				@Override
				protected void eventsMissed(GENASubscription subscription,
						int numberOfMissedEvents) {
					Log.i(SONG_TAG, "renderingControlSC eventsMissed, numberOfMissedEvents: " + numberOfMissedEvents);
				}

				// Parses with the RenderingControl LastChange parser and reads instance 0 only. A
				// missing or unparsable document drops the event after logging.
				@Override
				protected void eventReceived(GENASubscription subscription) {
					Log.i(SONG_TAG, "renderingControlSC eventReceived");
					String lastChangeXml = subscription.getCurrentValues().get("LastChange") == null ? "" 
							: subscription.getCurrentValues().get("LastChange").toString();
					if (lastChangeXml == null || "".equals(lastChangeXml)) {
						Log.e(SONG_TAG, "renderingControlSC lastChangeXml == null");
					} else {
						Log.i(SONG_TAG, "renderingControlSC lastChangeXml:\n" + lastChangeXml);
						LastChange renderingControlLastChange;
						try {
							renderingControlLastChange = new LastChange(
									new RenderingControlLastChangeParser(),
									lastChangeXml);
						} catch (Exception ex) {
							Log.e(SONG_TAG, ex.getMessage());
							return;
						}
						
						// An evented Mute without a value is forwarded as false and stored by
						// muteChange. An evented Volume without a value is forwarded as 0, and
						// because volumeChange does not store, getCurrentVolume keeps its last
						// polled value.
						RenderingControlVariable.Mute mute = renderingControlLastChange.getEventedValue(0,
								RenderingControlVariable.Mute.class);
						if (mute != null)
							muteChange(0, mute.getValue() == null ? false : mute
									.getValue().getMute().booleanValue());
						RenderingControlVariable.Volume volume = renderingControlLastChange
								.getEventedValue(0, RenderingControlVariable.Volume.class);
						if (volume != null)
							volumeChange(0, volume.getValue() == null ? 0 : volume
									.getValue().getVolume().intValue());
					}
				}

				@Override
				protected void established(GENASubscription subscription) {
					Log.i(SONG_TAG, "renderingControlSC established");
				}

				@Override
				protected void ended(GENASubscription subscription,
						CancelReason reason, UpnpResponse responseStatus) {
					Log.i(SONG_TAG, "renderingControlSC ended");
				}
				
			};
		}
		cp.execute(renderingControlSC);
	}
	
	/**
	 * These getters return the cached reply objects as held, with no request sent. Each one stays
	 * null until its first reply.
	 */
	public MediaInfo getCurrentMediaInfo() {
		return currentMediaInfo;
	}

	public TransportAction[] getCurrentTransportActions() {
		return currentTransportActions;
	}

	public DeviceCapabilities getCurrentCapabilities() {
		return currentCapabilities;
	}

	public PositionInfo getCurrentPositionInfo() {
		return currentPositionInfo;
	}

	public TransportInfo getCurrentTransportInfo() {
		return currentTransportInfo;
	}
	
	public boolean isMute() {
		return currentMute;
	}

	public int getCurrentVolume() {
		return currentVolume;
	}
	
	public TransportState getCurrentTransportState() {
		return currentTransportState;
	}

	public String getCurrentTitle() {
		return currentTitle;
	}

	public String getCurrentResValue() {
		return currentResValue;
	}
	
	/**
	 * May be set or replaced at any time. The runnables read the field when they run, so a new
	 * callback also receives notifications that are still queued.
	 */
	public void setCallback(RendererCallback callback) {
		this.callback = callback;
	}

	/**
	 * Posts in FIFO order to the main looper. uiHandler is never cleared, so this still posts
	 * after destroy, where the null callback turns the runnables into no-ops.
	 */
	private void runOnUiThread(Runnable run) {
		if (uiHandler != null)
			uiHandler.post(run);
	}
	


	/**
	 * Returns false until an action list has arrived, either from a GetCurrentTransportActions
	 * reply or from a subscription event.
	 */
	public boolean canDoAction(TransportAction action){
		// the renderer's action list is not sorted, so a linear lookup is used
		return (currentTransportActions != null && Arrays.asList(currentTransportActions).contains(action));
	}
	
	/**
	 * Runs on the looper of the thread that built the controller and reads the outer
	 * currentTransportState on every tick. The loop therefore ends by itself once a non-PLAYING
	 * state is recorded, even if no removal reached the queue.
	 */
	class LoopHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case MSG_GET_POSITION_INFO:
				if (currentTransportState != TransportState.PLAYING) {
					// A tick queued before the state changed ends the loop here without sending a
					// request.
					removeMessages(MSG_GET_POSITION_INFO);
				} else {
					// A PLAYING report that arrives while the loop runs sends another tick; the
					// ticks still pending are dropped, so only one loop goes on.
					removeMessages(MSG_GET_POSITION_INFO);
					postGetPositionInfo();
					// loopHandler is null after destroy, so a tick already being handled does not
					// schedule another.
					if (loopHandler != null) {
						loopHandler.sendEmptyMessageDelayed(MSG_GET_POSITION_INFO, 1000);
					}
				}
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * Tags for onPostSuccess and onPostFailure. AVTRANSPORT_SC and RENDERING_CONTROL_SC are passed
	 * only on subscription failure, because subscription success is only logged.
	 */
	public enum ActionType {
		STOP, PLAY, PAUSE, SEEK, NEXT, PREVIOUS, GET_CURRENT_TRANSPORT_ACTIONS, 
		GET_DEVICE_CAPSBILITIES, GET_MEDIA_INFO, GET_POSITION_INFO, 
		GET_TRANSPORT_INFO, SET_AVTRANSPORT_URI, GET_MUTE, GET_VOLUME, 
		SET_MUTE, SET_VOLUME, AVTRANSPORT_SC, RENDERING_CONTROL_SC;
	}
	
	/**
	 * Every method is invoked on the main thread through uiHandler. Instance ids passed here are
	 * always 0, and onCurrentResValueChange always receives a null MIME type.
	 */
	public interface RendererCallback {

		public void onCurrentTransportActionsChange(int instanceId, TransportAction[] actions);

		public void onCurrentTrackURIChange(int instanceId, String value);

		public void onAVTransportURIChange(int instanceId, String value);

		public void onCurrentTrackDurationChange(int instanceId, String value);

		public void onCurrentMediaDurationChange(int instanceId, String value);
		
		/**
		 * position and duration are the raw RelTime and TrackDuration strings from
		 * GetPositionInfo, delivered about once a second during playback.
		 */
		public void onCurrentPositionInfoChange(int instanceId, String position, String duration);

		/**
		 * Fired for GetTransportInfo replies and for subscription events alike, so the same state
		 * may arrive more than once.
		 */
		public void onTransportStateChange(int instanceId, TransportState value);

		public void onVolumeChange(int instanceId, int volume);

		public void onCurrentTrackMetaDataChange(int instanceId, String value);

		/**
		 * Called once for each accepted action or query reply. For queries it comes before the
		 * related change method.
		 */
		public void onPostSuccess(ActionType t);

		public void onPostFailure(ActionType t, String errorMsg);

		public void onMuteChange(int instanceId, boolean mute);
		
		public void onCurrentResValueChange(String mimeType, String currentResValue);
		
		public void onCurrentTitleChange(String currentTitle);
	}

}
