/*
 * Builds one Cling LocalDevice that advertises a UPnP MediaServer (version 1) and holds it as a
 * process-wide singleton. The constructor puts together the device identity, type, manufacturer
 * and model details, an optional icon and two local services: a content directory and a connection
 * manager. The first call to getInstance(udn, friendlyName, ico) creates the instance. After that,
 * both getInstance forms return that same object, and callers read the device and the two service
 * bindings through the getters.
 */
package com.obbetia.dcling.mediaserver;

import com.obbetia.dcling.mediaserver.service.SkyConnectionManager;
import com.obbetia.dcling.mediaserver.service.SkyContentDirectory;

import java.io.File;
import java.io.IOException;

import org.teleal.cling.model.ValidationException;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.Icon;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.meta.ManufacturerDetails;
import org.teleal.cling.model.meta.ModelDetails;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDN;

public class SkyMediaServer {

    /**
     * Stays null until getInstance(udn, friendlyName, ico) finishes without throwing.
     */
    private static SkyMediaServer instance;

    /**
     * Passed to DeviceIdentity as the advertisement max age, in seconds.
     */
    private static final int DEFAULT_MAX_AGE_SECONDS = 60;

    private static final String DEFAULT_MEDIA_SERVER_FRIENDLY_NAME = "SkyMediaServer";

    private static final String MANUFACTURER = "ExampleVendor";  //制造商

    private static final String MANUFACTURER_URL = "www.vendor.example";   //制造商url

    private static final String MODEL_NAME = "MediaServer";

    private static final String MODEL_DESC = "ExampleVendor MediaServer Version 1";  //描述信息

    private static final String DEVICE_TYPE = "MediaServer";

    private static final int VERSION = 1;  //版本

    private LocalDevice mediaServer;

    private LocalService<SkyContentDirectory> contentDirectoryService;

    private LocalService<SkyConnectionManager> connectionManagerService;

    private SkyMediaServer(UDN udn, String friendlyName, File ico) throws ValidationException, IOException {

        // A null or empty name falls back to the default, so the device always has a friendly
        // name.
        if (friendlyName == null || "".equals(friendlyName)) {
            friendlyName = DEFAULT_MEDIA_SERVER_FRIENDLY_NAME;
        }

        final DeviceIdentity identity =
                new DeviceIdentity(udn,DEFAULT_MAX_AGE_SECONDS);

        final DeviceType type = new UDADeviceType(DEVICE_TYPE,VERSION);

        final ManufacturerDetails manufacturerDetails = new ManufacturerDetails(MANUFACTURER,MANUFACTURER_URL);

        final ModelDetails modelDetails = new ModelDetails(MODEL_NAME, MODEL_DESC);

        final DeviceDetails details = new DeviceDetails(friendlyName,manufacturerDetails,modelDetails);

        final Icon icon;
        if (ico != null) {
            // Cling's Icon(mimeType, width, height, depth, file) makes this a 58 by 47 icon at 32
            // bits, declared as PNG. A null file leaves the device with no icon.
            icon = new Icon("image/png",58,47,32,ico);   //注册图标的属性
        } else {
            icon = null;
        }

        // Each service getInstance builds a new binding. These fields keep the same bindings that
        // are handed to the LocalDevice below.
        contentDirectoryService = SkyContentDirectory.getInstance();          //获取内容目录的instance
        connectionManagerService = SkyConnectionManager.getInstance();

        mediaServer = new LocalDevice(identity, type, details, icon,
                new LocalService[]{contentDirectoryService, connectionManagerService});
    }

    public LocalDevice getDevice() {
        return mediaServer;
    }

    public LocalService<SkyContentDirectory> getCDService() {
        return contentDirectoryService;
    }

    public LocalService<SkyConnectionManager> getCMService() {
        return connectionManagerService;
    }

    /**
     * Only the first successful call's arguments take effect, and later calls get the existing
     * instance back unchanged. If the constructor throws, instance stays null and the next call
     * tries again.
     */
    public static SkyMediaServer getInstance(UDN udn, String friendlyName, File ico) throws IOException, ValidationException {
        if (instance == null) {
            instance = new SkyMediaServer(udn, friendlyName, ico);
        }
        return instance;
    }

    /**
     * Returns null until the three-argument getInstance has succeeded.
     */
    public static SkyMediaServer getInstance() {
        return instance;
    }

}
