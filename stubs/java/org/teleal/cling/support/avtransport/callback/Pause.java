// Stand-in for Cling 1.x's org.teleal.cling.support.avtransport.callback.Pause: the AVTransport
// Pause invocation for instance 0. success() does nothing; it has no outputs.
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class Pause extends ActionCallback {

	public Pause(Service service) {
		super(new ActionInvocation(service.getAction("Pause")));
		getActionInvocation().setInput("InstanceID", new UnsignedIntegerFourBytes(0));
	}

	@Override
	public void success(ActionInvocation invocation) {
	}
}
