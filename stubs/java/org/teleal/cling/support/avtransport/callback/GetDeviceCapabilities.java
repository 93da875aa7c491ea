// Stand-in for Cling 1.x's org.teleal.cling.support.avtransport.callback.GetDeviceCapabilities: the
// AVTransport GetDeviceCapabilities invocation for instance 0; the outputs are read from the jUPnP
// invocation into jUPnP's DeviceCapabilities.
package org.teleal.cling.support.avtransport.callback;

import java.util.Map;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.model.DeviceCapabilities;

public abstract class GetDeviceCapabilities extends ActionCallback {

	/**
	 * InstanceID is always 0; Cling also offers a constructor that takes the instance ID.
	 */
	public GetDeviceCapabilities(Service service) {
		super(new ActionInvocation(service.getAction("GetDeviceCapabilities")));
		getActionInvocation().setInput("InstanceID", new UnsignedIntegerFourBytes(0));
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void success(ActionInvocation invocation) {
		Map outputs = invocation.getJupnp().getOutputMap();
		received(invocation, new DeviceCapabilities(new org.jupnp.support.model.DeviceCapabilities(outputs)));
	}

	public abstract void received(ActionInvocation invocation, DeviceCapabilities caps);
}
