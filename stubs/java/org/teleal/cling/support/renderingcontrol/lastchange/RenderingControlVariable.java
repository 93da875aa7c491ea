// Stand-in for Cling 1.x's
// org.teleal.cling.support.renderingcontrol.lastchange.RenderingControlVariable: the
// RenderingControl LastChange variables the app reads, each built from jUPnP's
// org.jupnp.support.renderingcontrol.lastchange.RenderingControlVariable value of the same name.
package org.teleal.cling.support.renderingcontrol.lastchange;

import org.teleal.cling.support.lastchange.EventedValue;

public class RenderingControlVariable {

	public static class Mute extends EventedValue<ChannelMute> {
		public Mute(org.jupnp.support.renderingcontrol.lastchange.RenderingControlVariable.Mute v) {
			super(v.getValue() == null ? null : new ChannelMute(v.getValue()));
		}
	}

	public static class Volume extends EventedValue<ChannelVolume> {
		public Volume(org.jupnp.support.renderingcontrol.lastchange.RenderingControlVariable.Volume v) {
			super(v.getValue() == null ? null : new ChannelVolume(v.getValue()));
		}
	}
}
