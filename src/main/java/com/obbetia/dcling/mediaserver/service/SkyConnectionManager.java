/*
 * ConnectionManager service for the media server. getInstance reads the UPnP service description
 * from the class's Cling annotations and attaches a manager that creates the service object from
 * this class.
 */
package com.obbetia.dcling.mediaserver.service;

import org.teleal.cling.binding.annotations.AnnotationLocalServiceBinder;
import org.teleal.cling.model.DefaultServiceManager;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.support.connectionmanager.ConnectionManagerService;

/**
 * Simple ConnectionManager implementation without any protocol info.
 * 
 */
public class SkyConnectionManager extends ConnectionManagerService {

    /**
     * Not a singleton: every call reads the annotations again and returns a new LocalService
     * binding.
     */
    public static LocalService<SkyConnectionManager> getInstance() {
        final AnnotationLocalServiceBinder binder =
                new AnnotationLocalServiceBinder();

        final LocalService<SkyConnectionManager> localService =
                binder.read(SkyConnectionManager.class);

        localService.setManager(
                new DefaultServiceManager<SkyConnectionManager>(
                        localService, SkyConnectionManager.class));

        return localService;
    }
    
}
