// Stand-in for Cling 1.x's org.teleal.cling.support.contentdirectory.callback.Browse: builds the
// ContentDirectory Browse invocation (filter "*", from index 0, up to 999 results, no sorting, as
// jUPnP's own Browse callback does) and parses the returned DIDL with DIDLParser (jUPnP
// underneath).
package org.teleal.cling.support.contentdirectory.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;

public abstract class Browse extends ActionCallback {

	public enum Status {
		NO_CONTENT,
		LOADING,
		OK
	}

	/**
	 * updateStatus(LOADING) is called here, before the invocation can be executed; OK or
	 * NO_CONTENT follows after received(...).
	 */
	public Browse(Service service, String objectID, BrowseFlag flag) {
		super(new ActionInvocation(service.getAction("Browse")));
		getActionInvocation().setInput("ObjectID", objectID);
		getActionInvocation().setInput("BrowseFlag", flag.toString());
		getActionInvocation().setInput("Filter", "*");
		getActionInvocation().setInput("StartingIndex", new UnsignedIntegerFourBytes(0));
		getActionInvocation().setInput("RequestedCount", new UnsignedIntegerFourBytes(999));
		getActionInvocation().setInput("SortCriteria", "");
		updateStatus(Status.LOADING);
	}

	@Override
	public void success(ActionInvocation invocation) {
		org.jupnp.model.action.ActionInvocation<?> j = invocation.getJupnp();
		Object result = j.getOutput("Result").getValue();
		Object count = j.getOutput("NumberReturned").getValue();
		if (result == null || result.toString().isEmpty() || count == null
				|| Long.parseLong(count.toString()) == 0) {
			received(invocation, new DIDLContent());
			updateStatus(Status.NO_CONTENT);
			return;
		}
		DIDLContent didl;
		try {
			didl = new DIDLParser().parse(result.toString());
		} catch (Exception e) {
			failure(invocation, null, "Can't parse DIDL XML response: " + e);
			return;
		}
		received(invocation, didl);
		updateStatus(Status.OK);
	}

	public abstract void received(ActionInvocation actionInvocation, DIDLContent didl);

	public abstract void updateStatus(Status status);
}
