// Stand-in for Cling 1.x's org.teleal.cling.support.avtransport.lastchange.AVTransportVariable: the
// AVTransport LastChange variables the app reads, each built from jUPnP's
// org.jupnp.support.avtransport.lastchange.AVTransportVariable value of the same name.
package org.teleal.cling.support.avtransport.lastchange;

import java.net.URI;

import org.teleal.cling.support.lastchange.EventedValue;
import org.teleal.cling.support.model.TransportAction;

/**
 * Only these eight of Cling's variables exist, and each is built from the matching jUPnP variable,
 * not from a plain value as in Cling.
 */
public class AVTransportVariable {

	public static class TransportState extends EventedValue<org.teleal.cling.support.model.TransportState> {
		public TransportState(
				org.jupnp.support.avtransport.lastchange.AVTransportVariable.TransportState v) {
			super(org.teleal.cling.support.model.TransportState.fromJupnp(v.getValue()));
		}
	}

	public static class CurrentMediaDuration extends EventedValue<String> {
		public CurrentMediaDuration(
				org.jupnp.support.avtransport.lastchange.AVTransportVariable.CurrentMediaDuration v) {
			super(v.getValue());
		}
	}

	public static class CurrentTrackDuration extends EventedValue<String> {
		public CurrentTrackDuration(
				org.jupnp.support.avtransport.lastchange.AVTransportVariable.CurrentTrackDuration v) {
			super(v.getValue());
		}
	}

	public static class AVTransportURI extends EventedValue<URI> {
		public AVTransportURI(
				org.jupnp.support.avtransport.lastchange.AVTransportVariable.AVTransportURI v) {
			super(v.getValue());
		}
	}

	public static class CurrentTrackURI extends EventedValue<URI> {
		public CurrentTrackURI(
				org.jupnp.support.avtransport.lastchange.AVTransportVariable.CurrentTrackURI v) {
			super(v.getValue());
		}
	}

	public static class CurrentTransportActions extends EventedValue<TransportAction[]> {
		public CurrentTransportActions(
				org.jupnp.support.avtransport.lastchange.AVTransportVariable.CurrentTransportActions v) {
			super(TransportAction.fromJupnp(v.getValue()));
		}
	}

	public static class AVTransportURIMetaData extends EventedValue<String> {
		public AVTransportURIMetaData(
				org.jupnp.support.avtransport.lastchange.AVTransportVariable.AVTransportURIMetaData v) {
			super(v.getValue());
		}
	}

	public static class CurrentTrackMetaData extends EventedValue<String> {
		public CurrentTrackMetaData(
				org.jupnp.support.avtransport.lastchange.AVTransportVariable.CurrentTrackMetaData v) {
			super(v.getValue());
		}
	}
}
