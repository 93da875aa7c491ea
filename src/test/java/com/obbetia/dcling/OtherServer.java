package com.obbetia.dcling;

import com.obbetia.dcling.mediaserver.service.SkyConnectionManager;
import com.obbetia.dcling.mediaserver.service.SkyContentDirectory;

import java.io.File;

import org.teleal.cling.DefaultUpnpServiceConfiguration;
import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.Icon;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.meta.ManufacturerDetails;
import org.teleal.cling.model.meta.ModelDetails;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDN;

/**
 * A second media server on the network: its own UPnP service holding a MediaServer device built as
 * SkyMediaServer builds it (the app's ContentDirectory over the shared store, with an icon), under
 * another UDN. shutdown() sends its byebye.
 */
public class OtherServer {
	public static final String UDN_ID = "0e7d0c1a-5b1e-4e6f-9a55-000000000002";
	public final UpnpServiceImpl upnp;

	public OtherServer(String name) throws Exception {
		LocalDevice device = new LocalDevice(new DeviceIdentity(new UDN(UDN_ID), 60),
				new UDADeviceType("MediaServer", 1),
				new DeviceDetails(name, new ManufacturerDetails("Other", "www.other.example"), new ModelDetails("Other", "Other server")),
				new Icon("image/png", 48, 48, 32, new File("assets/server_icon.png")),
				new LocalService[] { SkyContentDirectory.getInstance(), SkyConnectionManager.getInstance() });
		upnp = new UpnpServiceImpl(new DefaultUpnpServiceConfiguration());
		upnp.getRegistry().addDevice(device);
	}

	public void shutdown() {
		upnp.shutdown();
	}
}
