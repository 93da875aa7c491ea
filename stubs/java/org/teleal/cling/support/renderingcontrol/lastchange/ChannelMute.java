// Stand-in for Cling 1.x's org.teleal.cling.support.renderingcontrol.lastchange.ChannelMute: the
// value of an evented Mute, copied from jUPnP's ChannelMute.
package org.teleal.cling.support.renderingcontrol.lastchange;

public class ChannelMute {

	private final Boolean mute;

	public ChannelMute(org.jupnp.support.renderingcontrol.lastchange.ChannelMute jupnp) {
		this.mute = jupnp.getMute();
	}

	public Boolean getMute() {
		return mute;
	}
}
