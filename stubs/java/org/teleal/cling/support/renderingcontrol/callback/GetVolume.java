// Stand-in for Cling 1.x's org.teleal.cling.support.renderingcontrol.callback.GetVolume: the
// RenderingControl GetVolume invocation for instance 0, channel "Master"; received(...) gets the
// CurrentVolume output.
package org.teleal.cling.support.renderingcontrol.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class GetVolume extends ActionCallback {

	public GetVolume(Service service) {
		super(new ActionInvocation(service.getAction("GetVolume")));
		getActionInvocation().setInput("InstanceID", new UnsignedIntegerFourBytes(0));
		getActionInvocation().setInput("Channel", org.jupnp.support.model.Channel.Master.name());
	}

	@Override
	public void success(ActionInvocation invocation) {
		int volume;
		try {
			volume = Integer.parseInt(invocation.getJupnp().getOutput("CurrentVolume").getValue().toString());
		} catch (Exception e) {
			failure(invocation, null, "Can't parse CurrentVolume: " + e);
			return;
		}
		received(invocation, volume);
	}

	public abstract void received(ActionInvocation actionInvocation, int currentVolume);
}
