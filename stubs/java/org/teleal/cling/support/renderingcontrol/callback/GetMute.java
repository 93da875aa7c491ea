// Stand-in for Cling 1.x's org.teleal.cling.support.renderingcontrol.callback.GetMute: the
// RenderingControl GetMute invocation for instance 0, channel "Master"; received(...) gets the
// CurrentMute output.
package org.teleal.cling.support.renderingcontrol.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class GetMute extends ActionCallback {

	public GetMute(Service service) {
		super(new ActionInvocation(service.getAction("GetMute")));
		getActionInvocation().setInput("InstanceID", new UnsignedIntegerFourBytes(0));
		getActionInvocation().setInput("Channel", org.jupnp.support.model.Channel.Master.name());
	}

	@Override
	public void success(ActionInvocation invocation) {
		Object mute = invocation.getJupnp().getOutput("CurrentMute").getValue();
		received(invocation, Boolean.TRUE.equals(mute));
	}

	public abstract void received(ActionInvocation actionInvocation, boolean currentMute);
}
