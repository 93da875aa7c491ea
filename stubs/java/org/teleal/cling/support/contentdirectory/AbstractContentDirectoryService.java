// Stand-in for Cling 1.x's
// org.teleal.cling.support.contentdirectory.AbstractContentDirectoryService. It extends jUPnP's
// annotated org.jupnp.support.contentdirectory.AbstractContentDirectoryService, so the annotation
// binder makes a subclass a real UPnP ContentDirectory:1 service; jUPnP answers the actions and
// calls browse/search here, which convert the arguments and results between jUPnP's types and the
// stand-in ones. Search and sort capabilities and the system update id come from jUPnP's base
// class.
package org.teleal.cling.support.contentdirectory;

import org.teleal.cling.model.types.ErrorCode;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.BrowseResult;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.SortCriterion;

public abstract class AbstractContentDirectoryService
		extends org.jupnp.support.contentdirectory.AbstractContentDirectoryService {

	protected AbstractContentDirectoryService() {
		super();
	}

	public abstract BrowseResult browse(String objectID, BrowseFlag browseFlag, String filter, long firstResult,
			long maxResults, SortCriterion[] orderby) throws ContentDirectoryException;

	/** Without an override, an empty result: an empty DIDL document, 0 returned, 0 matches. */
	public BrowseResult search(String containerId, String searchCriteria, String filter, long firstResult,
			long maxResults, SortCriterion[] orderBy) throws ContentDirectoryException {
		try {
			return new BrowseResult(new DIDLParser().generate(new DIDLContent()), 0, 0);
		} catch (Exception e) {
			throw new ContentDirectoryException(ErrorCode.ACTION_FAILED, e.toString());
		}
	}

	@Override
	public org.jupnp.support.model.BrowseResult browse(String objectID,
			org.jupnp.support.model.BrowseFlag browseFlag, String filter, long firstResult, long maxResults,
			org.jupnp.support.model.SortCriterion[] orderby)
			throws org.jupnp.support.contentdirectory.ContentDirectoryException {
		return toJupnp(browse(objectID, BrowseFlag.fromJupnp(browseFlag), filter, firstResult, maxResults,
				fromJupnp(orderby)));
	}

	@Override
	public org.jupnp.support.model.BrowseResult search(String containerId, String searchCriteria, String filter,
			long firstResult, long maxResults, org.jupnp.support.model.SortCriterion[] orderBy)
			throws org.jupnp.support.contentdirectory.ContentDirectoryException {
		return toJupnp(search(containerId, searchCriteria, filter, firstResult, maxResults, fromJupnp(orderBy)));
	}

	private static org.jupnp.support.model.BrowseResult toJupnp(BrowseResult result) {
		return result.getJupnp();
	}

	private static SortCriterion[] fromJupnp(org.jupnp.support.model.SortCriterion[] criteria) {
		if (criteria == null) {
			return new SortCriterion[0];
		}
		SortCriterion[] result = new SortCriterion[criteria.length];
		for (int i = 0; i < criteria.length; i++) {
			result[i] = new SortCriterion(criteria[i]);
		}
		return result;
	}
}
