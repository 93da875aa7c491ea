/*
 * ContentDirectory service that answers UPnP Browse and Search from the local media store,
 * SkyDMSStore. Browse returns the direct children or the metadata of an object as DIDL-Lite XML.
 * Failures become an empty result, and only a failure while building that empty result is raised
 * as ACTION_FAILED. Search handles video, audio and image classes itself and passes every other
 * request to the base class. getInstance builds the Cling binding that SkyMediaServer attaches to
 * its device.
 */
package com.obbetia.dcling.mediaserver.service;

import com.obbetia.dcling.mediaserver.database.SkyDMSStore;
import com.obbetia.dcling.util.Log;

import java.util.ArrayList;

import org.teleal.cling.binding.annotations.AnnotationLocalServiceBinder;
import org.teleal.cling.model.DefaultServiceManager;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.types.ErrorCode;
import org.teleal.cling.support.contentdirectory.AbstractContentDirectoryService;
import org.teleal.cling.support.contentdirectory.ContentDirectoryException;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.BrowseResult;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.SortCriterion;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.AudioItem;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.VideoItem;

/**
 * Typical implementation of a <em>ContentDirectory</em> service that has some
 * meta data and returns it as a DIDL from the Browse() action. Searching by
 * video, audio or image class is supported; sorting is not implemented.
 * <p>
 * 
 */
public class SkyContentDirectory extends AbstractContentDirectoryService {

    private static final String SONG_TAG = "SONG_SkyContentDirectory";
    
    static int i = 0;

    /**
     * Dispatches on the browse flag. Direct children produce a list of containers and items,
     * metadata produces at most one container, and any other flag produces an empty DIDL document
     * with zero counts.
     */
    @Override
    public BrowseResult browse(String objectID, BrowseFlag browseFlag,
            String filter, long firstResult, long maxResults,
            SortCriterion[] orderby) throws ContentDirectoryException {
        
        Log.i(SONG_TAG, "browse");

        BrowseResult result = null;
        // Containers and items are both read for objectID. The result's returned and total counts
        // are both their combined size, for example 3 containers plus 5 items gives 8 and 8.
        if (browseFlag.equals(BrowseFlag.DIRECT_CHILDREN)) {
            int childConCount = 0, childItemCount = 0;
            try {
                
                ArrayList<Container> containers =
                        SkyDMSStore.getInstance().getContainers(objectID, true
                                , true, true, false);
                
                ArrayList<Item> items =
                        SkyDMSStore.getInstance().getItems(objectID, true, null);

                DIDLContent didlContent = new DIDLContent();

                // Null or empty lists are left out, and their count stays 0.
                if (containers != null && containers.size() > 0) {
                    didlContent.setContainers(containers);
                    childConCount = containers.size();
                }

                if (items != null && items.size() > 0) {
                    didlContent.setItems(items);
                    childItemCount = items.size();
                }
                
                result = new BrowseResult(new DIDLParser().generate(
                        didlContent), childConCount + childItemCount
                        , childConCount + childItemCount);

            } catch (Exception e) {
                // Any store or XML error gives an empty document with zero counts instead of
                // failing the action. ACTION_FAILED is thrown only if that fallback also fails.
                e.printStackTrace();
                
                try {
                    result = new BrowseResult(new DIDLParser().generate(
                            new DIDLContent(), true), 0l, 0l);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    throw new ContentDirectoryException(
                            ErrorCode.ACTION_FAILED, e1.toString());
                }
                
            }
        } else if (browseFlag.equals(BrowseFlag.METADATA)) {
            try {
                
                // Only a container is looked up here. If no container has this ID, the result is
                // empty with counts 0 and 0.
                Container container = 
                        SkyDMSStore.getInstance().getContainer(objectID, true, true, true, true);
                if (container != null) {
                    DIDLContent didlContent = new DIDLContent();
                    didlContent.addContainer(container);
                    // A found container gives one entry, with both counts set to 1.
                    result = new BrowseResult(
                            new DIDLParser().generate(didlContent, true), 1, 1);
                } else {
                    result = new BrowseResult(new DIDLParser().generate(
                            new DIDLContent()), 0l, 0l);
                }
                
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    result = new BrowseResult(new DIDLParser().generate(
                            new DIDLContent()), 0l, 0l);
                } catch (Exception e1) {
                    throw new ContentDirectoryException(
                            ErrorCode.ACTION_FAILED, e1.toString());
                }
            }
        } else {
            try {
                result = new BrowseResult(new DIDLParser().generate(
                        new DIDLContent()), 0l, 0l);
            } catch (Exception e) {
                e.printStackTrace();
                throw new ContentDirectoryException(ErrorCode.ACTION_FAILED,
                        e.toString());
            }
        }

        return result;
    }
    
    @Override
    public BrowseResult search(String containerId, String searchCriteria,
            String filter, long firstResult, long maxResults,
            SortCriterion[] orderBy) throws ContentDirectoryException {
        
        Log.i(SONG_TAG, "search: \ncontainerId = " + containerId 
                + ", searchCriteria = " + searchCriteria + ", filter = " 
                + filter + ", firstResult = " + firstResult + ", maxResults = " 
                + maxResults + ", orderBy" + orderBy);
        
        // The criteria string is checked for video, then audio, then image class text, and the
        // first one found wins. For example, criteria that mention both the video and audio item
        // classes select video. Because contains() matches text inside longer class names, an
        // audio subclass such as a music track still selects the audio class.
        if (searchCriteria != null 
                && (searchCriteria.contains(VideoItem.CLASS.getValue()) 
                        || searchCriteria.contains(AudioItem.CLASS.getValue()) 
                        || searchCriteria.contains(ImageItem.CLASS.getValue()))) {
            String clazz;
            if (searchCriteria.contains(VideoItem.CLASS.getValue())) {
                clazz = VideoItem.CLASS.getValue();
            } else if (searchCriteria.contains(AudioItem.CLASS.getValue())) {
                clazz = AudioItem.CLASS.getValue();
            } else {
                clazz = ImageItem.CLASS.getValue();
            }
            try {
                // A null parent is passed, so the store is queried by class alone. The container
                // ID in the request is not applied.
                ArrayList<Item> items = SkyDMSStore.getInstance().getItems(null, true, clazz);
                DIDLContent didlContent = new DIDLContent();
                if (items != null && items.size() > 0) {
                    didlContent.setItems(items);
                    // Both counts are set to the number of items found.
                    return new BrowseResult(new DIDLParser().generate(
                            didlContent, true), items.size(), items.size());
                }
            } catch (Exception e) {
                // A store or XML error falls through to the base implementation instead of
                // producing an empty result.
                e.printStackTrace();
                return super.search(containerId, searchCriteria, filter
                        , firstResult, maxResults, orderBy);
            }
        } 
        
        // Reached when the criteria name none of the three classes, or when the store returned no
        // items.
        return super.search(containerId, searchCriteria, filter
                , firstResult, maxResults, orderBy);
    }

    /**
     * Like the ConnectionManager binding, each call reads the annotations again and returns a new
     * LocalService, whose manager creates the service object from this class.
     */
    public static LocalService<SkyContentDirectory> getInstance() {
        final AnnotationLocalServiceBinder binder =
                new AnnotationLocalServiceBinder();

        final LocalService<SkyContentDirectory> localService =
                binder.read(SkyContentDirectory.class);

        localService.setManager(new DefaultServiceManager<SkyContentDirectory>(
                localService, SkyContentDirectory.class));

        return localService;
    }

}
