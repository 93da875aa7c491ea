// Stand-in for Cling 1.x's
// org.teleal.cling.support.avtransport.lastchange.AVTransportLastChangeParser: hands the work to
// jUPnP's org.jupnp.support.avtransport.lastchange.AVTransportLastChangeParser, without schema
// validation (jUPnP's support jar does not ship the schema it would load off Android).
package org.teleal.cling.support.avtransport.lastchange;

import javax.xml.transform.Source;

import org.teleal.cling.support.lastchange.LastChangeParser;

public class AVTransportLastChangeParser extends LastChangeParser {

	private final org.jupnp.support.lastchange.LastChangeParser jupnp =
			new org.jupnp.support.avtransport.lastchange.AVTransportLastChangeParser() {
				@Override
				protected Source[] getSchemaSources() {
					return null;
				}
			};

	@Override
	public org.jupnp.support.lastchange.LastChangeParser getJupnp() {
		return jupnp;
	}
}
