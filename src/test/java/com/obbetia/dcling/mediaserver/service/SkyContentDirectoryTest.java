/*
 * Calls the ContentDirectory's browse and search directly, using the store as its data, and parses
 * each DIDL result. setUp initializes the shared store before every test. share inserts an item
 * with one PNG resource, so the item can be found and carries a URL. The browse test builds a root
 * with two containers and two items, then checks counts, metadata and the empty answers for item
 * ids and unknown ids. The search test checks which class a criteria string selects, that the
 * container id is ignored, and that anything other than a class criterion finds nothing.
 */
package com.obbetia.dcling.mediaserver.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbetia.dcling.mediaserver.database.SkyDMSStore;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.BrowseResult;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.SortCriterion;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.container.MusicGenre;
import org.teleal.cling.support.model.container.PhotoAlbum;
import org.teleal.cling.support.model.item.AudioItem;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.VideoItem;
import org.teleal.common.util.MimeType;

/**
 * The ContentDirectory's rules, called directly over the store. The store's database is static, so
 * rows of one method may still be there in the other: each method uses ids of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class SkyContentDirectoryTest {
	private SkyDMSStore store;
	/**
	 * No sort criteria are passed to any call.
	 */
	private static final SortCriterion[] NONE = new SortCriterion[0];
	/**
	 * Each test gets a new directory, but both tests read the same static store.
	 */
	private final SkyContentDirectory directory = new SkyContentDirectory();

	@Before
	public void setUp() throws Exception {
		store = SkyDMSStore.getInstance();
		store.initialize(RuntimeEnvironment.getApplication());
	}

	private void share(Item item, String resId) {
		store.insert(item);
		// The resource's stored path is derived from its id; browse and search only need the row,
		// not a real file.
		store.insert(new Res(new MimeType("image", "png"), 10L, "?id=" + resId), resId, item.getId(), "/f/" + resId);
	}

	private static DIDLContent didl(BrowseResult r) throws Exception {
		// BrowseResult wraps a jUPnP result whose Result string is DIDL-Lite XML.
		return new DIDLParser().parse(r.getJupnp().getResult());
	}

	@Test
	public void browseGivesDirectChildrenOrOneContainersMetadataAndNothingForOtherIds() throws Exception {
		// The root is built by hand as a generic container whose parent is -1.
		Container root = new Container();
		root.setId("0");
		root.setParentID("-1");
		root.setTitle("root");
		root.setClazz(new DIDLObject.Class("object.container"));
		store.insert(root);
		store.insert(new PhotoAlbum("1", "0", "Images", "me", 0, new java.util.ArrayList<>()));
		store.insert(new MusicGenre("2", "0", "Audios", "me", 0));
		share(new ImageItem("b-top", "0", "top", "me"), "b-r0");
		share(new ImageItem("b-pic", "1", "pic", "me"), "b-r1");

		BrowseResult r = directory.browse("0", BrowseFlag.DIRECT_CHILDREN, "*", 0, 0, NONE);
		// Count and total are both 3: two containers plus b-top. b-pic sits one level deeper and
		// is not listed.
		assertEquals(3, r.getJupnp().getCountLong());
		assertEquals(3, r.getJupnp().getTotalMatchesLong());
		DIDLContent d = didl(r);
		assertEquals("Images", d.getContainers().get(0).getTitle());
		// Images counts b-pic, and Audios has no children.
		assertEquals(Integer.valueOf(1), d.getContainers().get(0).getChildCount());
		assertEquals(Integer.valueOf(0), d.getContainers().get(1).getChildCount());
		assertEquals("top", d.getItems().get(0).getTitle());

		d = didl(directory.browse("1", BrowseFlag.DIRECT_CHILDREN, "*", 0, 0, NONE));
		assertEquals(0, d.getContainers().size());
		// The item's URL ends with the /s path and its resource id.
		assertTrue(d.getItems().get(0).getFirstResource().getValue().endsWith("/s?id=b-r1"));

		// METADATA describes the container itself, so count and total are both 1.
		r = directory.browse("1", BrowseFlag.METADATA, "*", 0, 0, NONE);
		assertEquals(1, r.getJupnp().getCountLong());
		assertEquals(1, r.getJupnp().getTotalMatchesLong());
		assertEquals("Images", didl(r).getContainers().get(0).getTitle());

		// Only containers have metadata; an item's id and an unknown id give an empty result.
		for (String id : new String[] { "b-pic", "nothing" }) {
			// Every browse flag is tried on both ids.
			for (BrowseFlag flag : BrowseFlag.values()) {
				r = directory.browse(id, flag, "*", 0, 0, NONE);
				assertEquals(id + " " + flag, 0, r.getJupnp().getCountLong());
				assertEquals(0, r.getJupnp().getTotalMatchesLong());
				d = didl(r);
				assertEquals(0, d.getContainers().size() + d.getItems().size());
			}
		}
	}

	@Test
	public void searchByClassPrefersVideoThenAudioThenImageAndElseFindsNothing() throws Exception {
		share(new ImageItem("s-pic", "s", "pic", "me"), "s-r1");
		Item track = new AudioItem("s-track", "s", "track", "me");
		track.setClazz(new DIDLObject.Class("object.item.audioItem.musicTrack"));
		share(track, "s-r2");
		String video = "upnp:class derivedfrom \"object.item.videoItem\"";
		String audio = "upnp:class = \"object.item.audioItem\"";
		String image = "upnp:class derivedfrom \"object.item.imageItem\"";

		// A class with no items falls back to the base class: empty, 0 of 0.
		BrowseResult r = directory.search("0", video, "*", 0, 0, NONE);
		assertEquals(0, r.getJupnp().getCountLong());
		assertEquals(0, r.getJupnp().getTotalMatchesLong());
		assertEquals(0, didl(r).getItems().size());

		share(new VideoItem("s-clip", "s", "clip", "me"), "s-r3");
		// With all three classes in one criterion only the video is returned. Without video, the
		// track wins over the image and matches the audioItem criterion through its musicTrack
		// subclass.
		assertEquals(List.of("s-clip"), ids(directory.search("0", image + " or " + audio + " or " + video, "*", 0, 0, NONE)));
		// Subclasses match by prefix; the container id does not narrow the search.
		assertEquals(List.of("s-track"), ids(directory.search("1", image + " or " + audio, "*", 0, 0, NONE)));
		// Images left by the other test may also be returned, so the check is membership, plus a
		// total equal to the returned count.
		r = directory.search("0", image, "*", 0, 0, NONE);
		List<String> images = ids(r);
		assertTrue(images.contains("s-pic"));
		assertEquals(images.size(), r.getJupnp().getTotalMatchesLong());
		// Every returned item carries exactly the imageItem class.
		for (Item i : didl(r).getItems()) {
			assertEquals("object.item.imageItem", i.getClazz().getValue());
		}

		// Null, a wildcard and a criterion on something other than class all give zero matches.
		for (String criteria : new String[] { null, "*", "dc:title contains \"clip\"" }) {
			r = directory.search("0", criteria, "*", 0, 0, NONE);
			assertEquals(criteria, 0, r.getJupnp().getTotalMatchesLong());
			assertEquals(0, didl(r).getItems().size());
		}
	}

	private static List<String> ids(BrowseResult r) throws Exception {
		// Each use also asserts that count equals total, since no paging is requested.
		assertEquals(r.getJupnp().getCountLong(), r.getJupnp().getTotalMatchesLong());
		return didl(r).getItems().stream().map(Item::getId).collect(Collectors.toList());
	}
}
