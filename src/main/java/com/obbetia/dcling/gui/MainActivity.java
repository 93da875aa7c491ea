/*
 * Lets the user pick local pictures, music and videos from the MediaStore, record chosen ones in
 * SkyDMSStore, browse remote media servers and push local files to a remote renderer. onCreate
 * sizes the layout, restores the three root folders from preferences, queries one MediaStore
 * cursor per type, and starts and binds MainService. The local list adapters are attached either
 * at once, when the service already runs, or from the onUpnpServiceConnected callback. A tap
 * toggles an entry in SkyDMSStore. A long tap records the entry and opens a renderer dialog.
 * Picking a renderer builds (and caches) URI and DIDL metadata lists for that type and starts
 * RendererControlActivity.
 */
package com.obbetia.dcling.gui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.obbetia.dcling.R;
import com.obbetia.dcling.gui.adapter.ContentPagerAdapter;
import com.obbetia.dcling.gui.adapter.MusicAdapter;
import com.obbetia.dcling.gui.adapter.PictureAdapter;
import com.obbetia.dcling.gui.adapter.RemoteDmrAdapter;
import com.obbetia.dcling.gui.adapter.RemoteDmsAdapter;
import com.obbetia.dcling.gui.adapter.VideoAdapter;
import com.obbetia.dcling.mediaserver.database.SkyDMSStore;
import com.obbetia.dcling.service.IService;
import com.obbetia.dcling.service.MainService;
import com.obbetia.dcling.util.CommonUtil;
import com.obbetia.dcling.util.FixedAndroidHandler;
import com.obbetia.dcling.util.Log;
import com.obbetia.dcling.util.SharePreferencesUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.AudioItem;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.VideoItem;
import org.teleal.common.logging.LoggingUtil;
import org.teleal.common.util.MimeType;

public class MainActivity extends Activity {
	private static final String SONG_TAG = "SONG_TAG_MainActivity";
	/**
	 * Request codes for the three FileExplorerActivity launches; onActivityResult uses them to
	 * tell which root folder was changed.
	 */
	private static final int REQUEST_IMAGE_SETTING_CODE = 1;
    private static final int REQUEST_AUDIO_SETTING_CODE = 2;
    private static final int REQUEST_VIDEO_SETTING_CODE = 3;
    
    /**
     * Parent container ids under which tapped items are inserted into SkyDMSStore;
     * onActivityResult deletes all children of the matching container when that type's root folder
     * changes.
     */
    private static final String DEFAULT_AUDIO_CONTAINER_ID = "2";
    private static final String DEFAULT_IMAGE_CONTAINER_ID = "1";
    private static final String DEFAULT_VIDEO_CONTAINER_ID = "3";
    
    /**
     * Creator written into every DIDL item built here, both for items stored by a tap and for
     * metadata pushed to a renderer.
     */
    private static final String DEFAULT_CREATOR = "OBBETIA";
    /**
     * Root folders whose paths prefix the MediaStore queries; read from preferences in onCreate
     * and read again after a folder change.
     */
    private String videoDir;
    private String musicDir;
    private String pictureDir;
    
    /**
     * Values of currentRequestType, set by the long-click handlers so that rendererItemClick knows
     * which cached list and which index to use.
     */
    private static final int REQUEST_TYPE_IMAGE = 0;
    private static final int REQUEST_TYPE_AUDIO = 1;
    private static final int REQUEST_TYPE_VIDEO = 2;
    
    /**
     * Upper bound passed to getRunningServices when looking for MainService.
     */
    private static final int MAX_NUM = 100;
    
    private boolean destroyBySystem = true;
    
    private Button pictureButton;
    private Button musicButton;
    private Button videoButton;
    private Button searchDms;
    
    private String defaultStorage;
    private View menuLayout;
    
    private ViewPager mViewPager;
    private PagerTitleStrip mPagerTitleStrip;
    
    private GridView picGrid;
    private ListView musicListView;
    private ListView videoListView;
    private ListView dmsListView;
    private ListView rendererList;
    
    private IService iservice;
    private AlertDialog exitDialog;
    
    private SharePreferencesUtil preferencesUtil;
    
    private PictureAdapter pictureAdapter;
    private MusicAdapter musicAdapter;
    private VideoAdapter videoAdapter;
    private RemoteDmsAdapter dmsAdapter;
    private RemoteDmrAdapter rendererAdapter;
    
    /**
     * One cursor per media type, each sorted newest first; the click handlers cast adapter items
     * to Cursor and read the current row by column name.
     */
    private Cursor imageCursor;
    private Cursor musicCursor;
    private Cursor videoCursor;
    
    /**
     * Local host address placed in every pushed URL; volatile because the initAddr thread writes
     * it while the UI thread reads it. It is null until the first lookup ends, and empty when no
     * address is found or the lookup throws.
     */
    private volatile String addr = null;
    
    /**
     * Result of bindService, checked in onDestroy before unbindService is called.
     */
    boolean mainServiceBinded = false;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		Log.DEBUG = true;
		
		// Passing false sets the listed Cling loggers to OFF; true would let all their output
		// through.
		showUpnpLog(false);
		
		initConstant();
		
		preferencesUtil = new SharePreferencesUtil(this);
		// Used as the root for any type without a stored folder; "/" as a LIKE prefix matches
		// every absolute path.
		defaultStorage = "/";
		
		mViewPager = (ViewPager)findViewById(R.id.viewpager);
		mPagerTitleStrip = (PagerTitleStrip)findViewById(R.id.pagertitle);
		mPagerTitleStrip.setTextColor(getResources().getColor(R.color.white));
		mPagerTitleStrip.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
		
		pictureButton = (Button)findViewById(R.id.picturebutton);
		musicButton = (Button)findViewById(R.id.musicbutton);
		videoButton = (Button)findViewById(R.id.videobutton);
		
        // The menu bar height and each menu button's side are a quarter of the display width, e.g.
        // a 1080 px width gives 270 px squares.
        int menuBtnSize = Constant.DISPLAY_WIDTH/4;
        
		menuLayout = findViewById(R.id.bottommenu);
		ViewGroup.LayoutParams p = menuLayout.getLayoutParams();
        p.height = menuBtnSize;
        menuLayout.setLayoutParams(p);

        pictureButton.setOnClickListener(clickListener);
        p = pictureButton.getLayoutParams();
        p.width = menuBtnSize;
        p.height = menuBtnSize;
        pictureButton.setLayoutParams(p);
        
        musicButton.setOnClickListener(clickListener);
        p = musicButton.getLayoutParams();
        p.width = menuBtnSize;
        p.height = menuBtnSize;
        musicButton.setLayoutParams(p);
        
        videoButton.setOnClickListener(clickListener);
        p = videoButton.getLayoutParams();
        p.width = menuBtnSize;
        p.height = menuBtnSize;
        videoButton.setLayoutParams(p);
        
		LayoutInflater inflater = LayoutInflater.from(this);

		View pictureView = inflater.inflate(R.layout.picture, null);
		View musicView = inflater.inflate(R.layout.music, null);
		View videoView = inflater.inflate(R.layout.video, null);
		View dmsView = inflater.inflate(R.layout.remote_media_servers, null);
		
		// Pages are added as picture, music, video, servers, and the titles list below follows the
		// same order.
		ArrayList<View> views = new ArrayList<View>();
		 
        views.add(pictureView);
        views.add(musicView);
        views.add(videoView);
        views.add(dmsView);
		
        ArrayList<String> titles = new ArrayList<String>();
    	titles.add(getResources().getString(R.string.image_view_title));
    	titles.add(getResources().getString(R.string.aduio_view_title));
    	titles.add(getResources().getString(R.string.video_view_title));
    	titles.add(getResources().getString(R.string.dms_view_title));
        
        ContentPagerAdapter mPagerAdapter = new ContentPagerAdapter(views, titles);
        mViewPager.setAdapter(mPagerAdapter);
        // Integer.MAX_VALUE/2-3 is 1073741820, a multiple of 4, the number of pages supplied to
        // the adapter.
        mViewPager.setCurrentItem(Integer.MAX_VALUE/2-3);
        
        // Each root folder is read from preferences, or set to defaultStorage and written back on
        // first launch so later runs find the key.
        if(preferencesUtil.contains(SharePreferencesUtil.KEY_IMG_ROOT)){
            pictureDir = preferencesUtil.getString(SharePreferencesUtil.KEY_IMG_ROOT, defaultStorage);
        }else{
            pictureDir = defaultStorage;
            preferencesUtil.putString(SharePreferencesUtil.KEY_IMG_ROOT, defaultStorage);
        }
        
        if(preferencesUtil.contains(SharePreferencesUtil.KEY_VDO_ROOT)){
        	videoDir = preferencesUtil.getString(SharePreferencesUtil.KEY_VDO_ROOT, defaultStorage);
        }else{
        	videoDir = defaultStorage;
            preferencesUtil.putString(SharePreferencesUtil.KEY_VDO_ROOT, defaultStorage);
        }
        
        if(preferencesUtil.contains(SharePreferencesUtil.KEY_ADO_ROOT)){
        	musicDir = preferencesUtil.getString(SharePreferencesUtil.KEY_ADO_ROOT, defaultStorage);
        }else{
        	musicDir = defaultStorage;
            preferencesUtil.putString(SharePreferencesUtil.KEY_ADO_ROOT, defaultStorage);
        }
        
        // Cursors are queried here, but their adapters are attached later, either in the else
        // branch below or in onUpnpServiceConnected.
        imageCursor = searchImage(pictureDir);
		picGrid = (GridView)pictureView.findViewById(R.id.picgrid);
		// A zero cache colour hint makes the grid's scrolling cache transparent over the
		// background.
		picGrid.setCacheColorHint(0);
		picGrid.setOnItemClickListener(picItemClickListener);
		picGrid.setOnItemLongClickListener(itemLongClickListener);

		musicListView = (ListView)musicView.findViewById(R.id.musiclist);
		musicCursor = searchMusic(musicDir);
		musicListView.setOnItemClickListener(musicItemClickListener);
		musicListView.setOnItemLongClickListener(itemLongClickListener);
		
		videoListView = (ListView)videoView.findViewById(R.id.videolist);
		videoCursor = searchVideo(videoDir);
		videoListView.setOnItemClickListener(videoItemClickListener);
		videoListView.setOnItemLongClickListener(itemLongClickListener);
		
		dmsListView = (ListView)dmsView.findViewById(R.id.media_server_list);
		dmsListView.setOnItemClickListener(deviceItemClickListener);
		// The remote server adapter is created at once and filled by device callbacks, unlike the
		// three local adapters.
		dmsAdapter = new RemoteDmsAdapter(this);
		dmsAdapter.resume();
		dmsListView.setAdapter(dmsAdapter);
		
		searchDms = (Button)findViewById(R.id.searchDms);
		searchDms.setOnClickListener(clickListener);
		p = searchDms.getLayoutParams();
        p.width = menuBtnSize;
        p.height = menuBtnSize;
        searchDms.setLayoutParams(p);
		
        initAddr();
        
        // Must precede the service binding: onUpnpServiceConnected clears rendererAdapter, which
        // initDialog creates.
        initDialog();
        
        Intent serviceIntent = new Intent(this, MainService.class);
        // When MainService already runs, the local adapters are attached at once; otherwise the
        // service is started and they are attached in onUpnpServiceConnected, which only creates
        // adapters that are still null.
        if(!mainServiceIsRunning()){
        	Log.i(SONG_TAG, "MainServie start by MainActivity");
        	startService(serviceIntent);
        }else{
        	Log.i(SONG_TAG, "MainServie running");
        	
        	pictureAdapter = new PictureAdapter(MainActivity.this, imageCursor);
    		pictureAdapter.resume();
    		picGrid.setAdapter(pictureAdapter);
    		
    		musicAdapter = new MusicAdapter(MainActivity.this, musicCursor);
    		musicListView.setAdapter(musicAdapter);
    		
    		videoAdapter = new VideoAdapter(MainActivity.this, videoCursor);
    		videoAdapter.resume();
    		videoListView.setAdapter(videoAdapter);
        }
        
        // Binding happens in both branches; onServiceConnected then registers the callback that
        // delivers UPnP events.
        mainServiceBinded = bindService(serviceIntent, connection, BIND_AUTO_CREATE);
        
        // Connectivity broadcasts re-run initAddr; the receiver is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(broadcastReceiver, filter);
	}

	/**
	 * Hides the bottom menu after MENU shows it; it sets INVISIBLE, which onKeyDown treats as
	 * hidden because it only tests for VISIBLE.
	 */
	private Runnable hideBottomBar = new Runnable() {
		
		@Override
		public void run() {
			if(menuLayout != null){
				menuLayout.setVisibility(View.INVISIBLE);
			}
		}
	};
	
	/**
	 * Must run before the layout sizing in onCreate, which reads DISPLAY_WIDTH. Grid cells are
	 * square at one third of the width, e.g. a 1920 px width gives 640 px cells.
	 */
	private void initConstant() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		
		Constant.DISPLAY_WIDTH = outMetrics.widthPixels;
		Constant.DISPLAY_HEIGHT = outMetrics.heightPixels;
		
		Constant.GRID_CELL_WIDTH = Constant.DISPLAY_WIDTH/3;
		Constant.GRID_CELL_HEIGHT = Constant.GRID_CELL_WIDTH;
	}
	
	/**
	 * Each call starts a new thread, so several connectivity broadcasts can run lookups at once,
	 * and the last one to finish sets addr.
	 */
	private void initAddr(){
		
		new Thread(){
			public void run() {
				super.run();
				try{
					InetAddress ia = CommonUtil.getLocalAddress(MainActivity.this);
					if(ia != null){
						addr = ia.getHostAddress();
					}else{
						addr = "";
					}
				}catch(UnknownHostException e){
					e.printStackTrace();
					addr = "";
				}
				// The cached push lists hold URLs with the old address, so they are built again.
				runOnUiThread(new Runnable() {
					public void run() {
						imageInfos = null;
						audioInfos = null;
						videoInfos = null;
					}
				});
				
				Log.i(SONG_TAG, "local addr = " + addr);
			}
		}.start();
	}
	
	/**
	 * Only the media server list uses this listener; any other list id falls through without
	 * action.
	 */
	private AdapterView.OnItemClickListener deviceItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			
			Log.i(SONG_TAG, "device item click");
			
			switch(adapter.getId()){
			case R.id.media_server_list:
				serverDeviceItemClick(position);
			}
			
		}
		
	};
	
	/**
	 * A tap toggles one picture in the store. The adapter's state array says whether the position
	 * is stored: true removes it by its file path, false inserts it. The flag is flipped
	 * afterwards in either case, whatever the store call returned.
	 */
	private AdapterView.OnItemClickListener picItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			
			if(pictureAdapter.getItemsState()[position]){
				((PictureAdapter.Holder)view.getTag()).tick.setVisibility(View.INVISIBLE);
				Cursor c = (Cursor)pictureAdapter.getItem(position);
				int dataIndex = c.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				String dataPath = c.getString(dataIndex);
				removeImageFromDB(dataPath);
				
			}else{
				((PictureAdapter.Holder)view.getTag()).tick.setVisibility(View.VISIBLE);
				addImageToDB(position, pictureAdapter);
			}
			pictureAdapter.getItemsState()[position]=!pictureAdapter.getItemsState()[position];
		
		}
		
	};
	
	/**
	 * Same toggle for music, except the row's tag is the tick view itself rather than a holder.
	 */
	private AdapterView.OnItemClickListener musicItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			if(musicAdapter.getItemsState()[position]){
				((View)view.getTag()).setVisibility(View.INVISIBLE);
				
				Cursor c = (Cursor)musicAdapter.getItem(position);
				int dataIndex = c.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);
				String dataPath = c.getString(dataIndex);
				removeMusicFromDB(dataPath);
			}else{
				((View)view.getTag()).setVisibility(View.VISIBLE);
				addMusicToDB(position, musicAdapter);
			}
			
			musicAdapter.getItemsState()[position]=!musicAdapter.getItemsState()[position];
		}

		
	};
	
	/**
	 * Same toggle for videos, using the tick in VideoAdapter's holder.
	 */
	private AdapterView.OnItemClickListener videoItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			
			if(videoAdapter.getItemsState()[position]){
				((VideoAdapter.Holder)view.getTag()).tick.setVisibility(View.INVISIBLE);
				Cursor c = (Cursor)videoAdapter.getItem(position);
				int dataIndex = c.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
				String dataPath = c.getString(dataIndex);
				removeVideoFromDB(dataPath);
			}else{
				((VideoAdapter.Holder)view.getTag()).tick.setVisibility(View.VISIBLE);
				addVideoToDB(position, videoAdapter);
			}
			videoAdapter.getItemsState()[position]=!videoAdapter.getItemsState()[position];
		
		}

		
	};
	
	/**
	 * The binder is cast directly to IService, which works only when MainService returns a local
	 * binder in this process.
	 */
	private ServiceConnection connection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.v(SONG_TAG, "onServiceDisconnected");
			// With the reference cleared, the search button and onDestroy skip their service
			// calls.
			iservice = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.v(SONG_TAG, "onServiceConnected");
			// mainServiceBinded is already true from bindService, so onDestroy releases the
			// binding even when no connection was made.
			mainServiceBinded = true;
			iservice = (IService)service;
			// The callback is registered before bindUpnpService is requested;
			// onUpnpServiceConnected and all device events arrive through it.
			iservice.addCallback(callback);
			iservice.bindUpnpService();
		}
	};

	/**
	 * Receives UPnP events from the service. Server and renderer events go to helpers that post to
	 * the UI thread, while onUpnpServiceConnected touches views directly. Local device events are
	 * only logged.
	 */
	private IService.ICallback callback = new IService.ICallback() {
		
		@Override
		public void onUpnpServiceConnected(IService iservice) {
			// Creates each local adapter only if the MainService-running branch of onCreate did
			// not, so a second connection keeps the existing adapters and their tick states.
			if(pictureAdapter == null){
				pictureAdapter = new PictureAdapter(MainActivity.this, imageCursor);
				pictureAdapter.resume();
				picGrid.setAdapter(pictureAdapter);
			}
			
			if(musicAdapter == null){
				musicAdapter = new MusicAdapter(MainActivity.this, musicCursor);
				musicListView.setAdapter(musicAdapter);
			}
			
			if(videoAdapter == null){
				videoAdapter = new VideoAdapter(MainActivity.this, videoCursor);
				videoAdapter.resume();
				videoListView.setAdapter(videoAdapter);
			}
			
			// Replaces both device lists with the service's current lists, dropping any entries
			// added before.
			if(dmsAdapter != null){
				dmsAdapter.clear();
				dmsAdapter.add(iservice.getRemoteServers());
			}
			
			rendererAdapter.clear();
			rendererAdapter.add(MainActivity.this.iservice.getRemoteRenderers());
		}
		
		@Override
		public void onRemoteServerAdded(final RemoteDevice server) {
			Log.i(SONG_TAG, "onRemoteServerAdded: "+server.getDetails().getFriendlyName());
			addRemoteServer(server);
		}
		
		@Override
		public void onRemoteServerRemoved(final RemoteDevice server) {
			Log.i(SONG_TAG, "onRemoteServerRemoved: "+server.getDetails().getFriendlyName());
			removeRemoteServer(server);
		}
		
		@Override
		public void onRemoteRendererAdded(final RemoteDevice renderer) {
			Log.i(SONG_TAG, "onRemoteRendererAdded: "+renderer.getDetails().getFriendlyName());
			addRemoteRenderer(renderer);
		}
		
		@Override
		public void onRemoteRendererRemoved(final RemoteDevice renderer) {
			Log.i(SONG_TAG, "onRemoteRendererRemoved: "+renderer.getDetails().getFriendlyName());
			removeRemoteRenderer(renderer);
		}
		
		@Override
		public void onLocalServerAdded(LocalDevice server) {
			Log.i(SONG_TAG, "onLocalServerAdded: "+server.getDetails().getFriendlyName());
		}
		
		@Override
		public void onLocalServerRemoved(LocalDevice server) {
			Log.i(SONG_TAG, "onLocalServerRemoved: "+server.getDetails().getFriendlyName());
		}
		
		@Override
		public void onLocalRendererAdded(LocalDevice renderer) {
			Log.i(SONG_TAG, "onLocalRendererAdded: "+renderer.getDetails().getFriendlyName());
		}
		
		@Override
		public void onLocalRendererRemoved(LocalDevice renderer) {
			Log.i(SONG_TAG, "onLocalRendererRemoved: "+renderer.getDetails().getFriendlyName());
		}
		
	};
	
	/**
	 * Each media button opens FileExplorerActivity with the preference key to edit in the
	 * "filedir" extra; the request code routes the result back to onActivityResult.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent intent;
			switch(v.getId()){
			case R.id.picturebutton:
				intent = new Intent();
				intent.setClass(MainActivity.this, FileExplorerActivity.class);
				intent.putExtra("filedir", SharePreferencesUtil.KEY_IMG_ROOT);
				startActivityForResult(intent, REQUEST_IMAGE_SETTING_CODE);
				break;
			case R.id.musicbutton:
				intent = new Intent();
				intent.setClass(MainActivity.this, FileExplorerActivity.class);
				intent.putExtra("filedir", SharePreferencesUtil.KEY_ADO_ROOT);
				startActivityForResult(intent, REQUEST_AUDIO_SETTING_CODE);
				break;
			case R.id.videobutton:
				intent = new Intent();
				intent.setClass(MainActivity.this, FileExplorerActivity.class);
				intent.putExtra("filedir", SharePreferencesUtil.KEY_VDO_ROOT);
				startActivityForResult(intent, REQUEST_VIDEO_SETTING_CODE);
				break;
			case R.id.searchDms:
				// Search empties both device lists first, and they refill through the add
				// callbacks; without a bound service only the clearing happens.
				dmsAdapter.clear();
				rendererAdapter.clear();
				if(iservice != null){
					iservice.searchDevices();
				}
				break;
			}
			
		}
		
	};
	
	/**
	 * Builds the renderer picker once; the long-click handlers show it and rendererItemClick
	 * dismisses it.
	 */
	private void initDialog(){
		dialog = new Dialog(this);
		dialog.getWindow().getDecorView().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg));
		
		View remoteRendererView = LayoutInflater.from(this).inflate(R.layout.remote_media_renderers_with_local, null);
		rendererList = (ListView)remoteRendererView.findViewById(R.id.media_renderer_list);
		rendererAdapter = new RemoteDmrAdapter(this);
		rendererAdapter.resume();
		rendererList.setAdapter(rendererAdapter);
		rendererList.setOnItemClickListener(rendererItemClickListener);
		
		dialog.setContentView(remoteRendererView);
		dialog.setTitle(getResources().getString(R.string.remote_renderer_dialog_title));
	}
	
	private AdapterView.OnItemClickListener rendererItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
			rendererItemClick(position);
		}
	};
	
	/**
	 * Routes by list id and returns true, which consumes the long click so the same touch does not
	 * also fire the tap toggle.
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> adapter, View view, int position,
				long id) {
			switch(adapter.getId()){
			case R.id.picgrid:
				imageItemLongClick(position);
				break;
			case R.id.musiclist:
				audioItemLongClick(position);
				break;
			case R.id.videolist:
				videoItemLongClick(position);
				break;
			}
			
			return true;
		}
	};
	
	/**
	 * Selection state carried from a long click to the later renderer pick: the request type, one
	 * index per type and the item built for the entry.
	 */
	private Dialog dialog;
	/**
	 * Defaults to 0, which is REQUEST_TYPE_IMAGE.
	 */
	private int currentRequestType;
	/**
	 * Each index is set to -1 after its folder changes, so a renderer pick for the old list
	 * returns early.
	 */
	private int currentImageIndex;
	private int currentAudioIndex;
	private int currentVideoIndex;
	private Item item;
	private String currentItemRealValue;
	
	/**
	 * Each connectivity change re-resolves addr, which also drops the cached push lists.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				Log.i(SONG_TAG, "reInitAddr");
				initAddr();
			}
		}
		
	};

	/**
	 * Pushes the whole list of the last long-clicked type to the chosen renderer, starting at the
	 * long-clicked index; RendererControlActivity receives parallel URI and metadata lists.
	 */
	private void rendererItemClick(int position) {
		dialog.dismiss();
		
		ArrayList[] arrayLists = null;
		
		int requestIndex = -1;
		switch(currentRequestType){
		case REQUEST_TYPE_IMAGE:
			requestIndex = currentImageIndex;
			arrayLists = getImageUriAndMetaDataList();
			break;
		case REQUEST_TYPE_AUDIO:
			requestIndex = currentAudioIndex;
			arrayLists = getAudioUriAndMetaDataList();
			break;
		case REQUEST_TYPE_VIDEO:
			requestIndex = currentVideoIndex;
			arrayLists = getVideoUriAndMetaDataList();
			break;
		}
		
		// Returns when the type's adapter is not attached yet or the index is outside the list,
		// e.g. -1 after a folder change.
		if(arrayLists == null || requestIndex < 0 || requestIndex >= arrayLists[0].size()){
			return;
		}
		
		RemoteDevice renderer = (RemoteDevice)rendererAdapter.getItem(position);
		
		String deviceId = renderer.getIdentity().getUdn().getIdentifierString();
		// Falls back to the display string when the device has no details.
		String deviceName = renderer.getDetails() == null ? renderer.getDisplayString() : renderer.getDetails().getFriendlyName(); 
		
		ArrayList<String> uriList = arrayLists[0];
		ArrayList<String> metaList = arrayLists[1];
		
		Intent intent = new Intent(this, RendererControlActivity.class);
		intent.putExtra(RendererControlActivity.RENDERER_DEVICE_ID, deviceId);
		intent.putExtra(RendererControlActivity.RENDERER_DEVICE_NAME, deviceName);
		intent.putExtra(RendererControlActivity.URI_LIST, uriList);
		intent.putExtra(RendererControlActivity.META_DATA_LIST, metaList);
		intent.putExtra(RendererControlActivity.SET_URI_AND_PLAY, true);
		intent.putExtra(RendererControlActivity.CURRENT_INDEX_OF_URIS, requestIndex);
		startActivity(intent);
	}
	/**
	 * Returns the cached pair, or builds it for every picture in the adapter: index 0 holds stream
	 * URLs and index 1 the matching DIDL-Lite strings, in adapter order. Returns null before
	 * pictureAdapter exists. The cache stays until initAddr or a folder change sets it to null.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList[] getImageUriAndMetaDataList(){
		
		if(imageInfos != null){
			return imageInfos;
		}
		
		if(pictureAdapter == null){
			return null;
		}
		
		ArrayList<String> uriList = new ArrayList<String>();
		ArrayList<String> metaList = new ArrayList<String>();
		
		String uuid = null;
		String parentId = "-1";
		ImageItem imageItem = null;
		
		for(int i = 0; i < pictureAdapter.getCount(); i ++){
			// Each item gets a fresh random id and the fixed parent "-1"; these appear only inside
			// the generated metadata.
			uuid = UUID.randomUUID().toString();
			parentId = "-1";
			Cursor c = (Cursor)pictureAdapter.getItem(i);
			
			int index = c.getColumnIndex(MediaStore.Images.ImageColumns.TITLE);
			String title = c.getString(index);
			String creator = DEFAULT_CREATOR;
			imageItem = new ImageItem(uuid, parentId, title, creator);
			
			index = c.getColumnIndex(MediaStore.Images.ImageColumns._ID);
			String childResId = c.getString(index);
			
			index = c.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			currentItemRealValue = "file://"+c.getString(index);
			
			index = c.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE);
			String mimeType = c.getString(index);
			
			String type = "*";
			String subType = "*";
			if(mimeType != null){
				String[] mimeInfos = mimeType.split("/");
				if(mimeInfos != null && mimeInfos.length >=2){
					type = mimeInfos[0];
					subType = mimeInfos[1];
				}
			}
			MimeType httpGetMimeType = new MimeType(type, subType);
			
			index = c.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);
			Long size = c.getLong(index);
			
			// The id is the MediaStore _ID, so a row with _ID 42 is requested as id=42&type=image
			// on port 8888 of addr.
			String httpGetResUrl = "http://"+addr+":8888/r?id="+childResId+"&type=image";
			Res res = new Res(httpGetMimeType, size, httpGetResUrl);
			imageItem.addResource(res);
			
			uriList.add(httpGetResUrl);
			
			// The placeholder is kept when DIDL generation throws, so both lists keep the same
			// length and their indexes stay aligned.
			String metadataStr = "NOT_IMPLEMENTED";
			try{
				metadataStr = new DIDLParser().generate(new DIDLContent().addItem(imageItem));
			}catch(Exception e){
				e.printStackTrace();
			}
			
			metaList.add(metadataStr);
		}
		
		imageInfos = new ArrayList[]{uriList, metaList};
		return imageInfos;
	}
	/**
	 * Audio version of the picture list builder; it also sets a duration from the DURATION column.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList[] getAudioUriAndMetaDataList(){
		if(audioInfos != null){
			return audioInfos;
		}
		
		if(musicAdapter == null){
			return null;
		}
		
		ArrayList<String> uriList = new ArrayList<String>();
		ArrayList<String> metaList = new ArrayList<String>();
		
		String uuid = null;
		String parentId = "-1";
		AudioItem audioItem = null;
		
		for(int i = 0; i < musicAdapter.getCount(); i ++){
			uuid = UUID.randomUUID().toString();
			parentId = "-1";
			
			Cursor c = (Cursor)musicAdapter.getItem(i);
			
			int index = c.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
			String title = c.getString(index);
			String creator = DEFAULT_CREATOR;
			audioItem = new AudioItem(uuid, parentId, title, creator);
			
			index = c.getColumnIndex(MediaStore.Audio.AudioColumns._ID);
			String childResId = c.getString(index);
			
			index = c.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);
			currentItemRealValue = "file://"+c.getString(index);
			
			index = c.getColumnIndex(MediaStore.Audio.AudioColumns.MIME_TYPE);
			String mimeType = c.getString(index);
			
			String type = "*";
			String subType = "*";
			if(mimeType != null){
				String[] mimeInfos = mimeType.split("/");
				if(mimeInfos != null && mimeInfos.length >=2){
					type = mimeInfos[0];
					subType = mimeInfos[1];
				}
			}
			MimeType httpGetMimeType = new MimeType(type, subType);
			
			index = c.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE);
			Long size = c.getLong(index);
			
			index = c.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);
			long duration = c.getLong(index);
			// Milliseconds are turned into whole seconds, e.g. 215400 ms becomes 215 s before
			// formatting.
			long seconds = (duration / 1000);
			String httpGetResUrl = "http://"+addr+":8888/r?id="+childResId+"&type=audio";
			Res res = new Res(httpGetMimeType, size, httpGetResUrl);
			res.setDuration(ModelUtil.toTimeString(seconds));
			audioItem.addResource(res);
			
			uriList.add(httpGetResUrl);
			
			String metadataStr = "NOT_IMPLEMENTED";
			try{
				metadataStr = new DIDLParser().generate(new DIDLContent().addItem(audioItem));
			}catch(Exception e){
				e.printStackTrace();
			}
			
			metaList.add(metadataStr);
		}
		
		audioInfos = new ArrayList[]{uriList, metaList};
		return audioInfos;
	}
	/**
	 * Video version; it also sets resolution and reads duration as a string, so a null column
	 * leaves the duration unset.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList[] getVideoUriAndMetaDataList(){
		if(videoInfos != null){
			return videoInfos;
		}
		
		if(videoAdapter == null){
			return null;
		}
		
		ArrayList<String> uriList = new ArrayList<String>();
		ArrayList<String> metaList = new ArrayList<String>();
		
		String uuid = null;
		String parentId = "-1";
		VideoItem videoItem = null;
		
		for(int i = 0; i < videoAdapter.getCount(); i++){
			uuid = UUID.randomUUID().toString();
			parentId = "-1";
			
			Cursor c = (Cursor)videoAdapter.getItem(i);
			
			int index = c.getColumnIndex(MediaStore.Video.VideoColumns.TITLE);
			String title = c.getString(index);
			String creator = DEFAULT_CREATOR;
			videoItem = new VideoItem(uuid, parentId, title, creator);
			
			index = c.getColumnIndex(MediaStore.Video.VideoColumns._ID);
			String childResId = c.getString(index);
			
			index = c.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
			currentItemRealValue = "file://"+c.getString(index);
			
			index = c.getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE);
			String mimeType = c.getString(index);
			
			String type = "*";
			String subType = "*";
			if(mimeType != null){
				String[] mimeInfos = mimeType.split("/");
				if(mimeInfos != null && mimeInfos.length >=2){
					type = mimeInfos[0];
					subType = mimeInfos[1];
				}
			}
			MimeType httpGetMimeType = new MimeType(type, subType);
			
			index = c.getColumnIndex(MediaStore.Video.VideoColumns.SIZE);
			Long size = c.getLong(index);
			
			index = c.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
			String duration = c.getString(index);
			
			String httpGetResUrl = "http://"+addr+":8888/r?id="+childResId+"&type=video";
			
			index = c.getColumnIndex(MediaStore.Video.VideoColumns.RESOLUTION);
			String resolution = c.getString(index);
			
			Res res = new Res(httpGetMimeType, size, httpGetResUrl);
			// Long.parseLong throws on a non-numeric duration string, and nothing here catches it,
			// so the whole build stops.
			res.setDuration(duration == null ? null : ModelUtil.toTimeString(Long.parseLong(duration) / 1000));
			res.setResolution(resolution);
			videoItem.addResource(res);
			
			uriList.add(httpGetResUrl);
			
			String metadataStr = "NOT_IMPLEMENTED";
			try{
				metadataStr = new DIDLParser().generate(new DIDLContent().addItem(videoItem));
			}catch(Exception e){
				e.printStackTrace();
			}
			
			metaList.add(metadataStr);
		}
		
		videoInfos = new ArrayList[]{uriList, metaList};
		return videoInfos;
	}

	/**
	 * Per-type caches of the push lists; null means they are rebuilt on next use.
	 */
	private ArrayList[] imageInfos;
	private ArrayList[] audioInfos;
	private ArrayList[] videoInfos;
	
	/**
	 * Stores one video under container "3". The item, with a random UUID id, is inserted first,
	 * then a resource with its own random id, linked to the item id and the file path. A failed
	 * item insert returns false before the resource; a failed resource insert returns false with
	 * the item left in place.
	 */
	private boolean addVideoToDB(int position, VideoAdapter adapter){
		
		String uuid = UUID.randomUUID().toString();
		Log.i(SONG_TAG, "uuid: "+uuid);
		String parentId = DEFAULT_VIDEO_CONTAINER_ID;
		Cursor c = (Cursor)adapter.getItem(position);
		
		int index = c.getColumnIndex(MediaStore.Video.VideoColumns.TITLE);
		String title = c.getString(index);
		String creator = DEFAULT_CREATOR;
		
		VideoItem videoItem = new VideoItem(uuid, parentId, title, creator);
		
		// A random resource id, unlike the pushed lists, which reuse the MediaStore _ID.
		String childResId = UUID.randomUUID().toString();
		
		index = c.getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE);
		String mimeType = c.getString(index);
		
		String type = "*";
		String subType = "*";
		if(mimeType != null){
			String[] mimeInfos = mimeType.split("/");
			if(mimeInfos != null && mimeInfos.length >=2){
				type = mimeInfos[0];
				subType = mimeInfos[1];
			}
		}
		MimeType httpGetMimeType = new MimeType(type, subType);
		
		index = c.getColumnIndex(MediaStore.Video.VideoColumns.SIZE);
		Long size = c.getLong(index);
		
		index = c.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
		String duration = c.getString(index);
		// A relative URL holding only the resource id; the Res is passed to the store separately
		// and is not attached to the item.
		String httpGetResUrl = "?id="+childResId;
		
		index = c.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
		String realPath = c.getString(index);
		
		index = c.getColumnIndex(MediaStore.Video.VideoColumns.RESOLUTION);
		String resolution = c.getString(index);
		
		Res res = new Res(httpGetMimeType, size, httpGetResUrl);
		res.setDuration(duration == null ? null : ModelUtil.toTimeString(Long.parseLong(duration) / 1000));
		res.setResolution(resolution);
		try{
			SkyDMSStore.getInstance().insert(videoItem);
		}catch(Exception e){
			e.printStackTrace();
			Log.e(SONG_TAG, e.getMessage());
			return false;
		}
		
		boolean insertFlag = true;
		try{
			SkyDMSStore.getInstance().insert(res, childResId, videoItem.getId(), realPath);
		}catch(Exception e){
			e.printStackTrace();
			Log.e(SONG_TAG, e.getMessage());
			insertFlag = false;
		}
		
		return insertFlag;
	}
	
	/**
	 * Audio counterpart of addVideoToDB, using container "2" and no resolution.
	 */
	private boolean addMusicToDB(int position, MusicAdapter adapter){
		
		String uuid = UUID.randomUUID().toString();
		Log.i(SONG_TAG, "uuid: "+uuid);
		String parentId = DEFAULT_AUDIO_CONTAINER_ID;
		Cursor c = (Cursor)adapter.getItem(position);
		
		int index = c.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
		String title = c.getString(index);
		String creator = DEFAULT_CREATOR;
		
		AudioItem audioItem = new AudioItem(uuid, parentId, title, creator);
		
		String childResId = UUID.randomUUID().toString();
		
		index = c.getColumnIndex(MediaStore.Audio.AudioColumns.MIME_TYPE);
		String mimeType = c.getString(index);
		
		String type = "*";
		String subType = "*";
		if(mimeType != null){
			String[] mimeInfos = mimeType.split("/");
			if(mimeInfos != null && mimeInfos.length >=2){
				type = mimeInfos[0];
				subType = mimeInfos[1];
			}
		}
		MimeType httpGetMimeType = new MimeType(type, subType);
		
		index = c.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE);
		Long size = c.getLong(index);
		
		index = c.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);
		String duration = c.getString(index);
		String httpGetResUrl = "?id="+childResId;
		
		index = c.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);
		String realPath = c.getString(index);
		
		Res res = new Res(httpGetMimeType, size, httpGetResUrl);
		res.setDuration(duration == null ? null : ModelUtil.toTimeString(Long.parseLong(duration) / 1000));
		try{
			SkyDMSStore.getInstance().insert(audioItem);
		}catch(Exception e){
			e.printStackTrace();
			Log.e(SONG_TAG, e.getMessage());
			return false;
		}
		
		boolean insertFlag = true;
		try{
			SkyDMSStore.getInstance().insert(res, childResId, audioItem.getId(), realPath);
		}catch(Exception e){
			e.printStackTrace();
			Log.e(SONG_TAG, e.getMessage());
			insertFlag = false;
		}
		
		return insertFlag;
	}
	
	/**
	 * Image counterpart of addVideoToDB, under the image container; no duration or resolution is
	 * set.
	 */
	private boolean addImageToDB(int position, PictureAdapter adapter){
		
		String uuid = UUID.randomUUID().toString();
		Log.i(SONG_TAG, "uuid: "+uuid);
		String parentId = DEFAULT_IMAGE_CONTAINER_ID;
		Cursor c = (Cursor)adapter.getItem(position);
		
		int index = c.getColumnIndex(MediaStore.Images.ImageColumns.TITLE);
		String title = c.getString(index);
		String creator = DEFAULT_CREATOR;
		
		ImageItem imageItem = new ImageItem(uuid, parentId, title, creator);
		
		String childResId = UUID.randomUUID().toString();
		index = c.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE);
		String mimeType = c.getString(index);
		
		String type = "*";
		String subType = "*";
		if(mimeType != null){
			String[] mimeInfos = mimeType.split("/");
			if(mimeInfos != null && mimeInfos.length >=2){
				type = mimeInfos[0];
				subType = mimeInfos[1];
			}
		}
		MimeType httpGetMimeType = new MimeType(type, subType);
		index = c.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);
		Long size = c.getLong(index);
		String httpGetResUrl = "?id="+childResId;
		
		index = c.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
		String realPath = c.getString(index);
		
		Res res = new Res(httpGetMimeType, size, httpGetResUrl);
		
		try{
			SkyDMSStore.getInstance().insert(imageItem);
		}catch(Exception e){
			e.printStackTrace();
			Log.e(SONG_TAG, e.getMessage());
			return false;
		}
		
		boolean insertFlag = true;
		try{
			SkyDMSStore.getInstance().insert(res, childResId, imageItem.getId(), realPath);
		}catch(Exception e){
			e.printStackTrace();
			Log.e(SONG_TAG, e.getMessage());
			insertFlag = false;
		}
		
		return insertFlag;
	}
	/**
	 * Rows whose file path starts with dir, newest first, with all columns. LIKE also treats any %
	 * or _ inside dir as a wildcard.
	 */
	private Cursor searchImage(String dir){
		
		String selection = MediaStore.Images.ImageColumns.DATA+" like ? ";
		String[] selectionArgs = {""+dir+"%"};
		return this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, selection, selectionArgs, 
                MediaStore.Images.Media.DATE_ADDED+" desc");
	}
	
	/**
	 * Same prefix query against the audio table.
	 */
	private Cursor searchMusic(String dir){
		String selection = MediaStore.Audio.Media.DATA+" like ? ";
		String[] selectionArgs = {""+dir+"%"};
		return this.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                                    null, selection, selectionArgs, 
                                                    MediaStore.Audio.Media.DATE_ADDED+" desc");
	}
	
	/**
	 * Never assigned in this class, so the video query returns all columns.
	 */
	private String[] videoprojection;
	private Cursor searchVideo(String dir){
		String selection = MediaStore.Video.VideoColumns.DATA+" like ? ";
		String[] selectionArgs = {""+dir+"%"};
		return this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
				videoprojection, selection, selectionArgs, MediaStore.Video.Media.DATE_ADDED+" desc");
	}
	
	/**
	 * On RESULT_OK for a folder change, the method rereads the root, empties that type's store
	 * container and stops the old adapter. It then queries again, attaches a new adapter, drops
	 * the push cache and sets the long-click index to -1. Other result codes change nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case REQUEST_IMAGE_SETTING_CODE:
			if(resultCode == Activity.RESULT_OK){
				// Reads the key that the "filedir" extra named when the explorer was launched.
				pictureDir = preferencesUtil.getString(SharePreferencesUtil.KEY_IMG_ROOT, defaultStorage);
				try{
					// A failure to clear the container is only printed, and the list is still
					// rebuilt.
					SkyDMSStore.getInstance().deleteContainerChild(DEFAULT_IMAGE_CONTAINER_ID);
				}catch(Exception e){
					e.printStackTrace();
				}
				if(pictureAdapter != null){
					pictureAdapter.stop();
				}
				imageCursor = searchImage(pictureDir);
				pictureAdapter = new PictureAdapter(MainActivity.this, imageCursor);
				picGrid.setAdapter(pictureAdapter);
				imageInfos = null;
				currentImageIndex = -1;
				
			}
			break;
		case REQUEST_AUDIO_SETTING_CODE:
			if(resultCode == Activity.RESULT_OK){
				musicDir = preferencesUtil.getString(SharePreferencesUtil.KEY_ADO_ROOT, defaultStorage);
				try{
					SkyDMSStore.getInstance().deleteContainerChild(DEFAULT_AUDIO_CONTAINER_ID);
				}catch(Exception e){
					e.printStackTrace();
				}
				if(musicAdapter != null){
					musicAdapter.stop();
				}
				musicCursor = searchMusic(musicDir);
				musicAdapter = new MusicAdapter(MainActivity.this, musicCursor);
				musicListView.setAdapter(musicAdapter);
				
				audioInfos = null;
				currentAudioIndex = -1;
			}
			break;
		case REQUEST_VIDEO_SETTING_CODE:
			if(resultCode == Activity.RESULT_OK){
				videoDir = preferencesUtil.getString(SharePreferencesUtil.KEY_VDO_ROOT, defaultStorage);
				try{
					SkyDMSStore.getInstance().deleteContainerChild(DEFAULT_VIDEO_CONTAINER_ID);
				}catch(Exception e){
					e.printStackTrace();
				}
				if(videoAdapter != null){
					videoAdapter.stop();
				}
				videoCursor = searchVideo(videoDir);
				videoAdapter = new VideoAdapter(MainActivity.this, videoCursor);
				videoListView.setAdapter(videoAdapter);
				
				videoInfos = null;
				currentVideoIndex = -1;
			}
		}
	}

	
	
	/**
	 * Adapter changes for device events are posted with runOnUiThread, so they run on the UI
	 * thread whatever thread delivered the callback.
	 */
	private void addRemoteServer(final RemoteDevice server){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(dmsAdapter != null){
					
					// A known server is removed and inserted back at the index returned by remove,
					// keeping its place while the new object is stored.
					if(dmsAdapter.contains(server)){
						int index = dmsAdapter.remove(server);
						dmsAdapter.insert(server, index);
					}else{
						dmsAdapter.add(server);
					}
					
				}
			}
		});
		
	}
	
	private void removeRemoteServer(final RemoteDevice server){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(dmsAdapter != null){
					dmsAdapter.remove(server);
				}
			}
		});
	}
	
	private void addRemoteRenderer(final RemoteDevice renderer){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(rendererAdapter != null){
					// For a known renderer, its current index is used as the insertion point.
					if(rendererAdapter.contains(renderer)){
						int index = rendererAdapter.indexOf(renderer);
						rendererAdapter.insert(renderer, index);
					}else{
						rendererAdapter.add(renderer);
					}
				}
			}
		});
	}
	
	private void removeRemoteRenderer(final RemoteDevice renderer){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(rendererAdapter != null && rendererAdapter.contains(renderer)){
					rendererAdapter.remove(renderer);
				}
			}
		});
	}
	
	/**
	 * Removes a stored video by file path: the store maps the path to a resource id and deletes
	 * the item that owns it. Returns false for a null or empty path, a path the store does not
	 * know, or any exception.
	 */
	private boolean removeVideoFromDB(String realPath){
		if(realPath == null || "".equals(realPath)){
			return false;
		}
		
		boolean removeFlag = false;
		
		try{
			
			String resId = SkyDMSStore.getInstance().getResId(realPath);
			
			if(resId == null || "".equals(resId)){
				
			}else{
				SkyDMSStore.getInstance().deleteItemByChildRes(resId);
				removeFlag = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return removeFlag;
	}
	
	/**
	 * The store calls take only the path, so this works the same way as the video and image
	 * removal.
	 */
	private boolean removeMusicFromDB(String realPath){
		if(realPath == null || "".equals(realPath)){
			return false;
		}
		
		boolean removeFlag = false;
		
		try{
			
			String resId = SkyDMSStore.getInstance().getResId(realPath);
			if(resId == null || "".equals(resId)){
				
			}else{
				SkyDMSStore.getInstance().deleteItemByChildRes(resId);
				removeFlag = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return removeFlag;
	}
	
	private boolean removeImageFromDB(String realPath){
		if(realPath == null || "".equals(realPath)){
			return false;
		}
		
		boolean removeFlag = false;
		
		try{
			
			String resId = SkyDMSStore.getInstance().getResId(realPath);
			if(resId == null || "".equals(resId)){
				
			}else{
				SkyDMSStore.getInstance().deleteItemByChildRes(resId);
				removeFlag = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return removeFlag;
	}
	
	/**
	 * MENU toggles the bottom bar and arms a three-second auto-hide; BACK first hides a visible
	 * bar and otherwise asks before leaving. Other keys get default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch(keyCode){
		case KeyEvent.KEYCODE_MENU:
			if(menuLayout.getVisibility() == View.VISIBLE){
				// Cancels the pending auto-hide so it does not run after a manual hide.
				menuLayout.removeCallbacks(hideBottomBar);
				menuLayout.setVisibility(View.GONE);
			}else{
				menuLayout.setVisibility(View.VISIBLE);
				menuLayout.postDelayed(hideBottomBar, 3000);
			}
			break;
		case KeyEvent.KEYCODE_BACK:
			if(menuLayout.getVisibility() == View.VISIBLE){
				menuLayout.removeCallbacks(hideBottomBar);
				menuLayout.setVisibility(View.GONE);
				return true;
			}
			showExitDialog();
			// the exit dialog decides whether to finish
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The dialog is built once and reused. Since it is not cancelable, BACK and outside taps do
	 * not close it. The negative button finishes the activity; the positive one only closes the
	 * dialog.
	 */
	private void showExitDialog() {
		if(exitDialog == null){
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setNegativeButton("退出", new Dialog.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
				
			})
			.setPositiveButton("取消", new Dialog.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
				
			})
			.setTitle("提示")
			.setMessage("确定退出多屏云享?")
			.setCancelable(false);
			
			exitDialog = builder.create();
		}
		
		exitDialog.show();
	}
	
	/**
	 * True when any of up to MAX_NUM running services has MainService's class name.
	 */
	private boolean mainServiceIsRunning(){
		ActivityManager manager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> infos = manager.getRunningServices(MAX_NUM);
		boolean isRunning = false;
		for(ActivityManager.RunningServiceInfo info:infos){
			if(info.service.getClassName().equals(MainService.class.getName())){
				isRunning = true;
				break;
			}
		}
		
		return isRunning;
	}


	/**
	 * dmsAdapter and rendererAdapter are always created in onCreate, so they are stopped without a
	 * null check. The UPnP service is torn down before the binding is released.
	 */
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		// The local adapters are still null when the UPnP side never connected.
		if(pictureAdapter != null){
			pictureAdapter.stop();
		}
		if(videoAdapter != null){
			videoAdapter.stop();
		}
		if(musicAdapter != null){
			musicAdapter.stop();
		}
		dmsAdapter.stop();
		rendererAdapter.stop();
		
		unregisterReceiver(broadcastReceiver);
		
		if(iservice != null){
			iservice.destroyUpnpService();
		}
		
		if(mainServiceBinded && connection != null){
			unbindService(connection);
		}
	}
	
	/**
	 * Installs FixedAndroidHandler as the root java.util.logging handler, then sets the listed
	 * Cling loggers to OFF or ALL.
	 */
	private void showUpnpLog(boolean flag) {
		Level showLogLevel; 
		if(!flag){
			showLogLevel = Level.OFF;
		}else{
			showLogLevel = Level.ALL;
		}
		

		Log.i(SONG_TAG, "showUpnpLog");
		
		LoggingUtil.resetRootHandler(new FixedAndroidHandler());

        Logger.getLogger("org.teleal.cling.transport.spi.DatagramIO").setLevel(showLogLevel);
        Logger.getLogger("org.teleal.cling.transport.spi.MulticastReceiver").setLevel(showLogLevel);
        Logger.getLogger("org.teleal.cling.protocol.ProtocolFactory").setLevel(showLogLevel);
        Logger.getLogger("org.teleal.cling.protocol.async").setLevel(showLogLevel);
        Logger.getLogger("org.teleal.cling.protocol.ProtocolFactory").setLevel(showLogLevel);
        Logger.getLogger("org.teleal.cling.protocol.RetrieveRemoteDescriptors").setLevel(showLogLevel);
        Logger.getLogger("org.teleal.cling.transport.spi.StreamClient").setLevel(showLogLevel);
        Logger.getLogger("org.teleal.cling.protocol.sync.ReceivingRetrieval").setLevel(showLogLevel);
        Logger.getLogger("org.teleal.cling.binding.xml.DeviceDescriptorBinder").setLevel(showLogLevel);
        Logger.getLogger("org.teleal.cling.binding.xml.ServiceDescriptorBinder").setLevel(showLogLevel);
        Logger.getLogger("org.teleal.cling.transport.spi.SOAPActionProcessor").setLevel(showLogLevel);
        Logger.getLogger("org.teleal.cling.registry.Registry").setLevel(showLogLevel);
        Logger.getLogger("org.teleal.cling.registry.LocalItems").setLevel(showLogLevel);
        Logger.getLogger("org.teleal.cling.registry.RemoteItems").setLevel(showLogLevel);
	}
	
	/**
	 * Opens DmsContentActivity for the tapped server, browsing from object id "0", the
	 * ContentDirectory root, with an empty container path.
	 */
	private void serverDeviceItemClick(int position) {
		if(dmsAdapter == null){
			return;
		}
		
		// Ignores positions outside the adapter's current range.
		if(position >= 0 && position <= dmsAdapter.getCount() -1){
			RemoteDevice device = (RemoteDevice)dmsAdapter.getItem(position);
			String deviceId = device.getIdentity().getUdn().getIdentifierString();
			Intent i = new Intent(this, DmsContentActivity.class);
			i.putExtra(DmsContentActivity.DEVICE_ID, deviceId);
			i.putExtra(DmsContentActivity.BROWSE_ID, "0");
			i.putExtra(DmsContentActivity.DEVICE_NAME, device.getDetails() == null?device.getDisplayString():device.getDetails().getFriendlyName());
			i.putExtra(DmsContentActivity.CONTAINER_PATH, "");
			startActivity(i);
		}
		
	}
	/**
	 * Builds a DIDL audio item for the long-clicked entry and shows the renderer picker.
	 *  
	 * @param position
	 */
	private void audioItemLongClick(int position) {
		// Records what rendererItemClick needs; the item built below is kept in item.
		currentAudioIndex = position;
		currentRequestType = REQUEST_TYPE_AUDIO;
		
		String uuid = UUID.randomUUID().toString();
		String parentId = "-1";

		int index;			

		// Reads the tapped row through the cursor that musicAdapter returns for this position.
		Cursor c = (Cursor)musicAdapter.getItem(position);

		index = c.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
		String title = c.getString(index);
		String creator = DEFAULT_CREATOR;
		AudioItem audioItem = new AudioItem(uuid, parentId, title, creator);
		
		index = c.getColumnIndex(MediaStore.Audio.AudioColumns._ID);
		String childResId = c.getString(index);
		
		index = c.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);
		currentItemRealValue = "file://"+c.getString(index);
		
		
		index = c.getColumnIndex(MediaStore.Audio.AudioColumns.MIME_TYPE);
		String mimeType = c.getString(index);
		String type = "*";
		String subType = "*";
		if(mimeType != null){
			String[] mimeInfos = mimeType.split("/");
			if(mimeInfos != null && mimeInfos.length >=2){
				type = mimeInfos[0];
				subType = mimeInfos[1];
			}
		}
		MimeType httpGetMimeType = new MimeType(type, subType);
		
		index = c.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE);
		Long size = c.getLong(index);
		
		index = c.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);
		long duration = c.getLong(index);

		long seconds = (duration / 1000);
		
        String httpGetResUrl = "http://"+addr+":8888/r?id="+childResId+"&type=audio";

		Res res = new Res(httpGetMimeType, size, httpGetResUrl);
		res.setDuration(ModelUtil.toTimeString(seconds));
		audioItem.addResource(res);

		item = audioItem;
		
		dialog.show();
	}
	/**
	 * Builds a DIDL video item for the long-clicked entry and shows the renderer picker.
	 *  
	 * @param position
	 */
	private void videoItemLongClick(int position) {
		// Records the video type and index for rendererItemClick before building the item.
		currentVideoIndex = position;
		currentRequestType = REQUEST_TYPE_VIDEO;
		
		String uuid = UUID.randomUUID().toString();
		String parentId = "-1";

		int index;		

		Cursor c = (Cursor)videoAdapter.getItem(position);

		index = c.getColumnIndex(MediaStore.Video.VideoColumns.TITLE);
		String title = c.getString(index);
		String creator = DEFAULT_CREATOR;
		VideoItem videoItem = new VideoItem(uuid, parentId, title, creator);
		
		index = c.getColumnIndex(MediaStore.Video.VideoColumns._ID);
		String childResId = c.getString(index);
		
		index = c.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
		currentItemRealValue = "file://"+c.getString(index);

		index = c.getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE);
		String mimeType = c.getString(index);
		String type = "*";
		String subType = "*";
		if(mimeType != null){
			String[] mimeInfos = mimeType.split("/");
			if(mimeInfos != null && mimeInfos.length >=2){
				type = mimeInfos[0];
				subType = mimeInfos[1];
			}
		}
		MimeType httpGetMimeType = new MimeType(type, subType);
		
		index = c.getColumnIndex(MediaStore.Video.VideoColumns.SIZE);
		Long size = c.getLong(index);
		
		index = c.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
		long duration = c.getLong(index);
		// Converted to seconds here, as the cached video list does.
		long seconds = (duration / 1000);
		
        String httpGetResUrl = "http://"+addr+":8888/r?id="+childResId+"&type=video";
        index = c.getColumnIndex(MediaStore.Video.VideoColumns.RESOLUTION);
		String resolution = c.getString(index);
		Res res = new Res(httpGetMimeType, size, httpGetResUrl);
		res.setDuration(ModelUtil.toTimeString(seconds));
		res.setResolution(resolution);
		videoItem.addResource(res);

		item = videoItem;
		
		dialog.show();
	}
	
	/**
	 * Builds a DIDL image item for the long-clicked entry and shows the renderer picker.
	 *  
	 * @param position
	 */
	private void imageItemLongClick(int position) {
		// Records the image type and index for rendererItemClick; images carry no duration or
		// resolution.
		currentImageIndex = position;
		currentRequestType = REQUEST_TYPE_IMAGE;
		
		String uuid = UUID.randomUUID().toString();
		String parentId = "-1";

		int index;			

		Cursor c = (Cursor)pictureAdapter.getItem(position);

		index = c.getColumnIndex(MediaStore.Images.ImageColumns.TITLE);
		String title = c.getString(index);
		String creator = DEFAULT_CREATOR;
		ImageItem imageItem = new ImageItem(uuid, parentId, title, creator);
		
		index = c.getColumnIndex(MediaStore.Images.ImageColumns._ID);
		String childResId = c.getString(index);
		
		index = c.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
		currentItemRealValue = "file://"+c.getString(index);
		
		
		index = c.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE);
		String mimeType = c.getString(index);
		String type = "*";
		String subType = "*";
		if(mimeType != null){
			String[] mimeInfos = mimeType.split("/");
			if(mimeInfos != null && mimeInfos.length >=2){
				type = mimeInfos[0];
				subType = mimeInfos[1];
			}
		}
		MimeType httpGetMimeType = new MimeType(type, subType);
		
		index = c.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);
		Long size = c.getLong(index);
		
        String httpGetResUrl = "http://"+addr+":8888/r?id="+childResId+"&type=image";

		Res res = new Res(httpGetMimeType, size, httpGetResUrl);
		imageItem.addResource(res);

		item = imageItem;
		
		// The push continues only when the user picks a renderer, in rendererItemClick.
		dialog.show();
	}
}
