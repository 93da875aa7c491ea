// Stand-in for Cling 1.x's org.teleal.cling.support.renderingcontrol.callback.SetVolume: the
// RenderingControl SetVolume invocation for instance 0, channel "Master" with DesiredVolume.
// success() does nothing; it has no outputs.
package org.teleal.cling.support.renderingcontrol.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class SetVolume extends ActionCallback {

	public SetVolume(Service service, long newVolume) {
		super(new ActionInvocation(service.getAction("SetVolume")));
		getActionInvocation().setInput("InstanceID", new UnsignedIntegerFourBytes(0));
		getActionInvocation().setInput("Channel", org.jupnp.support.model.Channel.Master.name());
		getActionInvocation().setInput("DesiredVolume", newVolume);
	}

	@Override
	public void success(ActionInvocation invocation) {
	}
}
