// Stand-in for Cling 1.x's org.teleal.cling.support.avtransport.callback.SetAVTransportURI: the
// AVTransport SetAVTransportURI invocation for instance 0 with CurrentURI and CurrentURIMetaData.
// success() does nothing; it has no outputs.
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class SetAVTransportURI extends ActionCallback {

	public SetAVTransportURI(Service service, String uri, String metadata) {
		super(new ActionInvocation(service.getAction("SetAVTransportURI")));
		getActionInvocation().setInput("InstanceID", new UnsignedIntegerFourBytes(0));
		getActionInvocation().setInput("CurrentURI", uri);
		getActionInvocation().setInput("CurrentURIMetaData", metadata);
	}

	@Override
	public void success(ActionInvocation invocation) {
	}
}
