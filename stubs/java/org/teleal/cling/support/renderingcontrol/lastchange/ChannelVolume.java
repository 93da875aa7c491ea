// Stand-in for Cling 1.x's org.teleal.cling.support.renderingcontrol.lastchange.ChannelVolume: the
// value of an evented Volume, copied from jUPnP's ChannelVolume.
package org.teleal.cling.support.renderingcontrol.lastchange;

public class ChannelVolume {

	private final Integer volume;

	public ChannelVolume(org.jupnp.support.renderingcontrol.lastchange.ChannelVolume jupnp) {
		this.volume = jupnp.getVolume();
	}

	public Integer getVolume() {
		return volume;
	}
}
