// Stand-in for Cling 1.x's org.teleal.cling.support.lastchange.LastChangeParser: a parser for one
// service's LastChange XML, handing the work to a jUPnP
// org.jupnp.support.lastchange.LastChangeParser.
package org.teleal.cling.support.lastchange;

public abstract class LastChangeParser {

	public abstract org.jupnp.support.lastchange.LastChangeParser getJupnp();
}
