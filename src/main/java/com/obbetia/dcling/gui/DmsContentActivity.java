/*
 * Browses a UPnP media server's ContentDirectory one container level at a time and hands a chosen
 * item, with its playable siblings, to a remote renderer. onCreate reads the device and container
 * from the Intent and binds MainService. onServiceConnected registers callbacks, fills the
 * renderer dialog and sends the first Browse. Each level is its own ListView inside rlRoot,
 * tracked by the paths and contents stacks. A container tap slides the list out to the left and
 * browses into a fresh list; Back pops both stacks and slides the parent list back in.
 * Long-pressing an item opens the renderer dialog, and picking a renderer starts
 * RendererControlActivity with parallel URI and metadata lists.
 */
package com.obbetia.dcling.gui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obbetia.dcling.R;
import com.obbetia.dcling.gui.adapter.DMSContentAdapter;
import com.obbetia.dcling.gui.adapter.RemoteDmrAdapter;
import com.obbetia.dcling.service.IService;
import com.obbetia.dcling.service.IService.ICallback;
import com.obbetia.dcling.service.MainService;
import com.obbetia.dcling.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteService;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.contentdirectory.callback.Browse;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

public class DmsContentActivity extends Activity {
	
	/**
	 * Intent extra keys. onCreate finishes when DEVICE_ID or BROWSE_ID is null or empty;
	 * DEVICE_NAME becomes the title and CONTAINER_PATH is the root of the path stack.
	 */
	public static final String		BROWSE_ID					= "com.obbetia.dcling.gui.DmsContentActivity.BROWSE_ID";
	public static final String		DEVICE_ID					= "com.obbetia.dcling.gui.DmsContentActivity.DEVICE_ID";
	public static final String		DEVICE_NAME					= "com.obbetia.dcling.gui.DmsContentActivity.DEVICE_NAME";
	public static final String		CONTAINER_PATH				= "com.obbetia.dcling.gui.DmsContentActivity.CONTAINER_PATH";

	private static final String		SONG_TAG					= "SONG_DmsContentActivity";

	/**
	 * Message code the handler uses to remove willRemove once the right-slide-out animation has
	 * ended.
	 */
	private static final int		REMOVE_VIEW					= 0;
	
	/**
	 * The level being browsed. browseId is overwritten on each container tap and read again when
	 * the slide-out animation ends.
	 */
	private String					browseId					= "";
	private String					deviceId					= "";
	private String					deviceName					= "";
	private String					containerPath				= "";

	/**
	 * Display path per level, with the CONTAINER_PATH extra at the bottom. A tap on "Albums" under
	 * "Music" pushes "Music/Albums". It is pushed as soon as the tap happens, while contents only
	 * grows after the animation, so the two stacks differ in size by one during a forward slide.
	 */
	private Stack<String>			paths;
	/**
	 * One ListView per level, with the root list at the bottom. onKeyDown treats a size of one as
	 * the root and closes the activity.
	 */
	private Stack<ListView>			contents;

	// 当前视图
	private ListView				currentContentList;
	// 当前数据
	private DMSContentAdapter	currentContentAdapter;

	private RelativeLayout			rlRoot;

	private ControlPoint			cp;

	/**
	 * initUI sets waitingShowing to true without touching the view, so the first dismissWaiting
	 * hides it, and showWaiting does nothing until then.
	 */
	private View					waiting;
	private boolean					waitingShowing;

	/**
	 * The list that has slid off screen and is detached from rlRoot by removeView.
	 */
	private View					willRemove;

	/**
	 * The item last long-pressed. rendererItemClick sends it, and getUriAndMetaDataList locates it
	 * to set currentIndex.
	 */
	private Item					item;

	private Dialog					dialog;

	private ListView				rendererList;

	private RemoteDmrAdapter	rendererAdapter;

	/**
	 * Index of item inside the URI list passed to the renderer, not its adapter position.
	 */
	private int						currentIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dms_content_show);

		paths = new Stack<String>();

		deviceId = getIntent().getStringExtra(DEVICE_ID);
		browseId = getIntent().getStringExtra(BROWSE_ID);
		deviceName = getIntent().getStringExtra(DEVICE_NAME);
		String containerPath = getIntent()
				.getStringExtra(CONTAINER_PATH);

		// Pushed before the id check, so a missing CONTAINER_PATH extra puts null at the root of
		// the stack.
		paths.push(containerPath);
		this.containerPath = containerPath;

		// finish() does not return from onCreate, so binding and UI setup below still run before
		// the activity closes.
		if (deviceId == null || "".equals(deviceId) || browseId == null
				|| "".equals(browseId)) {
			finish();
		}

		Log.i(SONG_TAG, "deviceId = " + deviceId + ", browseId = " + browseId
				+ ", deviceName = " + deviceName + ", containerPath = "
				+ containerPath);

		setTitle(deviceName);

		// Binding is asynchronous. The first Browse is sent from onServiceConnected, which the
		// main thread delivers after onCreate, so the UI built below already exists by then.
		Intent service = new Intent(this, MainService.class);
		this.bindService(service, conn, Context.BIND_AUTO_CREATE);

		initUI();
		
		this.initDialog();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// One list left means the root level, so Back closes the activity instead of
			// navigating.
			if (contents == null || contents.isEmpty()
					|| contents.size() == 1) {
				Log.i(SONG_TAG, "contents == null || contents.isEmpty()");
				finish();
				flag = true;
			} else {

				// The path is popped first so that paths.peek() below yields the parent's path.
				paths.pop();

				ListView current = contents.pop();

				willRemove = current;

				LayoutParams lp = new LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				// The parent list was detached when it slid out left. It still holds its adapter
				// and entries, so no new Browse is needed. It is re-added invisible and shown only
				// when its slide-in starts.
				ListView before = contents.peek();
				before.setVisibility(View.INVISIBLE);
				this.rlRoot.addView(before, lp);

				containerPath = paths.peek();

				// This must be set before the animation, because toRightInAnimationListener makes
				// currentContentList visible on start.
				currentContentList = before;
				currentContentAdapter = (DMSContentAdapter) currentContentList
						.getAdapter();

				// The outgoing list stays attached until toRightOutAnimationListener posts
				// REMOVE_VIEW.
				viewToRightOut(current);
				viewToRightIn(before);

				flag = true;
			}

		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	private void initUI() {

		contents = new Stack<ListView>();

		rlRoot = (RelativeLayout) findViewById(R.id.rl_dms_content_root);

		// The root list is created empty; requestContent fills it after the service connects.
		addNewListView();

		waiting = findViewById(R.id.waiting);
		waitingShowing = true;
	}

	private void initDialog() {
		dialog = new Dialog(this);
		// Gives the renderer dialog's window the app's background drawable.
		dialog.getWindow().getDecorView()
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg));

		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.remote_media_renderers, null);

		this.rendererList = (ListView) v.findViewById(R.id.media_renderer_list);
		rendererAdapter = new RemoteDmrAdapter(this);
		rendererList.setAdapter(rendererAdapter);
		rendererList.setOnItemClickListener(rendererItemClickListener);

		dialog.setContentView(v);
		dialog.setTitle(this.getResources().getString(R.string.remote_renderer_dialog_title));
	}

	/**
	 * Builds the list for a new level. It becomes the current list and adapter and the top of
	 * contents, so a Browse sent afterwards captures this adapter.
	 */
	private void addNewListView() {

		ListView listView = new ListView(this);
		
		DMSContentAdapter adapter = new DMSContentAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(contentItemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);
		// A zero cache colour hint (transparent) stops Android painting a solid colour behind the
		// list while it scrolls.
		listView.setCacheColorHint(0);
		listView.setPadding(0, 4, 0, 4);
		
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		rlRoot.addView(listView, lp);

		currentContentList = listView;
		currentContentAdapter = adapter;

		contents.push(listView);
	}

	private void removeView() {

		// Checking the child index skips a view that is already detached or was never set.
		if (willRemove != null && rlRoot.indexOfChild(willRemove) != -1) {
			rlRoot.removeView(willRemove);
		}
	}

	private void showWaiting() {
		// The flag keeps repeated calls from changing the view's visibility again.
		if (!waitingShowing) {
			waiting.setVisibility(View.VISIBLE);
			waitingShowing = true;
		}
	}

	private void dismissWaiting() {
		if (waitingShowing) {
			waiting.setVisibility(View.GONE);
			waitingShowing = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The callback is removed before unbinding, so service events stop reaching the finished
		// activity.
		if (iservice != null) {
			iservice.removeCallback(callback);
		}
		unbindService(conn);
	}

	/**
	 * Each missing piece (service, UPnP service, registry device, control point, ContentDirectory
	 * service) ends the request through error(), which hides the spinner and shows the reason as a
	 * toast.
	 */
	private void requestContent(IService iservice, String browseId) {

		if (iservice == null) {
			Log.e(SONG_TAG, "IService is null");
			error("IService is null");
			return;
		}

		AndroidUpnpService upnpService = iservice.getUpnpService();

		if (upnpService == null) {
			Log.e(SONG_TAG, "AndroidUpnpService is null");
			error("AndroidUpnpService is null");
			return;
		}

		// deviceId holds the UDN string from the Intent; the registry lookup result is cast to
		// RemoteDevice.
		RemoteDevice device = (RemoteDevice) upnpService.getRegistry()
				.getDevice(UDN.valueOf(deviceId), true);

		if (device == null) {
			Log.e(SONG_TAG, "RemoteDevice is null");
			error("RemoteDevice is null");
			return;
		}

		ControlPoint controlPoint = upnpService.getControlPoint();
		if (controlPoint == null) {
			Log.e(SONG_TAG, "ControlPoint is null");
			error("ControlPoint is null");
			return;
		}

		RemoteService service = device.findService(new UDAServiceType(
				"ContentDirectory"));

		if (service == null) {
			Log.e(SONG_TAG, "RemoteService is null");
			error("RemoteService is null");
			return;
		}

		// The list being filled is fixed now, so a late answer does not land in another level.
		final DMSContentAdapter adapter = currentContentAdapter;

		// DIRECT_CHILDREN returns only the immediate children of browseId, so each level needs its
		// own request.
		Browse request = new Browse(service, browseId,
				BrowseFlag.DIRECT_CHILDREN) {

			@Override
			public void failure(ActionInvocation invocation,
					UpnpResponse operation, String defaultMsg) {

				Log.e(SONG_TAG, "Browse @ " + deviceName + " : " + containerPath
						+ " failure");

				error("Browse @ " + deviceName + " : " + containerPath
						+ " failure");
			}

			@Override
			public void updateStatus(Browse.Status status) {

				Log.i(SONG_TAG, "updateStatus " + status);
			}

			// Runs off the UI thread, so every adapter change is posted to it. The entries go into
			// the list the browse was sent for, even if the user has moved to another list by
			// then.
			@Override
			public void received(ActionInvocation actionInvocation,
					DIDLContent didl) {

				// The spinner is hidden on the first answer, before any entries are added.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dismissWaiting();
					}
				});

				// Each container and then each item is posted as its own Runnable. Posts run in
				// order, so containers appear before items, in server order.
				List<Container> containers = didl.getContainers();
				if (containers != null) {
					for (final Container container : containers) {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								if (adapter != null) {
									adapter.add(container);
								}

							}
						});
					}
				}

				List<Item> items = didl.getItems();
				if (items != null) {
					for (final Item item : items) {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								if (adapter != null) {
									adapter.add(item);
								}

							}
						});

					}
				}
				
				// An answer with neither containers nor items shows a "no content" toast; the
				// spinner was already hidden above.
				if ((containers == null || containers.size() == 0) &&
						(items == null || items.size() == 0)) {
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							showToast(getResources().getString(R.string.toast_no_content_find));
						}
					});
				}
			}
		};

		// Runs asynchronously; results arrive through failure or received.
		controlPoint.execute(request);

	}

	private OnItemClickListener	contentItemClickListener	= new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			contentItemClick(position);
		}

	};

	private OnItemClickListener	rendererItemClickListener	= new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			rendererItemClick(position);
		}
	};

	private void rendererItemClick(int position) {

		// The dialog is dismissed before the range check, so an out-of-range tap still closes it.
		dialog.dismiss();

		if (rendererAdapter != null && position >= 0
				&& position <= rendererAdapter.getCount() - 1) {

			RemoteDevice rd = (RemoteDevice) rendererAdapter.getItem(position);
			
			String name = "";
			
			// The renderer's UDN identifier string is what RendererControlActivity receives as the
			// device id.
			String did = rd.getIdentity().getUdn().getIdentifierString();
			// Falls back to the display string when the renderer has no device details.
			if(rd.getDetails() == null) {
				name = rd.getDisplayString();
			} else {
				name = rd.getDetails().getFriendlyName();
			}
			
			// Only the item's first resource is played. The metadata is the DIDL-Lite XML of a
			// DIDLContent holding just this item.
			String uri = item.getFirstResource() == null ? null : item.getFirstResource().getValue();
			String metaData = null;
			try {
				metaData = new DIDLParser().generate(new DIDLContent()
						.addItem(item));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The item must have both a URI and metadata; otherwise nothing is started and only a
			// log line is written.
			if (uri != null && metaData != null) {
				
				// The result is two parallel lists of every playable item in the current level.
				// Example: entries [folder, itemA without resource, itemB, itemC] with itemC
				// long-pressed give uris [B, C] and currentIndex 1, so playback starts at C.
				ArrayList[] results = getUriAndMetaDataList();
				ArrayList<String> uris = (ArrayList<String>) results[0];
				ArrayList<String> metaDataList = (ArrayList<String>) results[1];
				
				Intent intent = new Intent(this, RendererControlActivity.class);
				intent.putExtra(RendererControlActivity.RENDERER_DEVICE_ID, did);
				intent.putExtra(RendererControlActivity.RENDERER_DEVICE_NAME, name);
				intent.putExtra(RendererControlActivity.URI_LIST, uris);
				intent.putExtra(RendererControlActivity.META_DATA_LIST, metaDataList);
				intent.putExtra(RendererControlActivity.SET_URI_AND_PLAY, true);
				intent.putExtra(RendererControlActivity.CURRENT_INDEX_OF_URIS, currentIndex);
				startActivity(intent);
				
			} else {
				Log.e(SONG_TAG, "uri == null || metadata == null");
			}

		}
	}

	/**
	 * Only containers react to a tap; items are handled by long-press.
	 */
	private void contentItemClick(int position) {

		if (currentContentAdapter != null && position >= 0
				&& position <= currentContentAdapter.getCount() - 1) {

			DIDLObject object = (DIDLObject) currentContentAdapter
					.getItem(position);

			if (object instanceof Container) {

				Container container = (Container) object;

				// Containers with a null or zero child count are ignored, so the user cannot open
				// a level the server reports as empty.
				if (container.getChildCount() != null
						&& container.getChildCount() > 0) {

					Log.i(SONG_TAG, "contentItemClick Container");

					// Saved before the animation, because toLeftOutAnimationListener browses with
					// browseId when the slide ends.
					browseId = container.getId();

					String c = paths.peek() + "/" + container.getTitle();
					paths.push(c);

					containerPath = c;

					// The browse is delayed until the old list has slid out; see
					// toLeftOutAnimationListener.
					willRemove = currentContentList;
					viewToLeftOut(currentContentList);
				}

			}

		}
	}

	private void viewToLeftOut(View v) {

		// Slides from its place to one full width left (x from 0 to -width) over 300 ms while
		// fading to 20% opacity.
		TranslateAnimation tl = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.ABSOLUTE, -v.getWidth(),
				TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.ABSOLUTE, 0);
		tl.setDuration(300);

		AlphaAnimation al = new AlphaAnimation(1, 0.2f);
		al.setDuration(300);

		AnimationSet as = new AnimationSet(true);
		// fillAfter holds the faded, shifted end state, so the list does not snap back before it
		// is removed.
		as.setFillAfter(true);
		as.setDuration(300);
		as.setAnimationListener(toLeftOutAnimationListener);
		as.addAnimation(al);
		as.addAnimation(tl);

		v.startAnimation(as);

	}

	private void viewToRightOut(View v) {

		// Mirror of viewToLeftOut: it slides one width to the right and fades out.
		TranslateAnimation tl = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.ABSOLUTE, v.getWidth(),
				TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.ABSOLUTE, 0);
		tl.setDuration(300);

		AlphaAnimation al = new AlphaAnimation(1, 0.2f);
		al.setDuration(300);

		AnimationSet as = new AnimationSet(true);
		as.setFillAfter(true);
		as.setDuration(300);
		as.setAnimationListener(toRightOutAnimationListener);
		as.addAnimation(al);
		as.addAnimation(tl);

		v.startAnimation(as);
	}

	private void viewToRightIn(View v) {

		// Enters from one width to the left and ends at its normal place while fading up to full
		// opacity.
		TranslateAnimation tl = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, -v.getWidth(),
				TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.ABSOLUTE, 0);

		tl.setDuration(300);

		AlphaAnimation al = new AlphaAnimation(0.2f, 1);
		al.setDuration(300);

		AnimationSet as = new AnimationSet(true);
		as.setFillAfter(true);
		as.setDuration(300);
		as.setAnimationListener(toRightInAnimationListener);
		as.addAnimation(al);
		as.addAnimation(tl);

		v.startAnimation(as);

	}

	private AnimationListener	toLeftOutAnimationListener	= new AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

			// The order matters. The old list is detached, the spinner is shown, and the new list
			// becomes current. Only then is the Browse sent, so it captures the new adapter and
			// not the one just removed.
			removeView();
			showWaiting();
			addNewListView();
			requestContent(iservice, browseId);
		}
	};

	private AnimationListener	toRightInAnimationListener	= new AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

			// The list was re-added invisible in onKeyDown so it would not flash at rest before
			// sliding in.
			currentContentList.setVisibility(View.VISIBLE);

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

		}
	};

	private AnimationListener	toRightOutAnimationListener	= new AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {

			// The delay posts REMOVE_VIEW so the outgoing list is removed outside the animation
			// callback.
			handler.sendEmptyMessageDelayed(REMOVE_VIEW, 100);
		}
	};
	
	private OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			// Out-of-range positions still return true and consume the long press.
			boolean flag = true;
			if(currentContentAdapter != null && position >= 0 &&
					position <= currentContentAdapter.getCount()-1) {
				DIDLObject object = (DIDLObject) currentContentAdapter.getItem(position);
				// Only items open the renderer dialog. A container returns false, so the long
				// press is not consumed and can fall through to a normal click.
				if(object instanceof Item) {
					item = (Item) object;
					dialog.show();
					flag = true;
				} else {
					flag = false;
				}
			}
			
			return flag;
		}
	};

	/**
	 * Also called from Browse callbacks off the UI thread, so the spinner and toast work is posted
	 * to it.
	 */
	private void error(final String err) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dismissWaiting();
				showToast(err);
			}
		});

	}

	private void showToast(String info) {
		Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Created with the activity on the main thread, so its messages, and removeView with them, run
	 * there.
	 */
	private Handler	handler	= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case REMOVE_VIEW:

				removeView();

				break;

			default:
				break;
			}
		};
	};

	private ServiceConnection			conn				= new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

			Log.i(SONG_TAG, "onServiceDisconnected");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.i(SONG_TAG, "onServiceConnected");
			// The bound service's binder is cast straight to IService.
			iservice = (IService) service;
			iservice.addCallback(callback);
			cp = iservice.getUpnpService().getControlPoint();

			// Fills the dialog with renderers already known. Later arrivals and departures come
			// through callback.
			rendererAdapter.add(iservice.getRemoteRenderers());

			// First Browse, using the BROWSE_ID from the Intent to fill the root list.
			requestContent(iservice, browseId);
		}
	};

	private IService					iservice;

	// 控制点自动发现设备时的回调
	private ICallback					callback			= new ICallback() {

		@Override
		public void onUpnpServiceConnected(IService service) {
		}

		@Override
		public void onRemoteServerRemoved(RemoteDevice device) {

			final RemoteDevice d = device;

			// Only the loss of the server being browsed matters. It shows a toast with the device
			// name and a lost-connection notice, then finishes the activity on the UI thread.
			if (device.getIdentity().getUdn().equals(UDN.valueOf(deviceId))) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						String str = (d.getDetails() == null ? d
								.getDisplayString() : d.getDetails()
								.getFriendlyName())
								+ "失去连接";
						showToast(str);
						finish();
					}
				});
			}

		}

		@Override
		public void onRemoteServerAdded(RemoteDevice device) {

		}

		@Override
		public void onRemoteRendererRemoved(RemoteDevice device) {
			removeRemoteRenderer(device);
		}

		@Override
		public void onRemoteRendererAdded(RemoteDevice device) {
			addRemoteRenderer(device);
		}

		@Override
		public void onLocalServerRemoved(LocalDevice device) {

		}

		@Override
		public void onLocalServerAdded(LocalDevice device) {

		}

		@Override
		public void onLocalRendererRemoved(LocalDevice device) {

		}

		@Override
		public void onLocalRendererAdded(LocalDevice device) {

		}
	};
	
	/**
	 * Changes to the renderer adapter are posted to the UI thread because this is reached from
	 * service callbacks.
	 */
	private void addRemoteRenderer(final RemoteDevice renderer) {
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				if(rendererAdapter != null) {
					
					// contains and indexOf decide whether the renderer is already listed. A listed
					// one is inserted at its existing index; an unknown one is appended.
					if(rendererAdapter.contains(renderer)) { // update
						
						int index = rendererAdapter.indexOf(renderer);
						rendererAdapter.insert(renderer, index);
						
					}else { // 加入
						
						rendererAdapter.add(renderer);
					}
					
				}
			}
		});
		
	}
	
	private void removeRemoteRenderer(final RemoteDevice renderer) {
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The contains check skips renderers the dialog never listed.
				if(rendererAdapter != null && rendererAdapter.contains(renderer)) {
					rendererAdapter.remove(renderer);
				}
			}
		});
	
	}
	
	 /**
	  * Returns uris at index 0 and metadata at index 1, kept aligned index by index, or null when
	  * there is no current adapter. It also sets currentIndex as a side effect.
	  */
	 private ArrayList[] getUriAndMetaDataList() {
	    	
	    	ArrayList[] arrayLists = null;
	    	
	    	if(currentContentAdapter != null) {
	    		
	    		ArrayList<String> uris = new ArrayList<String>();
	    		ArrayList<String> metaDataList = new ArrayList<String>();
	    		
	    		for(int i=0; i<currentContentAdapter.getCount(); i++) {
	    			
	    			DIDLObject object = (DIDLObject) currentContentAdapter.getItem(i);
	    			
	    			if(object != null && object instanceof Item) {
	    				
	    				Item item = (Item) object;
	    				
	    				if(item.equals(this.item)) {
	    					// position within the uri list, not the adapter
	    					currentIndex = uris.size();
	    				}
	    				
	    				// Items without a first resource are skipped in both lists, which keeps
	    				// the two lists aligned.
	    				String uri = item.getFirstResource() == null ? null : item.getFirstResource().getValue();
	    				
	    				// If DIDL generation throws, this placeholder string is sent as the item's
	    				// metadata.
	    				String metaData = "NOT_IMPLEMENTED";
	    				
	    				try {
							metaData = new DIDLParser().generate(new DIDLContent().addItem(item));
						} catch (Exception e) {
							e.printStackTrace();
						}
	    				
	    				if(uri != null) {
	    					uris.add(uri);
	    					metaDataList.add(metaData);
	    				}
	    			}
	    		}
	    		
	    		arrayLists = new ArrayList[]{ uris, metaDataList };
	    	}
	        
			return arrayLists;
		}

}
