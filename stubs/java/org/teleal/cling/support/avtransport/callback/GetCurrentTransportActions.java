// Stand-in for Cling 1.x's
// org.teleal.cling.support.avtransport.callback.GetCurrentTransportActions: the AVTransport
// GetCurrentTransportActions invocation for instance 0; the "Actions" output is split by jUPnP's
// TransportAction.valueOfCommaSeparatedList.
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.model.TransportAction;

public abstract class GetCurrentTransportActions extends ActionCallback {

	/**
	 * InstanceID is always 0; Cling also offers a constructor that takes the instance ID.
	 */
	public GetCurrentTransportActions(Service service) {
		super(new ActionInvocation(service.getAction("GetCurrentTransportActions")));
		getActionInvocation().setInput("InstanceID", new UnsignedIntegerFourBytes(0));
	}

	@Override
	public void success(ActionInvocation invocation) {
		Object actions = invocation.getJupnp().getOutput("Actions").getValue();
		received(invocation, TransportAction.fromJupnp(org.jupnp.support.model.TransportAction
				.valueOfCommaSeparatedList(actions == null ? null : actions.toString())));
	}

	public abstract void received(ActionInvocation actionInvocation, TransportAction[] actions);
}
