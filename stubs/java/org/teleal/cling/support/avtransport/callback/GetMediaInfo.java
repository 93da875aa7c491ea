// Stand-in for Cling 1.x's org.teleal.cling.support.avtransport.callback.GetMediaInfo: the
// AVTransport GetMediaInfo invocation for instance 0; the outputs are read from the jUPnP
// invocation into jUPnP's MediaInfo.
package org.teleal.cling.support.avtransport.callback;

import java.util.Map;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.model.MediaInfo;

public abstract class GetMediaInfo extends ActionCallback {

	public GetMediaInfo(Service service) {
		super(new ActionInvocation(service.getAction("GetMediaInfo")));
		getActionInvocation().setInput("InstanceID", new UnsignedIntegerFourBytes(0));
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void success(ActionInvocation invocation) {
		Map outputs = invocation.getJupnp().getOutputMap();
		received(invocation, new MediaInfo(new org.jupnp.support.model.MediaInfo(outputs)));
	}

	public abstract void received(ActionInvocation invocation, MediaInfo mediaInfo);
}
