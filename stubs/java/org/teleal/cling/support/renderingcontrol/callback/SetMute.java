// Stand-in for Cling 1.x's org.teleal.cling.support.renderingcontrol.callback.SetMute: the
// RenderingControl SetMute invocation for instance 0, channel "Master" with DesiredMute. success()
// does nothing; it has no outputs.
package org.teleal.cling.support.renderingcontrol.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class SetMute extends ActionCallback {

	public SetMute(Service service, boolean desiredMute) {
		super(new ActionInvocation(service.getAction("SetMute")));
		getActionInvocation().setInput("InstanceID", new UnsignedIntegerFourBytes(0));
		getActionInvocation().setInput("Channel", org.jupnp.support.model.Channel.Master.name());
		getActionInvocation().setInput("DesiredMute", desiredMute);
	}

	@Override
	public void success(ActionInvocation invocation) {
	}
}
