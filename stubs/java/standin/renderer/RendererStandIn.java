/*
 * Host stand-in: stands in for a DLNA MediaRenderer (a TV) on the network, since there is none here.
 * A UPnP MediaRenderer:1 device built on jUPnP (org.jupnp.*) with AVTransport:1 and
 * RenderingControl:1, evented through LastChange. It keeps real state and fetches every URI it is
 * given over HTTP, so a URL that cannot be served fails as a UPnP action error.
 */
package standin.renderer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.internal.compat.java.beans.PropertyChangeListener;
import org.jupnp.internal.compat.java.beans.PropertyChangeSupport;
import org.jupnp.model.ModelUtil;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.state.StateVariableValue;
import org.jupnp.model.types.ErrorCode;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;
import org.jupnp.support.avtransport.AVTransportErrorCode;
import org.jupnp.support.avtransport.AVTransportException;
import org.jupnp.support.avtransport.AbstractAVTransportService;
import org.jupnp.support.avtransport.lastchange.AVTransportVariable;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.lastchange.LastChangeDelegator;
import org.jupnp.support.lastchange.LastChange;
import org.jupnp.support.lastchange.LastChangeAwareServiceManager;
import org.jupnp.support.lastchange.LastChangeParser;
import org.jupnp.support.model.Channel;
import org.jupnp.support.model.DeviceCapabilities;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PlayMode;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.SeekMode;
import org.jupnp.support.model.StorageMedium;
import org.jupnp.support.model.TransportAction;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportSettings;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.renderingcontrol.AbstractAudioRenderingControl;
import org.jupnp.support.renderingcontrol.RenderingControlException;
import org.jupnp.support.renderingcontrol.lastchange.ChannelMute;
import org.jupnp.support.renderingcontrol.lastchange.ChannelVolume;
import org.jupnp.support.renderingcontrol.lastchange.RenderingControlVariable;
import org.teleal.cling.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.teleal.cling.support.renderingcontrol.lastchange.RenderingControlLastChangeParser;

/**
 * Acts as a UPnP MediaRenderer that keeps transport and volume state but plays nothing.
 * SetAVTransportURI reads the whole HTTP body before it answers, and so does Play from STOPPED.
 * The play position is worked out from the wall clock since PLAYING began. The track duration
 * comes only from the DIDL metadata's first res, and is "00:00:00" when that is missing or cannot
 * be parsed.
 */
public class RendererStandIn {

	private static final UnsignedIntegerFourBytes ID0 = new UnsignedIntegerFourBytes(0);

	private final UDN udn;
	private final UpnpService upnpService;
	private final Transport transport = new Transport();
	private final Manager<Transport> transportManager;
	private final Manager<Rendering> renderingManager;
	private final ScheduledExecutorService eventer = Executors.newSingleThreadScheduledExecutor();

	// State, guarded by this.
	private String uri = "";
	private String metaData = "";
	private String duration = "00:00:00";
	private TransportState state = TransportState.NO_MEDIA_PRESENT;
	private long positionMs;		// position when last paused/stopped/seeked
	private long playingSince;		// wall clock when PLAYING began, 0 otherwise
	private int volume = 50;
	private boolean mute;
	private long lastFetchedBytes = -1;
	private String lastFetchedUri;

	@SuppressWarnings("unchecked")
	public RendererStandIn(String friendlyName) throws Exception {
		udn = new UDN(UUID.nameUUIDFromBytes(("renderer-standin:" + friendlyName)
				.getBytes(StandardCharsets.UTF_8)));
		AnnotationLocalServiceBinder binder = new AnnotationLocalServiceBinder();
		LocalService<Transport> avt = binder.read(Transport.class);
		transportManager = new Manager<>(avt, transport, new AVTransportLastChangeParser().getJupnp());
		LocalService<Rendering> rc = binder.read(Rendering.class);
		renderingManager = new Manager<>(rc, new Rendering(), new RenderingControlLastChangeParser().getJupnp());
		LocalDevice device = new LocalDevice(new DeviceIdentity(udn),
				new UDADeviceType("MediaRenderer", 1),
				new DeviceDetails(friendlyName, new ManufacturerDetails("dcling stand-in"),
						new ModelDetails("Renderer Stand-in", "Stands in for a DLNA MediaRenderer (a TV)")),
				new LocalService[] { avt, rc });

		// The Cling stand-in's configuration: a free stream port and a Jetty server of its own.
		upnpService = new UpnpServiceImpl(new org.teleal.cling.DefaultUpnpServiceConfiguration().getJupnp());
		upnpService.startup();
		upnpService.getRegistry().addDevice(device);
		// LastChange values gather between fires; jUPnP drops events sent faster than 200 ms.
		// A fire that fails is retried with what gathered at the next one: a thrown tick would end them all.
		eventer.scheduleWithFixedDelay(() -> {
			try {
				transportManager.fireWhenSubscribersSettled();
				renderingManager.fireWhenSubscribersSettled();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}, 500, 500, TimeUnit.MILLISECONDS);
	}

	/**
	 * jUPnP reads a new subscriber's initial event under the service lock, passes it changes only
	 * once the SUBSCRIBE response is out, and drops LastChange sent to it within 200 ms of that
	 * read. A fire in between would lose those changes for good, so they gather until it is past.
	 */
	private static class Manager<T extends LastChangeDelegator> extends LastChangeAwareServiceManager<T> {
		private final T impl;
		private long lastRead;					// guarded by the service lock
		private volatile long lastRegistered;

		Manager(LocalService<T> service, T impl, LastChangeParser parser) {
			super(service, parser);
			this.impl = impl;
			service.setManager(this);
		}

		@Override
		protected T createServiceInstance() {
			return impl;
		}

		// An action fetches its URI under this lock; jUPnP's 500 ms would fail subscriptions,
		// events and actions that come meanwhile, so they wait out the fetch's own timeouts.
		@Override
		protected int getLockTimeoutMillis() {
			return 60000;
		}

		@Override
		public Collection<StateVariableValue> getCurrentState() throws Exception {
			lock();
			try {
				lastRead = System.currentTimeMillis();
				return super.getCurrentState();
			} finally {
				unlock();
			}
		}

		@Override
		protected PropertyChangeSupport createPropertyChangeSupport(T serviceImpl) {
			return new PropertyChangeSupport(serviceImpl) {
				@Override
				public void addPropertyChangeListener(PropertyChangeListener listener) {
					super.addPropertyChangeListener(listener);
					lastRegistered = System.currentTimeMillis();
				}
			};
		}

		/** Fires what gathered unless a subscriber is being set up; one whose response failed is given up after 10 s. */
		void fireWhenSubscribersSettled() {
			lock();
			try {
				long now = System.currentTimeMillis();
				boolean settingUp = lastRegistered < lastRead && now - lastRead < 10000;
				if (!settingUp && now - Math.max(lastRead, lastRegistered) > 500)
					fireLastChange();
			} finally {
				unlock();
			}
		}
	}

	public UDN getUdn() {
		return udn;
	}

	public synchronized String getCurrentUri() {
		return uri;
	}

	public synchronized TransportState getTransportState() {
		return state;
	}

	public synchronized int getVolume() {
		return volume;
	}

	public synchronized boolean isMute() {
		return mute;
	}

	/** Bytes read by the last successful fetch, -1 before any. */
	public synchronized long getLastFetchedBytes() {
		return lastFetchedBytes;
	}

	public synchronized String getLastFetchedUri() {
		return lastFetchedUri;
	}

	public void shutdown() {
		eventer.shutdownNow();
		upnpService.shutdown();
	}

	/** Reads the whole body of uri; any failure becomes an AVTransportException. */
	private void fetch(String uri) throws AVTransportException {
		long n = 0;
		try {
			HttpURLConnection c = (HttpURLConnection) new URI(uri).toURL().openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(30000);
			int code = c.getResponseCode();
			if (code >= 400) {
				c.disconnect();
				throw new AVTransportException(AVTransportErrorCode.RESOURCE_NOT_FOUND, "HTTP " + code + " for " + uri);
			}
			try (InputStream in = c.getInputStream()) {
				byte[] buf = new byte[65536];
				for (int r; (r = in.read(buf)) != -1;)
					n += r;
			}
		} catch (AVTransportException e) {
			throw e;
		} catch (Exception e) {
			throw new AVTransportException(AVTransportErrorCode.READ_ERROR, e + " for " + uri);
		}
		System.out.println("fetched " + n + " bytes of " + uri);
		synchronized (this) {
			lastFetchedBytes = n;
			lastFetchedUri = uri;
		}
	}

	private static String durationOf(String didl) {
		try {
			Item item = new DIDLParser().parse(didl).getItems().get(0);
			Res res = item.getFirstResource();
			if (res != null && res.getDuration() != null)
				return res.getDuration();
		} catch (Exception e) {
			// no or bad metadata: duration unknown
		}
		return "00:00:00";
	}

	// Callers hold the lock.
	private long position() {
		// Unlike a real renderer, nothing moves the state to STOPPED when the track ends: the
		// position stops at the duration while the state stays PLAYING. With an unknown duration
		// (d is 0) the position keeps growing. For example, 90 s after Play on a 00:01:00 track,
		// this gives 60000 ms.
		long p = positionMs + (state == TransportState.PLAYING ? System.currentTimeMillis() - playingSince : 0);
		long d = seconds(duration) * 1000;
		return d > 0 ? Math.min(p, d) : p;
	}

	private static long seconds(String time) {
		try {
			return ModelUtil.fromTimeString(time);
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private TransportAction[] actions() {
		switch (state) {
		case PLAYING:
			return new TransportAction[] { TransportAction.Stop, TransportAction.Pause, TransportAction.Seek,
					TransportAction.Next, TransportAction.Previous };
		case PAUSED_PLAYBACK:
			return new TransportAction[] { TransportAction.Play, TransportAction.Stop, TransportAction.Seek,
					TransportAction.Next, TransportAction.Previous };
		case STOPPED:
			return new TransportAction[] { TransportAction.Play, TransportAction.Seek,
					TransportAction.Next, TransportAction.Previous };
		default:
			return new TransportAction[0];
		}
	}

	/** Moves to a new state at a new position and queues the change for LastChange. */
	private void enter(TransportState newState, long newPositionMs) {
		positionMs = newPositionMs;
		state = newState;
		playingSince = newState == TransportState.PLAYING ? System.currentTimeMillis() : 0;
		transport.getLastChange().setEventedValue(ID0,
				new AVTransportVariable.TransportState(state),
				new AVTransportVariable.CurrentTransportActions(actions()));
	}

	private void requireMedia() throws AVTransportException {
		if (state == TransportState.NO_MEDIA_PRESENT)
			throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE, "no media");
	}

	private static void checkInstance(UnsignedIntegerFourBytes id) throws AVTransportException {
		if (id.getValue() != 0)
			throw new AVTransportException(AVTransportErrorCode.INVALID_INSTANCE_ID);
	}

	// Off Android jUPnP support validates LastChange against schemas its jar lacks: parse without.
	class Transport extends AbstractAVTransportService {

		Transport() {
			super(new LastChange(new AVTransportLastChangeParser().getJupnp()));
		}

		@Override
		public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
			return new UnsignedIntegerFourBytes[] { ID0 };
		}

		@Override
		public void setAVTransportURI(UnsignedIntegerFourBytes id, String currentURI, String currentURIMetaData)
				throws AVTransportException {
			checkInstance(id);
			if (currentURI == null || currentURI.isEmpty())
				throw new AVTransportException(ErrorCode.ARGUMENT_VALUE_INVALID, "empty CurrentURI");
			fetch(currentURI);
			String meta = currentURIMetaData == null ? "" : currentURIMetaData;
			synchronized (RendererStandIn.this) {
				uri = currentURI;
				metaData = meta;
				duration = durationOf(meta);
				enter(TransportState.STOPPED, 0);
				URI u = URI.create(uri);
				getLastChange().setEventedValue(ID0,
						new AVTransportVariable.AVTransportURI(u),
						new AVTransportVariable.CurrentTrackURI(u),
						new AVTransportVariable.AVTransportURIMetaData(metaData),
						new AVTransportVariable.CurrentTrackMetaData(metaData),
						new AVTransportVariable.CurrentMediaDuration(duration),
						new AVTransportVariable.CurrentTrackDuration(duration),
						new AVTransportVariable.NumberOfTracks(new UnsignedIntegerFourBytes(1)),
						new AVTransportVariable.CurrentTrack(new UnsignedIntegerFourBytes(1)));
			}
		}

		@Override
		public void setNextAVTransportURI(UnsignedIntegerFourBytes id, String nextURI, String nextURIMetaData)
				throws AVTransportException {
			throw new AVTransportException(ErrorCode.OPTIONAL_ACTION);
		}

		@Override
		public MediaInfo getMediaInfo(UnsignedIntegerFourBytes id) throws AVTransportException {
			checkInstance(id);
			synchronized (RendererStandIn.this) {
				boolean media = state != TransportState.NO_MEDIA_PRESENT;
				return new MediaInfo(uri, metaData, new UnsignedIntegerFourBytes(media ? 1 : 0), duration,
						media ? StorageMedium.NETWORK : StorageMedium.NONE);
			}
		}

		@Override
		public TransportInfo getTransportInfo(UnsignedIntegerFourBytes id) throws AVTransportException {
			checkInstance(id);
			synchronized (RendererStandIn.this) {
				return new TransportInfo(state);
			}
		}

		@Override
		public PositionInfo getPositionInfo(UnsignedIntegerFourBytes id) throws AVTransportException {
			checkInstance(id);
			synchronized (RendererStandIn.this) {
				boolean media = state != TransportState.NO_MEDIA_PRESENT;
				String time = ModelUtil.toTimeString(position() / 1000);
				return new PositionInfo(media ? 1 : 0, duration, media ? metaData : "NOT_IMPLEMENTED", uri, time,
						time, Integer.MAX_VALUE, Integer.MAX_VALUE);
			}
		}

		@Override
		public DeviceCapabilities getDeviceCapabilities(UnsignedIntegerFourBytes id) throws AVTransportException {
			checkInstance(id);
			return new DeviceCapabilities(new StorageMedium[] { StorageMedium.NETWORK });
		}

		@Override
		public TransportSettings getTransportSettings(UnsignedIntegerFourBytes id) throws AVTransportException {
			checkInstance(id);
			return new TransportSettings(PlayMode.NORMAL);
		}

		@Override
		public void stop(UnsignedIntegerFourBytes id) throws AVTransportException {
			checkInstance(id);
			synchronized (RendererStandIn.this) {
				if (state != TransportState.NO_MEDIA_PRESENT)
					enter(TransportState.STOPPED, 0);
			}
		}

		@Override
		public void play(UnsignedIntegerFourBytes id, String speed) throws AVTransportException {
			checkInstance(id);
			String toFetch;
			synchronized (RendererStandIn.this) {
				requireMedia();
				if (state == TransportState.PLAYING)
					return;
				toFetch = state == TransportState.STOPPED ? uri : null;
			}
			// Starting from STOPPED reads the media again, as a TV would.
			if (toFetch != null)
				fetch(toFetch);
			synchronized (RendererStandIn.this) {
				if (state != TransportState.PLAYING)
					enter(TransportState.PLAYING, positionMs);
			}
		}

		@Override
		public void pause(UnsignedIntegerFourBytes id) throws AVTransportException {
			checkInstance(id);
			synchronized (RendererStandIn.this) {
				if (state != TransportState.PLAYING)
					throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE, "not playing");
				enter(TransportState.PAUSED_PLAYBACK, position());
			}
		}

		@Override
		public void record(UnsignedIntegerFourBytes id) throws AVTransportException {
			throw new AVTransportException(ErrorCode.OPTIONAL_ACTION);
		}

		@Override
		public void seek(UnsignedIntegerFourBytes id, String unit, String target) throws AVTransportException {
			checkInstance(id);
			if (!SeekMode.REL_TIME.toString().equals(unit))
				throw new AVTransportException(AVTransportErrorCode.SEEKMODE_NOT_SUPPORTED, unit);
			long s = seconds(target);
			synchronized (RendererStandIn.this) {
				requireMedia();
				long d = seconds(duration);
				if (s < 0 || (d > 0 && s > d))
					throw new AVTransportException(AVTransportErrorCode.ILLEGAL_SEEK_TARGET, target);
				enter(state, s * 1000);
			}
		}

		/** One track only: Next runs past its end and stops. */
		@Override
		public void next(UnsignedIntegerFourBytes id) throws AVTransportException {
			checkInstance(id);
			synchronized (RendererStandIn.this) {
				requireMedia();
				enter(TransportState.STOPPED, 0);
			}
		}

		/** One track only: Previous goes back to its start. */
		@Override
		public void previous(UnsignedIntegerFourBytes id) throws AVTransportException {
			checkInstance(id);
			synchronized (RendererStandIn.this) {
				requireMedia();
				enter(state, 0);
			}
		}

		@Override
		public void setPlayMode(UnsignedIntegerFourBytes id, String newPlayMode) throws AVTransportException {
			if (!PlayMode.NORMAL.toString().equals(newPlayMode))
				throw new AVTransportException(AVTransportErrorCode.PLAYMODE_NOT_SUPPORTED, newPlayMode);
		}

		@Override
		public void setRecordQualityMode(UnsignedIntegerFourBytes id, String newRecordQualityMode)
				throws AVTransportException {
			throw new AVTransportException(AVTransportErrorCode.RECORDQUALITYMODE_NOT_SUPPORTED);
		}

		@Override
		protected TransportAction[] getCurrentTransportActions(UnsignedIntegerFourBytes id) throws Exception {
			checkInstance(id);
			synchronized (RendererStandIn.this) {
				return actions();
			}
		}
	}

	class Rendering extends AbstractAudioRenderingControl {

		Rendering() {
			super(new LastChange(new RenderingControlLastChangeParser().getJupnp()));
		}

		@Override
		public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
			return new UnsignedIntegerFourBytes[] { ID0 };
		}

		@Override
		protected Channel[] getCurrentChannels() {
			return new Channel[] { Channel.Master };
		}

		private void check(UnsignedIntegerFourBytes id, String channel) throws RenderingControlException {
			if (id.getValue() != 0 || getChannel(channel) != Channel.Master)
				throw new RenderingControlException(ErrorCode.ARGUMENT_VALUE_INVALID, "instance " + id + ", channel " + channel);
		}

		@Override
		public boolean getMute(UnsignedIntegerFourBytes id, String channel) throws RenderingControlException {
			check(id, channel);
			synchronized (RendererStandIn.this) {
				return mute;
			}
		}

		@Override
		public void setMute(UnsignedIntegerFourBytes id, String channel, boolean desiredMute)
				throws RenderingControlException {
			check(id, channel);
			synchronized (RendererStandIn.this) {
				mute = desiredMute;
				getLastChange().setEventedValue(ID0, new RenderingControlVariable.Mute(new ChannelMute(Channel.Master, mute)));
			}
		}

		@Override
		public UnsignedIntegerTwoBytes getVolume(UnsignedIntegerFourBytes id, String channel)
				throws RenderingControlException {
			check(id, channel);
			synchronized (RendererStandIn.this) {
				return new UnsignedIntegerTwoBytes(volume);
			}
		}

		@Override
		public void setVolume(UnsignedIntegerFourBytes id, String channel, UnsignedIntegerTwoBytes desiredVolume)
				throws RenderingControlException {
			check(id, channel);
			long v = desiredVolume.getValue();
			if (v > 100)
				throw new RenderingControlException(ErrorCode.ARGUMENT_VALUE_INVALID, "volume " + v);
			synchronized (RendererStandIn.this) {
				volume = (int) v;
				getLastChange().setEventedValue(ID0,
						new RenderingControlVariable.Volume(new ChannelVolume(Channel.Master, volume)));
			}
		}
	}

	public static void main(String[] args) throws Exception {
		final RendererStandIn r = new RendererStandIn(args.length > 0 ? args[0] : "Renderer Stand-in");
		Runtime.getRuntime().addShutdownHook(new Thread(r::shutdown));
		System.out.println("renderer stand-in up, " + r.getUdn());
		Thread.sleep(Long.MAX_VALUE);
	}
}
