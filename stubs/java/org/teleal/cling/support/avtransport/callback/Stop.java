// Stand-in for Cling 1.x's org.teleal.cling.support.avtransport.callback.Stop: the AVTransport Stop
// invocation for instance 0. success() does nothing; it has no outputs.
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class Stop extends ActionCallback {

	public Stop(Service service) {
		super(new ActionInvocation(service.getAction("Stop")));
		getActionInvocation().setInput("InstanceID", new UnsignedIntegerFourBytes(0));
	}

	@Override
	public void success(ActionInvocation invocation) {
	}
}
