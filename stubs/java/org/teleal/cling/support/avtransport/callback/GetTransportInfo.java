// Stand-in for Cling 1.x's org.teleal.cling.support.avtransport.callback.GetTransportInfo: the
// AVTransport GetTransportInfo invocation for instance 0; the outputs are read from the jUPnP
// invocation into jUPnP's TransportInfo.
package org.teleal.cling.support.avtransport.callback;

import java.util.Map;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.model.TransportInfo;

public abstract class GetTransportInfo extends ActionCallback {

	public GetTransportInfo(Service service) {
		super(new ActionInvocation(service.getAction("GetTransportInfo")));
		getActionInvocation().setInput("InstanceID", new UnsignedIntegerFourBytes(0));
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void success(ActionInvocation invocation) {
		Map outputs = invocation.getJupnp().getOutputMap();
		received(invocation, new TransportInfo(new org.jupnp.support.model.TransportInfo(outputs)));
	}

	public abstract void received(ActionInvocation invocation, TransportInfo transportInfo);
}
